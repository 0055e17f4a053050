/*
 * Tests what happens after a push notification has been posted: dismissing it, clicking it, and
 * posting again after a restart. Pushes enter through PushTestBase. The content and delete
 * PendingIntents are read from the posted notifications, and their saved intents are sent or
 * replayed as the system would. restartManagers clears the static singletons and initializes the
 * managers again, so later behaviour has to come from their stored entries rather than from
 * memory. BaseNotificationsManager.handleIntentExtras is also called directly to show which
 * payload wins when the extras of several notifications are combined.
 */
package com.elvero.g1net.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.elvero.g1net.app_v2.activities.AppRootActivity;
import com.elvero.g1net.app_v2.logic.BaseNotificationsManager;
import com.elvero.g1net.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.g1net.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.g1net.app_v2.logic.updates_notifications.UpdateNotificationsManager;
import com.elvero.g1net.base.common.DataObjects.AppData;
import com.elvero.g1net.base.managers.ChatNotificationsDataManager;
import com.elvero.g1net.base.managers.DataNotificationsDataManager;
import com.elvero.g1net.base.managers.PreferencesDataManager;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.TreeSet;

public class NotificationActionTest extends PushTestBase {

    static Intent saved(PendingIntent pendingIntent) {
        // Robolectric keeps the Intent a PendingIntent was made from, so a click can be replayed
        // without a system UI.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    /** Makes the notification managers again from their files, as a new process would. */
    static void restartManagers() {
        for (Class<?> c : new Class<?>[]{DataNotificationsManager.class, UpdateNotificationsManager.class, ChatNotificationsManager.class,
                DataNotificationsDataManager.class, ChatNotificationsDataManager.class}) {
            // Clearing each class's static instance field makes the next getInstance or Initialize
            // build a new object, which can only read the stored files.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        DataNotificationsManager.Initialize(app());
        UpdateNotificationsManager.Initialize(app());
        ChatNotificationsManager.Initialize(app());
    }

    @Test
    public void dismissingRemovesTheStoredEntry() throws Exception {
        login();
        dataPush(NEWS, "First", "One");
        dataPush(UPDATE, "Second", "Two");
        chatPush("c1", "team", "m1", ANN);
        dataPush(NEWS, "Third", "Three");
        // The chat notification's title comes from chatInfo.title and the sender's name, giving
        // "Crew: Ann". The delete intents are taken before the restart, so they are handled by the
        // newly built managers.
        PendingIntent[] dismissals = {titled("First").deleteIntent, titled("Second").deleteIntent, titled("Crew: Ann").deleteIntent};
        restartManagers();

        for (PendingIntent dismissal : dismissals) dismissal.send();
        // The dismissals are handled asynchronously; only "Third" is left posted, and only its
        // entry is still stored, while the update and chat stores are empty.
        waitFor(() -> posted().size() == 1);
        assertEquals(1, DataNotificationsDataManager.getInstance().readEntries(app()).size());
        assertTrue(DataNotificationsDataManager.getInstance().readUpdateNotificationsEntries(app()).isEmpty());
        assertTrue(ChatNotificationsDataManager.getInstance().readEntries(app()).isEmpty());
    }

    @Test
    public void clickOpensRootScreenWithPushContent() throws Exception {
        login();
        AppData.setInstance("{\"userId\":\"42\"}");
        dataPush(NEWS, "News", "Read me");
        Intent click = saved(posted().get(0).contentIntent);

        // Cold start: the click intent launches AppRootActivity, which passes the push's message
        // under data.pushContent; lpid "7" comes from the NEWS constant.
        AppRootActivity root = Robolectric.buildActivity(AppRootActivity.class, click).setup().get();
        assertEquals("RootView", rootView(root).getJSModuleName());
        Bundle data = rootView(root).getAppProperties().getBundle("data");
        assertEquals("7", data.getBundle("pushContent").getString("lpid"));
        // On a cold start the content goes in through the initial props, so no click event is
        // emitted as well.
        assertTrue(events("onPushNotificationClicked").isEmpty());
    }

    @Test
    public void clickWhileRunningEmitsOnce() throws Exception {
        login();
        AppData.setInstance("{\"userId\":\"42\"}");
        ActivityController<AppRootActivity> root = Robolectric.buildActivity(AppRootActivity.class).setup();
        chatPush("c1", "team", "m1", ANN);

        // Warm start: the click reaches the running activity through onNewIntent and is emitted
        // once. The second pause and resume must not emit it again, and the stored deep-link
        // payload is removed once it has been used.
        root.pause().newIntent(saved(posted().get(0).contentIntent)).resume();
        root.pause().resume();
        assertEquals(1, events("onPushNotificationClicked").size());
        assertEquals("c1", ((ReadableMap) events("onPushNotificationClicked").get(0)).getString("conversationId"));
        assertFalse(PreferencesDataManager.getInstance().isPrefExists("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD"));
    }

    @Test
    public void intentExtrasPayloadPrecedence() {
        login();
        dataPush(NEWS, "News", "Read me");
        dataPush(UPDATE, "Update", "New version");
        Bundle data = saved(titled("News").contentIntent).getExtras();
        Bundle update = saved(titled("Update").contentIntent).getExtras();

        // The news click's extras plus the chat keys: the chat payload is stored for deep linking,
        // and the news entry stays stored (one entry).
        Intent chat = new Intent().putExtras(data).putExtra("notification-open-conversationId", "c1")
                .putExtra("notification-payload", "chat payload");
        new BaseNotificationsManager().handleIntentExtras(app(), chat);
        assertEquals("chat payload", PreferencesDataManager.getInstance().getCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD"));
        assertEquals(1, DataNotificationsDataManager.getInstance().readEntries(app()).size());

        // putExtras overwrites equal keys, so the update's notification-payload replaces the news
        // one; handling this combined intent leaves both the news and update stores empty.
        new BaseNotificationsManager().handleIntentExtras(app(), new Intent().putExtras(data).putExtras(update));
        assertEquals(update.getString("notification-payload"),
                PreferencesDataManager.getInstance().getCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD"));
        assertTrue(DataNotificationsDataManager.getInstance().readEntries(app()).isEmpty());
        assertTrue(DataNotificationsDataManager.getInstance().readUpdateNotificationsEntries(app()).isEmpty());
    }

    @Test
    public void onlyTheNewestFiveArePostedAgain() throws Exception {
        login();
        for (int i = 1; i <= 6; i++) {
            dataPush(NEWS, "News " + i, "Text " + i);
            dataPush(UPDATE, "Update " + i, "Text " + i);
        }
        // cancelAll removes what is shown but not the stored entries, as a device restart would,
        // and the managers are then rebuilt from the stored entries.
        nm().cancelAll(); // the device restarts: notifications go, entries stay
        restartManagers();

        dataPush(NEWS, "News 7", "Text 7");
        dataPush(UPDATE, "Update 7", "Text 7");
        Set<String> titles = new TreeSet<>();
        for (Notification n : posted()) {
            titles.add(text(n, Notification.EXTRA_TITLE));
        }
        // Each new push reposts only the five newest entries of its type, e.g. News 3 to 7, while
        // all seven news entries remain stored.
        assertEquals("[News 3, News 4, News 5, News 6, News 7, Update 3, Update 4, Update 5, Update 6, Update 7]", titles.toString());
        assertEquals(7, DataNotificationsDataManager.getInstance().readEntries(app()).size());
    }
}
