package com.elvero.g1net.app_v2.logic.local_reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.elvero.g1net.base.managers.PreferencesDataManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules the user's local reminders, one AlarmManager alarm per reminder, each delivered to
 * ReminderBroadcastReceiver, which posts it as a TimeClockReminder data notification.
 *
 * A reminder is a JSON object, as the JavaScript sends it:
 * <pre>
 * {
 *   "id": 42,                  // int, unique per reminder; also the alarm's request code
 *   "title": "Clock in",       // notification title
 *   "text": "Shift at 9:00",   // notification text
 *   "fireDate": 1718000000000, // when it fires, in milliseconds since the epoch (UTC)
 *   "assetFlow": {"lpid": "a1", "courseId": 1, "sectionId": 2, "contentId": 3} // opened on click
 * }
 * </pre>
 * Every reminder fires once. Reminders without an id, or whose fireDate has passed, are skipped.
 *
 * The ids of the scheduled reminders are kept as a string set in the common preferences, and
 * each reminder's JSON beside it, so a reminder can be delayed later without the JavaScript
 * sending it again. PreferencesDataManager must be initialized before the methods
 * without a Context are called.
 */
public class RemindersManager {

    private static final String TAG = "RemindersManager";

    // The reminder JSON's keys, described above.
    static final String REMINDER_KEY_ID = "id";
    static final String REMINDER_KEY_TITLE = "title";
    static final String REMINDER_KEY_TEXT = "text";
    static final String REMINDER_KEY_FIRE_DATE = "fireDate";
    static final String REMINDER_KEY_ASSET_FLOW = "assetFlow";

    private static final String PREF_PENDING_REMINDER_IDS = "PREF_PENDING_REMINDER_IDS";
    private static final String PREF_REMINDER_DATA_PREFIX = "PREF_REMINDER_DATA_";
    /**
     * Must equal the key AppData.removePushPayloadFromPrefs deletes after the link is used.
     */
    private static final String PREF_REMINDER_DEEP_LINK = "PREF_SHOULD_DO_DEEP_LINKING_WITH_REMINDER_ASSET_FLOW_DATA";

    private static volatile RemindersManager instance = null;

    private RemindersManager() {
    }

    public static RemindersManager getInstance() {
        if (instance == null) {
            synchronized (RemindersManager.class) {
                if (instance == null) {
                    instance = new RemindersManager();
                    instance.init();
                }
            }
        }

        return instance;
    }

    private void init() {
    }

    //#region Scheduling

    /**
     * Cancels every scheduled reminder, then schedules the given ones. Elements that are not
     * objects are skipped.
     */
    public synchronized void updateReminders(Context context, JSONArray reminders) {
        clearAllReminders(context);

        HashSet<String> pendingIds = new HashSet<>();
        for (int i = 0; i < reminders.length(); i++) {
            JSONObject reminder = reminders.optJSONObject(i);
            if (reminder == null) {
                Log.d(TAG, "updateReminders: not an object at " + i);
                continue;
            }
            if (scheduleReminder(context, reminder)) {
                pendingIds.add(String.valueOf(reminder.optInt(REMINDER_KEY_ID)));
            }
        }
        PreferencesDataManager.getInstance().setCommonPrefHashSet(PREF_PENDING_REMINDER_IDS, pendingIds);
        Log.d(TAG, "updateReminders: " + pendingIds.size() + " of " + reminders.length() + " scheduled");
    }

    /**
     * Cancels the alarm of every pending reminder and forgets them all.
     */
    public synchronized void clearAllReminders(Context context) {
        PreferencesDataManager.Initialize(context);
        HashSet<String> pendingIds = getPendingReminderIdsFromPrefrences();
        if (pendingIds != null) {
            for (String id : pendingIds) {
                cancelAlarm(context, Integer.parseInt(id));
                PreferencesDataManager.getInstance().deleteSharedPref(PREF_REMINDER_DATA_PREFIX + id);
            }
        }
        // An empty set removes the key.
        PreferencesDataManager.getInstance().setCommonPrefHashSet(PREF_PENDING_REMINDER_IDS, new HashSet<String>());
        Log.d(TAG, "clearAllReminders: " + (pendingIds == null ? 0 : pendingIds.size()));
    }

    public void createSingleReminder(Context context, JSONObject reminder) {
        createSingleReminder(context, reminder, false);
    }

    /**
     * Adds one reminder beside the pending ones; a pending reminder with the same id is replaced.
     * With clearExisting set, every other reminder is cancelled first.
     */
    public synchronized void createSingleReminder(Context context, JSONObject reminder, boolean clearExisting) {
        if (context == null) {
            Log.d(TAG, "createSingleReminder: no context");
            return;
        }
        PreferencesDataManager.Initialize(context);
        if (clearExisting) {
            clearAllReminders(context);
        }
        if (scheduleReminder(context, reminder)) {
            addPendingId(reminder.optInt(REMINDER_KEY_ID));
        }
    }

    /**
     * Cancels one reminder. The time zone plays no part in cancelling; the JavaScript passes it
     * along with the id.
     */
    public synchronized void removeSingleReminder(Context context, int reminderId, String timeZone) {
        if (context == null) {
            Log.d(TAG, "removeSingleReminder: no context");
            return;
        }
        PreferencesDataManager.Initialize(context);
        cancelAlarm(context, reminderId);
        forgetReminder(reminderId);
        Log.d(TAG, "removeSingleReminder: " + reminderId);
    }

    /**
     * If the reminder fires today, moves it to the same wall-clock time tomorrow. Both "today"
     * and "the same time" are taken in the given time zone (the device's when empty), so a
     * daylight-saving change in between keeps the hour. A reminder that is not pending, or that
     * fires on another day, is left as it is.
     */
    public synchronized void delayTodayReminderByDay(Context context, int reminderId, String timeZone) {
        if (context == null) {
            Log.d(TAG, "delayTodayReminderByDay: no context");
            return;
        }
        PreferencesDataManager.Initialize(context);
        JSONObject reminder = readReminder(reminderId);
        if (reminder == null) {
            Log.d(TAG, "delayTodayReminderByDay: no pending reminder " + reminderId);
            return;
        }

        // An unknown id gives GMT.
        TimeZone zone = TextUtils.isEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
        Calendar fireCalendar = Calendar.getInstance(zone);
        fireCalendar.setTimeInMillis(reminder.optLong(REMINDER_KEY_FIRE_DATE));
        Calendar nowCalendar = Calendar.getInstance(zone);
        if (fireCalendar.get(Calendar.YEAR) != nowCalendar.get(Calendar.YEAR)
                || fireCalendar.get(Calendar.DAY_OF_YEAR) != nowCalendar.get(Calendar.DAY_OF_YEAR)) {
            Log.d(TAG, "delayTodayReminderByDay: " + reminderId + " does not fire today in " + zone.getID());
            return;
        }

        fireCalendar.add(Calendar.DAY_OF_MONTH, 1);
        try {
            reminder.put(REMINDER_KEY_FIRE_DATE, fireCalendar.getTimeInMillis());
        } catch (JSONException e) {
            Log.e(TAG, "delayTodayReminderByDay: " + reminderId, e);
            return;
        }
        // The same id and request code, so the new alarm replaces today's.
        if (scheduleReminder(context, reminder)) {
            Log.d(TAG, "delayTodayReminderByDay: " + reminderId + " -> " + fireCalendar.getTimeInMillis());
        }
    }

    /**
     * Returns a copy of the pending ids, or null when none is pending.
     */
    public HashSet<String> getPendingReminderIdsFromPrefrences() {
        HashSet<String> stored = PreferencesDataManager.getInstance().getCommonPrefHashSet(PREF_PENDING_REMINDER_IDS);
        // The set read from SharedPreferences must not be modified, so callers get a copy.
        return stored == null ? null : new HashSet<>(stored);
    }

    //#endregion

    //#region Deep linking

    /**
     * Keeps the link of the clicked reminder (its JSON, as the notification's "reminderData"
     * extra holds it) until AppData hands it to the root screen.
     */
    public void handleReminderDeepLinkData(String reminderData) {
        try {
            String deepLink = ReminderBroadcastReceiver.createDeepLinkFromData(new JSONObject(reminderData));
            if (TextUtils.isEmpty(deepLink)) {
                Log.d(TAG, "handleReminderDeepLinkData: no asset flow");
                return;
            }
            PreferencesDataManager.getInstance().setCommonPrefString(PREF_REMINDER_DEEP_LINK, deepLink);
            Log.d(TAG, "handleReminderDeepLinkData: " + deepLink);
        } catch (JSONException e) {
            Log.e(TAG, "handleReminderDeepLinkData: " + reminderData, e);
        }
    }

    /**
     * Returns the kept link, or null when there is none.
     */
    public String getReminderContent() {
        String content = PreferencesDataManager.getInstance().getCommonPrefString(PREF_REMINDER_DEEP_LINK);
        return TextUtils.isEmpty(content) ? null : content;
    }

    //#endregion

    //#region Helpers

    /**
     * Sets the reminder's alarm and stores its JSON. Returns false, setting nothing, when it has no
     * id or its fireDate has passed.
     */
    private boolean scheduleReminder(Context context, JSONObject reminder) {
        if (!reminder.has(REMINDER_KEY_ID)) {
            Log.d(TAG, "scheduleReminder: no id " + reminder);
            return false;
        }
        int reminderId = reminder.optInt(REMINDER_KEY_ID);
        long fireDate = reminder.optLong(REMINDER_KEY_FIRE_DATE);
        if (fireDate <= System.currentTimeMillis()) {
            Log.d(TAG, "scheduleReminder: " + reminderId + " fireDate passed " + fireDate);
            return false;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createAlarmPendingIntent(context, reminderId, reminder.toString());
        // Exact alarms need the user's grant from Android 12 on; without it the alarm may come a
        // little late rather than not at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireDate, pendingIntent);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireDate, pendingIntent);
        }

        PreferencesDataManager.getInstance().setCommonPrefString(PREF_REMINDER_DATA_PREFIX + reminderId, reminder.toString());
        Log.d(TAG, "scheduleReminder: " + reminderId + " at " + fireDate);
        return true;
    }

    private void cancelAlarm(Context context, int reminderId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createAlarmPendingIntent(context, reminderId, null);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * The per-reminder action and request code keep each reminder's PendingIntent distinct; the
     * extras are not part of that identity, so a null reminder finds the same one to cancel.
     * Nothing fills in this intent, so it is immutable.
     */
    private PendingIntent createAlarmPendingIntent(Context context, int reminderId, String reminder) {
        Intent intent = new Intent(context, ReminderBroadcastReceiver.class);
        intent.setAction(context.getPackageName() + ".reminder/" + reminderId);
        if (reminder != null) {
            intent.putExtra(ReminderBroadcastReceiver.EXTRA_REMINDER_DATA, reminder);
        }
        return PendingIntent.getBroadcast(context, reminderId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void addPendingId(int reminderId) {
        HashSet<String> pendingIds = getPendingReminderIdsFromPrefrences();
        if (pendingIds == null) {
            pendingIds = new HashSet<>();
        }
        pendingIds.add(String.valueOf(reminderId));
        PreferencesDataManager.getInstance().setCommonPrefHashSet(PREF_PENDING_REMINDER_IDS, pendingIds);
    }

    private void forgetReminder(int reminderId) {
        HashSet<String> pendingIds = getPendingReminderIdsFromPrefrences();
        if (pendingIds != null && pendingIds.remove(String.valueOf(reminderId))) {
            PreferencesDataManager.getInstance().setCommonPrefHashSet(PREF_PENDING_REMINDER_IDS, pendingIds);
        }
        PreferencesDataManager.getInstance().deleteSharedPref(PREF_REMINDER_DATA_PREFIX + reminderId);
    }

    /**
     * Returns the stored JSON of a pending reminder, or null.
     */
    private JSONObject readReminder(int reminderId) {
        String stored = PreferencesDataManager.getInstance().getCommonPrefString(PREF_REMINDER_DATA_PREFIX + reminderId);
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            return new JSONObject(stored);
        } catch (JSONException e) {
            Log.e(TAG, "readReminder: " + stored, e);
            return null;
        }
    }

    //#endregion
}
