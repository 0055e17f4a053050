/*
 * Receives the full reminder list from JavaScript and hands it to RemindersManager. A non-empty
 * list goes to updateReminders, and an empty one clears every scheduled reminder.
 */
package com.elvero.g1net.app_v2.modules;

import android.content.IntentFilter;

import com.elvero.g1net.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.g1net.app_v2.utils.Utils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RemindersModule extends BaseModule {
    final public static String TAG = "RemindersModule";

    public RemindersModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @Override
    public String getName() {
        return "RemindersModule";
    }

    /**
     * Returns an empty filter with no actions, so a receiver registered with it gets no
     * broadcasts.
     */
    public static IntentFilter getBroadcastIntentFilter() {
        return new IntentFilter();
    }

    @Override
    public Map<String, Object> getConstants() {
        return new HashMap<>();
    }

    @ReactMethod
    public void setReminders(ReadableArray remindersJson){
        // Treats null and zero-length arrays as meaning no reminders: everything scheduled is
        // cleared and no JSON conversion is attempted.
        if(remindersJson == null || remindersJson.size() <= 0){
            RemindersManager.getInstance().clearAllReminders(getReactApplicationContext());
            return;
        }
        try {
            JSONArray jsonArray = Utils.convertArrayToJson(remindersJson);
            RemindersManager.getInstance().updateReminders(getReactApplicationContext(), jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
