/*
 * Shows a non-cancelable consent dialog, whose only button is Agree, for a Unity caller and
 * reports the result through UnitySendMessage. show switches to the UI thread. It refuses when the
 * activity is finishing or a dialog is already showing; the static s_dialog field is cleared on
 * dismiss. It builds the message with clickable Terms of Service and Privacy Policy spans and
 * picks a dark or light theme. Agree sends acceptedMethod with an empty payload, and each failure
 * sends errorMethod with a reason string.
 */
package com.jalnevia.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public final class NativePrivacyDialog {
    private static final String LOG_TAG = "NativePrivacyDialog";

    private static AlertDialog s_dialog;

    private NativePrivacyDialog() {
    }

    private static void addLink(final SpannableString spannable, final String text, final String linkText,
                                final Activity activity, final String url) {
        // Only the first occurrence is linked. For "Terms of Service", start is 35 and the span
        // covers 35 to 51. Missing text or an empty URL leaves the words as plain text.
        int start = text.indexOf(linkText);
        if (start < 0 || url == null || url.length() == 0) {
            return;
        }

        // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at its edges. The
        // click opens the URL with ACTION_VIEW, and a device with no handler only logs.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.i(LOG_TAG, "privacy link clicked: " + linkText);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    Log.e(LOG_TAG, "No activity can open privacy URL: " + url, exception);
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                // The link is underlined on top of the default link colour from super.
                paint.setUnderlineText(true);
            }
        }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static SpannableString createMessage(Activity activity, String termsUrl, String privacyUrl) {
        String text = "By tapping \"Agree\", you accept the Terms of Service and confirm that you have read the Privacy Policy.";
        SpannableString spannable = new SpannableString(text);
        addLink(spannable, text, "Terms of Service", activity, termsUrl);
        addLink(spannable, text, "Privacy Policy", activity, privacyUrl);
        return spannable;
    }

    private static void sendUnityMessage(String unityGameObject, String callbackMethod, String payload) {
        // Without a target object or method name nothing is sent. A null payload becomes an empty
        // string.
        if (unityGameObject == null || unityGameObject.length() == 0 || callbackMethod == null || callbackMethod.length() == 0) {
            return;
        }

        UnityPlayer.UnitySendMessage(unityGameObject, callbackMethod, payload == null ? "" : payload);
    }

    public static void show(final Activity activity, final String termsUrl, final String privacyUrl,
                            final String unityGameObject, final String acceptedMethod, final String errorMethod) {
        Log.i(LOG_TAG, "show called, termsValid=" + (termsUrl != null && termsUrl.length() > 0)
                + ", privacyValid=" + (privacyUrl != null && privacyUrl.length() > 0));
        // A null activity is checked here because runOnUiThread below needs it.
        if (activity == null) {
            Log.e(LOG_TAG, "Unity currentActivity is null");
            sendUnityMessage(unityGameObject, errorMethod, "Unity currentActivity is null");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(LOG_TAG, "entered Android UI thread");
                try {
                    if (activity.isFinishing()) {
                        sendUnityMessage(unityGameObject, errorMethod, "Unity activity is finishing");
                        return;
                    }

                    // A single static dialog is kept; because it is only read and written on the
                    // UI thread, this check cannot race with another show.
                    if (s_dialog != null && s_dialog.isShowing()) {
                        sendUnityMessage(unityGameObject, errorMethod, "Privacy dialog is already showing");
                        return;
                    }

                    SpannableString message = createMessage(activity, termsUrl, privacyUrl);
                    int theme;
                    // Masks the night bits of uiMode, so only UI_MODE_NIGHT_YES selects the dark
                    // alert theme.
                    int uiMode = activity.getResources().getConfiguration().uiMode
                            & Configuration.UI_MODE_NIGHT_MASK;
                    if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
                        theme = android.R.style.Theme_DeviceDefault_Dialog_Alert;
                    } else {
                        theme = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
                    builder.setTitle("Notice");
                    builder.setMessage(message);
                    // With back and outside touches disabled, the Agree button is the only way to
                    // close the dialog.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(LOG_TAG, "Agree clicked, sending Unity callback");
                            sendUnityMessage(unityGameObject, acceptedMethod, "");
                        }
                    });
                    s_dialog = builder.create();
                    s_dialog.setCanceledOnTouchOutside(false);
                    s_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clearing the field on dismiss lets a later show open a new dialog.
                            s_dialog = null;
                        }
                    });
                    s_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Log.i(LOG_TAG, "AlertDialog onShow");
                            // The message view exists only once the dialog is shown.
                            // LinkMovementMethod makes the spans clickable, and the transparent
                            // highlight hides the press colour.
                            TextView messageView = (TextView) s_dialog.findViewById(android.R.id.message);
                            if (messageView != null) {
                                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                                messageView.setHighlightColor(Color.TRANSPARENT);
                                messageView.setGravity(Gravity.CENTER);
                            }
                            Button positiveButton = s_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            // Keeps "Agree" in its written case instead of the theme's all-caps
                            // style.
                            positiveButton.setAllCaps(false);
                        }
                    });
                    s_dialog.show();
                    Log.i(LOG_TAG, "AlertDialog show invoked");
                } catch (Exception exception) {
                    Log.e(LOG_TAG, "Failed to show privacy dialog", exception);
                    // Resetting the field means a half-built dialog cannot block the next show.
                    s_dialog = null;
                    sendUnityMessage(unityGameObject, errorMethod, exception.toString());
                }
            }
        });
    }
}
