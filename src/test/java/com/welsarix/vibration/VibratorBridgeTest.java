/*
 * Exercises VibratorBridge against Robolectric's shadow of the default vibrator from the
 * VibratorManager service, reading back the last pattern and repeat index it received. All calls
 * run in order on one bridge, so each assertion sees only the most recent vibration. The final
 * block shows that, with the vibrator gone, a call leaves the previous pattern untouched.
 */
package com.welsarix.vibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.VibratorManager;

import com.garrenia.nativetoolkit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibratorBridgeTest {

    /** Merged rest/vibrate pattern, 10 s caps, waveform, boundary pattern, stop, and a device without vibrator. */
    @Test
    public void playsMergedPatternsWaveformsAndCapsOnTheDeviceVibrator() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowVibrator vibrator = shadowOf(((VibratorManager) activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator());
        VibratorBridge bridge = new VibratorBridge(activity);
        assertTrue(bridge.hasVibrator());

        // Durations 50, 100, 30, 0, 40, 200 with amplitudes 0, 255, 128, 255, 0, 255 are expected
        // as off/on 50, 130, 40, 200: amplitude 0 is a rest, the adjacent vibrating 100 and 30
        // merge into 130 along with the zero-length step, then 40 off and 200 on.
        bridge.playPatternFromArrays(new int[] {50, 100, 30, 0, 40, 200}, new int[] {0, 255, 128, 255, 0, 255}, 1);
        assertArrayEquals(new long[] {50, 130, 40, 200}, vibrator.getPattern());
        assertEquals(1, vibrator.getRepeat());
        // An unsigned -1 ms vibration after no rest is capped and played as a 10 s one-shot.
        bridge.playPatternFromArrays(new int[] {-1}, new int[] {255}, -1);
        assertArrayEquals(new long[] {10000}, vibrator.getPattern());
        // The same single run asked to loop keeps looping.
        bridge.playPatternFromArrays(new int[] {100}, new int[] {255}, 0);
        // Repeating from index 0 replays the whole pattern, the leading 0 ms rest included.
        assertArrayEquals(new long[] {0, 100}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());

        // Waveform timings pass through unmerged: 10 and 20 stay separate steps, and repeat index
        // 0 is kept.
        bridge.playWaveformFromArrays(new int[] {10, 20}, new int[] {0, 128}, 0);
        assertArrayEquals(new long[] {10, 20}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        // Each expected length is 1000 ms times the gap from the previous fraction, starting at 0:
        // 0, 0.5, 0.25 and 0.25 give 0, 500, 250, 250.
        bridge.playMaximumAmplitudePattern(new float[] {0f, 0.5f, 0.75f, 1f});
        assertArrayEquals(new long[] {0, 500, 250, 250}, vibrator.getPattern());
        bridge.stopPattern();
        assertTrue(vibrator.isCancelled());

        vibrator.setHasVibrator(false);
        bridge.vibrateOneShotMillis(30);
        assertFalse(bridge.hasVibrator());
        // The one-shot of 30 ms never reached the shadow, so the earlier pattern is still the last
        // one.
        assertArrayEquals(new long[] {0, 500, 250, 250}, vibrator.getPattern());
    }
}
