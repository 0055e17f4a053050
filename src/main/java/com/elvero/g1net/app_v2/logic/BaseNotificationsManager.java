/*
 * Shared notification plumbing. It builds notification channels, the launch PendingIntent and the
 * status icon, and provides a base receiver for delete actions. It also routes a tapped
 * notification's Intent extras into deep-link preferences: it reads the ids, fetches stored deep
 * links from the data, update or reminder managers, saves them with PreferencesDataManager and
 * removes the consumed entries. Static helpers wrap push content as JSON or a WritableMap and send
 * it to React Native through ReactManager under fixed event names.
 */
package com.elvero.g1net.app_v2.logic;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.g1net.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.g1net.app_v2.logic.updates_notifications.UpdateNotificationsManager;
import com.elvero.g1net.base.common.DataObjects.AppData;
import com.elvero.g1net.base.managers.PreferencesDataManager;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.facebook.react.bridge.WritableMap;

import io.invertase.firebase.common.SharedUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseNotificationsManager {

    /**
     * Id prefixes of older channels. Each is joined with the same tail and deleted after the
     * current channel has been created.
     */
    private static final String[] CHANNEL_ID_HEAD_CHECK_REMOVE = {"notification_channel_", "notification_channel_no_badge_"};

    /**
     * Passes overrideVibration as false, so a non-zero soundId becomes the channel's sound.
     */
    public void createChannel(Context context, String channelName, String channelIdTail, boolean enableVibration, int soundId) {
        createChannel(context, channelName, channelIdTail, enableVibration, false, soundId);
    }

    /**
     * Passes soundId 0, so no custom sound is attached. With overrideVibration true, the sound is
     * cleared instead.
     */
    public void createChannel(Context context, String channelName, String channelIdTail, boolean enableVibration, boolean overrideVibration) {
        createChannel(context, channelName, channelIdTail, enableVibration, overrideVibration, 0);
    }

    private void createChannel(Context context, String channelName, String channelIdTail, boolean enableVibration, boolean overrideVibration, int soundId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Below that, or when the service is unavailable, nothing
        // is created or deleted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Importance rises to HIGH only for vibration off with override on. Every other
            // combination stays DEFAULT.
            if (!enableVibration && overrideVibration) {
                importance = NotificationManager.IMPORTANCE_HIGH;
            }
            // This id must match getChannelId(tail) so that notifications posted under that id
            // land on this channel.
            NotificationChannel notificationChannel = new NotificationChannel("notification_channel_no_badge_w_sound_" + channelIdTail, channelName, importance);
            notificationChannel.enableVibration(enableVibration);
            notificationChannel.setShowBadge(false);

            // Override wins over soundId: the channel gets no sound even if a sound resource was
            // passed.
            if (overrideVibration) {
                notificationChannel.setSound(null, null);
            } else if (soundId != 0) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId), attributes);
            }
            // The older ids are deleted only after the new channel exists.
            notificationManager.createNotificationChannel(notificationChannel);

            // then remove the older channels
            for (String channelIdStr : CHANNEL_ID_HEAD_CHECK_REMOVE) {
                String channelIdStrToRemove = channelIdStr + channelIdTail;
                notificationManager.deleteNotificationChannel(channelIdStrToRemove);
            }
        }
    }

    /**
     * Must use the same prefix as createChannel, or notifications would target a channel that was
     * never created.
     */
    public static String getChannelId(String tail) {
        return "notification_channel_no_badge_w_sound_" + tail;
    }

    public PendingIntent getDefaultPendingIntent(Context context) {
        // Create the intent which will get loaded with data once notification is clicked
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Clears the package field, while the launch intent's component still points at the app's
        // launcher activity.
        intent.setPackage(null);
        // NEW_TASK lets the activity start from outside an activity, as happens when a
        // notification is tapped.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Request code 0 is used for every call. FLAG_IMMUTABLE stops the extras from being
        // changed by whoever fires the intent.
        return PendingIntent.getActivity(context, 0 , intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Initializes preferences, then chooses between two status-bar drawables depending on the
     * theme manager's isOneAppForAll check.
     */
    public int getNotificationIcon(Context context) {
        PreferencesDataManager.Initialize(context);
        ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(context);
        return themeDataSourceManager.isOneAppForAll(context) ? R.drawable.connecteam_status_icon : R.drawable.white_label_status_icon;
    }

    /**
     * Subclasses supply removeNotification and may override the action prefix and extra key. A
     * prefix match is used, so an action with a suffix added to the prefix is still handled; an
     * empty or missing id is ignored.
     */
    public abstract static class BaseNotificationDismissalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent receivedIntent) {
            String action = receivedIntent.getAction();
            if (!TextUtils.isEmpty(action) && action.startsWith(getNotificationActionDelete())) {
                String notificationId = receivedIntent.getStringExtra(getNotificationIdKey());
                if (!TextUtils.isEmpty(notificationId)) {
                    removeNotification(context, notificationId);
                }
            }
        }

        protected String getNotificationActionDelete() {
            return "com.ct.action.delete.notification";
        }

        protected String getNotificationIdKey() {
            return "notification-delete-dataId";
        }

        protected abstract void removeNotification(Context context, String id);
    }

    /**
     * Extras are checked in a fixed priority. A conversation id leads only to copying
     * notification-payload. Without one, a reminder id is handled alone, and the data and update
     * ids are not read. Otherwise the data id and the update id are each handled in turn.
     */
    public void handleIntentExtras(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();

            // getInt returns 0 for an absent key, so only an explicit 1 marks a tap.
            int extraInt = bundle.getInt("notification");
            if (extraInt == 1) {// clicked on notification
                PreferencesDataManager.getInstance().setCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING", true);
            }

            String extraStr = bundle.getString("notification-open-conversationId");
            if (TextUtils.isEmpty(extraStr)) {
                extraStr = bundle.getString("notification-open-dataReminderNotificationId");
                if (!TextUtils.isEmpty(extraStr)) {
                    String reminderData = bundle.getString("reminderData");
                    // The reminder entry is removed even when reminderData is missing.
                    if (reminderData != null) {
                        RemindersManager.getInstance().handleReminderDeepLinkData(reminderData);
                    }
                    DataNotificationsManager.getInstance().removeEntry(context, extraStr);
                } else {
                    extraStr = bundle.getString("notification-open-dataNotificationId");
                    if (!TextUtils.isEmpty(extraStr)) {
                        // The deep link is fetched before the entry is removed. An empty result
                        // leaves the preference unchanged, but the entry is still removed.
                        String payloadStr = DataNotificationsManager.getInstance().getDataNotificationDeeplink(extraStr);
                        if (!TextUtils.isEmpty(payloadStr)) {
                            PreferencesDataManager.getInstance().setCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD", payloadStr);
                        }
                        DataNotificationsManager.getInstance().removeEntry(context, extraStr);
                    }

                    // This check runs even after a data id was handled. Both write the same
                    // preference, so when both ids are present the update payload wins.
                    extraStr = bundle.getString("notification-open-updateNotificationId");
                    if (!TextUtils.isEmpty(extraStr)) {
                        String payloadStr = UpdateNotificationsManager.getInstance().getNotificationDeeplink(extraStr);
                        if (!TextUtils.isEmpty(payloadStr)) {
                            PreferencesDataManager.getInstance().setCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD", payloadStr);
                        }
                        UpdateNotificationsManager.getInstance().removeEntry(context, extraStr);
                    }
                }
            } else {
                // Reached only when a conversation id is present; the payload is copied straight
                // from the extra.
                extraStr = bundle.getString("notification-payload");
                if (!TextUtils.isEmpty(extraStr)) {
                    PreferencesDataManager.getInstance().setCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD", extraStr);
                }
            }
        }
    }

    /**
     * Every event sent to React carries platform android. put throws only for a null key or a
     * non-finite number, so this catch exists only for the checked exception.
     */
    private static JSONObject createEventData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static void notifyReactNativeOnPushMessage(Map<String, String> notificationData) {
        JSONObject jsonObject = createEventData();
        try {
            // The map is nested as a JSON string inside the outer object. For example, {k=v}
            // becomes {"platform":"android","data":"{\"k\":\"v\"}"}.
            JSONObject dataObject = new JSONObject(notificationData);
            jsonObject.put("data", dataObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ReactManager.getInstance().sendEvent("receivedPushMessageEvent", jsonObject.toString());
    }

    public static void notifyReactNativeOnPushMessage(String title, String message) {
        JSONObject jsonObject = createEventData();
        try {
            // A null title or message makes put remove that key, so the event then lacks it.
            jsonObject.put("title", title);
            jsonObject.put("body", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ReactManager.getInstance().sendEvent("receivedPushMessageEvent", jsonObject.toString());
    }

    public static void notifyReactNativeOnPushMessageClick(String payloadStr) {
        Map<String, Object> pushJsonMap = AppData.parsePushContent(payloadStr);
        WritableMap pushContent = SharedUtils.mapToWritableMap(pushJsonMap);

        // The stored push payload is cleared after parsing but before the event is sent.
        AppData.get().removePushPayloadFromPrefs();

        ReactManager.getInstance().sendEvent("onPushNotificationClicked", pushContent);
    }
}
