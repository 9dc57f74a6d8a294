/*
 * Reports whether the app's notifications are enabled and opens the system screen where the user
 * can turn them on. An integer index from the caller is mapped to a permission type, and only
 * index 0 leads to an action. Every system call goes through the Context given at construction.
 */
package com.game.islandsplash.permission;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * 权限管理类
 */
public class PermissionManager {
    private Context context;

    public PermissionManager(Context context) {
        this.context = context;
    }

    enum PermissionType {
        NOTIFICATION, // 通知权限
        DEFAULT
    }

    /**
     * Index 0 maps to NOTIFICATION; every other value, negatives included, maps to DEFAULT.
     */
    private PermissionType int2PermissionType(int typeIndex) {
        switch (typeIndex) {
            case 0:
                return PermissionType.NOTIFICATION;
            default:
                return PermissionType.DEFAULT;
        }
    }

    // jump to the setting view of the notification
    private void jump2NotificationOpenView() {
        Intent intent = new Intent();
        // Both branches use the same action; API 26 and up passes the package through the platform
        // extra, while older versions get the package and uid as plain extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            // below android 8.0
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // NEW_TASK lets the activity start even when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public int currentSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public boolean isEnabledNotificationPermission() {
        System.out.println("ZD 开始检查通知权限");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing service counts as notifications disabled.
        if (notificationManager == null) {
            System.out.println("ZD 通知权限检查结果：false");
            return false;
        }
        boolean result = notificationManager.areNotificationsEnabled();
        System.out.println("ZD 通知权限检查结果：" + result);
        return result;
    }

    /**
     * For example, index 1 maps to DEFAULT, which has no case, so nothing is launched.
     */
    public void jump2PermissionOpenView(int index) {
        PermissionType type = int2PermissionType(index);
        switch (type) {
            case NOTIFICATION:
                jump2NotificationOpenView();
                break;
        }
    }
}
