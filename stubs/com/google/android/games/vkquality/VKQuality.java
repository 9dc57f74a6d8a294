// Stand-in for the VkQuality library, written from VKQualityUtil's calls: it recommends Vulkan or GLES
// from what the device reports (its Vulkan hardware version and level features, its API level). It
// holds no list of known devices, so its answers come from those reports alone. Start and
// recommendation codes are the ones VKQualityUtil reads.
package com.google.android.games.vkquality;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class VKQuality {
    // StartVkQualityWithFlags results.
    private static final int START_OK = 0;
    private static final int ERROR_INITIALIZATION_FAILURE = -1;
    private static final int ERROR_NO_VULKAN = -2;

    // GetVkQuality results.
    private static final int RECOMMENDATION_VULKAN_BECAUSE_PREDICTION_MATCH = 1;
    private static final int RECOMMENDATION_VULKAN_BECAUSE_FUTURE_ANDROID = 2;
    private static final int RECOMMENDATION_GLES_BECAUSE_OLD_DEVICE = 3;
    private static final int RECOMMENDATION_GLES_BECAUSE_OLD_DRIVER = 4;
    private static final int RECOMMENDATION_GLES_BECAUSE_PREDICTION_MATCH = 6;
    private static final int RECOMMENDATION_ERROR_NOT_INITIALIZED = -1;

    // Vulkan 1.1 as the device reports versions: major << 22 | minor << 12 | patch.
    private static final int VULKAN_1_1 = (1 << 22) | (1 << 12);
    // Below this API level Vulkan is not trusted; above the newest known one it is.
    private static final int OLDEST_VULKAN_API = Build.VERSION_CODES.Q;
    private static final int NEWEST_KNOWN_API = Build.VERSION_CODES.VANILLA_ICE_CREAM;

    private final Context context;
    private int recommendation = RECOMMENDATION_ERROR_NOT_INITIALIZED;

    public VKQuality(Context context) {
        this.context = context;
    }

    /**
     * Reads the device's Vulkan features and decides the recommendation. The stand-in has no data
     * file of devices to load, so dataFile and flags are not read.
     */
    public int StartVkQualityWithFlags(String dataFile, int flags) {
        if (context == null || context.getPackageManager() == null) {
            return ERROR_INITIALIZATION_FAILURE;
        }
        PackageManager pm = context.getPackageManager();
        int version = featureVersion(pm, PackageManager.FEATURE_VULKAN_HARDWARE_VERSION);
        if (version < 0) {
            return ERROR_NO_VULKAN;
        }
        int level = featureVersion(pm, PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL);
        int api = Build.VERSION.SDK_INT;
        if (api < OLDEST_VULKAN_API) {
            recommendation = RECOMMENDATION_GLES_BECAUSE_OLD_DEVICE;
        } else if (version < VULKAN_1_1) {
            recommendation = RECOMMENDATION_GLES_BECAUSE_OLD_DRIVER;
        } else if (api > NEWEST_KNOWN_API) {
            recommendation = RECOMMENDATION_VULKAN_BECAUSE_FUTURE_ANDROID;
        } else if (level >= 1) {
            recommendation = RECOMMENDATION_VULKAN_BECAUSE_PREDICTION_MATCH;
        } else {
            recommendation = RECOMMENDATION_GLES_BECAUSE_PREDICTION_MATCH;
        }
        return START_OK;
    }

    public int GetVkQuality() {
        return recommendation;
    }

    public void StopVkQuality() {
        recommendation = RECOMMENDATION_ERROR_NOT_INITIALIZED;
    }

    /** The version the device lists for the feature, or -1 when it does not list it. */
    private static int featureVersion(PackageManager pm, String name) {
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo feature : features) {
                if (name.equals(feature.name)) {
                    return feature.version;
                }
            }
        }
        return -1;
    }
}
