/*
 * Drives NativePrivacyDialog.show against the activity Unity sees and reads the replies logged
 * under UnityPlayer.TAG. Work is posted to the main looper, so each call is followed by an idle
 * before its dialog or reply is checked.
 */
package com.jalnevia.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.MainActivityTest;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class NativePrivacyDialogTest {

    private static void show() {
        NativePrivacyDialog.show(UnityPlayer.currentActivity, "https://example.com/terms", "https://example.com/privacy",
                "Privacy", "OnAccepted", "OnError");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second show while one shows and a null activity go to errorMethod; Agree goes to acceptedMethod and closes. */
    @Test
    public void agreeSendsAcceptedAndErrorsGoToErrorMethod() {
        Robolectric.buildActivity(MainActivity.class).setup();
        show();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Sent while the first dialog is still showing, so its reply goes to OnError.
        show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted before the dialog is checked as closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        NativePrivacyDialog.show(null, null, null, "Privacy", "OnAccepted", "OnError");

        // Replies arrive as Privacy.<method>(text) in call order, with an empty argument for
        // acceptance.
        assertEquals("[Privacy.OnError(Privacy dialog is already showing), Privacy.OnAccepted(), "
                + "Privacy.OnError(Unity currentActivity is null)]", MainActivityTest.logs(UnityPlayer.TAG).toString());
    }
}
