/*
 * Unity's launcher activity. It records itself and a new FPsdk in static fields that other classes
 * can reach, and passes each lifecycle callback to that SDK after Unity's own handling. It also
 * routes activity results and permission results to the share, picker, location and camera
 * handlers.
 */
package com.garrenia.nativetoolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dradelin.Common.AndroidBug5497Workaround;
import com.dradelin.Common.Common;
import com.dradelin.Common.UnityConst;
import com.dradelin.social.Share;
import com.unity3d.player.UnityPlayerActivity;
import com.zenvidor.play.sdk.FPsdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: Unity's activity, which creates the platform SDK and forwards its lifecycle to it.
 */
public class MainActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate and never cleared; Image uses it as its Activity.
     */
    private static Activity unityActivity;
    private static FPsdk sdk;

    public static Activity getUnityActivity() {
        return unityActivity;
    }

    /**
     * The platform SDK, for Unity to call.
     */
    public static FPsdk getSdk() {
        return sdk;
    }

    @Override
    protected String updateUnityCommandLineArguments(String cmdLine) {
        // VKQualityUtil checks this device first, then rewrites the command line the Unity player
        // starts with.
        VKQualityUtil.CheckVkQuality(this);
        return VKQualityUtil.GetCommandLineArgs(cmdLine);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both statics are set before super.onCreate, so code that runs during Unity's own
        // creation already finds them.
        unityActivity = this;
        sdk = new FPsdk();
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);
        // The SDK gets onCreate only after the Unity activity and the layout workaround are in
        // place.
        sdk.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the launch
        // intent.
        setIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all three consumers whatever its request code. The share callback
        // manager is skipped while Share has not set it.
        sdk.onActivityResult(requestCode, resultCode, data);
        if (Share.callbackManager != null) {
            Share.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        NativeToolKitCtr.onPickResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's result is checked. An empty result array counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 10000) {
            if (granted) {
                // On grant the location is fetched straight away and no error is sent.
                LocationUtils.getInstance(this).getLocation();
                return;
            }
            // Unity gets "-1" for every denial of this request.
            LocationUtils.CallBackError("-1");
            // No rationale before the request nor after the denial: the user chose not to be asked.
            if (!LocationUtils.shouldShowBefReq && !shouldShowRequestPermissionRationale(LocationUtils.MULTI_PERMISSIONS[0])) {
                getSharedPreferences("PermissionNotAskRecord", Context.MODE_PRIVATE).edit().putBoolean("Location", true).apply();
            }
        } else if (requestCode == 10003) {
            if (granted) {
                NativeToolKitCtr.takeCameraShotPermmison();
                return;
            }
            try {
                JSONObject data = new JSONObject();
                // A camera denial is reported as a JSON message naming the permission. Any other
                // request code gets no handling here.
                data.put(UnityConst.MethodKey, UnityConst.PersimissionDenied);
                data.put("permission", android.Manifest.permission.CAMERA);
                Common.SendToUnity(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
