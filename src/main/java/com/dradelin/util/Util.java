/*
 * Small device and resource helpers: a resource id lookup, an APK install handed to ApkUtil, and a
 * device identifier that prefers the telephony id and falls back to the secure Android id.
 */
package com.dradelin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dradelin.down.ApkUtil;

public class Util {
    /**
     * A resource id of this app by type and name, 0 when there is none.
     */
    public static int getId(Context context, String type, String name) {
        // getIdentifier takes the name first and the type second, the reverse of this method's
        // parameters.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void installApk(Context context, String path) {
        ApkUtil.installApkIntent(context, path);
    }

    /**
     * The device id from the telephony service; empty when it can't be read (no permission or no
     * phone).
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        try {
            // getDeviceId throws SecurityException without the phone-state permission; the catch
            // turns that into the empty result.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Debug.Warning(e.toString());
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The IMEI where the device gives it, else the Android id.
     */
    public static String getDeviceId(Context context) {
        String id = getIMEI(context);
        // getIMEI returns an empty string, never null, so isEmpty is enough to choose the
        // fallback.
        return id.isEmpty() ? getAndroidID(context) : id;
    }
}
