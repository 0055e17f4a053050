/*
 * Checks that the chat, admin-users, shift-schedule and time-clock modules turn their JavaScript
 * calls into local broadcasts carrying a page action and data. Each test starts a local AppServer
 * and takes the app through the loader to the root activity in start. It then runs a module call
 * inside heard, which registers a receiver on that module's own filter before the call and waits
 * for something to arrive. The heard list is compared as a string, so the format built in
 * onReceive is what every expected literal spells out. stopServer ends the server each test
 * started.
 */
package com.elvero.g1net.modules;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.g1net.AppTestBase;
import com.elvero.g1net.app_v2.activities.AppLoaderActivity;
import com.elvero.g1net.app_v2.activities.AppRootActivity;
import com.elvero.g1net.app_v2.modules.AdminUsersModule;
import com.elvero.g1net.app_v2.modules.ChatModule;
import com.elvero.g1net.app_v2.modules.IndexLoadModule;
import com.elvero.g1net.app_v2.modules.ShiftScheduleModule;
import com.elvero.g1net.app_v2.modules.TimeClockModule;
import com.elvero.g1net.server.AppServer;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The modules whose calls become local broadcasts, heard by a receiver registered with their filter. */
public class BroadcastModulesTest extends AppTestBase {

    private AppServer server;

    /** The app's start up to the root screen, from which the JavaScript calls. */
    @Before
    public void start() throws Exception {
        // The server is started first because seedTheme is handed it.
        server = new AppServer().start();
        seedTheme(server, null);
        AppLoaderActivity loader = Robolectric.buildActivity(AppLoaderActivity.class).setup().get();
        // This comes after the loader is set up and before nextStartedActivity(loader), which
        // reads the intent the loader has started by then; the root activity is built from that
        // intent.
        module(IndexLoadModule.class).indexPageLoaded();
        Robolectric.buildActivity(AppRootActivity.class, nextStartedActivity(loader)).setup();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A one-entry map shaped as the JavaScript side would pass it.
     */
    private static ReadableMap data(String key, String value) {
        WritableNativeMap map = new WritableNativeMap();
        map.putString(key, value);
        return map;
    }

    /** What a receiver registered with the filter hears of the call: action and data (or extras). */
    private static List<String> heard(IntentFilter filter, Runnable call) throws InterruptedException {
        final List<String> heard = new ArrayList<>();
        // The receiver is registered before call.run(), so a broadcast sent during the call is
        // still caught.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A map under "data" is copied into a TreeMap so its keys print sorted, e.g.
                // {chatId=c1, flowLevel=CHAT_VIEW}. Without that extra the whole extras Bundle is
                // printed instead, e.g. Bundle[{SHIFT_ID=s9}].
                Map<?, ?> data = (Map<?, ?>) intent.getSerializableExtra("data");
                heard.add(intent.getAction() + " " + (data == null ? intent.getExtras() : new TreeMap<>(data)));
            }
        }, filter);
        call.run();
        // Returns as soon as at least one broadcast has arrived.
        waitFor(() -> !heard.isEmpty());
        return heard;
    }

    @Test
    public void chatTransitTo() throws Exception {
        // The broadcast's data holds the JavaScript entries plus a flowLevel equal to the action.
        assertEquals("[CHAT_VIEW {chatId=c1, flowLevel=CHAT_VIEW}]", heard(ChatModule.getBroadcastIntentFilter(),
                () -> module(ChatModule.class).transitTo(ChatModule.CHAT_VIEW, data("chatId", "c1"))).toString());
    }

    @Test
    public void adminUsersTransitToAndUpdateUser() throws Exception {
        String page = AdminUsersModule.USERS_INSTANCE_PAGE_UPDATE;
        assertEquals("[" + page + " {flowLevel=" + page + ", userId=u1}]", heard(AdminUsersModule.getBroadcastIntentFilter(),
                () -> module(AdminUsersModule.class).transitTo(page, data("userId", "u1"))).toString());
        // Each heard call fills its own new list, so the receiver left from the first call does
        // not add to this second result. updateUser yields the same action and data shape as
        // transitTo to the update page.
        assertEquals("[" + page + " {flowLevel=" + page + ", userId=u2}]", heard(AdminUsersModule.getBroadcastIntentFilter(),
                () -> module(AdminUsersModule.class).updateUser(data("userId", "u2"))).toString());
    }

    @Test
    public void shiftScheduleTransitToAndUpdateShiftId() throws Exception {
        assertEquals("[DIRECTORY_USER_PAGE {flowLevel=DIRECTORY_USER_PAGE, userId=u1}]", heard(ShiftScheduleModule.getBroadcastIntentFilter(),
                () -> module(ShiftScheduleModule.class).transitTo(ShiftScheduleModule.DIRECTORY_USER_PAGE, data("userId", "u1"))).toString());
        // updateShiftId sends no "data" map, so the Bundle is printed, with the id under SHIFT_ID.
        assertEquals("[UPDATE_SHIFT_ID Bundle[{SHIFT_ID=s9}]]", heard(ShiftScheduleModule.getBroadcastIntentFilter(),
                () -> module(ShiftScheduleModule.class).updateShiftId("s9")).toString());
    }

    @Test
    public void timeClockTransitTo() throws Exception {
        assertEquals("[TIME_CLOCK_PAGE {flowLevel=TIME_CLOCK_PAGE, shiftId=s9}]", heard(TimeClockModule.getBroadcastIntentFilter(),
                () -> module(TimeClockModule.class).transitTo(TimeClockModule.TIME_CLOCK_PAGE, data("shiftId", "s9"))).toString());
    }
}
