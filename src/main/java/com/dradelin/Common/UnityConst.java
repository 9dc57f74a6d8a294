/*
 * Shared string names for messaging Unity: the receiving object and its two entry methods, the
 * JSON key naming the requested operation, and values identifying requests, callbacks and system
 * events. Common uses the object, method and key names when it sends.
 */
package com.dradelin.Common;

public class UnityConst {
    public final static String PersimissionDenied = "PersimissionDenied";	// 权限被拒（unity层提示）
    public final static String RecordPersimission = "RecordPersimission";	// 录音权限

    /**
     * Target object for Common's JSON, plain-string and PlayerPrefs helpers; the three-argument
     * SendToUnity can address other objects.
     */
    public final static String UnityObjName = "SDKMgr";
    public final static String NotifyMethodName = "AndroidNotifyHandle";
    public final static String Save2PlayerPrefsMethodName = "Save2PlayerPrefs";

    /**
     * JSON key whose presence Common.SendToUnity(JSONObject) requires before sending anything.
     */
    public final static String MethodKey = "Method";

    // Functional request type
    public final static String LoginMethodName = "Login";
    public final static String LogoutMethodName = "Logout";
    /**
     * Values are compared as exact text, so the receiving side sees the casing as written here,
     * not as in the field name.
     */
    public final static String InitSDKMethodName = "InitSDk";
    public final static String IAPMethodName = "IAP";
    public final static String ProductListMethodName = "ProductList";
    public final static String PayMethodName = "Pay";
    public final static String ShareMethodName = "Share";
    public final static String ExitMethodName = "Exit";
    public final static String IAPConsume = "IAPConsume";

    // play service
    public final static String GoogleLoginCallback = "GoogleLoginCallback";
    public final static String GoogleLogoutCallback = "GoogleLogoutCallback";
    public final static String GoogleLoginFail = "GoogleLoginFail";
    public final static String GetLocation = "OnGetLocation";
    public final static String FacebookShareCalllback = "FacebookShareCalllback";

    // System notification
    public final static String NotifyPush = "OnNotifyPushCallBack";
    public final static String DownloadChange = "OnDownloadChange";

    public final static String WifiChange = "OnWifiChange";
    public final static String BatteryChange = "OnBatteryChange";

    public final static String FacebookVideoShareFail = "FacebookVideoShareFail";

    // System request callback
    public final static String AddImageToGallery = "AddImageToGallery";
}
