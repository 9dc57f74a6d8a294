package com.welsarix.collect;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/**
 * LG Collecter for Unity Integration with Performance Monitoring
 *
 * Features:
 * - RestartApplication relaunching the launch activity
 * - Device, memory, storage and battery data collection
 * - Thermal monitoring capabilities
 * - Caching system for performance data
 */
public class LGCollecter {

    /**
     * Set by getActivity, which keeps returning it until that activity is destroyed.
     */
    private static Activity _unityActivity;
    private static final String TAG = "LGCollecter";

    // Performance data caching
    private static String cachedPerformanceDataJSON = "{}";
    /**
     * Guards cachedPerformanceDataJSON so a writer on one thread and a reader on another always
     * see a whole string.
     */
    private static final Object dataLock = new Object();

    // Monitor initialization flags
    private static boolean monitorInitialized = false;

    /**
     * Restart Application
     * Starts a new task for the launch activity and then terminates the process with System.exit(0)
     */
    public static void RestartApplication() {
        // Relaunches the app as a fresh task and then ends this process; on a null activity
        // nothing happens.
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null, cannot restart application");
            return;
        }

        Context context = activity.getApplicationContext();
        Intent intent = context.getPackageManager()
                             .getLaunchIntentForPackage(context.getPackageName());

        ComponentName componentName = intent.getComponent();
        // makeRestartActivityTask builds an intent that clears the task and starts the launch
        // component as its new root.
        Intent restartIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(restartIntent);

        // Must stay after startActivity: nothing in this process runs past System.exit(0), so the
        // restart has to be requested first.
        System.exit(0);
    }

    /**
     * Get current Unity Activity with error handling
     */
    private static Activity getActivity() {
        // A cached activity that is not destroyed skips the reflection below on every later call.
        if (_unityActivity != null && !_unityActivity.isDestroyed()) {
            return _unityActivity;
        }

        try {
            // UnityPlayer is looked up by name, so this library needs no Unity classes to compile;
            // outside a Unity app the lookup throws ClassNotFoundException and null is returned.
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            // currentActivity is a static field, so the argument passed to get is ignored.
            Activity activity = (Activity) classtype.getDeclaredField("currentActivity")
                                    .get(classtype);
            // Only a non-null activity is cached, so a null result is looked up again on the next
            // call.
            if (activity != null) {
                _unityActivity = activity;
            }
            return activity;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "UnityPlayer class not found: " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Illegal access to UnityPlayer: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "currentActivity field not found: " + e.getMessage());
        }
        return null;
    }

    /**
     * Get available memory percentage
     * @return Memory percentage (0-100), or -1 on failure
     */
    public static double getAvailableMemoryPercent() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null, cannot get memory info");
            return -1;
        }

        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);

            // totalMem of zero or less falls back to /proc/meminfo; a second failure returns -1
            // rather than dividing by zero.
            long totalMem = memoryInfo.totalMem;
            if (totalMem <= 0) {
                // Fallback: read MemTotal from /proc/meminfo
                totalMem = readMemTotalBytesFromProc();
            }
            if (totalMem <= 0) {
                return -1;
            }
            // Example: availMem 1.5 GB of totalMem 4 GB gives 37.5.
            return (double) memoryInfo.availMem / totalMem * 100.0;

        } catch (Exception e) {
            Log.e(TAG, "Error getting memory info: " + e.getMessage());
        }

        return -1;
    }

    /**
     * Get available storage in KB
     * @return Available storage in KB
     */
    public static long getAvailableStorageKB() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null, cannot get storage info");
            return -1;
        }

        try {
            File rootDir = activity.getFilesDir();
            StatFs statFs = new StatFs(rootDir.getAbsolutePath());
            long blockSize = statFs.getBlockSizeLong();
            long availableBlocks = statFs.getAvailableBlocksLong();
            // Example: blocks of 4096 bytes × 1000 available blocks = 4096000 bytes = 4000 KB.
            return (blockSize * availableBlocks) / 1024; // Convert bytes to KB

        } catch (Exception e) {
            Log.e(TAG, "Error getting available storage (KB): " + e.getMessage());
        }

        return -1;
    }

    /**
     * Get available storage in MB
     * @return Available storage in MB
     */
    public static long getAvailableStorageMB() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null, cannot get storage info");
            return -1;
        }

        try {
            File rootDir = activity.getFilesDir();
            StatFs statFs = new StatFs(rootDir.getAbsolutePath());
            long blockSize = statFs.getBlockSizeLong();
            long availableBlocks = statFs.getAvailableBlocksLong();
            // Example: 4096 × 262144 blocks = 1073741824 bytes = 1024 MB; integer division
            // truncates any remainder.
            return (blockSize * availableBlocks) / (1024 * 1024); // Convert bytes to MB

        } catch (Exception e) {
            Log.e(TAG, "Error getting available storage: " + e.getMessage());
        }

        return -1;
    }

    /**
     * Get device battery level (0-100)
     * @return Battery level (0-100), or 0 if unavailable
     */
    public static int getBatteryLevel() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null, cannot get battery level");
            return 0;
        }

        try {
            // Try BatteryManager first
            BatteryManager bm = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                int capacity = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                // Values outside 0..100 are treated as unsupported and fall through to the
                // broadcast intent.
                if (capacity >= 0 && capacity <= 100) {
                    return capacity;
                }
            }

            // Fallback: Try sticky battery intent
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // With a null receiver this only returns the last sticky ACTION_BATTERY_CHANGED intent
            // and registers nothing.
            Intent batteryStatus = activity.registerReceiver(null, ifilter);

            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // The -1 defaults mark missing extras; a zero scale is rejected so the division
                // below never divides by zero.
                if (level >= 0 && scale > 0) {
                    // Example: level 37 on scale 50 gives 74; the result is clamped to 0..100.
                    int percentage = Math.round(level * 100.0f / scale);
                    return Math.min(100, Math.max(0, percentage));
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error getting battery level: " + e.getMessage());
        }

        // 0 is returned both for an empty battery and when no reading is available.
        return 0;
    }

    /**
     * Get battery level as string (0-100)
     * @return Battery level as string
     */
    public static String getBatteryLevelString() {
        return String.valueOf(getBatteryLevel());
    }

    // =============================================================================
    // THERMAL MONITORING METHODS
    // =============================================================================

    /**
     * Get current thermal status as readable string
     * @return String representation of thermal status code
     */
    public static String getThermalStatusString() {
        // Ensure monitor is initialized
        if (!monitorInitialized) {
            // If initialization fails, monitorInitialized stays false and it is tried again on the
            // next call.
            initializeThermal();
        }

        return PerformanceMonitor.getThermalStatusString();
    }

    /**
     * Initialize thermal monitoring system
     * Call this once during app startup for best performance
     */
    public static void initializeThermal() {
        if (monitorInitialized) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null, cannot initialize thermal monitoring");
            return;
        }

        try {
            PerformanceMonitor.initialize(activity);
            // PerformanceMonitor.initialize catches its own exceptions, so the flag is set even
            // when thermal monitoring stays disabled, as on Android below 11.
            monitorInitialized = true;
            Log.d(TAG, "Thermal Monitor initialized successfully");
        } catch (Exception e) {
            Log.e(TAG, "Error initializing thermal monitoring: " + e.getMessage());
            monitorInitialized = false;
        }
    }

    /**
     * Read MemTotal (in bytes) from /proc/meminfo as fallback
     * @return total memory in bytes or -1 on failure
     */
    private static long readMemTotalBytesFromProc() {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Example: MemTotal:        3883184 kB
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 2) {
                        long kb = Long.parseLong(parts[1]);
                        // Example: 3883184 kB × 1024 = 3976380416 bytes.
                        return kb * 1024L;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error reading MemTotal: " + e.getMessage());
        }
        return -1;
    }

    /**
     * Read current app VmRSS (in kB) from /proc/self/status
     * @return VmRSS in kB or -1 on failure
     */
    private static long readVmRSSkB() {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("VmRSS:")) {
                    // Example: VmRSS:     524288 kB
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 2) {
                        // Returned in kB, unscaled; callers divide by 1024 for MB.
                        return Long.parseLong(parts[1]);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error reading VmRSS: " + e.getMessage());
        }
        return -1;
    }

    /**
     * Get total device memory in MB
     * @return Total memory in MB
     */
    public static int getTotalMemoryMB() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null, cannot get memory info");
            return -1;
        }

        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);

            long totalMem = memoryInfo.totalMem;
            if (totalMem <= 0) {
                totalMem = readMemTotalBytesFromProc();
            }

            if (totalMem <= 0) {
                return -1;
            }

            // Example: 3976380416 bytes / 1048576 = 3792 MB after truncation.
            return (int) (totalMem / (1024L * 1024L)); // Convert bytes to MB

        } catch (Exception e) {
            Log.e(TAG, "Error getting total memory: " + e.getMessage());
        }

        return -1;
    }

    // =============================================================================
    // CACHED PERFORMANCE DATA FOR THREAD SAFETY
    // =============================================================================

    /**
     * Set cached performance data JSON
     * @param json JSON string with performance data
     */
    public static void setCachedPerformanceDataJSON(String json) {
        synchronized (dataLock) {
            // Null is stored as "{}", so readers always get a JSON object string.
            cachedPerformanceDataJSON = (json != null) ? json : "{}";
        }
    }

    /**
     * Get cached performance data JSON for Unity
     * @return JSON string with current performance data
     */
    public static String getCachedPerformanceDataJSON() {
        synchronized (dataLock) {
            return cachedPerformanceDataJSON != null ? cachedPerformanceDataJSON : "{}";
        }
    }

    // =============================================================================
    // DEVICE INFORMATION METHODS
    // =============================================================================

    /**
     * Get device brand (e.g., "samsung", "LG", "OnePlus")
     * @return Device brand string
     */
    public static String getBrand() {
        try {
            // An empty string is returned instead of null so callers need no null check.
            return Build.BRAND != null ? Build.BRAND : "";
        } catch (Exception e) {
            Log.e(TAG, "getBrand: " + e.getMessage());
            return "";
        }
    }

    /**
     * Get device manufacturer (e.g., "samsung", "LGE")
     * @return Device manufacturer string
     */
    public static String getManufacturer() {
        try {
            return Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        } catch (Exception e) {
            Log.e(TAG, "getManufacturer: " + e.getMessage());
            return "";
        }
    }

    /**
     * Get device model name (e.g., "SM-S928N")
     * @return Device model string
     */
    public static String getModelName() {
        try {
            return Build.MODEL != null ? Build.MODEL : "";
        } catch (Exception e) {
            Log.e(TAG, "getModelName: " + e.getMessage());
            return "";
        }
    }

    /**
     * Get device codename (e.g., "thor")
     * @return Device codename string
     */
    public static String getDevice() {
        try {
            return Build.DEVICE != null ? Build.DEVICE : "";
        } catch (Exception e) {
            Log.e(TAG, "getDevice: " + e.getMessage());
            return "";
        }
    }

    /**
     * Get total storage in MB
     * @return Total storage in MB
     */
    public static long getTotalStorageMB() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null, cannot get storage info");
            return -1;
        }

        try {
            File rootDir = activity.getFilesDir();
            StatFs statFs = new StatFs(rootDir.getAbsolutePath());
            long blockSize = statFs.getBlockSizeLong();
            long totalBlocks = statFs.getBlockCountLong();
            // Total size of the partition holding getFilesDir, not of all device storage.
            return (blockSize * totalBlocks) / (1024 * 1024); // Convert bytes to MB

        } catch (Exception e) {
            Log.e(TAG, "Error getting total storage: " + e.getMessage());
        }

        return -1;
    }

    /**
     * Get battery temperature as formatted string (Celsius, 1 decimal place)
     * @return Formatted battery temperature in Celsius or empty string if unavailable
     */
    public static String getBatteryTemperatureString() {
        Activity activity = getActivity();
        if (activity == null) return "";
        try {
            Intent intent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent != null) {
                // Integer.MIN_VALUE marks a missing extra, so real readings, including negative
                // ones, still pass.
                int temp10 = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
                if (temp10 != Integer.MIN_VALUE) {
                    // The extra is in tenths of a degree Celsius: 325 becomes 32.5.
                    float c = temp10 / 10.0f;
                    // Locale.US keeps '.' as the decimal separator whatever the device locale.
                    return String.format(Locale.US, "%.1f", c);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getBatteryTemperatureString: " + e.getMessage());
        }
        return "";
    }

    // =============================================================================
    // APP MEMORY (VmRSS) METHODS
    // =============================================================================

    /** Get app-used memory (VmRSS) as percent of total device memory */
    public static double getUsedMemoryPercent() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null, cannot get memory info");
            return -1;
        }
        try {
            long rssKb = readVmRSSkB();
            if (rssKb < 0) return -1;
            double usedMb = rssKb / 1024.0;
            int totalMb = getTotalMemoryMB();
            if (totalMb <= 0) return -1;
            // Example: VmRSS 524288 kB = 512 MB of 3792 MB total gives about 13.5; the total is
            // the truncated whole MB from getTotalMemoryMB.
            return (usedMb / totalMb) * 100.0;
        } catch (Exception e) {
            Log.e(TAG, "Error calculating used memory percent: " + e.getMessage());
        }
        return -1;
    }

    /** Get RSS Memory (Proc only) converted to MB */
    public static int getRSSMemoryMBProc() {
        // Needs no activity, unlike the other memory getters; 524288 kB becomes 512 MB.
        long kb = readVmRSSkB();
        if (kb < 0) return -1;
        return (int) (kb / 1024L);
    }

    /**
     * Consolidated memory statistics to reduce Unity P/Invoke overhead
     * @return double array containing [usedMemoryMB, totalMemoryMB, availableMemoryPercent, usedMemoryPercent],
     *         -1 for values that are unavailable
     */
    public static double[] getMemoryStats() {
        // Every slot starts at -1 and is overwritten only when its own input is available, so
        // callers can use partial results.
        double[] result = new double[4];
        // Defaults
        result[0] = -1.0; // usedMemoryMB
        result[1] = -1.0; // totalMemoryMB
        result[2] = -1.0; // availableMemoryPercent
        result[3] = -1.0; // usedMemoryPercent (app-used vs total device)

        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null, cannot get memory info");
            return result;
        }

        try {
            // Gather values from single calls
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);

            long totalMem = memoryInfo.totalMem;
            if (totalMem <= 0) {
                totalMem = readMemTotalBytesFromProc();
            }

            // VmRSS from /proc/self/status
            long vmRssKb = readVmRSSkB();
            // Unlike getRSSMemoryMBProc, the MB values here keep their fraction.
            double usedMb = (vmRssKb >= 0) ? vmRssKb / 1024.0 : -1.0; // app-used in MB

            double totalMb = (totalMem > 0) ? (totalMem / (1024.0 * 1024.0)) : -1.0; // device total in MB

            double availablePercent = -1.0;
            if (totalMem > 0) {
                availablePercent = (double) memoryInfo.availMem / (double) totalMem * 100.0;
            }

            // Used memory percent relative to total device memory using app-used (VmRSS)
            double usedPercentDevice = -1.0;
            // The percentage needs both inputs; if either is missing it stays -1.
            if (totalMb > 0 && usedMb >= 0) {
                usedPercentDevice = (usedMb / totalMb) * 100.0;
            }

            // Results are written only after every value is computed, so an exception above leaves
            // all four slots at -1.
            result[2] = availablePercent;
            result[3] = usedPercentDevice;
            if (usedMb >= 0) result[0] = usedMb;
            if (totalMb >= 0) result[1] = totalMb;

        } catch (Exception e) {
            Log.e(TAG, "getMemoryStats: " + e.getMessage());
        }

        return result;
    }
}
