/*
 * Drives SharePlugin.share under Robolectric and inspects both the chooser intents it starts and
 * the strings a recording callback collects. Each test builds MainActivity fully, calls share, and
 * takes the next started intent from the shadow activity, which target unwraps from ACTION_CHOOSER
 * to the send intent inside it. Outcomes pile up in one list in call order, so each test compares
 * the whole list as a single string.
 */
package com.welsarix.shareplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.garrenia.nativetoolkit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharePluginTest {
    /**
     * JUnit makes a new test instance per test method, so every test starts with an empty list;
     * entries are prefixed "ok " or "error " in arrival order.
     */
    private final List<String> results = new ArrayList<>();
    private final ShareResultCallback callback = new ShareResultCallback() {
        @Override
        public void onSuccess(String result) {
            results.add("ok " + result);
        }

        @Override
        public void onError(String message) {
            results.add("error " + message);
        }
    };

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fails the test unless the started intent is a chooser, then returns the intent it wraps
     * under EXTRA_INTENT.
     */
    private static Intent target(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Text alone, then image and text through the ShareFileProvider, each in the chooser. */
    @Test
    public void sharesTextOrImageThroughTheChooser() throws Exception {
        MainActivity activity = start();
        // The first call passes the activity from MainActivity.getUnityActivity and the second
        // passes it directly; both intents are expected in this same activity's started queue.
        SharePlugin.share(MainActivity.getUnityActivity(), "hi", null, callback);
        Intent send = target(shadowOf(activity).getNextStartedActivity());
        assertEquals("text/plain", send.getType());
        assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));

        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        SharePlugin.share(activity, "hi", png, callback);
        send = target(shadowOf(activity).getNextStartedActivity());
        assertEquals("image/png", send.getType());
        assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The expected URI and file name are fixed, so the bytes read back from
        // share_plugin_temp.png in the cache directory must equal the array just passed in.
        assertEquals("content://com.quasaren.popisland.sharefileprovider/share_cache/share_plugin_temp.png", uri.toString());
        assertArrayEquals(png, Files.readAllBytes(new File(activity.getCacheDir(), "share_plugin_temp.png").toPath()));
        // One "OK" success per share, in call order.
        assertEquals("[ok OK, ok OK]", results.toString());
    }

    /** No activity, nothing to share, and no app to take the chooser reach the callback as errors. */
    @Test
    public void reportsErrorsToTheCallback() {
        MainActivity activity = start();
        // A null activity, then null text with an empty byte array, are each expected to end in an
        // error callback without starting anything.
        SharePlugin.share(null, "hi", null, callback);
        SharePlugin.share(activity, null, new byte[0], callback);
        // From here startActivity throws ActivityNotFoundException when no activity resolves the
        // intent, instead of Robolectric recording it as started.
        shadowOf(activity.getApplication()).checkActivities(true);
        SharePlugin.share(activity, "hi", null, callback);

        // Nothing was recorded by any of the three calls; the third error text is the exception's
        // message, naming the chooser action.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Android's ActivityNotFoundException names the action it found no activity for.
        assertEquals("[error Activity is null, error Nothing to share, error android.intent.action.CHOOSER]", results.toString());
    }
}
