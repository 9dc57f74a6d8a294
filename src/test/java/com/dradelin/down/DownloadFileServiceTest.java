/*
 * Runs DownloadFileService end to end against a local HttpServer that serves a fixed 40 KB body.
 * Unity's downloadApp call records a service intent, and the test starts the service from it and
 * waits until it stops itself. It then checks the file, the Range header, the progress messages
 * logged for Unity, the notification and the installer intent. Other tests cover installApk and
 * the ApkUtil package and apk checks. The server handles requests on a cached thread pool, so the
 * state it shares with the test thread is a synchronized list or a volatile field.
 */
package com.dradelin.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.MainActivityTest;
import com.garrenia.nativetoolkit.NativeToolKitCtr;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileServiceTest {
    /**
     * 40 × 1024 = 40960 bytes, filled in start with a pattern so that a misplaced resume shows up
     * in the byte comparison.
     */
    private final byte[] body = new byte[40 * 1024];
    /**
     * Every Range header the server sees, in order; written on server threads.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer server;
    private MainActivity activity;
    /**
     * Layout id of notification 100000, read on a server thread while the response is held back; 0
     * until it is seen.
     */
    private volatile int shownLayout;

    @Before
    public void start() throws Exception {
        // (byte)(i * 31) wraps modulo 256; for example i = 9 gives 279, stored as 23, so nearby
        // offsets hold different bytes.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        // Port 0 lets the system pick a free port, which is read later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(pool);
        server.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                ranges.add(range);
                // Skips the six characters of "bytes=", so "bytes=10000-40960" gives 10000.
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                // For from = 10000 this header is "bytes 10000-40959/40960".
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            // The length sent is what remains: 40960 for a full request, 30960 when resuming at
            // 10000.
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            // While the body is held back the download's notification is up: note its layout.
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only the fresh, range-less request waits here. It polls up to 250 times at 20 ms,
            // about 5 s, and stops as soon as a layout is seen.
            for (int i = 0; range == null && shownLayout == 0 && i < 250; i++) {
                Notification shown = shadowOf(nm).getNotification(100000);
                if (shown != null) shownLayout = shown.contentView.getLayoutId();
                LockSupport.parkNanos(20_000_000);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.start();
        // The activity is built after the server starts; handlers read it only when a request
        // arrives.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.clearFileProviderRoots();
    }

    @After
    public void stop() {
        // Stops the server at once, then interrupts any handler still parked in its polling loop.
        server.stop(0);
        pool.shutdownNow();
    }

    /** Unity's call, then Android starts the service from the recorded intent; returns the installer intent opened before the service stopped itself. */
    private Intent download(File apk) throws Exception {
        // Under Robolectric, downloadApp only records the startService intent, so the service is
        // built from that intent and started by hand.
        NativeToolKitCtr.downloadApp("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk", apk.getPath());
        DownloadFileService service = Robolectric.buildService(DownloadFileService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1).get();
        // Waits up to 500 times at 20 ms, about 10 s, for the service to call stopSelf.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (installer == null) throw new AssertionError("no installer when the service stopped");
        return installer;
    }

    private List<String> progress() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // 31 is the length of "NativeToolkit.OnDownloadChange(", so the prefix and the closing
            // parenthesis are cut and only the argument is kept, for example "100".
            if (item.msg.startsWith("NativeToolkit.OnDownloadChange(")) out.add(item.msg.substring(31, item.msg.length() - 1));
        }
        return out;
    }

    /** A fresh download, then a partial file resumed with a Range request; each reports progress, ends at 100 and opens the installer. */
    @Test
    public void downloadsAndResumesWithProgressThenOpensTheInstaller() throws Exception {
        // Gives the data directory StatFs figures of 1000 blocks, all of them free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        File apk = new File(activity.getFilesDir(), "game.apk");

        Intent installer = download(apk);
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The installer gets a FileProvider content uri under the files root, not a file path.
        assertEquals("content://com.quasaren.popisland.fileprovider/files/game.apk", installer.getData().toString());
        assertEquals(activity.getResources().getIdentifier("koohoo_item_notification", "layout", activity.getPackageName()), shownLayout);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification is gone once the download has finished.
        assertNull(shadowOf(nm).getNotification(100000));
        assertTrue(progress().size() > 1);
        assertEquals("100", progress().get(progress().size() - 1));
        // The first UnityPlayer message is the OnNotifyPushCallBack JSON, sent before any
        // progress.
        assertTrue(ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg.contains("\"Method\":\"OnNotifyPushCallBack\""));

        ShadowLog.clear();
        // Leaves a 10000-byte partial file, so the second download must ask for the rest with a
        // Range header.
        Files.write(apk.toPath(), Arrays.copyOf(body, 10000));
        installer = download(apk);
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
        // Exactly one Range request is expected, and its end value is the body length, 40960.
        assertEquals("[bytes=10000-" + body.length + "]", ranges.toString());
        assertEquals("content://com.quasaren.popisland.fileprovider/files/game.apk", installer.getData().toString());
        // 100 appears once, and only as the last progress value.
        assertEquals(progress().size() - 1, progress().indexOf("100"));
        // The first report of the resumed download is below 100.
        assertTrue(Integer.parseInt(progress().get(0)) < 100);
    }

    /** installApk opens the package installer on a FileProvider uri. */
    @Test
    public void installApkOpensTheInstaller() {
        // The file doesn't have to exist; only the intent's uri, type and flags are checked.
        NativeToolKitCtr.installApk(new File(activity.getCacheDir(), "update.apk").getPath());
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://com.quasaren.popisland.fileprovider/cache/update.apk", installer.getData().toString());
        // The read grant is what lets the installer open the content uri.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** Installed-package checks, starting an installed app, and whether a file is an installable apk. */
    @Test
    public void checksPackagesStartsAnAppAndParsesAnApk() throws Exception {
        // Registers a second package with the shadow package manager, so the installed checks have
        // a positive case.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.processName = other.packageName;
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(ApkUtil.isApkAvailable(activity, "com.other.game"));
        assertTrue(ApkUtil.isInstalledApk(activity, "com.other.game"));
        assertTrue(ApkUtil.isPackageInstalled(activity, "com.other.game"));
        // An unknown package and an empty name must all report false.
        assertFalse(ApkUtil.isApkAvailable(activity, "com.none") || ApkUtil.isInstalledApk(activity, "com.none")
                || ApkUtil.isPackageInstalled(activity, "com.none") || ApkUtil.isInstalledApk(activity, ""));

        ApkUtil.startApk(activity, activity.getPackageName());
        // Calling startApk with this app's own package launches MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        File apk = new File(activity.getFilesDir(), "pop.apk");
        // A build output is copied into filesDir. The check accepts the copy but rejects the same
        // file at its original path.
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath());
        assertTrue(ApkUtil.isCanInstall(activity, apk.getPath()));
        assertFalse(ApkUtil.isCanInstall(activity, "target/resources.ap_"));
    }
}
