/*
 * Schedules, cancels and posts local notifications for string ids. scheduleAlarm builds a
 * broadcast back to this receiver, carrying the id in the data URI and the title and message in
 * extras. cancelAlarm rebuilds the same intent to find that broadcast and drop it. onReceive turns
 * the delivered intent into a notification keyed by the id.
 */
package com.belverix.mgs;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts the notifications that the page schedules; an alarm per id, repeating when it has an
 * interval.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Extra keys written by scheduleAlarm and read back by onReceive.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";

    public static boolean scheduleAlarm(Context context, String id, String title, String message,
            long triggerAtMillis, long intervalMs) {
        AlarmManager manager = context.getSystemService(AlarmManager.class);
        if (manager == null) {
            return false;
        }
        Intent intent = alarmIntent(context, id).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MESSAGE, message);
        // Every alarm uses request code 0, so only the id in the data URI tells two alarms apart.
        // FLAG_UPDATE_CURRENT makes a second call for the same id update the stored title and
        // message, and the new alarm replaces the old one.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            // An interval of 0 or less sets a single alarm. A positive interval repeats every
            // intervalMs after the first trigger.
            if (intervalMs > 0) {
                manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMs, operation);
            } else {
                manager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
            }
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    public static void cancelAlarm(Context context, String id) {
        AlarmManager manager = context.getSystemService(AlarmManager.class);
        // FLAG_NO_CREATE returns null when no intent exists for this id, so cancelling an unknown
        // id does nothing.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, alarmIntent(context, id),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (manager != null && operation != null) {
            manager.cancel(operation);
            // The pending intent is cancelled as well, so a later FLAG_NO_CREATE lookup for this
            // id finds nothing.
            operation.cancel();
        }
    }

    /** The id is the intent's data, so each id has its own pending intent. */
    private static Intent alarmIntent(Context context, String id) {
        return new Intent(context, AlarmReceiver.class).setData(Uri.fromParts("alarm", id, null));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(AndroidAPI.NOTIF_CHANNEL,
                    "HTML App Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The notification id is the hash of the alarm id, so a repeating alarm replaces its
        // earlier notification instead of stacking a new one.
        manager.notify(intent.getData().getSchemeSpecificPart().hashCode(),
                new NotificationCompat.Builder(context, AndroidAPI.NOTIF_CHANNEL)
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                        .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                        .setAutoCancel(true)
                        .build());
    }
}
