package com.elvero.g1net.app_v2.logic.local_reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvero.g1net.app_v2.logic.AssetFlow;
import com.elvero.g1net.app_v2.logic.data_notifications.DataNotificationEntry;
import com.elvero.g1net.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.g1net.base.managers.PreferencesDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the alarms RemindersManager sets. Each alarm carries its reminder's JSON, which is
 * posted as a TimeClockReminder data notification.
 */
public class ReminderBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "ReminderBroadcastRcv";

    /**
     * The alarm intent's extra holding the reminder JSON, as a string.
     */
    static final String EXTRA_REMINDER_DATA = "reminderData";

    @Override
    public void onReceive(Context context, Intent intent) {
        String reminderData = intent.getStringExtra(EXTRA_REMINDER_DATA);
        Log.d(TAG, "onReceive: " + reminderData);

        // The alarm may start the process without the application having set these up.
        PreferencesDataManager.Initialize(context);
        DataNotificationsManager.Initialize(context);

        DataNotificationsManager.getInstance().addNotification(context,
                new DataNotificationEntry(
                        DataNotificationEntry.DataNotificationType.TimeClockReminder.name(),
                        reminderData
                ));
    }

    /**
     * Builds, from the reminder's "assetFlow", the push-style payload AppData.parsePushContent
     * reads: {"messages":"[{\"lpid\":\"a1\",\"courseId\":1,\"sectionId\":2,\"contentId\":3}]"}.
     * "messages" is a JSON array as a string, whose first object is the content. Returns null
     * when the reminder has no asset flow.
     */
    public static String createDeepLinkFromData(JSONObject reminderData) throws JSONException {
        JSONObject assetFlowJson = reminderData.optJSONObject(RemindersManager.REMINDER_KEY_ASSET_FLOW);
        if (assetFlowJson == null) {
            return null;
        }
        JSONArray messages = new JSONArray();
        messages.put(new AssetFlow(assetFlowJson).buildAssetFlowAsJsonObject());
        return new JSONObject().put("messages", messages.toString()).toString();
    }
}
