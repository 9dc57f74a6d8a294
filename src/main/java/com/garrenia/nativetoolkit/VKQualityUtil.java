/*
 * Decides whether Unity is forced onto Vulkan or OpenGL ES. CheckVkQuality runs the VKQuality
 * library once and stores its verdict in apiOverride. GetCommandLineArgs then appends
 * -force-vulkan or -force-gles to the given argument string based on that value, so it has an
 * effect only after CheckVkQuality has run. If startup fails, or the check never ran, apiOverride
 * stays OVERRIDE_NONE and the arguments pass through unchanged.
 */
package com.garrenia.nativetoolkit;

import android.content.Context;
import android.util.Log;

import com.google.android.games.vkquality.VKQuality;

public class VKQualityUtil {
    // Constants
    private static final int OVERRIDE_NONE = 0;
    private static final int OVERRIDE_GLES = 1;
    private static final int OVERRIDE_VULKAN = 2;

    // Internal values
    private static int apiOverride = OVERRIDE_NONE;

    public static void CheckVkQuality(Context ctx) {
        VKQuality vkq = new VKQuality(ctx);

        // A non-zero result is a startup error code, logged by LogVkQualityError, and it leaves
        // apiOverride unchanged.
        int result = vkq.StartVkQualityWithFlags("", 0);

        if (result == 0) {
            // Get recommendation
            int recommendation = vkq.GetVkQuality();
            LogVkQualityResult(recommendation);

            // Assign internal value: 0..2 are the Vulkan recommendations
            if (recommendation == 0
                || recommendation == 1
                || recommendation == 2) {
                apiOverride = OVERRIDE_VULKAN;
            } else {
                // Every other recommendation, including -1 (not initialized) and -2 (not ready),
                // forces GLES.
                apiOverride = OVERRIDE_GLES;
            }

            // Cleanup
            vkq.StopVkQuality();
        } else {
            // Error initializing
            LogVkQualityError(result);
        }
    }

    public static String GetCommandLineArgs(String vkArgsRequest) {
        String vkArgs = vkArgsRequest;
        if (apiOverride == OVERRIDE_VULKAN) {
            Log.i("VKQUALITY", "Passing -force-vulkan");
            // For example, the request "-logFile x" becomes "-logFile x -force-vulkan".
            vkArgs = appendCommandLineArgument(vkArgs, "-force-vulkan");
        } else if (apiOverride == OVERRIDE_GLES) {
            Log.i("VKQUALITY", "Passing -force-gles");
            vkArgs = appendCommandLineArgument(vkArgs, "-force-gles");
        } else {
            Log.i("VKQUALITY", "No override passed");
        }
        return vkArgs;
    }

    // #############################################################################################
    // ### Helper functions
    private static String LogVkQualityError(int result) {
        // Maps the startup codes -5..-1 to names and logs them at error level; other values are
        // logged with the raw number.
        String message;
        switch(result) {
            case -5:
                message = "ERROR_MISSING_DATA_FILE";
                break;
            case -4:
                message = "ERROR_INVALID_DATA_FILE";
                break;
            case -3:
                message = "ERROR_INVALID_DATA_VERSION";
                break;
            case -2:
                message = "ERROR_NO_VULKAN";
                break;
            case -1:
                message = "ERROR_INITIALIZATION_FAILURE";
                break;
            default:
                message = "Unknown startVkQuality result: " + result;
        }
        Log.e("VKQUALITY", message);
        return message;
    }

    private static String LogVkQualityResult(int result) {
        // Maps recommendation codes to names at info level: 0..2 favour Vulkan, 3..6 favour GLES,
        // and -1 and -2 mean no recommendation is available.
        String message;
        switch(result) {
            case 0:
                message = "RECOMMENDATION_VULKAN_BECAUSE_DEVICE_MATCH";
                break;
            case 1:
                message = "RECOMMENDATION_VULKAN_BECAUSE_PREDICTION_MATCH";
                break;
            case 2:
                message = "RECOMMENDATION_VULKAN_BECAUSE_FUTURE_ANDROID";
                break;
            case 3:
                message = "RECOMMENDATION_GLES_BECAUSE_OLD_DEVICE";
                break;
            case 4:
                message = "RECOMMENDATION_GLES_BECAUSE_OLD_DRIVER";
                break;
            case 5:
                message = "RECOMMENDATION_GLES_BECAUSE_NO_DEVICE_MATCH";
                break;
            case 6:
                message = "RECOMMENDATION_GLES_BECAUSE_PREDICTION_MATCH";
                break;
            case -1:
                message = "RECOMMENDATION_ERROR_NOT_INITIALIZED";
                break;
            case -2:
                message = "RECOMMENDATION_NOT_READY";
                break;
            default:
                message = "Unknown getVkQuality result: " + result;
        }
        Log.i("VKQUALITY", message);
        return message;
    }

    private static String appendCommandLineArgument(String originalValue, String argument) {
        // A null or empty argument leaves originalValue unchanged, and a null or empty original
        // returns just the argument with no leading space, e.g. ("", "-force-gles") gives
        // "-force-gles".
        if (argument == null || argument.isEmpty()) {
            return originalValue;
        }
        if (originalValue == null || originalValue.isEmpty()) {
            return argument;
        }
        return originalValue + " " + argument;
    }
}
