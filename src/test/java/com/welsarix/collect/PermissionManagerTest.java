/*
 * Checks PermissionManager's storage-based answers before and after the storage permissions are
 * granted, and that requestStoragePermissions asks only while the grant is missing. Everything
 * runs on one MainActivity, granting through the application's shadow.
 */
package com.welsarix.collect;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.garrenia.nativetoolkit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    /** Storage-bound features follow the storage grant; a missing grant is requested with 1001, a present one is not. */
    @Test
    public void featuresFollowStorageGrantAndMissingGrantIsRequested() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before the grant, Storage and memory report false, while cpu and battery report true.
        assertFalse(PermissionManager.checkPermissionsForFeature(activity, "Storage"));
        assertFalse(PermissionManager.checkPermissionsForFeature(activity, "memory"));
        assertTrue(PermissionManager.checkPermissionsForFeature(activity, "cpu"));
        assertTrue(PermissionManager.checkPermissionsForFeature(activity, "battery"));
        assertTrue(PermissionManager.getPermissionStatus(activity).contains("Storage Permissions: DENIED"));
        PermissionManager.requestStoragePermissions(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        // READ and WRITE storage are asked for together under request code 1001.
        assertArrayEquals(new String[] {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // With storage granted, even a feature name not checked above reports true.
        assertTrue(PermissionManager.checkPermissionsForFeature(activity, "anything"));
        assertTrue(PermissionManager.getPermissionStatus(activity).contains("Storage Permissions: GRANTED"));
        PermissionManager.requestStoragePermissions(activity);
        // The last recorded request is still the first one, so no new request was made once
        // granted.
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
    }
}
