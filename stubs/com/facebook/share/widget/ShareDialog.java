// Stand-in for the Facebook SDK: ShareDialog.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.ArrayList;

/**
 * Starts the Facebook app's share screen (package com.facebook.katana, ACTION_SEND) for a result.
 * Extras of the request: "link" (String url), "quote" (String), "photos" (ArrayList of Bitmap),
 * "video" (Uri of the local file). Without the Facebook app, link content opens the web sharer.
 * The screen answers RESULT_OK (shared), RESULT_CANCELED (cancelled), or sets the String extra
 * "error" in its result data (failed, whatever the result code).
 */
public class ShareDialog {

    static final String FACEBOOK_APP = "com.facebook.katana";
    static final String EXTRA_LINK = "link";
    static final String EXTRA_QUOTE = "quote";
    static final String EXTRA_PHOTOS = "photos";
    static final String EXTRA_VIDEO = "video";
    static final String EXTRA_ERROR = "error";
    private static final String WEB_SHARER = "https://www.facebook.com/sharer/sharer.php";
    private static final int REQUEST_CODE = 0xFB01;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else {
                callback.onCancel();
            }
        });
    }

    /** Photos and videos need the Facebook app; links open the web sharer without it. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        if (contentType == ShareLinkContent.class) {
            return true;
        }
        if (contentType == SharePhotoContent.class || contentType == ShareVideoContent.class) {
            return isFacebookInstalled(FacebookSdk.getApplicationContext());
        }
        return false;
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_APP);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            String url = link.getContentUrl() == null ? null : link.getContentUrl().toString();
            // Without the Facebook app, this opens the web sharer in a browser through
            // ACTION_VIEW. The browser sets no share result, so the callback hears a cancel rather
            // than a success. The SDK instead shows its web dialog inside the app and reports the
            // share.
            if (!isFacebookInstalled(activity)) {
                Uri.Builder web = Uri.parse(WEB_SHARER).buildUpon();
                if (url != null) {
                    web.appendQueryParameter("u", url);
                }
                if (link.getQuote() != null) {
                    web.appendQueryParameter("quote", link.getQuote());
                }
                intent = new Intent(Intent.ACTION_VIEW, web.build());
            } else {
                intent.setType("text/plain");
                intent.putExtra(EXTRA_LINK, url);
                intent.putExtra(EXTRA_QUOTE, link.getQuote());
            }
        } else if (content instanceof SharePhotoContent) {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                bitmaps.add(photo.getBitmap());
            }
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps);
        } else if (content instanceof ShareVideoContent) {
            ShareVideoContent video = (ShareVideoContent) content;
            intent.setType("video/*");
            intent.putExtra(EXTRA_VIDEO, video.getVideo() == null ? null : video.getVideo().getLocalUrl());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static boolean isFacebookInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
