/*
 * Thin wrappers that send messages to android.util.Log at debug, warning and error level, all
 * under the shared tag.
 */
package com.dradelin.util;

/**
 * Log helpers of the toolkit, written to android.util.Log under one tag.
 */
public class Debug {
    public static final String TAG = "Unity";

    public static void Log(String msg) {
        // String.valueOf turns a null message into "null", because Log rejects a null message.
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void Warning(String msg) {
        android.util.Log.w(TAG, String.valueOf(msg));
    }

    public static void Error(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}
