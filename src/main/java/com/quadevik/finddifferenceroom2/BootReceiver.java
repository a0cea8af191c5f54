package com.quadevik.finddifferenceroom2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

import unnamed.AppGlobals;
import unnamed.ReminderScheduler;

/**
 * Alarms don't survive a reboot: this puts the daily reminder back the way the splash set it. It
 * starts disabled and ReminderScheduler.enableBootReceiver turns it on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            ReminderScheduler.scheduleRepeating(context, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), AppGlobals.alarmId);
        }
    }
}
