/*
 * Checks that PermissionManager reads the notification permission from the device's notification
 * switch. It also checks that jump2PermissionOpenView opens the app's notification settings only
 * for index 0, as a new task started from the application context.
 */
package com.game.islandsplash.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.garrenia.nativetoolkit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    /** The notification permission as the device reports it; index 0 opens its settings, others nothing. */
    @Test
    public void notificationPermissionAndItsSettings() {
        Application app = Robolectric.buildActivity(MainActivity.class).setup().get().getApplication();
        PermissionManager manager = new PermissionManager(app);
        // Robolectric reports notifications as enabled until the shadow turns them off.
        assertTrue(manager.isEnabledNotificationPermission());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(manager.isEnabledNotificationPermission());

        manager.jump2PermissionOpenView(0);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.quasaren.popisland", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The intent is started from the Application rather than an activity, so it carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        manager.jump2PermissionOpenView(1);
        // Index 1 starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
