/*
 * Reads the application's display label through the package manager.
 */
package com.dradelin.util;

import android.content.Context;

public class AppUtils {
    /**
     * The app's label as the package manager shows it.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
