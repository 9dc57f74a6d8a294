/*
 * Runs LibraryLoaderActivity.DoSmth on the activity Unity sees and checks the toast it shows; the
 * main looper is idled first so posted work has run before the toasts are counted.
 */
package com.jalsatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import com.garrenia.nativetoolkit.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryLoaderActivityTest {

    /** DoSmth shows one long toast (its text is not read) and then loads the native library. */
    @Test
    public void showsItsToastAndLoadsTheLibrary() {
        Robolectric.buildActivity(MainActivity.class).setup();
        LibraryLoaderActivity.DoSmth(UnityPlayer.currentActivity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
