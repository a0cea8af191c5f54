/*
 * Schedules reminder broadcasts to ReminderReceiver through AlarmManager, either daily from a
 * given date and time or once at an epoch time, and can enable BootReceiver. Both scheduling
 * methods build the PendingIntent with the same request code and FLAG_UPDATE_CURRENT, so the alarm
 * set last replaces any earlier one. The static fields keep the manager and intent from the most
 * recent call.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.quadevik.finddifferenceroom2.BootReceiver;
import com.quadevik.finddifferenceroom2.ReminderReceiver;

import java.util.Calendar;
import java.util.TimeZone;

public class ReminderScheduler {

	private static AlarmManager alarmManager;
	private static PendingIntent pendingIntent;
	/**
	 * PendingIntents for the same intent and request code are the same one, so changing this value
	 * lets a different alarm exist alongside.
	 */
	public static int requestCode = 100;

	public static void scheduleRepeating(Context context, int year, int month, int day, int hr, int min) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar months are zero-based (0 is January). Seconds and milliseconds keep their
		// values from the current time. The logged month below is also zero-based.
		calendar.set(year, month, day, hr, min);

		String date = calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR)
				+ "- at " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
		Log.w("msg", "scheduleRepeatingRTCN " + date);
		Log.w("msg", "calendar.getTimeInMillis()  " + calendar.getTimeInMillis());

		Intent alarmIntent = new Intent(context, ReminderReceiver.class);
		pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first firing may be delayed by the system, and a start time already past fires soon
		// after scheduling. After that it repeats about once a day.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	public static void scheduleAt(Context context, long time) {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(time);

		String date = calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR)
				+ "- at " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
		Log.w("msg", "scheduleRepeatingRTCN " + date);
		Log.w("msg", "calendar.getTimeInMillis()  " + calendar.getTimeInMillis());

		Intent alarmIntent = new Intent(context, ReminderReceiver.class);
		pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Android 6.0 and later uses setExactAndAllowWhileIdle so the alarm can fire in Doze.
		// KitKat and later use setExact because plain set became inexact there. Older versions use
		// set, which is exact on those releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Wakes up the device in Doze Mode
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Wakes up the device in Idle Mode
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		} else {
			// Old APIs
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		}
	}

	public static void enableBootReceiver(Context context) {
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
		PackageManager pm = context.getPackageManager();
		// AlarmManager alarms do not survive a reboot; this enables the BootReceiver component at
		// runtime. DONT_KILL_APP keeps the app process running while the setting changes.
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

}
