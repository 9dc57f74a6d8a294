/*
 * Shares text, a PNG image, or both through the system chooser. share checks its inputs on the
 * calling thread and then switches to the UI thread. There, buildSendIntent writes the image to a
 * cache file, wraps it in a content URI and returns the send intent, which share then launches
 * inside a chooser. The outcome is reported once through the callback, which may be null.
 */
package com.welsarix.shareplugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SharePlugin {
  private SharePlugin() {
  }

  /**
   * The name is fixed, so each image share overwrites the same cache file.
   */
  private static final String CACHE_SHARE_FILE = "share_plugin_temp.png";

  private static Intent buildSendIntent(Activity activity,
                                        String text,
                                        byte[] imagePng) throws IOException {
    Intent intent = new Intent(Intent.ACTION_SEND);
    if (imagePng != null && imagePng.length > 0) {
      File dir = activity.getCacheDir();
      File file = new File(dir, CACHE_SHARE_FILE);
      try (FileOutputStream out = new FileOutputStream(file)) {
        out.write(imagePng);
      }
      // getUriForFile throws IllegalArgumentException when no provider with this authority covers
      // the file; share's generic catch reports that failure.
      String authority = activity.getPackageName() + ".sharefileprovider";
      Uri uri = FileProvider.getUriForFile(activity, authority, file);
      intent.setType("image/png");
      intent.putExtra(Intent.EXTRA_STREAM, uri);
      // Lets the app chosen from the chooser open the content URI without holding its own
      // permission.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      if (!TextUtils.isEmpty(text)) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
      }
    } else {
      // This is the text-only path; share has already rejected empty text when there is no image.
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, text);
    }
    return intent;
  }

  /**
   * {@link Activity#startActivity} を UI スレッドで行うため、Unity 側からワーカーでも安全。
   */
  public static void share(Activity activity,
                            String text,
                            byte[] imagePng,
                            ShareResultCallback callback) {
    if (activity == null) {
      if (callback != null) {
        callback.onError("Activity is null");
      }
      return;
    }
    // Null text becomes an empty string, so an image-only share simply skips EXTRA_TEXT.
    final String t = text != null ? text : "";
    final boolean hasImage = imagePng != null && imagePng.length > 0;
    if (!hasImage && TextUtils.isEmpty(t)) {
      if (callback != null) {
        callback.onError("Nothing to share");
      }
      return;
    }
    // An empty array is normalised to null so buildSendIntent takes the text-only branch.
    final byte[] png = hasImage ? imagePng : null;
    activity.runOnUiThread(() -> {
      try {
        Intent send = buildSendIntent(activity, t, png);
        Intent chooser = Intent.createChooser(send, null);
        activity.startActivity(chooser);
        if (callback != null) {
          // Success means the chooser was started, not that the user finished sharing.
          callback.onSuccess("OK");
        }
      } catch (ActivityNotFoundException e) {
        if (callback != null) {
          String msg = e.getMessage();
          callback.onError(msg != null ? msg : "No app can handle share");
        }
      } catch (Exception e) {
        if (callback != null) {
          String msg = e.getMessage();
          callback.onError(msg != null ? msg : e.getClass().getSimpleName());
        }
      }
    });
  }
}
