/*
 * Handles Firebase Cloud Messaging callbacks. When a new token arrives, a background task fetches
 * two tokens and emits them to React Native as one "notificationToken" JSON event. One token comes
 * from getToken with the app's sender id and the "FCM" scope, and the other comes from the
 * instance id. Incoming messages are ignored unless a user is logged in. Otherwise, control pushes
 * go to ControlNotificationsManager, notification payloads become plain data entries, and data
 * payloads are routed to the chat, update or data notification managers. New-content data also
 * triggers a live refresh through AppIntentService.
 */
package com.elvero.g1net.app_v2.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.logic.BaseNotificationsManager;
import com.elvero.g1net.app_v2.logic.FirebaseActiveChatManager;
import com.elvero.g1net.app_v2.logic.LoginManager;
import com.elvero.g1net.app_v2.logic.ReactManager;
import com.elvero.g1net.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.g1net.app_v2.logic.control_notifications.ControlNotificationsManager;
import com.elvero.g1net.app_v2.logic.data_notifications.DataNotificationEntry;
import com.elvero.g1net.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.g1net.app_v2.logic.updates_notifications.UpdateNotificationEntry;
import com.elvero.g1net.app_v2.logic.updates_notifications.UpdateNotificationsManager;
import com.elvero.g1net.base.common.services.AppIntentService;
import com.elvero.g1net.base.managers.PreferencesDataManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.intercom.reactnative.IntercomModule;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {

        Log.d(TAG, "onNewToken received");

        // The passed token is not used; the sender task fetches both tokens again itself.
        sendTokenIfNotSent(MyFirebaseMessagingService.this);
    }

    /**
     * Static, and it holds the context only weakly, so the pending task does not keep the service
     * reachable.
     */
    private static class AsyncTaskTokenSender extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Context> context;

        AsyncTaskTokenSender(Context context) {

            this.context = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // If the context has already been collected, nothing is fetched or sent.
            final Context context = this.context.get();

            if (context != null) {

                // Starts empty, so a failed fetch still lets the instance-id step run, and
                // sendTokensToJs then leaves out "deviceToken".
                String token = "";
                // Init additional fcm token from Firebase
                try {

                    // This Firebase call blocks on network I/O, which is why it runs in
                    // doInBackground.
                    token = FirebaseInstanceId.getInstance().getToken(
                            context.getString(R.string.sender_id),
                            "FCM"
                    );

                    Log.d(TAG, "tokenAnotherFcm received: " + !TextUtils.isEmpty(token));
                } catch (IOException e) {

                    e.printStackTrace();
                    Log.d(TAG, "tokenAnotherFcm: exception!", e);
                }

                // Copied to a final local so the anonymous completion listener can capture it.
                final String tokenAnotherFcmFinal = token;

                // Init fcm token from Firebase
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {

                                // The listener runs after the instance-id task completes, and the
                                // event is emitted only from here, so a failed task means no token
                                // event at all.
                                if (!task.isSuccessful()) {

                                    Log.w(TAG, "getInstanceId failed", task.getException());
                                    return;
                                }

                                // Get new Instance ID token
                                InstanceIdResult instanceId = task.getResult();
                                // A null result also skips sending, even if the other token was
                                // fetched.
                                if (instanceId != null) {

                                    // Send tokens to ReactNative
                                    sendTokensToJs(context, tokenAnotherFcmFinal, instanceId.getToken());
                                }
                            }
                        });
            }

            return null;
        }
    }

    public static void sendTokenIfNotSent(Context context) {

        new AsyncTaskTokenSender(context).execute();
    }

    /**
     * Builds, for example,
     * {"platform":"Android","mobilePlatform":"android","deviceToken":"a","firebaseToken":"b"}; an
     * empty token leaves its key out, and on a JSONException whatever was already added is still
     * sent.
     */
    private static void sendTokensToJs(Context context, String tokenAnotherFcm, String tokenFirebase) {

        Log.d(TAG, "sendRegistrationToServer tokenAdditional present: " + !TextUtils.isEmpty(tokenAnotherFcm));
        Log.d(TAG, "sendRegistrationToServer tokenFirebase present: " + !TextUtils.isEmpty(tokenFirebase));

        // Create device token json params
        String platform = "Android";
        JSONObject deviceTokenJson = new JSONObject();
        try {
            deviceTokenJson.put("platform", platform);
            deviceTokenJson.put("mobilePlatform", platform.toLowerCase());
            if (!TextUtils.isEmpty(tokenAnotherFcm)) {
                deviceTokenJson.put("deviceToken", tokenAnotherFcm);
            }

            if (!TextUtils.isEmpty(tokenFirebase)) {
                deviceTokenJson.put("firebaseToken", tokenFirebase);
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // Send tokens to JavaScript
        ReactManager.getInstance().sendEvent("notificationToken", deviceTokenJson.toString());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "From: " + remoteMessage.getFrom() + "; data=" + data);

        // Nothing below runs for a logged-out user, including Intercom and control pushes.
        if (!LoginManager.getInstance().isUserLoggedin()) {
            Log.d(TAG, "User isn't logged in");
            return;
        }

        // An Intercom push is handed to Intercom, but processing continues, so the same message
        // can also be handled by the branches below.
        if (IntercomModule.isIntercomPush(remoteMessage)) {

            IntercomModule.handleRemotePushMessage(getApplication(), remoteMessage);
        }

        String msgType = data.get("type");
        // Control pushes are initialized and handled here and then return, so they never reach
        // React Native or the other managers.
        if (msgType != null && msgType.equals("controlPushNotification")) {

            ControlNotificationsManager.Initialize(this);

            ControlNotificationsManager.getInstance().onMessageDataReceived(this, data);

            return;
        }

        // A notification payload takes precedence: its title and body become a None-type entry,
        // and the data map is not routed to chat, update or live refresh.
        if (remoteMessage.getNotification() != null) {

            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();

            DataNotificationsManager.getInstance().addNotification(MyFirebaseMessagingService.this,
                    new DataNotificationEntry(
                            DataNotificationEntry.DataNotificationType.None.name(),
                            title,
                            body
                    ));

            BaseNotificationsManager.notifyReactNativeOnPushMessage(title, body);
        } else if (data.size() > 0) {

            Log.d(TAG, "Message data payload: " + data);

            // Notify ReactNative with push message
            BaseNotificationsManager.notifyReactNativeOnPushMessage(data);

            if (data.get("chatUid") != null) {

                // A message for the chat the user is viewing creates no chat notification.
                if (!isShouldHandleChatNotification(data.get("chatUid"))) {
                    Log.d(TAG, "User is in this chat currently");
                    return;
                }

                ChatNotificationsManager.getInstance().onMessageDataReceived(MyFirebaseMessagingService.this, data);
            } else {
                // A non-chat message becomes either an update entry or a Data-type entry, and
                // either way it is stored as the map serialized to a JSON string.
                if (UpdateNotificationsManager.getInstance().isUpdateNotificationEntry(data)) {
                    UpdateNotificationsManager.getInstance().addNotification(MyFirebaseMessagingService.this,
                            new UpdateNotificationEntry(
                                    new JSONObject(data).toString()
                            ));
                } else {
                    DataNotificationsManager.getInstance().addNotification(MyFirebaseMessagingService.this,
                            new DataNotificationEntry(
                                    DataNotificationEntry.DataNotificationType.Data.name(),
                                    new JSONObject(data).toString()
                            ));
                }

                // Live refresh is checked for update entries as well as data entries.
                handleLiveRefresh(data);
            }
        }
    }

    private void handleLiveRefresh(Map<String, String> data) {

        // Make the decision whether or not to do live refresh
        boolean isNewContentDataNotification = false;

        try {
            // If the check throws JSONException, the flag stays false and no refresh is queued.
            isNewContentDataNotification = DataNotificationsManager.getInstance().isNewContentDataNotificationEntry(new JSONObject(data));
        } catch (JSONException e) {

            e.printStackTrace();
        }

        if (isNewContentDataNotification) {

            // The flag is persisted before the refresh work is queued, so it is already set when
            // the work runs.
            PreferencesDataManager.getInstance().setCommonPrefBool("PREF_DID_RECEIVE_NEW_CONTENT_PUSH_NOTIFICATIONS", true);

            sendDoLiveRefreshNotification();
        }
    }

    private boolean isShouldHandleChatNotification(String chatId) {

        // An empty chat id cannot match an active chat, so it is always handled.
        if (TextUtils.isEmpty(chatId)) {
            return true;
        }

        String activeChatRecognizer = FirebaseActiveChatManager.getInstance().getActiveChatRecognizer();

        // Example: with active chat "abc", an incoming "abc" returns false and is suppressed,
        // while "xyz", or no active chat, returns true.
        return activeChatRecognizer == null || !chatId.equals(activeChatRecognizer);
    }

    private void sendDoLiveRefreshNotification() {

        Intent intent = new Intent(this, AppIntentService.class);
        intent.setAction("com.elvero.g1net.base.common.services.action.doliverefresh");
        // Queues the live-refresh action for AppIntentService to run as background work.
        AppIntentService.enqueueWork(this, intent);
    }
}
