/*
 * Connects the time-clock JavaScript screens to native code in two ways. transitTo sends
 * navigation requests as local broadcasts whose actions appear in getBroadcastIntentFilter. The
 * reminder methods create, delay or remove single reminders through RemindersManager, passing it
 * the current activity. printScheduledLocalNotifications logs the reminder ids that
 * RemindersManager keeps in its preferences.
 */
package com.elvero.g1net.app_v2.modules;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.g1net.app_v2.logic.local_reminders.RemindersManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class TimeClockModule extends BaseModule{

    final public static String TAG = "TimeClockModule";

    public static final String TIME_CLOCK_PAGE 			= "TIME_CLOCK_PAGE";
    public static final String ADMIN_SINGLE_TIME_CLOCK = "ADMIN_SINGLE_TIME_CLOCK";
    /**
     * This is the same string as ShiftScheduleModule.CHAT_NAVIGATION_PAGE.
     */
    public static final String CHAT_NAVIGATION_PAGE = "CHAT_NAVIGATION_PAGE";

    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(TIME_CLOCK_PAGE);
        // ADMIN_SINGLE_TIME_CLOCK is accepted here but not exported by getConstants, so JS has no
        // constant for it.
        intentFilter.addAction(ADMIN_SINGLE_TIME_CLOCK);
        intentFilter.addAction(CHAT_NAVIGATION_PAGE);

        return intentFilter;
    }

    public TimeClockModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @Override
    public String getName() {
        return "TimeClockModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put(TIME_CLOCK_PAGE, TIME_CLOCK_PAGE);
        constants.put(CHAT_NAVIGATION_PAGE, CHAT_NAVIGATION_PAGE);

        return constants;
    }

    @ReactMethod
    public void transitTo(String page, ReadableMap readableMap) {
        // The intent is built by the inherited getIntent and sent through the in-process
        // LocalBroadcastManager, like the other modules' transitTo.
        Intent intent = getIntent(page, readableMap);

        LocalBroadcastManager
                .getInstance(getReactApplicationContext())
                .sendBroadcast(intent);
    }

    @ReactMethod
    public void createSingleReminder(ReadableMap reminderMap, ReadableMap assetFlowMap){
        // Attach the asset flow to the reminder map
        HashMap<String,Object> reminderMapHashMap = reminderMap.toHashMap();
        // Converts both maps to plain Java maps and nests the asset flow under "assetFlow", e.g.
        // {"id": 5, "assetFlow": {...}}, so RemindersManager receives a single JSON object.
        HashMap<String,Object> assetFlowHashMap = assetFlowMap.toHashMap();
        reminderMapHashMap.put("assetFlow",assetFlowHashMap);

        JSONObject singleReminderJson = new JSONObject(reminderMapHashMap);

        // Passes the current activity, which is null when none is in the foreground.
        RemindersManager.getInstance().createSingleReminder(this.getCurrentActivity(), singleReminderJson, false);
    }

    @ReactMethod
    public void delayTodayReminderByDay(String reminderId, String timeZone){
        // Ids cross the bridge as strings and are parsed to int, e.g. "42" becomes 42. A
        // non-numeric id throws NumberFormatException before RemindersManager is reached.
        RemindersManager.getInstance().delayTodayReminderByDay(this.getCurrentActivity(), Integer.parseInt(reminderId), timeZone);
    }

    @ReactMethod
    public void removeSingleReminder(String reminderId, String timeZone){
        // Parses the id the same way as delayTodayReminderByDay.
        RemindersManager.getInstance().removeSingleReminder(this.getCurrentActivity(), Integer.parseInt(reminderId), timeZone);
    }

    @ReactMethod
    public void printScheduledLocalNotifications(){
        HashSet<String> res = RemindersManager.getInstance().getPendingReminderIdsFromPrefrences();
        // A null set means no ids are stored, and nothing is logged.
        if(res == null){
            return;
        }
        Log.d(TAG,res.toString());
        Log.d(TAG, "printScheduledLocalNotifications :: "+res.toString());
    }
}
