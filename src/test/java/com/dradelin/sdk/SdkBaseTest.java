/*
 * Exercises SdkBase through MainActivity: the push-permission check and the settings page it
 * opens, and the wifi and battery receivers. Those receivers register only after initialisation
 * and then follow pause and resume. The tests also cover the live-chat result message to Unity and
 * the order in which TestSDK logs around the base lifecycle behaviour. Messages to Unity and debug
 * lines are read back from ShadowLog, so the assertions depend on the exact text written.
 */
package com.dradelin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dradelin.util.Debug;
import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.NativeToolKitCtr;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkBaseTest {
    /**
     * The exact call Unity receives when the live chat reports a result; two tests expect it word
     * for word.
     */
    private static final String LIVE_CHAT_CLOSED = "SDKMgr.AndroidNotifyHandle({\"Method\":\"OnLiveChatVisible\",\"visible\":false})";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noReceiversInitialised() {
        // These flags are static and outlive a single test. A test that already initialised the
        // receivers would otherwise change the counts expected below.
        NativeToolKitCtr.initedWifi = false;
        NativeToolKitCtr.initedBattery = false;
    }

    /** Messages to Unity and the TestSDK log lines, in the order they were written. */
    private static List<String> log() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // && binds tighter than ||, so every Unity message is kept but only Debug lines that
            // start with "TestSDK".
            if (item.tag.equals(UnityPlayer.TAG) || item.tag.equals(Debug.TAG) && item.msg.startsWith("TestSDK")) out.add(item.msg);
        }
        return out;
    }

    private int toolkitReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            String name = w.broadcastReceiver.getClass().getSimpleName();
            // Only the toolkit's two receiver classes are counted, so other receivers the app
            // registers do not affect the numbers.
            if (name.equals("WifiReceiver") || name.equals("BatteryReceiver")) n++;
        }
        return n;
    }

    /** Push permission follows the app's notification switch; Open goes to the app's notification settings. */
    @Test
    public void pushPermission() {
        Robolectric.buildActivity(MainActivity.class).setup();
        SdkBase sdk = MainActivity.getSdk();
        // Robolectric reports notifications as enabled until the shadow switches them off.
        assertTrue(sdk.HavePushPermission());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(sdk.HavePushPermission());

        sdk.OpenPushPermission();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", opened.getAction());
        assertEquals(app.getPackageName(), opened.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // A device without that settings page: the app details page opens instead.
        Intent details = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", app.getPackageName(), null));
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "AppDetails";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, settings);
        // With activity checking on, starting an intent that nothing resolves throws. The
        // notification-settings intent therefore fails, and OpenPushPermission falls back to the
        // details page registered above.
        shadowOf(app).checkActivities(true);
        sdk.OpenPushPermission();
        assertEquals(details.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    /** Receivers follow pause/resume once initialised; the live chat's result tells Unity it is closed. */
    @Test
    public void receiversFollowTheLifecycleAndLiveChatCloses() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().resume();
        // Pausing and resuming before initWifi and initBattery registers nothing.
        assertEquals(0, toolkitReceivers());

        NativeToolKitCtr.initWifi();
        NativeToolKitCtr.initBattery();
        assertEquals(2, toolkitReceivers());
        controller.pause();
        // Pause unregisters both receivers, and resume registers them again.
        assertEquals(0, toolkitReceivers());
        controller.resume();
        assertEquals(2, toolkitReceivers());

        Activity activity = controller.get();
        Intent chat = new Intent("live.chat");
        activity.startActivityForResult(chat, 0xFFC5);
        shadowOf(activity).receiveResult(chat, Activity.RESULT_OK, null);
        // A result for request code 0xFFC5 sends nothing to Unity.
        assertEquals("[]", log().toString());
        activity.startActivityForResult(chat, 0xFFC6);
        shadowOf(activity).receiveResult(chat, Activity.RESULT_OK, null);
        // The same result under request code 0xFFC6 produces exactly one live-chat-closed message.
        assertEquals("[" + LIVE_CHAT_CLOSED + "]", log().toString());
    }

    /** TestSDK logs each lifecycle call after the base behaviour has run. */
    @Test
    public void testSdkLogsEachLifecycleCallAfterTheBase() {
        // TestSDK is driven directly with no activity, so only its own calls and the base's
        // messages appear in the log.
        TestSDK sdk = new TestSDK();
        sdk.onCreate();
        sdk.onResume();
        sdk.onActivityResult(0xFFC6, Activity.RESULT_OK, null);
        sdk.onNewIntent(new Intent());
        sdk.onPause();
        sdk.onStop();
        sdk.onRestart();
        sdk.onDestroy();
        // The live-chat message comes before "TestSDK -> onActivityResult", which shows the base
        // handling runs first.
        assertEquals("[TestSDK -> onCreate, TestSDK -> onResume, " + LIVE_CHAT_CLOSED + ", TestSDK -> onActivityResult, "
                + "TestSDK -> onNewIntent, TestSDK -> onPause, TestSDK -> onStop, TestSDK -> onRestart, TestSDK -> onDestroy]", log().toString());
    }
}
