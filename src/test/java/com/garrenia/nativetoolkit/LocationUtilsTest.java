/*
 * Tests system and listener-based location through NativeToolKitCtr and LocationUtils. It covers
 * the permission request and its answer, a fresh fix delivered by the shadow LocationManager, and
 * a cached fix on the next call. It also covers the error codes for GPS off, a permanent denial
 * and a timeout. Results reach Unity as OnGetLocation messages read back through
 * MainActivityTest.last, so the JSON text is what is checked, including which codes are strings
 * and which are numbers. LocationUtils keeps its instance, listener and timer in static fields,
 * which each test resets first.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {
    /**
     * The permissions LocationUtils requests, reused for grants and for permission results.
     */
    private static final String[] LOCATION = LocationUtils.MULTI_PERMISSIONS;
    private MainActivity activity;
    private ShadowLocationManager locations;

    @Before
    public void start() throws Exception {
        Field instance = LocationUtils.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The singleton field is private, so it is cleared by reflection; otherwise it would keep
        // the previous test's instance.
        instance.set(null, null);
        LocationUtils.locationListener = null;
        // Cancels any timer left by an earlier test, so it cannot fire a late 404 into this one.
        LocationUtils.removeTimer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Both providers start enabled; sysLocationErrors turns GPS off to reach the 405 case.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * These values appear unchanged in the expected JSON, where accuracy 12f is written as
     * precision 12.
     */
    private static Location fix(String provider) {
        Location location = new Location(provider);
        location.setLatitude(48.5);
        location.setLongitude(2.25);
        location.setAccuracy(12f);
        return location;
    }

    /** A geocoder whose service can't be reached, as without network. */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            throw new IOException("Service not Available");
        }
    }

    /** Permission asked (10000) and granted, then a fresh fix; the next call answers from the cached fix; offline, with no country. */
    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void sysLocationAsksPermissionThenGivesFreshAndCachedFix() {
        NativeToolKitCtr.getSysLocation();
        // Without permission the call only requests it, with request code 10000, and nothing
        // reaches Unity yet.
        assertEquals(10000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(MainActivityTest.last());
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        // Answering the request with both permissions granted starts the location updates.
        activity.onRequestPermissionsResult(10000, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
        // The fix is handled on the main looper, which has to run before the message is sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SDKMgr.AndroidNotifyHandle({\"Method\":\"OnGetLocation\",\"stateCode\":\"0\",\"latitude\":48.5,"
                + "\"longitude\":2.25,\"precision\":12,\"source\":\"network\"})", MainActivityTest.last());
        assertNull(LocationUtils.timer);
        // Once a fix arrives, the timeout timer is cleared and the update listener is removed.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // Clears the log so that last() can only see the answer to the second call.
        ShadowLog.clear();
        NativeToolKitCtr.getSysLocation();
        // The second call answers from the cached fix without a new simulated location.
        assertTrue(MainActivityTest.last().contains("\"stateCode\":\"0\",\"latitude\":48.5"));
    }

    /** Location errors: GPS off gives 405, a denial with "don't ask" -1 and the record, no fix in 60 s 404. */
    @Test
    public void sysLocationErrors() throws InterruptedException {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        NativeToolKitCtr.getSysLocation();
        // With GPS off the call fails with reason 405 before any permission request. Here
        // stateCode is the number -1, not a string.
        assertEquals("SDKMgr.AndroidNotifyHandle({\"Method\":\"OnGetLocation\",\"stateCode\":-1,\"reason\":\"405\"})", MainActivityTest.last());

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NativeToolKitCtr.getSysLocation();
        activity.onRequestPermissionsResult(10000, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // When both permissions are denied, the reason is -1 and the denial is recorded under
        // "Location" in PermissionNotAskRecord.
        assertTrue(MainActivityTest.last().endsWith("\"reason\":\"-1\"})"));
        assertTrue(activity.getSharedPreferences("PermissionNotAskRecord", Context.MODE_PRIVATE).getBoolean("Location", false));
        ShadowLog.clear();
        Object asked = shadowOf(activity).getLastRequestedPermission();
        NativeToolKitCtr.getSysLocation();
        assertTrue(MainActivityTest.last().endsWith("\"reason\":\"-1\"})"));
        // With the record set, a later call reports -1 again without requesting permission again.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        NativeToolKitCtr.getSysLocation();
        // With permission now granted, the request starts updates and a timeout timer, but no
        // location is simulated.
        assertTrue(LocationUtils.timer != null);
        // No fix within the 60 s of the request's java.util.Timer (wall-clock time): 404, updates stopped.
        for (long end = System.currentTimeMillis() + 65_000; LocationUtils.locationListener != null && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
        }
        // The loop above waits up to 65 s for the listener to be cleared; the last message must
        // then carry reason 404.
        assertTrue(MainActivityTest.last().endsWith("\"reason\":\"404\"})"));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    /** The Tencent listener gets the fix through the location service; without permission its error. */
    @Test
    public void txLocationGivesFixOrError() {
        NativeToolKitCtr.getTXLocation();
        shadowOf(Looper.getMainLooper()).idle();
        // Without permission, the listener-based call reports stateCode "1" with its reason text
        // instead of requesting permission.
        assertEquals("SDKMgr.AndroidNotifyHandle({\"Method\":\"OnGetLocation\",\"stateCode\":\"1\",\"reason\":\"location permission not granted\"})", MainActivityTest.last());

        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        NativeToolKitCtr.getTXLocation();
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        // A GPS fix yields source "gps" and an empty address field.
        assertEquals("SDKMgr.AndroidNotifyHandle({\"Method\":\"OnGetLocation\",\"stateCode\":\"0\",\"latitude\":48.5,"
                + "\"longitude\":2.25,\"precision\":12,\"source\":\"gps\",\"address\":\"\"})", MainActivityTest.last());
        // No update listener remains after the first fix.
        assertFalse(locations.getLocationUpdateListeners().iterator().hasNext());
    }
}
