package com.zenvovel.asdk.core.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so the SDK needs no generated R class.
 */
public class ResUtils {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
