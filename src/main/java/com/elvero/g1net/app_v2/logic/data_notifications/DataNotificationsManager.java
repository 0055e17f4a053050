/*
 * Keeps a list of data notification entries, saves it through DataNotificationsDataManager after
 * each change, and posts each entry as a system notification tagged with its id under the shared
 * numeric id 10259. Initialize must run once before getInstance returns non-null; it creates the
 * channels and reloads stored entries. addNotification appends, saves and reposts up to the newest
 * five entries, choosing a builder by the entry's type name. DataNotificationDismissalReceiver
 * calls hideNotification, which cancels one notification and removes and saves its entry. Methods
 * that touch the list synchronize on the instance.
 */
package com.elvero.g1net.app_v2.logic.data_notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.activities.AppRootActivity;
import com.elvero.g1net.app_v2.logic.BaseNotificationsManager;
import com.elvero.g1net.app_v2.logic.local_reminders.ReminderBroadcastReceiver;
import com.elvero.g1net.app_v2.logic.local_reminders.ReminderData;
import com.elvero.g1net.app_v2.utils.Utils;
import com.elvero.g1net.base.managers.DataNotificationsDataManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataNotificationsManager extends BaseNotificationsManager {

    //#region Private Vars

    /* Singleton */
    private static volatile DataNotificationsManager instance;
    private static final Object objSync = new Object();

    /**
     * Entries in insertion order, newest last; refreshNotification depends on this order to pick
     * the newest five, and init replaces the list with the stored one when it exists.
     */
    private ArrayList<DataNotificationEntry> data = new ArrayList<>();

    /**
     * Base ids handed to createChannel and later to getChannelId; channelUtilId is chosen for
     * simple and data entries whose payload sets "isSilent", channelId everywhere else.
     */
    private String channelId;
    private String channelUtilId;

    //#endregion

    //#region Constructor

    private DataNotificationsManager() {
    }

    public static void Initialize(Context context) {
        if (instance == null) {
            synchronized (DataNotificationsManager.class) {
                if (instance == null) {
                    // Published only once init is done, so getInstance never sees a half-built one.
                    DataNotificationsManager manager = new DataNotificationsManager();
                    manager.init(context);
                    instance = manager;
                }
            }
        }
    }

    /* Singleton */
    public static DataNotificationsManager getInstance() {
        return instance;
    }

    //#endregion

    private void init(Context context) {
        // The ids are set before the channels are created and before any entry is processed,
        // because every builder looks its channel up from these fields.
        channelId = "data_";
        channelUtilId = "datautil_";
        createChannel(context, context.getString(R.string.notification_channel_data), channelId, true, R.raw.general);
        createChannel(context, context.getString(R.string.notification_channel_data_utility), channelUtilId, false, true);

        // The data manager must be initialized before readEntries is called; a null result leaves
        // the empty list from the field initializer in place.
        DataNotificationsDataManager.Initialize(context);

        ArrayList<DataNotificationEntry> storedEntries = DataNotificationsDataManager.getInstance().readEntries(context);
        if (storedEntries != null) {
            data = storedEntries;
        }
        Log.d("DataNotificationsMgr", "init: " + data.size());
    }

    //#region NotificationsMgr Overrides

    public synchronized void removeAllNotificationsAndEntries(Context context) {
        // Iterates over a copy because hideNotification removes entries from data through
        // removeEntry, which would break a loop over the live list; each removal also saves the
        // list again.
        if (data == null || data.isEmpty()) return;
        Log.d("DataNotificationsMgr", "removeAllNotificationsAndEntries: " + data.size());
        for (DataNotificationEntry generic : new ArrayList<>(data)) {
            hideNotification(context, generic.dataNotificationId);
        }
    }

    /**
     * Package-private so the dismissal receiver can call it; the lock is reentrant, so the nested
     * call into synchronized removeEntry does not block. If the NotificationManager service is
     * unavailable, the entry stays in the list.
     */
    synchronized void hideNotification(Context context, String notificationId) {
        if (TextUtils.isEmpty(notificationId)) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // Every entry is posted under the numeric id 10259, so the tag is what singles out this
        // one notification.
        manager.cancel(notificationId, 10259);
        boolean removed = removeEntry(context, notificationId);
        Log.d("DataNotificationsMgr", "hideNotification: " + notificationId + " - " + removed);
    }

    /**
     * Gathers matches first and removes them in one step, so every entry sharing the id goes,
     * duplicates included; the list is saved only when something was removed, and the
     * notifications still showing are not reposted.
     */
    public synchronized boolean removeEntry(Context context, String notificationId) {
        if (data == null || data.isEmpty()) return false;
        boolean removed = false;
        ArrayList<DataNotificationEntry> removeList = new ArrayList<>();
        for (DataNotificationEntry generic : data) {
            if (notificationId.equals(generic.dataNotificationId)) {
                removeList.add(generic);
            }
        }
        if (!removeList.isEmpty()) {
            removed = true;
            Log.d("DataNotificationsMgr", "removeEntry: " + notificationId);
            data.removeAll(removeList);
            DataNotificationsDataManager.getInstance().saveEntries(context, data);
        }
        return removed;
    }

    //#endregion

    //#region Notification Add

    public synchronized void addNotification(Context context, DataNotificationEntry entry) {
        // The entry is saved before posting, so it survives a restart even if building its
        // notification fails.
        data.add(entry);
        DataNotificationsDataManager.getInstance().saveEntries(context, data);
        refreshNotification(context);
    }

    /**
     * Reposts entries under their existing tags, which replaces notifications already shown rather
     * than adding new ones; earlier entries beyond the newest five are not reposted, nor are their
     * notifications cancelled.
     */
    private synchronized void refreshNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        if (data == null || data.isEmpty()) {
            // cancel(int) targets the notification posted with this id and no tag.
            manager.cancel(10259);
            return;
        }
        ArrayList<String> inboxItems = new ArrayList<>();
        // True only when exactly one entry exists; it is passed on as the silent argument, and
        // false is passed when more than five entries exist.
        boolean autoCancel = data.size() == 1;
        if (data.size() > 5) {
            // only the last 5 entries are posted
            for (int i = 0; i < 5; i++) {
                // With 8 entries, i runs 0 to 4 and picks indices 3 to 7, the five newest.
                processGenericEntry(context, data.get(data.size() - 5 + i), manager, inboxItems, false);
            }
        } else {
            for (DataNotificationEntry generic : data) {
                processGenericEntry(context, generic, manager, inboxItems, autoCancel);
            }
        }
    }

    //#region Helpers

    private PendingIntent createDeletePendingIntent(Context context, String notificationId) {
        // The action carries the id so each entry gets its own PendingIntent: with request code 0
        // for all of them, intents that differ only in extras would resolve to one shared
        // PendingIntent.
        Intent deleteIntent = new Intent(context, DataNotificationDismissalReceiver.class);
        deleteIntent.setAction("com.ct.action.delete.notification" + notificationId);
        // Carries the id of the entry whose notification is dismissed.
        deleteIntent.putExtra("notification-delete-dataId", notificationId);
        return PendingIntent.getBroadcast(
                context, 0, deleteIntent, Utils.adaptPendingIntentFlagsToMutable(PendingIntent.FLAG_ONE_SHOT));
    }

    //#endregion

    //#region Process Generic Entries

    /* Called only from the synchronized refreshNotification. */
    private void processGenericEntry(Context context, DataNotificationEntry entry, NotificationManager manager,
                                     ArrayList<String> inboxItems, boolean silent) {
        // Matches the stored type string against each constant name; the names are distinct, so at
        // most one builder runs, and an unknown type posts nothing.
        if (DataNotificationEntry.DataNotificationType.AutoFence.name().equals(entry.dataNotificationType)) {
            processAutoFenceEntry(context, entry, manager, inboxItems, silent);
        }
        if (DataNotificationEntry.DataNotificationType.ReminderFence.name().equals(entry.dataNotificationType)) {
            processReminderFenceEntry(context, entry, manager, inboxItems, silent);
        }
        if (DataNotificationEntry.DataNotificationType.TimeClockReminder.name().equals(entry.dataNotificationType)) {
            processTimeClockReminderEntry(context, entry, manager, inboxItems, silent);
        }
        if (DataNotificationEntry.DataNotificationType.Data.name().equals(entry.dataNotificationType)) {
            processDataEntry(context, entry, manager, inboxItems, silent);
        }
        if (DataNotificationEntry.DataNotificationType.None.name().equals(entry.dataNotificationType)) {
            processSimpleEntry(context, entry, manager, inboxItems, silent);
        }
    }

    /* Synchronization enforced by calling context. */
    private void processSimpleEntry(Context context, DataNotificationEntry entry, NotificationManager manager, ArrayList<String> inboxItems, boolean silent) {
        // Expects a payload such as {"title":"Hi","text":"Body","isSilent":true}; without "text"
        // nothing is posted, and every failure is caught and logged so the caller's loop goes on
        // to the next entry.
        try {
            JSONObject object = new JSONObject(entry.payload);
            String body = object.optString("text");
            if (TextUtils.isEmpty(body)) {
                Log.d("DataNotificationsMgr", "processSimpleEntry: no text? " + entry.payload);
                return;
            }

            String title = object.optString("title");
            if (TextUtils.isEmpty(title)) title = "";

            boolean isSilent = object.optBoolean("isSilent", false);

            // The payload's own isSilent flag picks the channel; the silent argument plays no part
            // here.
            String utilityChannelId = getChannelId(isSilent ? channelUtilId : channelId);
            NotificationCompat.Builder utilityBuilder = new NotificationCompat.Builder(context, utilityChannelId);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(utilityBuilder);
            bigTextStyle.bigText(body);
            utilityBuilder
                    .setStyle(bigTextStyle)
                    .setSmallIcon(getNotificationIcon(context))
                    .setContentText(body)
                    .setContentIntent(getDefaultPendingIntent(context))
                    .setDeleteIntent(createDeletePendingIntent(context, entry.dataNotificationId))
                    .setWhen(entry.timestamp)
                    .setAutoCancel(true);

            // A blank title leaves the content title unset instead of showing an empty line.
            if (!TextUtils.isEmpty(title)) {
                utilityBuilder.setContentTitle(title);
            }
            manager.notify(entry.dataNotificationId, 10259, utilityBuilder.build());
            inboxItems.add(title + "\t" + body);
        } catch (Throwable t) {
            Log.e("DataNotificationsMgr", "processSimpleEntry: " + entry.payload, t);
        }
    }

    /* Synchronization enforced by calling context. */
    private void processDataEntry(Context context, DataNotificationEntry entry, NotificationManager manager, ArrayList<String> inboxItems, boolean silent) {
        try {
            // This local shadows the data field; it is the parsed payload, not the entry list.
            JSONObject data = new JSONObject(entry.payload);
            String message = data.optString("message");
            if (TextUtils.isEmpty(message)) {
                Log.d("DataNotificationsMgr", "processDataEntry: no message? " + entry.payload);
                return;
            }

            // The payload nests a JSON object inside a string, for example
            // {"message":"{\"text\":\"Hello\",\"title\":\"Hi\"}"}, so "message" is parsed a second
            // time to reach text, title and isSilent.
            JSONObject object = new JSONObject(message);
            String body = object.optString("text");
            if (TextUtils.isEmpty(body)) {
                Log.d("DataNotificationsMgr", "processDataEntry: no text? " + entry.payload);
                return;
            }

            String title = object.optString("title");
            if (TextUtils.isEmpty(title)) title = "";

            boolean isSilent = object.optBoolean("isSilent", false);

            Intent utilityIntent = new Intent(context, AppRootActivity.class);
            // Adding the id to the action keeps each entry's PendingIntent distinct; with request
            // code 0 and FLAG_UPDATE_CURRENT, identical intents would share one PendingIntent
            // whose extras the last entry overwrites.
            utilityIntent.setAction(context.getPackageName() + ".data/" + entry.dataNotificationId);
            utilityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            utilityIntent.putExtra("notification", 1);
            utilityIntent.putExtra("notification-open-dataNotificationId", entry.dataNotificationId);
            // The activity receives the whole raw payload, including the nested message string.
            utilityIntent.putExtra("notification-payload", entry.payload);

            PendingIntent intent = PendingIntent.getActivity(context, 0, utilityIntent,
                    Utils.adaptPendingIntentFlagsToMutable(PendingIntent.FLAG_UPDATE_CURRENT));

            String utilityChannelId = getChannelId(isSilent ? channelUtilId : channelId);
            NotificationCompat.Builder utilityBuilder = new NotificationCompat.Builder(context, utilityChannelId);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(utilityBuilder);
            bigTextStyle.bigText(body);
            utilityBuilder
                    .setStyle(bigTextStyle)
                    .setSmallIcon(getNotificationIcon(context))
                    .setContentText(body)
                    .setContentIntent(intent)
                    .setDeleteIntent(createDeletePendingIntent(context, entry.dataNotificationId))
                    .setWhen(entry.timestamp)
                    .setAutoCancel(true);

            if (!TextUtils.isEmpty(title)) {
                utilityBuilder.setContentTitle(title);
            }
            manager.notify(entry.dataNotificationId, 10259, utilityBuilder.build());
            inboxItems.add(title + "\t" + body);
        } catch (Throwable t) {
            Log.e("DataNotificationsMgr", "processDataEntry: " + entry.payload, t);
        }
    }

    /* Synchronization enforced by calling context. */
    private void processTimeClockReminderEntry(Context context, DataNotificationEntry entry, NotificationManager manager, ArrayList<String> inboxItems, boolean silent) {
        try {
            Intent notificationIntent = new Intent(context, AppRootActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            JSONObject object = new JSONObject(entry.payload);

            // Title and body come from ReminderData built from the payload, not from plain "title"
            // and "text" keys, and this type always uses the default channel.
            ReminderData reminderData = new ReminderData(object);

            notificationIntent.setAction(context.getPackageName() + ".tcReminder/" + entry.dataNotificationId);
            notificationIntent.putExtra("notification", 1);
            notificationIntent.putExtra("notification-open-dataReminderNotificationId", entry.dataNotificationId);
            notificationIntent.putExtra("reminderData", entry.payload);
            // The payload extra carries a deep link built from the reminder JSON, while
            // "reminderData" keeps the raw payload.
            notificationIntent.putExtra("notification-payload", ReminderBroadcastReceiver.createDeepLinkFromData(object));

            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,
                    Utils.adaptPendingIntentFlagsToMutable(PendingIntent.FLAG_UPDATE_CURRENT));
            String utilityChannelId = getChannelId(channelId);
            NotificationCompat.Builder utilityBuilder = new NotificationCompat.Builder(context, utilityChannelId);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(utilityBuilder);
            bigTextStyle.bigText(reminderData.getBody(context));
            utilityBuilder
                    .setStyle(bigTextStyle)
                    .setSmallIcon(getNotificationIcon(context))
                    .setContentTitle(reminderData.getTitle(context))
                    .setContentText(reminderData.getBody(context))
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .setDeleteIntent(createDeletePendingIntent(context, entry.dataNotificationId))
                    .setWhen(entry.timestamp);
            manager.notify(entry.dataNotificationId, 10259, utilityBuilder.build());
            inboxItems.add(reminderData.getTitle(context) + "\t" + reminderData.getBody(context));
        } catch (Throwable t) {
            Log.e("DataNotificationsMgr", "processTimeClockReminderEntry: " + entry.payload, t);
        }
    }

    /* Synchronization enforced by calling context. */
    private void processReminderFenceEntry(Context context, DataNotificationEntry entry, NotificationManager manager, ArrayList<String> inboxItems, boolean silent) {
        try {
            JSONObject object = new JSONObject(entry.payload);
            Intent utilityIntent = new Intent(context, AppRootActivity.class);
            utilityIntent.setAction(context.getPackageName() + ".reminderFence/" + entry.dataNotificationId);
            utilityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            utilityIntent.putExtra("notification", 1);
            utilityIntent.putExtra("notification-open-dataNotificationId", entry.dataNotificationId);
            // optJSONObject yields null when "fence" is missing, so toString throws; the catch
            // logs it and nothing is posted for that entry.
            utilityIntent.putExtra("notification-payload", object.optJSONObject("fence").toString());

            PendingIntent intent = PendingIntent.getActivity(context, 0, utilityIntent,
                    Utils.adaptPendingIntentFlagsToMutable(PendingIntent.FLAG_UPDATE_CURRENT));

            String utilityChannelId = getChannelId(channelId);
            NotificationCompat.Builder utilityBuilder = new NotificationCompat.Builder(context, utilityChannelId);
            // Unlike the simple and data entries, no big text style is applied, so long text is
            // shown on a single line.
            utilityBuilder
                    .setSmallIcon(getNotificationIcon(context))
                    .setContentTitle(object.optString("title"))
                    .setContentText(object.optString("text"))
                    .setContentIntent(intent)
                    .setDeleteIntent(createDeletePendingIntent(context, entry.dataNotificationId))
                    .setWhen(entry.timestamp)
                    .setAutoCancel(true);
            manager.notify(entry.dataNotificationId, 10259, utilityBuilder.build());
            inboxItems.add(object.optString("title") + "\t" + object.optString("text"));
        } catch (Throwable t) {
            Log.e("DataNotificationsMgr", "processReminderFenceEntry: " + entry.payload, t);
        }
    }

    /* Synchronization enforced by calling context. */
    private void processAutoFenceEntry(Context context, DataNotificationEntry entry, NotificationManager manager, ArrayList<String> inboxItems, boolean silent) {
        // The builder is created before the payload is parsed; only a JSONException is caught
        // here, and a payload without title or text still posts a notification with empty strings.
        String utilityChannelId = getChannelId(channelId);
        NotificationCompat.Builder utilityBuilder = new NotificationCompat.Builder(context, utilityChannelId);
        try {
            JSONObject object = new JSONObject(entry.payload);
            utilityBuilder
                    .setSmallIcon(getNotificationIcon(context))
                    .setContentTitle(object.optString("title"))
                    .setContentText(object.optString("text"))
                    .setContentIntent(getDefaultPendingIntent(context))
                    .setDeleteIntent(createDeletePendingIntent(context, entry.dataNotificationId))
                    .setWhen(entry.timestamp)
                    .setAutoCancel(true);
            manager.notify(entry.dataNotificationId, 10259, utilityBuilder.build());
            inboxItems.add(object.optString("title") + "\t" + object.optString("text"));
        } catch (JSONException e) {
            Log.e("DataNotificationsMgr", "processAutoFenceEntry: " + entry.payload, e);
        }
    }

    //#endregion

    //#endregion

    //#region Public Methods

    public boolean isNewContentDataNotificationEntry(JSONObject data) throws JSONException {
        // "messages" holds a JSON array as a string; only the first element is checked. Example:
        // {"messages":"[{\"type\":\"new_badge\"}]"} gives true, while an empty array or a missing
        // type gives false. Text that is not an array, or a first element that is not an object,
        // throws JSONException to the caller.
        String msgs = data.optString("messages");
        if (TextUtils.isEmpty(msgs)) return false;
        JSONArray array = new JSONArray(msgs);
        if (array.length() <= 0) return false;
        String type = array.getJSONObject(0).optString("type");
        if (TextUtils.isEmpty(type)) return false;
        return "new_badge".equals(type);
    }

    /**
     * Returns the deep link of the first entry with the given id, or null when the list is empty
     * or no entry matches.
     */
    public synchronized String getDataNotificationDeeplink(String dataNotificationId) {
        if (data == null || data.isEmpty()) return null;
        for (DataNotificationEntry generic : data) {
            if (dataNotificationId.equals(generic.dataNotificationId)) {
                // fence entries link to their "fence" object instead of the whole payload
                if (DataNotificationEntry.DataNotificationType.AutoFence.name().equals(generic.dataNotificationType) ||
                        DataNotificationEntry.DataNotificationType.ReminderFence.name().equals(generic.dataNotificationType)) {
                    try {
                        JSONObject object = new JSONObject(generic.payload);
                        // If the payload does not parse or has no "fence" object, the JSONException
                        // is logged and the method falls through to return the whole payload.
                        return object.getJSONObject("fence").toString();
                    } catch (JSONException e) {
                        Log.e("DataNotificationsMgr", "getDataNotificationDeeplink: " + generic.payload, e);
                    }
                }
                // Entries of any other type hand back their whole payload unchanged.
                return generic.payload;
            }
        }
        return null;
    }

    //#endregion
}
