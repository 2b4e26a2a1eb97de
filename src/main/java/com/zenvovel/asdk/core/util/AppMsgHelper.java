/*
 * Holds the application context given to init and reads device identifiers through it. Each
 * identifier read goes through read, which turns a null result or any exception into an empty
 * string, so those three getters never return null.
 */
package com.zenvovel.asdk.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zenvovel.asdk.core.log.LogUtils;

import java.util.concurrent.Callable;

/**
 * Device and app values for the plugins. A value that the system refuses, for want of a permission
 * or a SIM, is an empty string.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class AppMsgHelper {

    private static final AppMsgHelper INSTANCE = new AppMsgHelper();

    private Context context;

    public static AppMsgHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        // The application context lives as long as this singleton, so no activity is held;
        // getPackageName is not wrapped by read and needs init first.
        context = ctx.getApplicationContext();
    }

    public String getImei() {
        return read(() -> telephony().getImei());
    }

    public String getImsi() {
        return read(() -> telephony().getSubscriberId());
    }

    public String getAndroidId() {
        return read(() -> Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String read(Callable<String> value) {
        try {
            String v = value.call();
            return v == null ? "" : v;
        } catch (Exception e) {
            // Logged at debug level only; the caller just sees an empty string.
            LogUtils.d("device value refused:" + e);
            return "";
        }
    }
}
