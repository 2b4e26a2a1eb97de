/*
 * Reports true only for portrait; landscape or an undefined orientation gives false.
 */
package com.zenvovel.asdk.core.util;

import android.app.Activity;
import android.content.res.Configuration;

public class ScreenUtils {

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
