/*
 * Tests what MyFirebaseMessagingService does with each kind of incoming push, from the messages it
 * posts to the JavaScript events it emits. Pushes are built and handed over by PushTestBase, and
 * tests read the results back from the shadow NotificationManager and from the events recorded for
 * the JavaScript. Chat pushes are grouped into one MessagingStyle notification per conversation.
 * ChatModule's mount and unmount calls suppress that notification while its chat is open. Data
 * pushes are posted under separate ids for news and updates. A "new_badge" message also schedules
 * AppIntentService work; RecordingJobScheduler captures that work so that its handling, which
 * sends a local refresh broadcast, can be run here.
 */
package com.elvero.g1net.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat.MessagingStyle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.modules.ChatModule;
import com.elvero.g1net.app_v2.modules.NotificationTokenModule;
import com.elvero.g1net.base.common.services.AppIntentService;
import com.elvero.g1net.base.managers.PreferencesDataManager;
import com.elvero.g1net.server.AppServer;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushMessageTest extends PushTestBase {

    @Test
    public void tokenRequestEmitsBothTokens() throws Exception {
        module(NotificationTokenModule.class).requestNotificationToken();
        waitFor(() -> !events("notificationToken").isEmpty());

        // The event is a JSON string; both tokens are compared with what the Firebase stubs return
        // for the same calls.
        JSONObject token = new JSONObject((String) events("notificationToken").get(0));
        assertEquals("Android", token.getString("platform"));
        assertEquals("android", token.getString("mobilePlatform"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(app().getString(R.string.sender_id), "FCM"),
                token.getString("deviceToken"));
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                token.getString("firebaseToken"));
    }

    @Test
    public void pushWhileLoggedOutIsDropped() {
        // Without a login token, both a notification push and a data push are dropped, with no
        // notification and no event.
        push("gcm.n.e", "1", "gcm.n.title", "Hi", "gcm.n.body", "There");
        dataPush(NEWS, "News", "Read me");

        assertTrue(posted().isEmpty());
        assertTrue(events("receivedPushMessageEvent").isEmpty());
    }

    @Test
    public void controlPushEmitsItsDataOnly() {
        login();
        // A push whose type is controlPushNotification emits its controlData string as is and
        // neither posts anything nor sends the general received event.
        push("type", "controlPushNotification", "controlData", "{\"cmd\":\"sync\"}");

        assertEquals("[{\"cmd\":\"sync\"}]", events("controlPushEvent").toString());
        assertTrue(events("receivedPushMessageEvent").isEmpty());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void notificationPushPostsTitleAndBody() throws Exception {
        login();
        // "gcm.n.e" set to "1" marks the push as a notification message, so its title and body are
        // shown and also sent to the JavaScript as JSON.
        push("gcm.n.e", "1", "gcm.n.title", "Shift", "gcm.n.body", "Starts at 9");

        assertEquals("Shift", text(posted().get(0), Notification.EXTRA_TITLE));
        assertEquals("Starts at 9", text(posted().get(0), Notification.EXTRA_TEXT));
        JSONObject event = new JSONObject((String) events("receivedPushMessageEvent").get(0));
        assertEquals("Shift", event.getString("title"));
        assertEquals("Starts at 9", event.getString("body"));
    }

    static MessagingStyle style(String chatId) {
        // Chat notifications are looked up with the conversation id as tag and id 10257; null
        // means none is shown for that chat.
        Notification n = shadowOf(nm()).getNotification(chatId, 10257);
        return n == null ? null : MessagingStyle.extractMessagingStyleFromNotification(n);
    }

    static String sender(String chatId, int message) {
        return style(chatId).getMessages().get(message).getPerson().getName().toString();
    }

    @Test
    public void chatPushPostsOneConversationPerChat() {
        login();
        chatPush("c1", "team", "m1", ANN);
        chatPush("c2", "private", "m2", "{\"name\":\"Ben\",\"id\":\"u2\"}");
        chatPush("c1", "team", "m3", ANN);
        // The repeated m3 push is still emitted to the JavaScript (four events) but adds no second
        // message, so c1 shows m1 and m3.
        chatPush("c1", "team", "m3", ANN);

        assertEquals(2, posted().size());
        assertEquals(4, events("receivedPushMessageEvent").size());
        assertEquals(2, style("c1").getMessages().size());
        assertEquals("msg m3", style("c1").getMessages().get(1).getText().toString());
        assertEquals("Ann", sender("c1", 1));
        // The sub text counts the messages in the conversation's notification, here 2.
        assertEquals("2 new messages", text(shadowOf(nm()).getNotification("c1", 10257), Notification.EXTRA_SUB_TEXT));
        assertEquals("Ben", sender("c2", 0));
    }

    @Test
    public void openChatHidesItsNotifications() {
        login();
        chatPush("c1", "team", "m1", ANN);
        // Mounting the chat view removes its notification at once.
        module(ChatModule.class).onChatViewDidMount("c1");
        assertNull(style("c1"));

        // While the chat is open, a new message is still emitted but not shown.
        chatPush("c1", "team", "m2", ANN);
        assertNull(style("c1"));
        assertEquals(2, events("receivedPushMessageEvent").size());

        module(ChatModule.class).onChatViewWillUnmount("c1");
        // After unmount, the new notification holds only m3; m2, which arrived while the chat was
        // open, is not added back.
        chatPush("c1", "team", "m3", ANN);
        assertEquals(1, style("c1").getMessages().size());
    }

    @Test
    public void senderPictureIsShownOnceFetched() throws Exception {
        AppServer server = new AppServer().start();
        try {
            server.putFile("/files/ann.png", AppServer.class.getResourceAsStream("/server-files/logo.png").readAllBytes(), "image/png");
            login();
            // The sender's profile.url points at the local server, so the picture has to be
            // fetched before it can become the person's icon.
            chatPush("c1", "private", "m1", "{\"name\":\"Ann\",\"id\":\"u1\",\"profile\":{\"url\":\"" + server.url("/files/ann.png") + "\"}}");

            // The notification with the icon appears only once the download has finished, so the
            // test waits for it.
            waitFor(() -> style("c1") != null);
            assertNotNull(style("c1").getMessages().get(0).getPerson().getIcon());
        } finally {
            server.stop();
        }
    }

    /** Plays the job scheduler's part: keeps the work enqueued for the app's job services. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static list, so the test can reach the work items that the shadow instance enqueued.
         */
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            // The item is recorded and then passed on, so the job also shows up in
            // getAllPendingJobs.
            return super.enqueue(job, item);
        }
    }

    @Test
    @Config(shadows = RecordingJobScheduler.class)
    public void dataPushesPostByTypeAndNewContentRefreshes() throws Exception {
        login();
        // Both the recorded work and JobIntentService's static map of work enqueuers are cleared;
        // otherwise the map could keep a scheduler from an earlier test.
        RecordingJobScheduler.work.clear();
        // It keeps an earlier test's job scheduler in a static field.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.elvero.g1net.base.common.services.action.doliverefresh"));

        dataPush(UPDATE, "Update", "New version");
        dataPush(NEWS, "News", "Read me");
        // Update data pushes are posted with id 10260 and news ones with 10259, and a plain push
        // queues no work.
        assertEquals(1, postedWithId(10260));
        assertEquals(1, postedWithId(10259));
        assertTrue(RecordingJobScheduler.work.isEmpty());

        // A new_badge message is still posted as news, and it also sets the new-content preference
        // and enqueues AppIntentService work.
        dataPush("[{\"type\":\"new_badge\",\"pushType\":\"news\"}]", "Badge", "New content");
        assertEquals(2, postedWithId(10259));
        assertTrue(PreferencesDataManager.getInstance().getCommonPrefBool("PREF_DID_RECEIVE_NEW_CONTENT_PUSH_NOTIFICATIONS"));
        JobInfo job = app().getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(AppIntentService.class.getName(), job.getService().getClassName());
        AppIntentService appService = Robolectric.buildService(AppIntentService.class).create().get();
        // onHandleWork is invoked by reflection with the recorded intent, since no job actually
        // runs; the live-refresh broadcast it sends is the proof.
        ReflectionHelpers.callInstanceMethod(appService, "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, RecordingJobScheduler.work.get(0).getIntent()));
        waitFor(() -> broadcasts.size() == 1);
    }

    @Test
    public void onlyTheFirstMessageClassifiesThePush() {
        login();
        // Only the first message decides: a news message followed by an update new_badge posts as
        // news and sets no new-content flag.
        dataPush("[{\"pushType\":\"news\"},{\"pushType\":\"update\",\"type\":\"new_badge\"}]", "Mixed", "Text");
        assertEquals(1, postedWithId(10259));
        assertFalse(PreferencesDataManager.getInstance().isPrefExists("PREF_DID_RECEIVE_NEW_CONTENT_PUSH_NOTIFICATIONS"));

        // Of this update new_badge push and the text that is not JSON, one more is posted under
        // 10259 and one under 10260, and the update badge sets the flag.
        dataPush("[{\"pushType\":\"update\",\"type\":\"new_badge\"}]", "Both", "Text");
        dataPush("not json", "Broken", "Text");
        assertEquals(2, postedWithId(10259));
        assertEquals(1, postedWithId(10260));
        assertTrue(PreferencesDataManager.getInstance().getCommonPrefBool("PREF_DID_RECEIVE_NEW_CONTENT_PUSH_NOTIFICATIONS"));
    }
}
