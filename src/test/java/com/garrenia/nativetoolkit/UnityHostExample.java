/*
 * Runs a short host session and prints the results instead of asserting them: launching
 * MainActivity sets UnityPlayer.currentActivity, a few plug-in calls follow, and every message
 * logged under UnityPlayer.TAG is printed.
 */
package com.garrenia.nativetoolkit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dradelin.Common.Common;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part and no more. Android launches MainActivity, the game calls a few
 * plug-in methods, and what comes back to Unity is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("Started: " + UnityPlayer.currentActivity);
        System.out.println("API level " + NativeToolKitCtr.getAPILevel() + ", language " + NativeToolKitCtr.getLanuageCode());
        NativeToolKitCtr.addImageToGalleryV2("/no/such/picture.png", "picture.png");
        NativeToolKitCtr.getAndroidSettingState();
        MainActivity.getSdk().Login("{\"loginType\":\"Google\"}");
        MainActivity.getSdk().initIAP("[\"coins_100\"]", "inapp");
        Common.Save2PlayerPrefs("{\"lastStart\":1}");
        // Runs the work the calls posted to the main looper, so their replies are logged before
        // the loop reads them.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("to Unity: " + item.msg);
        }
    }
}
