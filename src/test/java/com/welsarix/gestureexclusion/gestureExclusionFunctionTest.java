/*
 * Checks under Robolectric that gestureExclusionFunction.setGestureExclusion, once the main looper
 * is drained, leaves MainActivity's decor view with exactly two system-gesture exclusion
 * rectangles, one on each side edge and each spanning the decor's full height.
 */
package com.welsarix.gestureexclusion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.garrenia.nativetoolkit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class gestureExclusionFunctionTest {

    /** After layout both 24dp edge strips (72 px at xxhdpi) of the full height are excluded. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void excludesBothEdgeStripsAfterLayout() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        gestureExclusionFunction.setGestureExclusion(activity);
        // Runs every main-looper task now due, so anything the call posted has run before the
        // rectangles are read.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth();
        int h = decor.getHeight();
        // Width and height are read after the looper ran, and the list must match in order, left
        // strip first, then the strip ending at the decor width w.
        assertEquals(Arrays.asList(new Rect(0, 0, 72, h), new Rect(w - 72, 0, w, h)), decor.getSystemGestureExclusionRects());
    }
}
