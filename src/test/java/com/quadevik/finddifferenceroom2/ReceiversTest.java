/*
 * Tests both receivers through the paths the system uses: the reminder's pending intent is sent as
 * a due alarm would send it, and the boot broadcast is sent once the boot receiver has been
 * enabled. Idling the main looper delivers each broadcast before the asserts run.
 */
package com.quadevik.finddifferenceroom2;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ReminderScheduler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void reminderAlarmPostsANotificationThatOpensTheApp() throws Exception {
        ReminderScheduler.scheduleAt(app, System.currentTimeMillis() + 1000);
        // Sending the pending intent stands in for the alarm going off; the idle then delivers it
        // to ReminderReceiver.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // The package's launch intent resolves to the splash screen.
        assertEquals(SplashScreenActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void bootPutsTheDailyAlarmBack() {
        // The receiver has to be enabled before the broadcast is sent, or the broadcast never
        // reaches it.
        ReminderScheduler.enableBootReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // One alarm, repeating every INTERVAL_DAY.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
    }
}
