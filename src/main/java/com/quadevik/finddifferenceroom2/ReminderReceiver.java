/*
 * Turns each broadcast it receives into one notification: it asks the package manager for this
 * package's launch intent, wraps it in a pending intent, builds the notification around it and
 * posts it through the notification manager. The request code and the notification id share one
 * constant, so each broadcast reuses the same pending intent and notification slot.
 */
package com.quadevik.finddifferenceroom2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the daily alarm from ReminderScheduler: posts one notification asking the player back,
 * which opens the app's launcher activity.
 */
public class ReminderReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT keeps one pending intent for this request code and refreshes it with
        // the current launch intent rather than keeping a stale one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, launch, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the same id replaces a reminder that is still showing, so the player never
        // sees two at once.
        manager.notify(NOTIFICATION_ID, notification);
    }
}
