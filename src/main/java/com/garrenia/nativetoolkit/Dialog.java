/*
 * Builds AlertDialogs on the given activity and reports the pressed button to Unity as a fixed
 * label. Each button's listener sends exactly one message. No dialog can be closed in any other
 * way, so each one shown ends in one report.
 */
package com.garrenia.nativetoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dradelin.Common.Common;

/**
 * Alert, confirm and rate dialogs. The pressed button reaches Unity as NativeToolkit.OnDialogPress
 * with "Yes", "No" or "Later".
 */
public class Dialog {
    /**
     * Hosts the dialogs and, for the rate dialog, launches the store page.
     */
    private final Activity activity;

    public Dialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a click listener that sends this fixed label whatever the which argument is. Unity
     * sees the label, not the button's text.
     */
    private DialogInterface.OnClickListener send(final String button) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Common.SendToUnity("NativeToolkit", "OnDialogPress", button);
            }
        };
    }

    public void CreateAlert(String title, String message, String pos) {
        // setCancelable(false) stops Back and outside taps from closing the dialog without a
        // press, so Unity always gets an answer.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(pos, send("Yes")).show();
    }

    public void CreateConfirm(String title, String message, String pos, String neg) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(pos, send("Yes"))
                .setNegativeButton(neg, send("No")).show();
    }

    /**
     * The positive button opens this app's store page.
     */
    public void CreateRate(String title, String message, String pos, String neutral, String neg) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(pos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                        Common.SendToUnity("NativeToolkit", "OnDialogPress", "Yes");
                    }
                })
                .setNeutralButton(neutral, send("Later"))
                .setNegativeButton(neg, send("No")).show();
    }
}
