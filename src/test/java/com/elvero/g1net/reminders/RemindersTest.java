/*
 * Tests local reminders, from RemindersModule and TimeClockModule calls down to the alarms, the
 * notification and its click. setReminders sends a batch of reminder maps to the module, which
 * replaces the scheduled alarms and the set of pending ids kept in preferences. Firing an alarm
 * through the shadow AlarmManager posts the notification, and its content intent opens
 * AppRootActivity with the reminder's assetFlow as pushContent. TimeClockModule also creates,
 * delays by one day in a given time zone, and removes a single reminder.
 */
package com.elvero.g1net.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvero.g1net.AppTestBase;
import com.elvero.g1net.app_v2.activities.AppRootActivity;
import com.elvero.g1net.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.g1net.app_v2.modules.RemindersModule;
import com.elvero.g1net.app_v2.modules.TimeClockModule;
import com.elvero.g1net.base.common.DataObjects.AppData;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Local reminders, from the JavaScript's calls to the alarms, the notification and its click. */
public class RemindersTest extends AppTestBase {

    private static final long HOUR = 3600000L;

    /** Robolectric keeps a context's alarms in that context's AlarmManager. */
    private static List<ScheduledAlarm> alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * fireDate is in epoch milliseconds; the title includes the id so that each notification can
     * be told apart.
     */
    private static WritableMap reminder(int id, long fireDate) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("title", "Clock in " + id);
        map.put("text", "Shift at 9:00");
        map.put("fireDate", fireDate);
        return Arguments.makeNativeMap(map);
    }

    private static WritableMap assetFlow() {
        Map<String, Object> map = new HashMap<>();
        map.put("lpid", "12");
        map.put("courseId", 1);
        map.put("sectionId", 2);
        map.put("contentId", 3);
        return Arguments.makeNativeMap(map);
    }

    private static void setReminders(WritableMap... reminders) {
        WritableArray array = Arguments.createArray();
        for (WritableMap reminder : reminders) {
            array.pushMap(reminder);
        }
        // Each call replaces the whole set; an empty call clears everything.
        module(RemindersModule.class).setReminders(array);
    }

    private static HashSet<String> pending() {
        // The manager keeps the ids as strings, e.g. reminder 1 is "1".
        return RemindersManager.getInstance().getPendingReminderIdsFromPrefrences();
    }

    private static long firesAt(Context context, int index) {
        return alarms(context).get(index).getTriggerAtMs();
    }

    @Test
    public void settingRemindersSchedulesOneAlarmEachAndReplacesTheOldOnes() {
        long now = System.currentTimeMillis();
        // A reminder whose time has passed is not scheduled.
        setReminders(reminder(1, now + HOUR), reminder(2, now + 2 * HOUR), reminder(3, now - HOUR));
        // Of three reminders, the one an hour in the past is skipped, leaving two alarms in
        // fireDate order.
        assertEquals(2, alarms(app()).size());
        assertEquals(now + HOUR, firesAt(app(), 0));
        assertEquals(now + 2 * HOUR, firesAt(app(), 1));
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), pending());

        ShadowLog.clear();
        module(TimeClockModule.class).printScheduledLocalNotifications();
        // The log message lists the pending ids in the same order.
        assertEquals("[1, 2]", ShadowLog.getLogsForTag(TimeClockModule.TAG).get(0).msg);

        // A new batch first removes the earlier alarms, so only reminder 4 remains, and the
        // pending set is just "4".
        setReminders(reminder(4, now + 3 * HOUR));
        assertEquals(1, alarms(app()).size());
        assertEquals(now + 3 * HOUR, firesAt(app(), 0));
        assertEquals(new HashSet<>(Arrays.asList("4")), pending());

        setReminders();
        assertEquals(0, alarms(app()).size());
        // Clearing all reminders leaves no pending set at all (null), not an empty one.
        assertNull(pending());
    }

    @Test
    public void firingReminderNotifiesAndItsClickOpensRootViewWithTheAssetFlow() throws Exception {
        AppData.setInstance("{\"userId\":\"u1\"}");
        WritableMap reminder = reminder(7, System.currentTimeMillis() + HOUR);
        reminder.putMap("assetFlow", assetFlow());
        setReminders(reminder);

        // fireAlarm delivers the alarm's PendingIntent; the notification is posted asynchronously,
        // hence the wait.
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms(app()).get(0));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Clock in 7", shadowOf(notification).getContentTitle());
        assertEquals("Shift at 9:00", shadowOf(notification).getContentText());

        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppRootActivity.class.getName(), click.getComponent().getClassName());
        ReactRootView view = rootView(Robolectric.buildActivity(AppRootActivity.class, click).setup().get());
        assertEquals("RootView", view.getJSModuleName());
        // The assetFlow fields are copied into data.pushContent; lpid "12" and ids 1, 2, 3 join to
        // "12/1/2/3".
        Bundle push = view.getAppProperties().getBundle("data").getBundle("pushContent");
        assertEquals("12/1/2/3", push.getString("lpid") + "/" + push.get("courseId") + "/"
                + push.get("sectionId") + "/" + push.get("contentId"));
    }

    @Test
    public void singleReminderIsCreatedDelayedInItsTimeZoneAndRemoved() {
        // Alarms are scheduled through the activity's context, so they are read back from its
        // AlarmManager.
        Context activity = Robolectric.buildActivity(AppRootActivity.class).setup().get();
        TimeClockModule timeClock = module(TimeClockModule.class);
        long fireDate = System.currentTimeMillis() + 2 * HOUR;
        timeClock.createSingleReminder(reminder(5, fireDate), assetFlow());
        assertEquals(fireDate, firesAt(activity, 0));
        assertEquals(new HashSet<>(Arrays.asList("5")), pending());

        // Where it is 22:xx now, the reminder fires tomorrow; where it is 12:xx, it fires today.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For UTC hour 10 this gives "GMT+12:00" (22:xx there); fireDate is two hours ahead, so it
        // falls tomorrow, not today, and is left alone. For UTC hour 23 it gives "GMT-01:00".
        timeClock.delayTodayReminderByDay("5", String.format("GMT%+03d:00", 22 - utcHour));
        assertEquals(fireDate, firesAt(activity, 0));
        // In a zone where it is 12:xx, fireDate is 14:xx the same day, so the one alarm is moved
        // exactly 24 hours later.
        timeClock.delayTodayReminderByDay("5", String.format("GMT%+03d:00", 12 - utcHour));
        assertEquals(1, alarms(activity).size());
        assertEquals(fireDate + 24 * HOUR, firesAt(activity, 0));

        // Removing the reminder cancels its alarm and clears the pending set back to null.
        timeClock.removeSingleReminder("5", "UTC");
        assertEquals(0, alarms(activity).size());
        assertNull(pending());
    }
}
