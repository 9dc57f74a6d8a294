/*
 * Builds an ACTION_SEND intent for mail apps from the given fields and launches it through a
 * chooser while the object is being constructed. The object itself keeps no state.
 */
package com.garrenia.nativetoolkit;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens the mail composer. to, cc and bcc are comma separated lists; empty fields are left out and
 * the attachment is handed out through the FileProvider.
 */
public class Email {
    public Email(Activity activity, String to, String subject, String body, String attachment, String cc, String bcc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // split does not trim, so "a@x, b@y" yields " b@y" with a leading space.
        if (!TextUtils.isEmpty(to)) intent.putExtra(Intent.EXTRA_EMAIL, to.split(","));
        if (!TextUtils.isEmpty(cc)) intent.putExtra(Intent.EXTRA_CC, cc.split(","));
        if (!TextUtils.isEmpty(bcc)) intent.putExtra(Intent.EXTRA_BCC, bcc.split(","));
        if (!TextUtils.isEmpty(subject)) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (!TextUtils.isEmpty(body)) intent.putExtra(Intent.EXTRA_TEXT, body);
        if (!TextUtils.isEmpty(attachment)) {
            // The uri uses the authority made of the package name plus ".fileprovider". The read
            // grant lets the chosen mail app open the attachment.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileprovider", new File(attachment)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
