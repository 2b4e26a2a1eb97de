/*
 * Sends SDK messages to logcat under one tag; String.valueOf means a null message is logged as the
 * text null.
 */
package com.zenvovel.asdk.core.log;

import android.util.Log;

/**
 * SDK log, written through android.util.Log under one tag.
 */
public class LogUtils {

    private static final String TAG = "zenvovel_asdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void printE(String msg) {
        e(msg);
    }

    /**
     * Also logs the throwable's stack trace.
     */
    public static void printE(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
