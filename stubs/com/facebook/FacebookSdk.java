// Stand-in for the Facebook SDK: FacebookSdk.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {

    private static final String APPLICATION_ID = "com.facebook.sdk.ApplicationId";

    private FacebookSdk() {
    }

    /** True when the app declares its Facebook app id as application meta-data in its manifest. */
    public static boolean isInitialized() {
        // Checks the manifest meta-data on each call; the SDK reports whether its initialization
        // has run.
        Context context = getApplicationContext();
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A purely numeric value is parsed by Android as a number, so read it as an Object.
            Object id = info.metaData == null ? null : info.metaData.get(APPLICATION_ID);
            return id != null && !id.toString().isEmpty();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The running Application, or null outside an app process. */
    public static Context getApplicationContext() {
        // Gives null when there is no app; the SDK's getApplicationContext throws before
        // initialization.
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
