/*
 * Gives the push tests a real MyFirebaseMessagingService and helpers that build RemoteMessages
 * from key/value pairs, shaped as news, update, and chat pushes. Each test starts with ChatModule
 * created and a new service. Results are read back from the shadow NotificationManager: all
 * notifications that were posted, active ones counted by id, or one looked up by its title.
 */
package com.elvero.g1net.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.elvero.g1net.AppTestBase;
import com.elvero.g1net.app_v2.firebase.MyFirebaseMessagingService;
import com.elvero.g1net.app_v2.modules.ChatModule;
import com.elvero.g1net.base.managers.UserDataManager;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.List;

/** Plays Firebase's part: hands the app's messaging service pushes made from key/value pairs. */
public abstract class PushTestBase extends AppTestBase {

    /**
     * Data pushes carry a JSON array of messages; pushType decides news or update, and lpid is the
     * value that later shows up in pushContent.
     */
    static final String NEWS = "[{\"pushType\":\"news\",\"lpid\":\"7\"}]";
    static final String UPDATE = "[{\"pushType\":\"update\",\"lpid\":\"5\"}]";
    static final String ANN = "{\"name\":\"Ann\",\"id\":\"u1\"}";

    MyFirebaseMessagingService service;

    @Before
    public void startService() {
        module(ChatModule.class); // the JavaScript side is up, so its events are kept
        // A new service for every test; it is driven directly through onMessageReceived instead of
        // by Firebase.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    static void login() {
        UserDataManager.getInstance().setLoginToken("login-token");
        UserDataManager.getInstance().setUserName("Dana Cole");
    }

    void push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Arguments alternate key and value, e.g. ("type", "x"); an odd count would index past the
        // end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    void dataPush(String messages, String title, String text) {
        // Title and text are pasted into the JSON without escaping, so they must not contain
        // quotes or backslashes.
        push("messages", messages, "message", "{\"title\":\"" + title + "\",\"text\":\"" + text + "\"}");
    }

    void chatPush(String chatId, String type, String messageId, String user) {
        // messageId also forms the content "msg <id>", which lets tests check which message a
        // notification shows.
        push("chatUid", chatId, "pushPayload", "{\"chatMessage\":{\"content\":\"msg " + messageId
                + "\",\"messageId\":\"" + messageId + "\",\"timestamp\":1000},\"chatInfo\":{\"type\":\"" + type
                + "\",\"title\":\"Crew\",\"conversationId\":\"" + chatId + "\"},\"user\":" + user + "}");
    }

    static NotificationManager nm() {
        return app().getSystemService(NotificationManager.class);
    }

    static List<Notification> posted() {
        return shadowOf(nm()).getAllNotifications();
    }

    /**
     * Counts only active notifications with the given id, so a notification that was cancelled or
     * replaced is not counted twice.
     */
    static int postedWithId(int id) {
        int count = 0;
        for (StatusBarNotification sbn : nm().getActiveNotifications()) {
            if (sbn.getId() == id) count++;
        }
        return count;
    }

    /**
     * Returns the first notification with that exact title, or null.
     */
    static Notification titled(String title) {
        for (Notification n : posted()) {
            if (title.equals(text(n, Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    static String text(Notification n, String extra) {
        // Extras that are missing read as null rather than throwing.
        CharSequence value = n.extras.getCharSequence(extra);
        return value == null ? null : value.toString();
    }
}
