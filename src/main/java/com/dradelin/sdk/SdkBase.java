/*
 * Supplies a default SdkBaseInterface in which the account, payment, float-button and contact
 * hooks do nothing and Init returns 0, so a subclass overrides only what its platform needs. The
 * working parts use the application context from AidianApplication to check notification
 * permission and to open a settings screen. The lifecycle hooks pair with NativeToolKitCtr:
 * onResume registers the battery and Wi-Fi receivers and onPause unregisters them, each only when
 * that feature's inited flag is set. onActivityResult answers one request code by sending a JSON
 * message to Unity through Common.SendToUnity.
 */
package com.dradelin.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.dradelin.Common.Common;
import com.dradelin.Common.UnityConst;
import com.dradelin.util.AidianApplication;
import com.garrenia.nativetoolkit.NativeToolKitCtr;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkBase implements SdkBaseInterface{

    @Override
    public int Init(String extData) {
        return 0;
    }

    @Override
    public void Login(String extData) {
        return;
    }

    @Override
    public void Pay(String extData) {
        return;
    }

    @Override
    public void SubmitExtendData(String extData) {
        return;
    }

    @Override
    public void Logout(String extData) {
        return;
    }

    @Override
    public void ExitGame(String extData) {}

    @Override
    public void CreateFloatButton(String extData) {}

    @Override
    public void SetDeviceModel(String extData) {}

    @Override
    public void Contact(String extData) {}

    @Override
    public void DestoryFloatButton(String extData) {}

    @Override
    public boolean HavePushPermission() {
        // Reads the app-wide notification switch from the application context.
        return NotificationManagerCompat.from(AidianApplication.getContext()).areNotificationsEnabled();
    }
    @Override
    public void OpenPushPermission() {
        Context context = AidianApplication.getContext();
        String pkgApp = context.getPackageName();
        int uid = context.getApplicationInfo().uid;
        // The app notification settings screen is tried first, with the package and uid given
        // under both the platform extra keys and the plain app_package and app_uid keys. If
        // starting it throws, the catch opens the app details settings page for the same package
        // instead.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkgApp);
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
            intent.putExtra("app_package", pkgApp);
            intent.putExtra("app_uid", uid);
            // NEW_TASK is required because the activity is started from an application context
            // rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", pkgApp, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }



    @Override
    public void onResume() {
        // A receiver is registered only for a feature whose inited flag is set, and onPause checks
        // the same flags, so registrations and unregistrations stay paired.
        if (NativeToolKitCtr.initedBattery) {
            NativeToolKitCtr.registBatteryReceiver();
        }
        if (NativeToolKitCtr.initedWifi) {
            NativeToolKitCtr.registWifiReceiver();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is handled, and any resultCode for it sends the same message with
        // visible set to false. Every other request code is ignored.
        if (requestCode == 0x0000FFC6) {
            JSONObject obj = new JSONObject();
            try {
                obj.put(UnityConst.MethodKey, "OnLiveChatVisible");
                obj.put("visible",false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The message is still sent if a put threw, in which case it may lack fields.
            Common.SendToUnity(obj);
        }
    }
    @Override
    public void onCreate(){}
    @Override
    public void onStop(){}
    @Override
    public void onPause() {
        if (NativeToolKitCtr.initedBattery) {
            NativeToolKitCtr.unregistBatteryReceiver();
        }
        if (NativeToolKitCtr.initedWifi) {
            NativeToolKitCtr.unregistWifiReceiver();
        }
    }
    @Override
    public void onRestart(){}
    @Override
    public void onDestroy(){}
    @Override
    public void onNewIntent(Intent intent){}
}
