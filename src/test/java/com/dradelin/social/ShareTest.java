/*
 * Tests Share's static entry points against a real activity: the system chooser, sharing to a
 * named package, Twitter's web intent, Line, Messenger and Facebook, plus the download and
 * mime-type helpers. setUp writes a 2x2 PNG into the app's files dir and serves the same bytes
 * from a local HttpServer. Local paths and downloaded URLs can then both be shared and their
 * results compared. Started intents are read from the activity's shadow, and intents started after
 * background downloads are polled for through forResult. Messages sent to Unity are collected
 * through unity.
 */
package com.dradelin.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;

import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.MainActivityTest;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The content uri that the app's FileProvider gives for files/p.png; sharing the local PNG
     * must produce this rather than a file path.
     */
    private static final String PNG_URI = "content://com.quasaren.popisland.fileprovider/files/p.png";
    private MainActivity activity;
    private HttpServer server;
    private String pic;
    private File png;

    @Before
    public void setUp() throws Exception {
        // Share keeps these in static fields, which would otherwise carry a dialog or callback
        // manager over from a previous test.
        Share.dialog = null;
        Share.callbackManager = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.clearFileProviderRoots();
        png = new File(activity.getFilesDir(), "p.png");
        // A real PNG is needed because downloaded copies are saved again, and Line's saved file is
        // compared by length.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = Files.readAllBytes(png.toPath());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", ex -> {
            // The content length is sent up front so clients read exactly the PNG's bytes.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        pic = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, so the next test can start its own.
        server.stop(0);
    }

    /**
     * Registers the package with the shadow PackageManager so that Share's installed-app checks
     * pass.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * ShareBySystem and ShareText wrap their send intent in a chooser; this asserts the wrapper
     * and returns the intent inside it.
     */
    private Intent chooserTarget() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The next activity started for a result, waiting for a background download to post it. */
    private IntentForResult forResult() throws InterruptedException {
        // Runs up to 250 rounds of 20 ms, about 5 s. Each round runs posted main-thread work, then
        // looks for an activity started for a result.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
            if (r != null) return r;
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started for a result");
    }

    private static List<String> unity(String part) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Drops the call prefix so that expectations show only the parenthesised JSON.
            if (item.msg.contains(part)) out.add(item.msg.replace("SDKMgr.AndroidNotifyHandle", ""));
        }
        return out;
    }

    /** Text wins over the image; a local or downloaded image goes as a content uri; neither only warns. */
    @Test
    public void shareBySystemOpensTheChooserWithTextOrImage() {
        StrictMode.enableDeathOnFileUriExposure();
        Share.ShareBySystem("{\"content\":\"hi\",\"imagePath\":\"" + png + "\"}");
        Intent send = chooserTarget();
        assertEquals("text/plain", send.getType());
        // With both text and image, only the text is sent. The content arrives followed by a space
        // even with no url.
        assertEquals("hi ", send.getStringExtra(Intent.EXTRA_TEXT));

        Share.ShareBySystem("{\"imagePath\":\"" + png + "\"}");
        send = chooserTarget();
        assertEquals("image/*", send.getType());
        assertEquals(PNG_URI, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        Share.ShareBySystem("{\"imagePath\":\"" + pic + "\"}");
        // A remote image is downloaded into the external share directory as shareTemp.png and
        // shared through the provider.
        assertEquals("content://com.quasaren.popisland.fileprovider/external_files/share/shareTemp.png",
                chooserTarget().getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(new File(activity.getExternalFilesDir("share"), "shareTemp.png").length() > 0);
        // Restores a lax VM policy so that later code is not killed by file uri exposure.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);

        Share.ShareBySystem("{\"title\":\"t\"}");
        // With neither text nor image, nothing is started and a warning carrying the JSON is
        // logged.
        assertNull(started());
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.type == android.util.Log.WARN && l.msg.contains("{\"title\":\"t\"}")));
    }

    /** To an installed package, a missing one (toast), "com.twitter" (web intent) and "line". */
    @Test
    public void shareToAppSendsToThePackageTwitterOrLine() throws Exception {
        install("com.whatsapp");
        Share.ShareToApp("{\"packageName\":\"com.whatsapp\",\"content\":\"hi\",\"url\":\"http://u\"}");
        Intent send = started();
        assertEquals("com.whatsapp", send.getPackage());
        // Content and url are joined with a single space.
        assertEquals("hi http://u", send.getStringExtra(Intent.EXTRA_TEXT));

        Share.ShareToApp("{\"packageName\":\"com.absent\",\"content\":\"hi\"}");
        assertEquals("App have not been installed.", ShadowToast.getTextOfLatestToast());
        // The package is not installed, so only the toast appears and no activity starts.
        assertNull(started());

        Uri tweet = Uri.parse("https://twitter.com/intent/tweet?text=hi+there&url=http%3A%2F%2Fu");
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        // Makes the tweet web intent resolve to an installed app; Share then targets that app's
        // package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, tweet), twitter);
        Share.ShareToApp("{\"packageName\":\"com.twitter\",\"content\":\"hi there\",\"url\":\"http://u\"}");
        Intent view = started();
        assertEquals(tweet, view.getData());
        assertEquals("com.twitter.android", view.getPackage());

        Share.ShareToApp("{\"packageName\":\"line\",\"content\":\"hi\"}");
        IntentForResult line = forResult();
        // The content is URL-encoded with a trailing "+". The intent is started for a result with
        // request code 20001, after posting through the main looper.
        assertEquals("line://msg/text/hi+", line.intent.getDataString());
        assertEquals(20001, line.requestCode);
    }

    /** Line gets a local or downloaded image; without Line, Unity hears of the failure. */
    @Test
    public void lineGetsImagesOrReportsMissingApp() throws Exception {
        Share.ShareImgToLine(png.getPath());
        // A local path is put into the Line uri unchanged.
        assertEquals("line://msg/image/" + png, forResult().intent.getDataString());

        Share.ShareImgToLine(pic);
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "TempSharePic.png");
        assertEquals("line://msg/image/" + saved, forResult().intent.getDataString());
        // The downloaded copy, saved in the external Pictures directory, has as many bytes as the
        // served PNG.
        assertEquals(png.length(), saved.length());

        // From here unresolved intents throw, so Line cannot be opened and Share reports stateCode
        // -1 to Unity.
        shadowOf(activity.getApplication()).checkActivities(true);
        Share.ShareLine("hi");
        assertEquals("[({\"Method\":\"LineShareCallback\",\"stateCode\":\"-1\"})]", unity("Line").toString());
    }

    /** A tweet without text or link opens any handler of the web intent; ShareText uses the chooser. */
    @Test
    public void twitterWithoutLinkAndPlainText() {
        Share.ShareTwitter("", null);
        Intent view = started();
        // Empty text and a null url still build the tweet URL, with the text reduced to a single
        // "+".
        assertEquals("https://twitter.com/intent/tweet?text=+", view.getDataString());
        // No app resolves this intent here, so it is left without a package and any handler may
        // take it.
        assertNull(view.getPackage());

        Share.ShareText("hi");
        assertEquals("hi", chooserTarget().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Messenger gets text, or text and image; missing Messenger shows a toast. */
    @Test
    public void messengerSharesOrIsMissing() {
        Share.facebookMessageUrlShare("q", "http://u", null);
        // Messenger is not installed, so only the toast shows.
        assertEquals("Messenger have not been installed.", ShadowToast.getTextOfLatestToast());

        install("com.facebook.orca");
        Share.facebookMessageUrlShare("q", "http://u", new String("")); // Unity's strings come un-interned
        Intent send = started();
        assertEquals("com.facebook.orca", send.getPackage());
        assertEquals("text/plain", send.getType());
        assertEquals("q http://u", send.getStringExtra(Intent.EXTRA_TEXT));
        // An empty image path counts as no image: the intent is plain text with no stream.
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));

        Share.facebookMessageUrlShare("q", "http://u", png.getPath());
        send = started();
        assertEquals("image/*", send.getType());
        assertEquals(PNG_URI, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /** The Facebook screen's success, cancel and error reach Unity; without the app a link opens the web sharer, video fails. */
    @Test
    public void facebookResultsReachUnity() throws Exception {
        Share.facebookTextShare("q", "http://u");
        // Without the Facebook app, the share starts the web sharer for a result, with url and
        // quote encoded as query parameters.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fu&quote=q", forResult().intent.getDataString());
        install("com.facebook.katana");
        Share.facebookTextShare("q", "http://u");
        IntentForResult link = forResult();
        // With the app installed, the link share uses request code 0xFB01 and carries the url as
        // "link". RESULT_OK is then reported as stateCode 0.
        assertEquals(0xFB01, link.requestCode);
        assertEquals("http://u", link.intent.getStringExtra("link"));
        shadowOf(activity).receiveResult(link.intent, Activity.RESULT_OK, null);

        Share.facebookImageShareLocal(png.getPath());
        IntentForResult photo = forResult();
        assertEquals("image/*", photo.intent.getType());
        // A cancelled photo share is reported as stateCode 1.
        shadowOf(activity).receiveResult(photo.intent, Activity.RESULT_CANCELED, null);

        Share.facebookImageShareUrl(pic);
        IntentForResult web = forResult();
        // The remote image is downloaded and sent as one photo. The result's "error" extra becomes
        // stateCode -1 with a FacebookException message.
        assertEquals(1, web.intent.getParcelableArrayListExtra("photos").size());
        shadowOf(activity).receiveResult(web.intent, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));

        Share.fecebookVideoShare("/v.mp4");
        // The video path goes as a file uri. Once the app is removed, the same call only sends
        // FacebookVideoShareFail.
        assertEquals(Uri.parse("file:///v.mp4"), forResult().intent.getParcelableExtra("video"));
        shadowOf(activity.getPackageManager()).deletePackage("com.facebook.katana");
        Share.fecebookVideoShare("/v.mp4");

        // The four callbacks arrive in the order the results and the failure were produced.
        assertEquals("[({\"Method\":\"FacebookShareCalllback\",\"stateCode\":\"0\"}), "
                + "({\"Method\":\"FacebookShareCalllback\",\"stateCode\":\"1\"}), "
                + "({\"Method\":\"FacebookShareCalllback\",\"stateCode\":\"-1\",\"info\":\"com.facebook.FacebookException: denied\"}), "
                + "({\"Method\":\"FacebookVideoShareFail\"})]", unity("Facebook").toString());
    }

    /** Failed downloads give null; the mime type comes from the media or falls back. */
    @Test
    public void helpersHandleFailedDownloadsAndMimeTypes() {
        String missing = pic.replace("pic", "missing");
        // The server has no handler for this path and answers with an error status, so both
        // download helpers return null.
        assertNull(Share.GetNetBitmap(missing));
        assertNull(Share.DownLoadNetPic(missing));

        ShadowMediaMetadataRetriever.addMetadata(png.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "image/png");
        assertEquals("image/png", Share.getMimeType(png.getPath()));
        // When media metadata is present, its recorded mime type is returned; a null path falls
        // back to text/plain.
        assertEquals("text/plain", Share.getMimeType(null));
    }
}
