/*
 * Stores the application context in a static field when the app is created, so code without a
 * Context can reach it through getContext.
 */
package com.dradelin.util;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for the static helpers that have no activity at hand.
 */
public class AidianApplication extends Application {
    /**
     * Null until onCreate has run.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
