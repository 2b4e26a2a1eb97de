/*
 * Stand-in for the YiDun anti-cheat SDK, which no public registry serves. init answers 200 for a
 * non-empty product number, on another thread; getTokenAsync answers on another thread with a
 * token computed from what init kept, the senior-collect switch at the time of the call and the
 * device's ANDROID_ID, or with an error code before a successful init.
 */
package com.netease.mobsec;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenvovel.asdk.stub.Sha256;

public class WatchMan {

    public static final int CODE_OK = 200;
    public static final int CODE_BAD_PRODUCT = 201;
    public static final int CODE_NOT_INITIALIZED = 202;

    /** What the token is computed from; null until an init succeeds. */
    private static volatile String initState;
    private static volatile boolean seniorCollect;

    public static void init(Context context, String productNumber, WatchManConf conf, InitCallback callback) {
        initState = null;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Thread(() -> {
            if (TextUtils.isEmpty(productNumber)) {
                callback.onResult(CODE_BAD_PRODUCT, "productNumber is empty");
                return;
            }
            initState = Sha256.hex(productNumber, conf.channel, conf.collectApk, conf.collectSensor, conf.extraData, androidId);
            callback.onResult(CODE_OK, "init success");
        }).start();
    }

    public static void setSeniorCollectStatus(boolean status) {
        seniorCollect = status;
    }

    public static void getTokenAsync(int timeout, GetTokenCallback callback) {
        String state = initState;
        boolean senior = seniorCollect;
        new Thread(() -> {
            if (state == null) {
                callback.onResult(CODE_NOT_INITIALIZED, "not initialized", null);
            } else {
                callback.onResult(CODE_OK, "", Sha256.hex(state, senior));
            }
        }).start();
    }
}
