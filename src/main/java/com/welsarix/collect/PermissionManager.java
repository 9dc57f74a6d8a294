package com.welsarix.collect;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Permission Manager for LG Collecter
 * Handles storage permissions
 *
 * Required Permissions:
 * - READ_EXTERNAL_STORAGE: Access to shared storage
 * - WRITE_EXTERNAL_STORAGE: Write access to shared storage
 *
 * Usage:
 * - Call requestStoragePermissions() to request permissions
 * - Call hasStoragePermissions() to check current status
 * - Call getPermissionStatus() for detailed permission information
 */
public class PermissionManager {

    private static final String TAG = "PermissionManager";

    // Required permissions for storage access
    private static final String[] STORAGE_PERMISSIONS = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Check if a feature has the required permissions
     * @param context Application context
     * @param feature Feature name ("storage", "memory", "cpu", "battery")
     * @return true if permissions are granted, false otherwise
     */
    public static boolean checkPermissionsForFeature(Context context, String feature) {
        // A null feature throws here; names other than the four listed fall to the default and
        // need storage permissions.
        switch (feature.toLowerCase()) {
            case "storage":
                return hasStoragePermissions(context);
            case "memory":
                // Memory is gated on the same storage permissions, in step with the text in
                // getPermissionStatus.
                return hasStoragePermissions(context);
            case "cpu":
                return true;
            case "battery":
                return true;
            default:
                return hasStoragePermissions(context); // Default to storage permissions
        }
    }

    /**
     * Get permission status for development and debugging
     * @param context Application context
     * @return Detailed permission status string
     */
    public static String getPermissionStatus(Context context) {
        // Calls hasStoragePermissions, so context must not be null.
        StringBuilder sb = new StringBuilder();
        sb.append("Permission Status:\n");
        sb.append("Storage Permissions: ")
                .append(hasStoragePermissions(context) ? "GRANTED" : "DENIED")
                .append("\n");
        sb.append("CPU Usage: No special permissions required\n");
        sb.append("Battery Info: No special permissions required\n");
        sb.append("Memory Info: Requires storage permissions");
        return sb.toString();
    }

    /**
     * Check if a specific permission is granted
     */
    private static boolean hasPermission(Context context, String permission) {
        // checkSelfPermission on Context needs API 23 or newer.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check if storage permissions are granted
     */
    public static boolean hasStoragePermissions(Context context) {
        // Both permissions are required; the loop stops at the first one missing, so only that one
        // is logged.
        for (String permission : STORAGE_PERMISSIONS) {
            if (!hasPermission(context, permission)) {
                Log.w(TAG, "Missing storage permission: " + permission);
                return false;
            }
        }
        return true;
    }

    /**
     * Request storage permissions from the user
     */
    public static void requestStoragePermissions(Context context) {
        if (context == null) {
            Log.e(TAG, "Context is null, cannot request permissions");
            return;
        }

        try {
            if (!hasStoragePermissions(context)) {
                // Only an Activity can show the permission dialog; any other Context is logged and
                // ignored.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    // Returns before the user answers; the result arrives later in the activity's
                    // onRequestPermissionsResult with request code 1001.
                    activity.requestPermissions(STORAGE_PERMISSIONS, 1001);
                    Log.d(TAG, "Requested storage permissions");
                } else {
                    Log.e(TAG, "Context is not an Activity, cannot request permissions");
                }
            } else {
                Log.d(TAG, "Storage permissions already granted");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error requesting storage permissions: " + e.getMessage());
        }
    }
}
