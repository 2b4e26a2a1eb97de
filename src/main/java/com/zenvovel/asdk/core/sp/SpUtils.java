package com.zenvovel.asdk.core.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK settings kept in one SharedPreferences file: booleans as booleans, other values as text.
 */
public class SpUtils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("zenvovel_asdk_sp", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * A Boolean default reads a boolean; any other reads the text.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return sp(context).getBoolean(key, (Boolean) defaultValue);
        }
        return sp(context).getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}
