package com.welsarix.collect;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

/**
 * Android Temperature Monitor for LG Collecter
 *
 * Uses PowerManager for thermal monitoring on Android 11+.
 */
public class PerformanceMonitor {

    private static final String TAG = "PerformanceMonitor";

    // System services
    private static PowerManager powerManager;

    // Monitoring states
    private static boolean thermalMonitoringEnabled = false;

    /**
     * Initialize thermal monitoring system
     * Call this once during app startup for best performance
     *
     * @param context Context used to obtain the PowerManager
     */
    public static void initialize(Context context) {
        // A null context leaves thermal monitoring disabled; getThermalStatus then reports 0.
        if (context == null) {
            Log.e(TAG, "Context is null, cannot initialize thermal monitoring");
            return;
        }

        try {
            // Initialize PowerManager for thermal monitoring (Android 11+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // PowerManager thermal status needs Android 11 (API R); on older versions the
                // enabled flag stays false.
                powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    // The flag is only ever set to true; later calls that fail never turn it back
                    // off.
                    thermalMonitoringEnabled = true;
                    Log.d(TAG, "Thermal monitoring initialized for Android 11+");
                } else {
                    Log.w(TAG, "PowerManager not available, thermal monitoring disabled");
                }
            } else {
                Log.d(TAG, "Thermal monitoring not available on Android " + Build.VERSION.SDK_INT);
            }

            Log.d(TAG, "Temperature Monitor initialized successfully");

        } catch (Exception e) {
            Log.e(TAG, "Error initializing thermal monitoring: " + e.getMessage());
        }
    }

    // =============================================================================
    // THERMAL MONITORING METHODS
    // =============================================================================

    /**
     * Get current thermal status as readable string
     * @return String representation of thermal status code
     */
    public static String getThermalStatusString() {
        // Below Android 11 this returns "Unknown" without querying, so older devices never report
        // "Normal".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return "Unknown";
        }
        int code = getThermalStatus();
        return thermalStatusCodeToLabel(code);
    }

    /**
     * Get current thermal status (Android 11+ only)
     * @return Thermal status code (0=normal, 1=light, 2=moderate, 3=severe, 4=critical, 5=emergency, 6=shutdown)
     */
    public static int getThermalStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && thermalMonitoringEnabled && powerManager != null) {
            try {
                return powerManager.getCurrentThermalStatus();
            } catch (Exception e) {
                Log.w(TAG, "getCurrentThermalStatus not available: " + e.getMessage());
            }
        }
        // The same 0 is returned when monitoring is unavailable or the query throws, so the label
        // reads "Normal" in those cases too.
        return PowerManager.THERMAL_STATUS_NONE; // Default: Normal
    }

    /**
     * Convert thermal status code to string
     */
    private static String thermalStatusCodeToLabel(int code) {
        // Any code other than the PowerManager THERMAL_STATUS values maps to "Unknown".
        switch (code) {
            case PowerManager.THERMAL_STATUS_NONE: return "Normal";
            case PowerManager.THERMAL_STATUS_LIGHT: return "Light";
            case PowerManager.THERMAL_STATUS_MODERATE: return "Moderate";
            case PowerManager.THERMAL_STATUS_SEVERE: return "Severe";
            case PowerManager.THERMAL_STATUS_CRITICAL: return "Critical";
            case PowerManager.THERMAL_STATUS_EMERGENCY: return "Emergency";
            case PowerManager.THERMAL_STATUS_SHUTDOWN: return "Shutdown";
            default: return "Unknown";
        }
    }
}
