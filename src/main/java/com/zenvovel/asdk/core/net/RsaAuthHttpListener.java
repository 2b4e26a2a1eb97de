package com.zenvovel.asdk.core.net;

import org.json.JSONObject;

/**
 * Outcome of a signed request, told on OkHttp's thread.
 */
public interface RsaAuthHttpListener {

    void onSuccess(JSONObject jsonObject);

    /**
     * code is the HTTP status, or -1 when no usable reply came.
     */
    void onFailure(int code, String msg);
}
