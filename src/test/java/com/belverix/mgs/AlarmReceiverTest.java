/*
 * Checks the alarm path end to end under Robolectric: AlarmReceiver.scheduleAlarm registers a
 * repeating alarm and a one-shot alarm with AlarmManager. Replaying the repeating alarm's saved
 * intent into onReceive must post a notification that carries that alarm's title, and cancelAlarm
 * by id must remove only that alarm.
 */
package com.belverix.mgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void firedAlarmPostsItsNotificationAndCancelStopsIt() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertTrue(AlarmReceiver.scheduleAlarm(app, "daily", "Reminder", "Time to play", 5000L, 60000L));
        assertTrue(AlarmReceiver.scheduleAlarm(app, "once", "Once", "Now", 7000L, 0L));
        // Of the two pending alarms, the next one must be "daily", whose 5000 ms trigger and 60000
        // ms repeat are checked, so its pending intent is the one replayed.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(5000L, alarm.getTriggerAtMs());
        assertEquals(60000L, alarm.getIntervalMs());
        // The system hands the alarm's intent to the receiver when it fires.
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals("Reminder", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

        AlarmReceiver.cancelAlarm(app, "daily");
        // One alarm left, with a zero interval, means "once" survived and only "daily" was
        // cancelled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(0L, alarms.peekNextScheduledAlarm().getIntervalMs());
    }
}
