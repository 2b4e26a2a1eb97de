/*
 * Signs a JSON string with an RSA private key and posts it asynchronously through one shared
 * OkHttpClient. A signing problem is reported on the caller's thread before any request is made.
 * Network, status and parsing outcomes are reported on OkHttp's callback thread.
 */
package com.zenvovel.asdk.core.net;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpUtil {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client serves all requests, so they share OkHttp's connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * POSTs json with its Base64 SHA256withRSA signature in the "sign" header. A 2xx reply goes to
     * onSuccess as a JSONObject, another status to onFailure(status, message), and no reply or a
     * body that is not JSON to onFailure(-1, message).
     */
    public static void postJsonAsyncRsaAuth(String url, String json, PrivateKey rsaAuthParam, RsaAuthHttpListener listener) {
        String sign;
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(rsaAuthParam);
            // The signature covers the UTF-8 bytes of json, the same bytes the body sends under
            // the utf-8 media type, so the server can check exactly what it receives.
            signature.update(json.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 text on one line, as a header value needs.
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            listener.onFailure(-1, "sign fail:" + e.getMessage());
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .header("sign", sign)
                .post(RequestBody.create(json, JSON))
                .build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject jsonObject;
                // try-with-resources closes the body on every path, including the early return for
                // a non-2xx status.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        listener.onFailure(response.code(), response.message());
                        return;
                    }
                    jsonObject = new JSONObject(body.string());
                } catch (IOException | JSONException e) {
                    listener.onFailure(-1, e.getMessage());
                    return;
                }
                // onSuccess runs outside the try and after the body is closed, so an exception
                // thrown by the listener is not reported as a parse failure.
                listener.onSuccess(jsonObject);
            }
        });
    }
}
