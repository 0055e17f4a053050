/*
 * Keeps a persisted list of update push entries and shows each of the newest five as its own
 * system notification. Initialize must run once before getInstance returns anything but null; it
 * creates the channel and loads saved entries through DataNotificationsDataManager.
 * addNotification appends and saves an entry, then reposts. A tap opens AppRootActivity with the
 * entry's id and payload, while a swipe sends UpdateNotificationDismissalReceiver back to
 * hideNotification, which cancels the notification and removes the entry. Every notification
 * shares id 10260 and is told apart by its entry id as tag, and the list is guarded by the
 * instance lock.
 */
package com.elvero.g1net.app_v2.logic.updates_notifications;

import android.app.Notification;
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
import com.elvero.g1net.app_v2.utils.Utils;
import com.elvero.g1net.base.managers.DataNotificationsDataManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNotificationsManager extends BaseNotificationsManager {

    /**
     * Volatile so that the double-checked test in Initialize sees a fully built instance from
     * other threads.
     */
    private static volatile UpdateNotificationsManager instance = null;
    private static final Object objSync = new Object();

    private String channelId;
    /**
     * Entries in arrival order, newest last; every change is saved through
     * DataNotificationsDataManager, and all access goes through this instance's synchronized
     * methods.
     */
    private ArrayList<UpdateNotificationEntry> data = new ArrayList<>();

    private UpdateNotificationsManager() {
    }

    public static void Initialize(Context context) {
        if (instance == null) {
            // Synchronizes on the class object; the second null check stops two racing callers
            // from both building and initialising a manager.
            synchronized (UpdateNotificationsManager.class) {
                if (instance == null) {
                    instance = new UpdateNotificationsManager();
                    instance.init(context);
                }
            }
        }
    }

    public static UpdateNotificationsManager getInstance() {
        return instance;
    }

    private void init(Context context) {
        channelId = "update_notification_";
        createChannel(context,
                context.getString(R.string.notification_channel_updates),
                channelId,
                true, R.raw.update);

        // The data manager has to be initialised before its getInstance is used to read the saved
        // entries.
        DataNotificationsDataManager.Initialize(context);

        ArrayList<UpdateNotificationEntry> entries = DataNotificationsDataManager.getInstance().readUpdateNotificationsEntries(context);
        // If nothing is read back, the empty list from the field initialiser stays in place.
        if(entries != null) {
            data = entries;
        }

        Log.d("UpdateNotificationsMgr", "init: "+data.size());
    }

    public synchronized void removeAllNotificationsAndEntries(Context context) {
        if(data != null && !data.isEmpty()) {
            Log.d("UpdateNotificationsMgr","removeAllNotificationsAndEntries: "+data.size());

            // Iterates a copy because hideNotification removes from data via removeEntry, and
            // changing the list being walked would throw ConcurrentModificationException.
            ArrayList<UpdateNotificationEntry> entries = new ArrayList<>(data);
            for (UpdateNotificationEntry entry : entries) {
                hideNotification(context, entry.notificationId);
            }
        }
    }

    synchronized void hideNotification(Context context, String notificationId) {
        if(TextUtils.isEmpty(notificationId))
            return;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager == null)
            return;

        //Remove the notification
        notificationManager.cancel(notificationId, 10260);
        // removeEntry runs while the log message is built, so the entry is dropped and saved even
        // though its result is only logged; it logs false when no entry had that id.
        Log.d("UpdateNotificationsMgr", "hideNotification: "+notificationId+ " - "+ removeEntry(context, notificationId));
    }

    public synchronized boolean removeEntry(Context context, String notificationId) {
        if(data != null && !data.isEmpty()) {
            // Matches are gathered first and removed afterwards so the list is not changed while
            // it is iterated; several entries with the same id all go.
            ArrayList<UpdateNotificationEntry> entriesToRemove = new ArrayList<>();
            for (UpdateNotificationEntry entry : data) {
                if (notificationId.equals(entry.notificationId)) {
                    entriesToRemove.add(entry);
                }
            }
            if (!entriesToRemove.isEmpty()) {
                Log.d("UpdateNotificationsMgr", "removeEntry: " + notificationId);
                data.removeAll(entriesToRemove);
                // Saves only when something was removed, and returns true in that case.
                DataNotificationsDataManager.getInstance().saveUpdateNotificationsEntries(context, data);
                return true;
            }
        }

        return false;
    }

    public synchronized void addNotification(Context context, UpdateNotificationEntry entry) {

        data.add(entry);
        DataNotificationsDataManager.getInstance().saveUpdateNotificationsEntries(context, data);
        // Reposting rebuilds the latest five notifications, including ones already shown, which
        // replaces them in place because their tag and id stay the same.
        refreshNotification(context);
    }

    private synchronized void refreshNotification(Context context) {

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager == null)
            return;

        if(data == null || data.isEmpty()) {
            //Remove the notification
            notificationManager.cancel(10260);
        }
        else {
            // Only the five newest entries are posted: with 7 entries, i runs 0 to 4 and picks
            // indexes 2 through 6.
            if(data.size() > 5) {
                for (int i = 0; i < 5; i++) {
                    UpdateNotificationEntry entry = data.get(data.size() - 5 + i);
                    processGenericEntry(context, entry, notificationManager);
                }
            }
            else {
                for (UpdateNotificationEntry entry : data) {
                    processGenericEntry(context, entry, notificationManager);
                }
            }
        }
    }

    private PendingIntent createDeletePendingIntent(Context context, String notificationId) {

        Intent deleteIntent = new Intent(context, UpdateNotificationDismissalReceiver.class);
        // The id in the action makes each delete intent distinct, since every PendingIntent here
        // uses request code 0 and extras alone do not set two intents apart.
        deleteIntent.setAction("com.ct.action.delete.notification" + notificationId);

        // This key has to equal UpdateNotificationDismissalReceiver.getNotificationIdKey so the
        // receiver can read the id back.
        deleteIntent.putExtra("notification-delete-updateId", notificationId);

        return PendingIntent.getBroadcast(
                context,
                0,
                deleteIntent,
                Utils.adaptPendingIntentFlagsToMutable(PendingIntent.FLAG_ONE_SHOT));
    }

    private void processGenericEntry(Context context, UpdateNotificationEntry entry, NotificationManager notificationManager) {
        try {
            // The payload's "message" field is itself a JSON string holding "text" and "title"
            JSONObject obj = new JSONObject(entry.payload);
            String strMessage = obj.optString("message");
            // For a payload like {"message":"{\"title\":\"T\",\"text\":\"Hi\"}"} the notification
            // shows title T and text Hi; an entry with no message or no text is skipped and posts
            // nothing.
            if(TextUtils.isEmpty(strMessage)) {
                Log.d("UpdateNotificationsMgr","processGenericEntry: no message? "+entry.payload);
                return;
            }

            JSONObject objMessage = new JSONObject(strMessage);
            String text = objMessage.optString("text");
            if(TextUtils.isEmpty(text)) {
                Log.d("UpdateNotificationsMgr","processGenericEntry: no text? "+entry.payload);
                return;
            }

            String title = objMessage.optString("title");
            if(TextUtils.isEmpty(title))
                title = "";

            Intent openIntent = new Intent(context, AppRootActivity.class);
            // A per-entry action keeps each entry's content PendingIntent separate, so
            // FLAG_UPDATE_CURRENT refreshes only that entry's extras rather than those of another
            // entry sharing request code 0.
            openIntent.setAction(context.getPackageName() + ".update/" + entry.notificationId);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openIntent.putExtra("notification", 1);
            // The activity receives the entry id and its raw payload as extras.
            openIntent.putExtra("notification-open-updateNotificationId", entry.notificationId);
            openIntent.putExtra("notification-payload", entry.payload);

            PendingIntent notificationPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    openIntent,
                    Utils.adaptPendingIntentFlagsToMutable(PendingIntent.FLAG_UPDATE_CURRENT));

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, getChannelId(channelId));

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
            bigTextStyle.bigText(text);

            notificationBuilder.setStyle(bigTextStyle)
                    .setSmallIcon(getNotificationIcon(context))
                    .setContentText(text)
                    .setContentIntent(notificationPendingIntent)
                    .setDeleteIntent(createDeletePendingIntent(context, entry.notificationId))
                    .setWhen(entry.timestamp)
                    .setAutoCancel(true);

            if(!TextUtils.isEmpty(title))
                notificationBuilder.setContentTitle(title);

            Notification notification = notificationBuilder.build();

            // Same id 10260 with the entry id as tag, so each entry is a separate notification and
            // posting it again updates it.
            notificationManager.notify(entry.notificationId, 10260, notification);
        }
        catch (Throwable ex) {
            // Any failure, such as a malformed payload, is logged and skips only this entry, so
            // the rest of the refresh loop continues.
            Log.e("UpdateNotificationsMgr","processGenericEntry: "+entry.payload, ex);
        }
    }

    /**
     * Returns the stored payload of the entry with this id, or null when none matches.
     */
    public synchronized String getNotificationDeeplink(String notificationId) {
        if(data != null && !data.isEmpty()) {
            for (UpdateNotificationEntry entry : data) {
                if (notificationId.equals(entry.notificationId))
                    return entry.payload;
            }
        }

        return null;
    }

    /**
     * The parameter shadows the field data; it is the incoming message map, whose "messages" value
     * must be a JSON array string.
     */
    public boolean isUpdateNotificationEntry(Map<String, String> data) {

        JSONObject jsonData = new JSONObject(data);
        String strMessages = jsonData.optString("messages");
        if(TextUtils.isEmpty(strMessages))
            return false;

        try {
            JSONArray arrMessages = new JSONArray(strMessages);
            if (arrMessages.length() > 0) {
                // Only the first element is checked, and it counts as an update only when its
                // pushType is exactly "update"; an empty array, a non-object first element or a
                // parse error gives false.
                JSONObject objNotification = arrMessages.optJSONObject(0);
                if (objNotification != null) {
                    String pushType = objNotification.optString("pushType");
                    if (TextUtils.isEmpty(pushType))
                        return false;

                    return "update".equals(pushType);
                }
            }
        }
        catch(JSONException ex) {
            Log.e("UpdateNotificationsMgr","isUpdateNotificationEntry: "+strMessages, ex);
        }

        return false;
    }
}
