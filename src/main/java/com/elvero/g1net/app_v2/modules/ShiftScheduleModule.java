/*
 * Routes navigation requests from the shift-scheduling JavaScript screens to native receivers
 * through in-process local broadcasts. The page strings are exported to JS by getConstants and
 * registered as actions by getBroadcastIntentFilter, so a receiver using that filter can respond
 * to transitTo calls. updateShiftId uses the same channel to send a shift id under the SHIFT_ID
 * extra.
 */
package com.elvero.g1net.app_v2.modules;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class ShiftScheduleModule extends BaseModule{


    /**
     * This is the same string as TimeClockModule.CHAT_NAVIGATION_PAGE, so either module's filter
     * matches this action no matter which module sent it.
     */
    public static final String CHAT_NAVIGATION_PAGE = "CHAT_NAVIGATION_PAGE";
    public static final String UPDATE_SHIFT_ID = "UPDATE_SHIFT_ID";
    /**
     * This is an extra key, not an action, so it appears in neither the filter nor the constants.
     */
    public static final String SHIFT_ID = "SHIFT_ID";
    public static final String DIRECTORY_USER_PAGE = "DIRECTORY_USER_PAGE";
    public static final String ADMIN_SINGLE_SCHEDULER = "ADMIN_SINGLE_SCHEDULER";

    public static final String ADMIN_SCHEDULER_ACTIVITY = "ADMIN_SCHEDULER_ACTIVITY";

    public static final String ADMIN_SCHEDULER_SHIFT_ACTIVITY = "ADMIN_SCHEDULER_SHIFT_ACTIVITY";
    public static final String ADMIN_SCHEDULER_SHIFT_DETAILS = "ADMIN_SCHEDULER_SHIFT_DETAILS";


    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(CHAT_NAVIGATION_PAGE);
        // UPDATE_SHIFT_ID is accepted here but not exported by getConstants; only updateShiftId
        // sends it, and JS has no constant for it.
        intentFilter.addAction(UPDATE_SHIFT_ID);
        intentFilter.addAction(DIRECTORY_USER_PAGE);
        intentFilter.addAction(ADMIN_SINGLE_SCHEDULER);
        intentFilter.addAction(ADMIN_SCHEDULER_ACTIVITY);
        intentFilter.addAction(ADMIN_SCHEDULER_SHIFT_ACTIVITY);
        intentFilter.addAction(ADMIN_SCHEDULER_SHIFT_DETAILS);

        return intentFilter;
    }

    public ShiftScheduleModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @Override
    public String getName() {
        return "ShiftScheduleModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put(CHAT_NAVIGATION_PAGE, CHAT_NAVIGATION_PAGE);
        constants.put(DIRECTORY_USER_PAGE, DIRECTORY_USER_PAGE);
        constants.put(ADMIN_SINGLE_SCHEDULER, ADMIN_SINGLE_SCHEDULER);
        constants.put(ADMIN_SCHEDULER_ACTIVITY, ADMIN_SCHEDULER_ACTIVITY);
        constants.put(ADMIN_SCHEDULER_SHIFT_ACTIVITY, ADMIN_SCHEDULER_SHIFT_ACTIVITY);
        constants.put(ADMIN_SCHEDULER_SHIFT_DETAILS, ADMIN_SCHEDULER_SHIFT_DETAILS);

        return constants;
    }


    @ReactMethod
    public void transitTo(String page, ReadableMap readableMap) {
        // The Intent comes from the inherited getIntent, built from the page and map supplied by
        // JS.
        Intent intent = getIntent(page, readableMap);

        // LocalBroadcastManager delivers only within this process, to receivers registered with
        // the same manager instance.
        LocalBroadcastManager
                .getInstance(getReactApplicationContext())
                .sendBroadcast(intent);
    }

    @ReactMethod
    public void updateShiftId(String id) {
        // Builds the intent directly rather than through getIntent, carrying the id as a string
        // extra; a null id is stored as a null extra.
        Intent intent = new Intent();
        intent.setAction(UPDATE_SHIFT_ID);
        intent.putExtra(SHIFT_ID, id);

        LocalBroadcastManager
                .getInstance(getReactApplicationContext())
                .sendBroadcast(intent);
    }


}
