/*
 * Declares what the game layer can call on an SDK: single-string actions for init, login, payment,
 * data submission, logout, exit, float buttons, device model and contact, two push-permission
 * methods, and lifecycle callbacks. The implementation decides the format of each extData string.
 */
package com.dradelin.sdk;

import android.content.Intent;

public interface SdkBaseInterface {
    public int Init(String extData);

    public void Login(String extData);

    public void Pay(String extData);

    public void SubmitExtendData(String extData);

    public void Logout(String extData);

    public void ExitGame(String extData);

    public void CreateFloatButton(String extData);

    public void SetDeviceModel(String extData);

    public void Contact(String extData);

    public void DestoryFloatButton(String extData);

    void OpenPushPermission();

    boolean HavePushPermission();

    public void onResume();

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data);

    public void onCreate();
    public void onStop();
    public void onPause();
    public void onRestart();
    public void onDestroy();
    public void onNewIntent(Intent intent);
}
