/*
 * Robolectric test that starts MainActivity and halves, then restores, the display height. After
 * each change it fires a global layout pass and checks the height given to the first child of the
 * content view.
 */
package com.dradelin.Common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.garrenia.nativetoolkit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class AndroidBug5497WorkaroundTest {

    /** MainActivity's listener shrinks Unity's view when the keyboard covers the window and restores it after. */
    @Test
    public void resizesUnityViewWhenTheKeyboardOpensAndCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View unity = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int root = unity.getRootView().getHeight();
        // Half the navigation bar height is added to the expected shrunk height. For example, a
        // root of 1920 and a bar of 96 expect 960 + 48 = 1008.
        int halfNavBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android")) / 2;
        // Robolectric reports the display's app area as the visible frame: the keyboard takes half of it.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());

        display.setHeight(root / 2);
        // Dispatching the layout pass by hand takes the place of the pass the keyboard would
        // trigger.
        unity.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(root / 2 + halfNavBar, unity.getLayoutParams().height);

        display.setHeight(root);
        unity.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(root, unity.getLayoutParams().height);
    }
}
