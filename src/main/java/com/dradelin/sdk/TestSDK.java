/*
 * Extends SdkBase only to trace its lifecycle callbacks. Each override first runs the base
 * behaviour, so receiver registration, unregistration and the Unity result message still happen,
 * and then logs a warning that names the callback. Methods it does not override, such as Login or
 * Pay, keep the base no-op behaviour.
 */
package com.dradelin.sdk;

import android.content.Intent;

import com.dradelin.util.Debug;

public class TestSDK extends SdkBase {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.Warning("TestSDK -> onActivityResult");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.Warning("TestSDK -> onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.Warning("TestSDK -> onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Debug.Warning("TestSDK -> onNewIntent");
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.Warning("TestSDK -> onPause");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Debug.Warning("TestSDK -> onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.Warning("TestSDK -> onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        Debug.Warning("TestSDK -> onStop");
    }
}
