/*
 * Checks ViewHapticBridge against the shadow of MainActivity's decor view, which records the last
 * haptic constant performed. Single presets must return true and record their constant; a sequence
 * is played step by step on the main looper. The bridge is built with no arguments, yet its
 * feedback is expected on this decor view. The test advances the main looper's clock by hand, so
 * each assertion pins exactly which step has run.
 */
package com.welsarix.vibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.HapticFeedbackConstants;

import com.garrenia.nativetoolkit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewHapticBridgeTest {

    /** Presets pass their API gates at sdk 35; a sequence plays in order with its gaps; stop drops the rest. */
    @Test
    public void playsPresetsAndSequencesOnUnitysDecorView() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowView decor = shadowOf(activity.getWindow().getDecorView());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ViewHapticBridge bridge = new ViewHapticBridge();

        assertTrue(bridge.segmentFrequentTick());
        assertEquals(HapticFeedbackConstants.SEGMENT_FREQUENT_TICK, decor.lastHapticFeedbackPerformed());
        assertTrue(bridge.confirm());
        assertEquals(HapticFeedbackConstants.CONFIRM, decor.lastHapticFeedbackPerformed());

        int preset = ViewHapticBridge.STEP_PRESET;
        // The three arrays run in parallel as step kind, haptic constant and delay in ms; the
        // delay step carries 100 and an unused constant of 0.
        assertTrue(bridge.playSequence(new int[] {preset, ViewHapticBridge.STEP_DELAY, preset, preset},
                new int[] {HapticFeedbackConstants.CLOCK_TICK, 0, HapticFeedbackConstants.REJECT, HapticFeedbackConstants.TOGGLE_ON},
                new int[] {0, 100, 0, 0}));
        // Runs only work already due, so just the first preset, CLOCK_TICK, has played.
        looper.idle();
        assertEquals(HapticFeedbackConstants.CLOCK_TICK, decor.lastHapticFeedbackPerformed());
        // Expected timeline: CLOCK_TICK at 0, a 16 ms gap plus the 100 ms delay put REJECT at 116
        // ms, so 115 ms still shows the tick and one more millisecond plays REJECT; TOGGLE_ON
        // follows 16 ms later.
        looper.idleFor(Duration.ofMillis(16 + 99));
        assertEquals(HapticFeedbackConstants.CLOCK_TICK, decor.lastHapticFeedbackPerformed());
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(HapticFeedbackConstants.REJECT, decor.lastHapticFeedbackPerformed());
        looper.idleFor(Duration.ofMillis(16));
        assertEquals(HapticFeedbackConstants.TOGGLE_ON, decor.lastHapticFeedbackPerformed());

        bridge.playSequence(new int[] {preset, preset}, new int[] {HapticFeedbackConstants.GESTURE_START,
                HapticFeedbackConstants.GESTURE_END}, new int[] {0, 0});
        // Only GESTURE_START runs here; stopSequence must drop the queued GESTURE_END, so a full
        // second later the start is still the last feedback.
        looper.idle();
        bridge.stopSequence();
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(HapticFeedbackConstants.GESTURE_START, decor.lastHapticFeedbackPerformed());
    }
}
