/*
 * Static entry points connecting the Unity game to Android features. They either return a value
 * directly (API level, IDs, locale, free space, notification state) or start a screen, service,
 * dialog or receiver whose outcome is later sent back as JSON through Common.SendToUnity. The pick
 * flow shares state: picSelect stores the callback name in pickCallback and starts an activity
 * under PICK_REQUEST plus a type (0 gallery, 1 camera, 2 contact). MainActivity then hands the
 * activity result to onPickResult, which reports every outcome under that stored name. Wifi and
 * battery listening each keep one registered receiver in a static field, and the get methods swap
 * it for a fresh one.
 */
package com.garrenia.nativetoolkit;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dradelin.Common.Common;
import com.dradelin.Common.UnityConst;
import com.dradelin.down.ApkUtil;
import com.dradelin.down.DownloadFileService;
import com.dradelin.util.AidianApplication;
import com.dradelin.util.BitmapUtil;
import com.dradelin.util.Debug;
import com.dradelin.util.Util;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeToolKitCtr {

    /**
     * Created by instance() on first use; the static methods below never read it.
     */
    private static NativeToolKitCtr _instance;

    /**
     * The receiver currently registered, or null when none is; the unregist methods rely on this
     * null so a second unregister does nothing.
     */
    private static WifiReceiver wifiReceiver;
    private static BatteryReceiver batteryReceiver;
    /**
     * Set only by initWifi and initBattery and never cleared in this class.
     */
    public static boolean initedWifi = false;
    public static boolean initedBattery = false;

    /**
     * Last names given to takeCameraShot and pickImageFromGallery; the Permmison methods reuse
     * them to start the same request again without a new name.
     */
    private static String cameraCallback = "";
    private static String galleryCallback = "";

    /**
     * picSelect starts its screen under PICK_REQUEST + type; the callback waits for its result.
     */
    private static final int PICK_REQUEST = 10010;
    /**
     * Fixed name under getFilesDir, so each camera shot overwrites the previous one and
     * onPickResult always returns this same path.
     */
    private static final String CAMERA_FILE = "camera_shot.jpg";
    /**
     * Overwritten by every picSelect call; sendPickResult reports under whatever name is stored,
     * so a pick started before an earlier one returns takes over the name.
     */
    private static String pickCallback = "";

    /**
     * Returns _instance, creating it on the first call.
     */
    public NativeToolKitCtr instance() {
        if (_instance == null) {
            _instance = new NativeToolKitCtr();
        }
        return _instance;
    }

    public static boolean wasLaunchedFromNotification() {
        // False when the launching intent has no fromNotification extra.
        boolean fromNotification = MainActivity.getUnityActivity().getIntent().getBooleanExtra("fromNotification", false);
        Debug.Warning("Launched from notification : " + fromNotification);
        return fromNotification;
    }
    
    public static void DeleteTag(String tag) {}
    public static void StartPushService() { }
    public static void SetTags(String tags) { }
    public static void SetAlias(String str) {}

    public static void scheduleLocalNotification(String title, String text, int id, int repeatMinutes, String vibrateSetting, boolean playSound, String soundName, String largeIconTitle) {
        Debug.Warning("Schedule local notification: " + title);
    }

    public static void clearLocalNotification(int id) {
        Debug.Warning("Clear local notification id #" + Integer.toString(id));
    }

    public static void clearAllLocalNotifications() {
        Debug.Warning("Clear all local notifications");
    }

    public static void showAlert(final String title, final String message, final String pos) {
        Debug.Warning("Show alert");

        // Posted with runOnUiThread because Android views must be built on the UI thread; the
        // method returns before the dialog is shown.
        MainActivity.getUnityActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                new Dialog(MainActivity.getUnityActivity()).CreateAlert(title, message, pos);
            }
        });
    }

    public static void rateThisApp(final String title, final String message, final String pos, final String neutral, final String neg) {
        Debug.Warning("Rate this App");

        // Same UI-thread posting as showAlert, with positive, neutral and negative labels passed
        // to Dialog.CreateRate.
        MainActivity.getUnityActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                new Dialog(MainActivity.getUnityActivity()).CreateRate(title, message, pos, neutral, neg);
            }
        });
    }

    public static void showConfirm(final String title, final String message, final String pos, final String neg) {
        Debug.Warning("Show dialog");
        // Same UI-thread posting, with the two button labels passed to Dialog.CreateConfirm.
        MainActivity.getUnityActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Dialog(MainActivity.getUnityActivity()).CreateConfirm(title, message, pos, neg);
            }
        });
    }

    public static int addImageToGallery(String imagePath) {
        Debug.Warning("Add image to gallery");

        Image image = new Image();
        // Returns Image.Save's result unchanged; unlike addImageToGalleryV2 this answers the
        // caller directly instead of messaging the game.
        return image.Save(imagePath);
    }

    public static void addImageToGalleryV2(String imagePath,String fileName) {
        // Reports through a message instead of a return value: res 0 after saving, -1 with info
        // when imagePath does not exist, -2 with the exception text on failure. The finally block
        // sends data in every case, so each call sends one message.
        JSONObject data = new JSONObject();
        try {
            data.put(UnityConst.MethodKey, UnityConst.AddImageToGallery);
            if ((new File(imagePath)).exists()) {
                BitmapUtil.saveImageToGallery(MainActivity.getUnityActivity(), imagePath,fileName);
                data.put("res", 0);
            } else {
                data.put("res", -1);
                data.put("info", "File not found");
            }
        }catch (Exception ex){
            ex.printStackTrace();
            try {
                // MethodKey is put again because the exception may have come from the first put,
                // before the key was set.
                data.put(UnityConst.MethodKey, UnityConst.AddImageToGallery);
                data.put("res", -2);
                data.put("info", ex.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }finally {
            Common.SendToUnity(data);
        }

    }

    /**
     * check the Storage Permission
     */
    public static boolean checkStoragePermission(){
        // Only READ_EXTERNAL_STORAGE is checked, against the application context.
        int result = ActivityCompat.checkSelfPermission(
                AidianApplication.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
        );
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static void pickImageFromGalleryPermmison(){
        // Uses the stored name; before any pickImageFromGallery call it is the empty string.
        pickImageFromGallery(galleryCallback);
    }

    public static void pickImageFromGallery(String callbackName) {
        Debug.Warning("Select image from gallery");
        // Stored so pickImageFromGalleryPermmison can repeat the request with the same callback.
        galleryCallback = callbackName;
        picSelect(galleryCallback, 0);
    }


    public static void takeCameraShotPermmison(){
        // Uses cameraCallback from the last takeCameraShot call.
        takeCameraShot(cameraCallback);
    }

    public static void takeCameraShot(String callbackName) {

        Debug.Warning("Open camera");
        cameraCallback = callbackName;
        // Without CAMERA granted this only requests it under code 10003 and returns without a
        // result message. The camera opens on a later call, for example takeCameraShotPermmison,
        // once the permission is granted.
        boolean isGranted = MainActivity.getUnityActivity().getApplicationContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if(!isGranted) {
            MainActivity.getUnityActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 10003);
            return;
        }
        picSelect(callbackName,1);
    }

    public static void pickContact(String callbackName) {
        Debug.Warning("Pick contact");
        // Type 2 opens the list of contact phone entries; onPickResult returns the chosen name and
        // number.
        picSelect(callbackName, 2);
    }

    static void picSelect(String callbackName, int type) {
        // The request code is PICK_REQUEST + type, e.g. 10011 for the camera, which onPickResult
        // turns back into the type with requestCode - PICK_REQUEST.
        Activity activity = MainActivity.getUnityActivity();
        pickCallback = callbackName;
        Intent intent;
        if (type == 0) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else if (type == 1) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its output to files/camera_shot.jpg through a FileProvider URI
            // with authority packageName + ".fileprovider". getUriForFile throws when no such
            // provider covers that path, and since this is outside the try, the exception reaches
            // the caller instead of a pick result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileprovider", new File(activity.getFilesDir(), CAMERA_FILE)));
            // Lets the camera app write to that URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        }
        try {
            // If no app can handle the intent, the game gets stateCode -1 with the exception text.
            activity.startActivityForResult(intent, PICK_REQUEST + type);
        } catch (Exception e) {
            sendPickResult("-1", "info", e.toString());
        }
    }

    /**
     * The result of picSelect, from MainActivity: the picked image's path in the app's files, or
     * the contact's name and number, under the callback that was passed in.
     */
    static void onPickResult(int requestCode, int resultCode, Intent data) {
        // Codes outside 10010..10012, such as 10002 or 10003 from other screens, give a type
        // outside 0..2 and are ignored.
        int type = requestCode - PICK_REQUEST;
        if (type < 0 || type > 2) {
            return;
        }
        // Cancel or any other non-OK result sends stateCode 1 with no payload key.
        if (resultCode != Activity.RESULT_OK) {
            sendPickResult("1", null, null);
            return;
        }
        Context ctx = MainActivity.getUnityActivity();
        try {
            if (type == 1) {
                // Nothing is read from data for the camera; success means the camera app wrote
                // CAMERA_FILE, whose path is returned.
                sendPickResult("0", "path", new File(ctx.getFilesDir(), CAMERA_FILE).getPath());
            } else if (type == 0) {
                // The gallery content is copied into a new file named by the current milliseconds,
                // so repeated picks don't overwrite each other; the .png suffix is used whatever
                // the source format.
                File file = new File(ctx.getFilesDir(), "pick_" + System.currentTimeMillis() + ".png");
                try (InputStream in = ctx.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    // Copies in 8 KB chunks until read returns -1; try-with-resources closes both
                    // streams even when a read or write fails.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                sendPickResult("0", "path", file.getPath());
            } else {
                // data.getData() points at the chosen phone row, so the first cursor row is that
                // contact.
                try (Cursor cursor = ctx.getContentResolver().query(data.getData(), null, null, null, null)) {
                    cursor.moveToFirst();
                    JSONObject contact = new JSONObject();
                    contact.put("name", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                    contact.put("number", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    sendPickResult("0", "contact", contact);
                }
            }
        } catch (Exception e) {
            // Any failure here, such as null data, an unreadable stream or a missing column,
            // becomes stateCode -1 with the exception text.
            sendPickResult("-1", "info", e.toString());
        }
    }

    /**
     * Builds {MethodKey: pickCallback, stateCode, key: value}, sending only the state when key is
     * null. Codes in use are 0 for success, 1 for cancelled and -1 for failure.
     */
    private static void sendPickResult(String stateCode, String key, Object value) {
        try {
            JSONObject data = new JSONObject();
            data.put(UnityConst.MethodKey, pickCallback);
            data.put("stateCode", stateCode);
            if (key != null) {
                data.put(key, value);
            }
            Common.SendToUnity(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendEmail(String to, String subject, String body, String attachment, String cc, String bcc) {
        Debug.Warning("Send Email with attachment");
        // All fields go to the Email constructor; nothing is returned to the game.
        new Email(MainActivity.getUnityActivity(), to, subject, body, attachment, cc, bcc);
    }

    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }
    public static String getVersionID(){
        return Build.VERSION.RELEASE;
    }
    public static String getIMEICode(){
        // The IMEI, Android ID and device ID are all read by Util with the application context.
        return Util.getIMEI(AidianApplication.getContext());
    }
    public static String getAndroidID() {
        return Util.getAndroidID(AidianApplication.getContext());
    }
    public static String getDeviceID(){
        return Util.getDeviceId(AidianApplication.getContext());
    }

    public static void downloadApp(String url,String savePath){
        Intent startIntent = new Intent(MainActivity.getUnityActivity(), DownloadFileService.class);
        startIntent.putExtra("url",url);
        startIntent.putExtra("savePath",savePath);
        // The same notificationId, 100000, is passed for every download.
        startIntent.putExtra("notificationId",100000);
        MainActivity.getUnityActivity().startService(startIntent);
    }

    public static void installApk(String savePath){
        // Hands savePath to ApkUtil.installApkIntent with the application context.
        ApkUtil.installApkIntent(MainActivity.getUnityActivity().getApplicationContext(),savePath);
    }

    public static String getLanuageCode(){
        // Two-letter language code of the activity's configuration locale, e.g. "en".
        return MainActivity.getUnityActivity().getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Returns a country code, not a full locale. The SIM's ISO code is lowercase, e.g. "cn", while
     * the fallback Locale.getDefault().getCountry() is uppercase, e.g. "CN", so the case depends
     * on the source.
     */
    public static String getLocale() {
        Debug.Warning("Get Locale");
        Locale locale = Locale.getDefault();

        // try the SIM's iso country code first, fall back to the default locale
        try {
            String countryIso = ((TelephonyManager) MainActivity.getUnityActivity().getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
            // No SIM gives an empty string, which, like any length other than 2, falls through to
            // the locale.
            if (countryIso != null && countryIso.length() == 2) {
                return countryIso;
            }
        } catch (Exception exc) {
            locale = Locale.getDefault();
        }

        // return locale country code
        return locale.getCountry();
    }
    /**
     * Sends progress two ways: as JSON under NotifyPush through Common.SendToUnity, and as a
     * UnitySendMessage to OnDownloadChange on the NativeToolkit object. String.valueOf turns a
     * null progress into "null".
     */
    public static  void DownloadChange(String progress){
        try {
            JSONObject data = new JSONObject();
            data.put(UnityConst.MethodKey,UnityConst.NotifyPush);
            data.put("progress",String.valueOf(progress));
            Common.SendToUnity(data);
            UnityPlayer.UnitySendMessage("NativeToolkit", "OnDownloadChange", String.valueOf(progress));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns every phone row as a JSON object keyed "0", "1" and so on in cursor order, and an
     * empty string on any exception. A contact with several numbers appears once per number, and a
     * null name becomes "null".
     */
    public static String getContact(){
        Cursor cursor = AidianApplication.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        try {
            JSONObject contacts = new JSONObject();
            int index = 0;
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // skip entries without a number
                if (TextUtils.isEmpty(number)) {
                    // Skipped rows don't use up an index, so the keys stay consecutive.
                    continue;
                }
                JSONObject contact = new JSONObject();
                contact.put("name", String.valueOf(name));
                contact.put("number", String.valueOf(number));
                // Keys are strings, not array positions, e.g. {"0":{"name":"A","number":"123"}}.
                contacts.put(String.valueOf(index), contact);
                index++;
            }
            cursor.close();
            return contacts.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     *  检测GPS是否打开
     */
    public static boolean isGpsEnable() {
        LocationManager lm = (LocationManager) MainActivity.getUnityActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location being on does not make this true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 跳转GPS 设置界面
     */
    public static void openGPS() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 0 maps to type -10010 in onPickResult and is ignored there.
        MainActivity.getUnityActivity().startActivityForResult(intent, 0);
    }

    /**
     * 调用应用设置页面
     */
    public static void openAppDetailsSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's details page; request code 10002 is outside onPickResult's range.
        intent.setData(Uri.fromParts("package", MainActivity.getUnityActivity().getPackageName(), null));
        MainActivity.getUnityActivity().startActivityForResult(intent,10002);
    }

    /**
     * 获取Location
     */
    public static void getSysLocation(){
       // The location is fetched by LocationUtils bound to the Unity activity.
       LocationUtils.getInstance(MainActivity.getUnityActivity()).getLocation();
    }

    /**
     * Locates through the Tencent location service; TXLocationListener reports the fix or error.
     */
    public static void getTXLocation(){
        // Each call uses a new listener that removes itself after its first callback, so each call
        // gives at most one report.
        TencentLocationManager.getInstance(MainActivity.getUnityActivity()).requestLocationUpdates(TencentLocationRequest.create(), new TXLocationListener());
    }
    /**
     * 打开系统自带设置页面
     */
    public static void goToSetting() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        Debug.Log("---------------系统系统系统---------------");
        // Started plainly, not for a result.
        MainActivity.getUnityActivity().startActivity(intent);
    }


    public static void initWifi(){

        initedWifi = true;
        // Repeat queries go through getWifiState, which unregisters the current receiver first.
        registWifiReceiver();
    }

    public static void registWifiReceiver(){
        IntentFilter filter = new IntentFilter();
        // WifiReceiver acts only on the wifi-state and signal-strength actions and sends nothing
        // for the connectivity broadcast.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        wifiReceiver = new WifiReceiver();
        MainActivity.getUnityActivity().registerReceiver(wifiReceiver, filter);
    }

    public static void unregistWifiReceiver(){
        if(wifiReceiver== null){

            return;
        }
        // The field is cleared afterwards so a second unregister returns early.
        MainActivity.getUnityActivity().unregisterReceiver(wifiReceiver);
        wifiReceiver = null;
    }

    /**
     *  查询WiFi状态
     */
    public static void getWifiState() {
        // Re-registering makes Android deliver the sticky wifi-state broadcast again, which
        // WifiReceiver forwards as the current status.
        unregistWifiReceiver();
        registWifiReceiver();
    }

    public static void initBattery(){

        initedBattery = true;
        registBatteryReceiver();
    }

    public static void registBatteryReceiver(){

        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once; LOW and OKAY arrive only when the level crosses their thresholds.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        batteryReceiver = new BatteryReceiver();
        MainActivity.getUnityActivity().registerReceiver(batteryReceiver, filter);

    }

    public static void unregistBatteryReceiver(){
        if(batteryReceiver== null){
            return;
        }
        MainActivity.getUnityActivity().unregisterReceiver(batteryReceiver);
        batteryReceiver = null;
    }
    /**
     *  查询电量
     */
    public static void getBattery() {
        // Registering a fresh receiver re-delivers the sticky battery broadcast, giving a current
        // reading.
        unregistBatteryReceiver();
        registBatteryReceiver();
    }

    public static void openPhoneMessage(String json){
        JSONObject obj;
        try {
            // Expects JSON like {"number":"123","content":"hi"}. If either key is missing, both
            // stay empty and the messaging app opens with no recipient or text; invalid JSON is
            // only logged.
            obj = new JSONObject(json);
            String number="";
            String content="";
            if(obj.has("number") && obj.has("content")){
                number=obj.get("number").toString();
                content=obj.get("content").toString();
            }
            // The smsto: scheme with ACTION_SENDTO targets messaging apps, and sms_body fills in
            // the text.
            Uri uri= Uri.parse("smsto:"+number);
            Intent intent=new Intent(Intent.ACTION_SENDTO,uri);
            intent.putExtra("sms_body",content);
            MainActivity.getUnityActivity().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static long GetFreeDiskSpace()
    {
        try
        {
            // a missing external files dir ends up in the catch below
            File file = AidianApplication.getContext().getExternalFilesDir(null);
            // Reports the bytes available on the volume holding the app's external files
            // directory, or -1 on any error.
            StatFs stat = new StatFs(file.getPath());
            return stat.getAvailableBytes();
        }
        catch (Throwable t)
        {
            Debug.Error(t.getLocalizedMessage());
            return -1;
        }
    }

    public static boolean isNotifyEnabled(){

        Context ctx = AidianApplication.getContext();
        // On API 26+ this asks NotificationManager; older levels query AppOps.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return hasOpenNotiV26(ctx);
        } else {
            return hasOpenNotiV19(ctx);
        }
    }

    /**
     * Looks up the hidden AppOpsManager.checkOpNoThrow and OP_POST_NOTIFICATION by reflection,
     * then tests whether this uid and package are MODE_ALLOWED; any reflection failure gives
     * false.
     */
    private static boolean hasOpenNotiV19(Context context){
        boolean isNotifyEnabled = false;
        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class<AppOpsManager> appOpsClass = AppOpsManager.class;
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE,
                    Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // OP_POST_NOTIFICATION is static, so the object passed to get is ignored.
            int value = (int)opPostNotificationValue.get(Integer.class);
            isNotifyEnabled = ((int)checkOpNoThrowMethod.invoke(appOps,value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isNotifyEnabled;
    }

    private static boolean hasOpenNotiV26(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reflects the app-level notification switch.
        return notificationManager.areNotificationsEnabled();
    }

    public static void jump2Notification() {
        Intent intent =new Intent();
        // API 26 and later open the app details page in a new task; older levels use the
        // notification-settings action with app_package and app_uid extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", AidianApplication.getContext().getApplicationContext().getPackageName(), null));
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", AidianApplication.getContext().getApplicationContext().getPackageName());
            intent.putExtra("app_uid", AidianApplication.getContext().getApplicationInfo().uid);
        }
        MainActivity.getUnityActivity().startActivity(intent);
    }

    /**
     * Runs the same reflective AppOps check as hasOpenNotiV19 at every API level. It reports to
     * the game under NotifyPush as res 0 when allowed and -1 when not, and sends nothing if the
     * reflection itself fails.
     */
    public static void getAndroidSettingState() {

        Debug.Log("---------------调用安卓设置状态开始---------------");

        Context ctx = AidianApplication.getContext();

        AppOpsManager appOps = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = ctx.getApplicationInfo();
        String pkg = ctx.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class<AppOpsManager> appOpsClass = AppOpsManager.class;
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE,
                    Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            int value = (int) opPostNotificationValue.get(Integer.class);
            if ((int) (checkOpNoThrowMethod.invoke(appOps, value, uid, pkg)) == AppOpsManager.MODE_ALLOWED) { // 有权限
                Debug.Log("---------------yes---------------");

                try {
                    JSONObject data = new JSONObject();
                    data.put(UnityConst.MethodKey, UnityConst.NotifyPush);
                    data.put("res", 0);
                    Common.SendToUnity(data);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else { // 没有权限
                Debug.Log("---------------no---------------");

                try {
                    JSONObject data = new JSONObject();
                    data.put(UnityConst.MethodKey, UnityConst.NotifyPush);
                    data.put("res", -1);
                    Common.SendToUnity(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
