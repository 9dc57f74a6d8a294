/*
 * Drives NativeToolKitCtr's static entry points inside a Robolectric-built MainActivity and checks
 * what reaches Unity. Most calls are judged by the latest message MainActivityTest.last() returns,
 * either compared whole against json() or parsed by sent(). Intents the calls start are popped
 * from the activity's shadow through result() or getNextStartedActivity(). Broadcast, dialog and
 * activity-result paths are driven by sending broadcasts, clicking dialog buttons and feeding
 * results back through the shadow, so each test keeps the device's order of call, reply and check.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeToolKitCtrTest {
    private MainActivity activity;
    private ShadowActivity shadow;

    /**
     * Runs before every test: setup() takes a fresh MainActivity through create, start and resume,
     * the shadow is kept for reading started activities and permission requests, and
     * MainActivityTest.clearFileProviderRoots() is called once the activity is up.
     */
    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        MainActivityTest.clearFileProviderRoots();
    }

    /**
     * Builds the exact string expected for a map-style Unity message: json("\"res\":0") gives
     * SDKMgr.AndroidNotifyHandle({"res":0}).
     */
    private static String json(String body) {
        return "SDKMgr.AndroidNotifyHandle({" + body + "})";
    }

    /**
     * Cuts the JSON argument out of the latest message: it starts after the first '(' and drops
     * the final ')', so SDKMgr.AndroidNotifyHandle({"a":1}) parses as {"a":1}. Useful where a
     * nested value or a read file path makes a whole-string match awkward.
     */
    private static JSONObject sent() throws Exception {
        String msg = MainActivityTest.last();
        return new JSONObject(msg.substring(msg.indexOf('(') + 1, msg.length() - 1));
    }

    /** Phone rows as the contacts provider gives them. */
    static class Phones extends BaseCursor {
        /**
         * The column names are the values of the contacts provider's display-name and phone-number
         * columns, which the code under test looks up by name.
         */
        private final MatrixCursor rows = new MatrixCursor(new String[]{"display_name", "data1"});

        /**
         * Returns this so rows chain in one expression; a null name or number is stored as null
         * and read back as null by getString.
         */
        Phones add(String name, String number) {
            rows.addRow(new Object[]{name, number});
            return this;
        }

        /**
         * These are the only calls forwarded to rows; every other Cursor method comes from
         * BaseCursor.
         */
        @Override public boolean moveToNext() { return rows.moveToNext(); }
        @Override public boolean moveToFirst() { return rows.moveToFirst(); }
        @Override public int getColumnIndex(String column) { return rows.getColumnIndex(column); }
        @Override public String getString(int column) { return rows.getString(column); }
        @Override public void close() { rows.close(); }
    }

    /** The wifi state (sticky, delivered again by getWifiState) and the signal level reach Unity. */
    @Test
    public void wifiStateAndSignal() {
        // The receiver must be registered before the sticky broadcast; status 3 below is the int
        // value of WifiManager.WIFI_STATE_ENABLED.
        NativeToolKitCtr.initWifi();
        activity.getApplication().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertEquals(json("\"Method\":\"OnWifiChange\",\"status\":3"), MainActivityTest.last());
        // The expected string is the same as before, so clearing the log means the next assertion
        // can only pass on a message sent after this point.
        ShadowLog.clear();
        NativeToolKitCtr.getWifiState();
        assertEquals(json("\"Method\":\"OnWifiChange\",\"status\":3"), MainActivityTest.last());

        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A BSSID and RSSI -60 give the RSSI handler connection info to read; the expected level
        // uses the same calculateSignalLevel call with 10 steps rather than a hard-coded number.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setBssid("02:00:00:00:00:01").setRssi(-60).build());
        // Not sticky: only the receiver registered above sees it.
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        assertEquals(json("\"Method\":\"OnWifiChange\",\"level\":" + WifiManager.calculateSignalLevel(-60, 10) + ",\"scale\":10"), MainActivityTest.last());
    }

    /** Battery broadcasts give level and scale; a low-battery broadcast reads them from the sticky state. */
    @Test
    public void batteryLevel() {
        NativeToolKitCtr.initBattery();
        activity.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertEquals(json("\"Method\":\"OnBatteryChange\",\"level\":15,\"scale\":100"), MainActivityTest.last());
        ShadowLog.clear();
        // ACTION_BATTERY_LOW carries no level or scale extras, so the 15 and 100 asserted next can
        // only come from the sticky ACTION_BATTERY_CHANGED.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        assertEquals(json("\"Method\":\"OnBatteryChange\",\"level\":15,\"scale\":100"), MainActivityTest.last());
        ShadowLog.clear();
        // getBattery answers from the same sticky state, again checked after a cleared log.
        NativeToolKitCtr.getBattery();
        assertEquals(json("\"Method\":\"OnBatteryChange\",\"level\":15,\"scale\":100"), MainActivityTest.last());
    }

    /**
     * Clicks the given button of the most recently shown dialog, so each call must follow the show
     * call it answers.
     */
    private static void press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
    }

    /** Alert, confirm and rate dialogs show; the pressed button reaches Unity; rate opens the store page. */
    @Test
    public void dialogsReportThePressedButton() {
        NativeToolKitCtr.showAlert("Title", "Saved", "OK");
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The positive button reports Yes although its label is OK, so the value sent does not
        // follow the alert's label.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("NativeToolkit.OnDialogPress(Yes)", MainActivityTest.last());
        NativeToolKitCtr.showConfirm("Title", "Quit?", "Yes", "No");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("NativeToolkit.OnDialogPress(No)", MainActivityTest.last());
        // rateThisApp shows three buttons: neutral reports Later, positive reports Yes and also
        // opens the app's own store page through a market: details URI.
        NativeToolKitCtr.rateThisApp("Rate", "Like it?", "Rate", "Later", "No");
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("NativeToolkit.OnDialogPress(Later)", MainActivityTest.last());
        NativeToolKitCtr.rateThisApp("Rate", "Like it?", "Rate", "Later", "No");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("NativeToolkit.OnDialogPress(Yes)", MainActivityTest.last());
        assertEquals("market://details?id=com.quasaren.popisland", shadow.getNextStartedActivity().getDataString());
    }

    /** Images saved into the gallery: 0 when saved, -1 for a missing file, -2 (once) when saving throws. */
    @Test
    public void addImageToGallery() throws Exception {
        // Four bytes are written, so a complete copy shows as size 4 in the gallery stream.
        File png = new File(activity.getFilesDir(), "shot.png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The gallery's storage for the first two entries the device's media store hands out.
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        // The /1 and /2 URIs are where the first two inserts land: the addImageToGallery save and
        // the first addImageToGalleryV2 save.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), first);
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), new ByteArrayOutputStream());
        assertEquals(0, NativeToolKitCtr.addImageToGallery(png.getPath()));
        assertEquals(4, first.size());
        // A missing file returns -1 without inserting a row: the V2 save is insert statement index
        // 1, so nothing was added in between.
        assertEquals(-1, NativeToolKitCtr.addImageToGallery(png.getPath() + ".none"));
        NativeToolKitCtr.addImageToGalleryV2(png.getPath(), "island.png");
        assertEquals(json("\"Method\":\"AddImageToGallery\",\"res\":0"), MainActivityTest.last());
        assertEquals("island.png", shadowOf(activity.getContentResolver()).getInsertStatements().get(1)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));

        NativeToolKitCtr.addImageToGalleryV2(png.getPath() + ".none", "x.png");
        assertEquals(json("\"Method\":\"AddImageToGallery\",\"res\":-1,\"info\":\"File not found\""), MainActivityTest.last());
        // Cleared so logs() below counts only what the next call sends.
        ShadowLog.clear();
        // A directory exists but cannot be opened as a file, so the copy throws
        // FileNotFoundException and the result is -2 with the exception's text as info.
        NativeToolKitCtr.addImageToGalleryV2(activity.getFilesDir().getPath(), "dir.png");
        List<String> sent = MainActivityTest.logs(UnityPlayer.TAG);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).contains("\"res\":-2,\"info\":\"java.io.FileNotFoundException"));
    }

    /**
     * Pops the next activity started for result, checks its request code and returns its intent
     * for feeding back through receiveResult.
     */
    private Intent result(int requestCode) {
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** Gallery, camera (after its permission, 10003) and contact picks reach Unity under the callback. */
    @Test
    public void picksReachUnityUnderTheCallback() throws Exception {
        // Request 10010 carries ACTION_PICK; the OK result's data URI is opened through the
        // content resolver and its bytes, here 1, 2, 3, are copied to the file whose path is sent
        // with stateCode "0".
        NativeToolKitCtr.pickImageFromGallery("OnPicked");
        Intent pick = result(10010);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals("OnPicked", sent().getString("Method"));
        assertEquals("0", sent().getString("stateCode"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(sent().getString("path")).toPath()));
        // The permission variant takes no callback name yet reports under OnPicked, the name kept
        // from the earlier call; a cancelled result gives stateCode "1".
        NativeToolKitCtr.pickImageFromGalleryPermmison();
        shadow.receiveResult(result(10010), Activity.RESULT_CANCELED, null);
        assertEquals(json("\"Method\":\"OnPicked\",\"stateCode\":\"1\""), MainActivityTest.last());

        // Without the camera grant the call first requests the permission under 10003; the capture
        // intent starts with 10011 only after onRequestPermissionsResult reports it granted.
        NativeToolKitCtr.takeCameraShot("OnShot");
        assertEquals(10003, shadow.getLastRequestedPermission().requestCode);
        // Granted in the shadow as well as in the callback below, so both ways of reading the
        // permission see it granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(10003, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The output URI points at camera_shot.jpg under the FileProvider files root; the OK
        // result with null data then reports that file's path, since the photo is written there
        // rather than returned in the intent.
        Intent camera = result(10011);
        assertEquals("content://com.quasaren.popisland.fileprovider/files/camera_shot.jpg",
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(new File(activity.getFilesDir(), "camera_shot.jpg").getPath(), sent().getString("path"));
        assertEquals("OnShot0", sent().getString("Method") + sent().getString("stateCode"));

        // Request 10012 picks from the phone-number URI; the returned row URI is queried and its
        // name and number are nested under contact.
        NativeToolKitCtr.pickContact("OnContact");
        Intent contact = result(10012);
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact.getData());
        Uri row = Uri.parse("content://com.android.contacts/data/5");
        shadowOf(activity.getContentResolver()).setCursor(row, new Phones().add("Ann", "555 0101"));
        shadow.receiveResult(contact, Activity.RESULT_OK, new Intent().setData(row));
        assertEquals(json("\"Method\":\"OnContact\",\"stateCode\":\"0\",\"contact\":{\"name\":\"Ann\",\"number\":\"555 0101\"}"), MainActivityTest.last());
        // An OK result with null data reports stateCode "-1".
        NativeToolKitCtr.pickContact("OnContact");
        shadow.receiveResult(result(10012), Activity.RESULT_OK, null);
        assertEquals("OnContact-1", sent().getString("Method") + sent().getString("stateCode"));
    }

    /** A denied camera permission tells Unity. */
    @Test
    public void deniedCameraTellsUnity() {
        NativeToolKitCtr.takeCameraShot("OnShot");
        // On denial no capture intent follows; the only start-for-result left is the shadow's own
        // REQUEST_PERMISSIONS record under 10003.
        activity.onRequestPermissionsResult(10003, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(json("\"Method\":\"PersimissionDenied\",\"permission\":\"android.permission.CAMERA\""), MainActivityTest.last());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", result(10003).getAction());
        assertNull(shadow.getNextStartedActivityForResult());
    }

    /** The mail composer, in a chooser, with recipients, subject, body and the attachment's FileProvider uri. */
    @Test
    public void sendEmail() {
        // The log file is never created; the attachment URI is built from the path alone, mapped
        // onto the FileProvider cache root.
        File log = new File(activity.getCacheDir(), "log.txt");
        // Arguments are recipients, subject, body, attachment, cc and bcc; recipients split on
        // commas, the single cc becomes a one-element array and the empty bcc leaves EXTRA_BCC
        // out.
        NativeToolKitCtr.sendEmail("a@pop.test,b@pop.test", "Bug", "It broke", log.getPath(), "c@pop.test", "");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"a@pop.test", "b@pop.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"c@pop.test"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertFalse(mail.hasExtra(Intent.EXTRA_BCC));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content://com.quasaren.popisland.fileprovider/cache/log.txt", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /** Device facts as the device reports them. */
    @Test
    public void deviceFacts() {
        // Robolectric's default locale gives en here and US below.
        assertEquals("en", NativeToolKitCtr.getLanuageCode());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", NativeToolKitCtr.getAndroidID());
        // No READ_PHONE_STATE grant yet, so the IMEI is empty and getDeviceID falls back to the
        // Android ID set above.
        assertEquals("", NativeToolKitCtr.getIMEICode());
        assertEquals("a1b2c3", NativeToolKitCtr.getDeviceID());
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(phone).setDeviceId("354400000000001");
        // Once the permission is granted and the telephony shadow has a device id, getDeviceID
        // returns it instead of the Android ID.
        assertEquals("354400000000001", NativeToolKitCtr.getDeviceID());
        assertEquals("US", NativeToolKitCtr.getLocale());
        shadowOf(phone).setSimCountryIso("fr");
        // A SIM country, when set, takes over from the locale country and is returned as given, in
        // lower case.
        assertEquals("fr", NativeToolKitCtr.getLocale());
        ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 100, 40, 30);
        // registerStats takes total, free and available block counts, 100, 40 and 30; the answer
        // is 30 blocks times the shadow's block size, so available blocks on the external files
        // dir are counted, not free ones.
        assertEquals(30L * ShadowStatFs.BLOCK_SIZE, NativeToolKitCtr.GetFreeDiskSpace());
        // True once READ_EXTERNAL_STORAGE was granted above.
        assertTrue(NativeToolKitCtr.checkStoragePermission());
        assertFalse(NativeToolKitCtr.wasLaunchedFromNotification());
        // A second MainActivity launched with fromNotification true flips the answer, so it
        // follows what the latest launch carried.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromNotification", true)).setup();
        assertTrue(NativeToolKitCtr.wasLaunchedFromNotification());
    }

    /** Contacts with numbers, keyed 0.. in order; rows without a number are left out. */
    @Test
    public void getContactKeepsRowsWithNumbers() {
        shadowOf(activity.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new Phones().add("Ann", "555 0101").add("NoNumber", "").add(null, "555 0202").add("Bob", null));
        // Only rows with a non-empty number are kept and renumbered from 0 in cursor order; a null
        // name is written as the string null.
        assertEquals("{\"0\":{\"name\":\"Ann\",\"number\":\"555 0101\"},\"1\":{\"name\":\"null\",\"number\":\"555 0202\"}}",
                NativeToolKitCtr.getContact());
    }

    /** Settings screens and the SMS composer; without both keys it opens empty, bad JSON opens nothing. */
    @Test
    public void settingsAndSms() {
        NativeToolKitCtr.goToSetting();
        assertEquals(Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());
        NativeToolKitCtr.jump2Notification();
        Intent details = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.quasaren.popisland", details.getDataString());

        // The number becomes the smsto: URI and content goes into the sms_body extra.
        NativeToolKitCtr.openPhoneMessage("{\"number\":\"5550101\",\"content\":\"Join me\"}");
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550101", sms.getDataString());
        assertEquals("Join me", sms.getStringExtra("sms_body"));
        NativeToolKitCtr.openPhoneMessage("{\"number\":\"5550101\"}");
        sms = shadow.getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertEquals("", sms.getStringExtra("sms_body"));
        NativeToolKitCtr.openPhoneMessage("not json");
        assertNull(shadow.getNextStartedActivity());
        // openGPS starts the location settings for result under request code 0,
        // openAppDetailsSetting the app's details page under 10002.
        NativeToolKitCtr.openGPS();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, result(0).getAction());
        NativeToolKitCtr.openAppDetailsSetting();
        assertEquals("package:com.quasaren.popisland", result(10002).getDataString());
    }

    /** Notification state: OnNotifyPushCallBack res 0 when allowed, -1 when the user turned it off. */
    @Test
    public void notificationState() {
        NativeToolKitCtr.getAndroidSettingState();
        assertEquals(json("\"Method\":\"OnNotifyPushCallBack\",\"res\":0"), MainActivityTest.last());
        AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // The POST_NOTIFICATION app op set to MODE_IGNORED for this uid and package turns res from
        // 0 to -1.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_POST_NOTIFICATION, activity.getApplicationInfo().uid,
                activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        NativeToolKitCtr.getAndroidSettingState();
        assertEquals(json("\"Method\":\"OnNotifyPushCallBack\",\"res\":-1"), MainActivityTest.last());

        // isNotifyEnabled reads NotificationManager's own flag, not the app op: it stays true
        // after the op change and turns false only after setNotificationsEnabled(false).
        assertTrue(NativeToolKitCtr.isNotifyEnabled());
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(NativeToolKitCtr.isNotifyEnabled());
    }
}
