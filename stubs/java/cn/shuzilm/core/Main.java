/*
 * Stand-in for the Shumeng device-ID SDK, which no public registry serves. It keeps the api key
 * that init gave it and computes the query id from that key, the request's channel, message and
 * option, and the device's ANDROID_ID.
 */
package cn.shuzilm.core;

import android.content.Context;
import android.provider.Settings;

import com.zenvovel.asdk.stub.Sha256;

public class Main {

    private static volatile String apiKey;

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void getQueryID(Context context, String channel, String message, int option, Listener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        listener.handler(Sha256.hex(apiKey, channel, message, option, androidId));
    }
}
