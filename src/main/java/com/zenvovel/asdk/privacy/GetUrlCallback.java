package com.zenvovel.asdk.privacy;

/**
 * Receives the URL stored under getKey() in the protocolV2 reply.
 */
public interface GetUrlCallback {

    void onCall(String url);

    void onFail(int code, String msg);

    String getKey();
}
