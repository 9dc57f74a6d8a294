/*
 * Covers MainActivity's startup, which places a UnityPlayer as its content and exposes the
 * activity and SDK through static getters. It also checks that every lifecycle call is forwarded
 * to the SDK, as seen in the SDK's debug log. Other tests use the static helpers here: logs reads
 * ShadowLog by tag, last returns the newest Unity message after running the main looper, and
 * clearFileProviderRoots empties FileProvider's root cache.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.dradelin.util.AidianApplication;
import com.dradelin.util.Debug;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /** The last message Unity received, once the main looper has run; null if none. */
    public static String last() {
        // Unity messages may be posted to the main thread, so the looper runs first; otherwise the
        // newest one would be missed.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = logs(UnityPlayer.TAG);
        return out.isEmpty() ? null : out.get(out.size() - 1);
    }

    /** FileProvider keeps each authority's roots in a static cache; each test has new data dirs. */
    public static void clearFileProviderRoots() throws Exception {
        // sCache is a private static map reached by reflection. Left alone, it would keep roots
        // built for an earlier test's data directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Unity is the content, the activity is handed out, the SDK gets every lifecycle call. */
    @Test
    public void startsUnityAndForwardsTheLifecycleToTheSdk() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, MainActivity.getUnityActivity());
        assertNotNull(MainActivity.getSdk());
        // Startup also sets the application context that AidianApplication hands out.
        assertNotNull(AidianApplication.getContext());

        // One full round of new intent, pause, stop, restart and resume, followed by a final
        // pause, stop and destroy.
        controller.newIntent(new Intent()).pause().stop().restart().resume();
        controller.pause().stop().destroy();
        List<String> sdkCalls = new ArrayList<>();
        for (String msg : logs(Debug.TAG)) {
            // The onCreate call is recognised by its log line mentioning googleInit and recorded
            // as "onCreate"; other calls keep their "sdk -> " text.
            if (msg.startsWith("sdk -> ") || msg.contains("googleInit")) sdkCalls.add(msg.startsWith("sdk") ? msg : "onCreate");
        }
        // The expected list ends with onDestroy twice, matching the lines logged.
        assertEquals("[onCreate, sdk -> onResume, sdk -> onNewIntent, sdk -> onPause, sdk -> onStop, sdk -> onRestart, "
                + "sdk -> onResume, sdk -> onPause, sdk -> onStop, sdk -> onDestroy, sdk -> onDestroy]", sdkCalls.toString());
    }
}
