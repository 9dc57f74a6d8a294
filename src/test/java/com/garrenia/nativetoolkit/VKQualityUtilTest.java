/*
 * Checks that MainActivity appends a graphics-API flag to the unity launch extra, chosen from the
 * Vulkan features the package manager reports; startWith sets those features, launches the
 * activity and returns the extra as it stands after launch.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VKQualityUtilTest {

    @After
    public void clearOverride() {
        // apiOverride is a static field, so it is put back to 0 after each test to keep one test's
        // value out of the next.
        ReflectionHelpers.setStaticField(VKQualityUtil.class, "apiOverride", 0);
    }

    /**
     * The features are cleared first so each call starts from none; a version of 0 or less adds no
     * Vulkan feature at all.
     */
    private static String startWith(int vulkanVersion, int vulkanLevel) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).clearSystemAvailableFeatures();
        if (vulkanVersion > 0) {
            feature(pm, PackageManager.FEATURE_VULKAN_HARDWARE_VERSION, vulkanVersion);
            feature(pm, PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, vulkanLevel);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("unity", "-foo");
        // Any flag is appended to the existing value after a space, so -foo becomes -foo
        // -force-vulkan.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get().getIntent().getStringExtra("unity");
    }

    private static void feature(PackageManager pm, String name, int version) {
        FeatureInfo info = new FeatureInfo();
        info.name = name;
        info.version = version;
        shadowOf(pm).addSystemAvailableFeature(info);
    }

    /** No Vulkan leaves Unity's command line alone; Vulkan 1.3 level 1 forces Vulkan; a 1.0 driver forces GLES. */
    @Test
    public void mainActivityAddsTheRecommendedGraphicsApiToUnitysCommandLine() {
        assertEquals("-foo", startWith(0, 0));
        assertEquals("-foo -force-vulkan", startWith(0x403000, 1));
        assertEquals("-foo -force-gles", startWith(0x400000, 1));
    }
}
