/*
 * Sets memory, storage, battery and thermal state through Robolectric shadows, reads each back
 * through LGCollecter's static getters, then checks that RestartApplication starts the launcher
 * afresh and exits. Each expectation is derived from the numbers set here.
 */
package com.welsarix.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.garrenia.nativetoolkit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class LGCollecterTest {

    /** Turns System.exit into an exception the test can catch. */
    private static class NoExit extends SecurityManager {
        /**
         * Allows every other check, so installing this manager and restoring the previous one in
         * the finally block are not refused.
         */
        @Override public void checkPermission(Permission perm) { }
        /**
         * System.exit becomes a SecurityException carrying the status, so the test can check the
         * exit code and go on.
         */
        @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    }

    /** Memory, storage, battery, thermal from the device state set here; the restart relaunches the launcher as a new task. */
    @Test
    public void collectsDeviceStateAndRestartsTheApp() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096 MiB total and 1024 MiB available give 25 percent available.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(activity.getFilesDir(), 2 * 262144, 262144, 262144); // 4 KB blocks: 2 GB, 1 GB free
        BatteryManager battery = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_TEMPERATURE, 325));
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);

        assertEquals(25.0, LGCollecter.getAvailableMemoryPercent(), 1e-9);
        assertEquals(4096, LGCollecter.getTotalMemoryMB());
        double[] stats = LGCollecter.getMemoryStats();
        // stats[0] is the process's own resident memory in MB, real and so only checked as
        // positive; stats[3] is that as a percent of the 4096 total.
        assertTrue(stats[0] > 0);
        assertEquals(4096.0, stats[1], 1e-9);
        assertEquals(25.0, stats[2], 1e-9);
        assertEquals(stats[0] / 4096.0 * 100.0, stats[3], 1e-9);
        assertEquals((int) stats[0], LGCollecter.getRSSMemoryMBProc());
        // 262144 available blocks of 4096 bytes is 1 GiB: 1048576 KB or 1024 MB; the 524288 total
        // blocks give 2048 MB.
        assertEquals(1048576, LGCollecter.getAvailableStorageKB());
        assertEquals(1024, LGCollecter.getAvailableStorageMB());
        assertEquals(2048, LGCollecter.getTotalStorageMB());
        // BATTERY_PROPERTY_CAPACITY is preferred, so 80 wins over the broadcast's 37 of 50.
        assertEquals("80", LGCollecter.getBatteryLevelString());
        // A capacity the BatteryManager can't report falls back to the sticky broadcast's level/scale.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, Integer.MIN_VALUE);
        // 37 / 50 = 0.74, reported as 74.
        assertEquals(74, LGCollecter.getBatteryLevel());
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius: 325 becomes 32.5.
        assertEquals("32.5", LGCollecter.getBatteryTemperatureString());
        assertEquals("Severe", LGCollecter.getThermalStatusString());

        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            // Starts the launcher intent, then calls System.exit(0), which NoExit turns into the
            // caught exception.
            LGCollecter.RestartApplication();
            fail("RestartApplication did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Started from the application context, so it is read from the application's shadow;
        // NEW_TASK with CLEAR_TASK starts it in a fresh task.
        Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }
}
