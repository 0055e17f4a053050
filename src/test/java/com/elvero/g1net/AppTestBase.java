package com.elvero.g1net;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.logic.ReactManager;
import com.elvero.g1net.base.managers.ImagesManager.OnDownloadImageListener;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.g1net.base.networking.Contracts.ThemeData;
import com.elvero.g1net.server.AppServer;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What the tests share: a fresh process for each test (the app keeps its managers in static
 * fields, which outlive one test in Robolectric's sandbox, so they are dropped after each test and
 * the next test's MainApplication makes them again), the theme seeded from the local server, and
 * the JavaScript side's view of the React context.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final String[] SINGLETONS = {
            "com.elvero.g1net.app_v2.logic.ReactManager:instance",
            "com.elvero.g1net.app_v2.logic.LoginManager:instance",
            "com.elvero.g1net.app_v2.logic.LocaleManager:instance",
            "com.elvero.g1net.app_v2.logic.FirebaseActiveChatManager:instance",
            "com.elvero.g1net.app_v2.logic.data_notifications.DataNotificationsManager:instance",
            "com.elvero.g1net.app_v2.logic.chat_notifications.ChatNotificationsManager:instance",
            "com.elvero.g1net.app_v2.logic.updates_notifications.UpdateNotificationsManager:instance",
            "com.elvero.g1net.app_v2.logic.control_notifications.ControlNotificationsManager:instance",
            "com.elvero.g1net.app_v2.logic.local_reminders.RemindersManager:instance",
            "com.elvero.g1net.base.common.DataObjects.AppData:mInstance",
            "com.elvero.g1net.base.networking.ConnectionHandler:mInstance",
            "com.elvero.g1net.base.managers.PreferencesDataManager:instance",
            "com.elvero.g1net.base.managers.UserDataManager:instance",
            "com.elvero.g1net.base.managers.ChatNotificationsDataManager:instance",
            "com.elvero.g1net.base.managers.DataNotificationsDataManager:instance",
            "com.elvero.g1net.base.managers.PhoneNumberValidationDataManager:instance",
            "com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager:instance",
            "com.elvero.g1net.base.managers.GeoLocation.GeoLocationManager:instance",
            "com.elvero.g1net.base.managers.ImagesManager:instance",
            // Its handler runs on the previous test's main looper.
            "androidx.localbroadcastmanager.content.LocalBroadcastManager:mInstance",
    };

    @After
    public void resetProcess() throws ClassNotFoundException {
        for (String singleton : SINGLETONS) {
            String[] parts = singleton.split(":");
            ReflectionHelpers.setStaticField(Class.forName(parts[0]), parts[1], null);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves a theme whose server and logo are the local server's, and waits for the logo. */
    public static void seedTheme(AppServer server, JSONObject extra) throws Exception {
        JSONObject theme = new JSONObject()
                .put("companyId", "acme")
                .put("server_url", server.url())
                .put("logo", server.url("/files/logo.png"));
        if (extra != null) {
            for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                theme.put(key, extra.get(key));
            }
        }
        final boolean[] done = {false};
        ThemeDataSourceManager.getInstance(app()).saveThemeData(app(), new ThemeData(theme),
                new OnDownloadImageListener() {
                    @Override
                    public void onDownloadImageCompleted(Bitmap bitmap) {
                        done[0] = true;
                    }

                    @Override
                    public void onDownloadImageFailed(String errorMsg) {
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
    }

    /** What the JavaScript side gets back from a module method. */
    public static class JsPromise implements Promise {
        public boolean resolved;
        public Object value;
        public String code;
        public String message;

        public void resolve(Object value) { resolved = true; this.value = value; }
        public void reject(String code, String message) { this.code = code; this.message = message; }
        public void reject(String code, Throwable e) { reject(code, e.getMessage()); }
        public void reject(String code, String message, Throwable e) { reject(code, message); }
    }

    public interface Condition {
        boolean holds();
    }

    /** Idles the main looper (where Volley and AsyncTask deliver) until the condition holds. */
    public static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static ReactContext reactContext() {
        return ReactManager.getInstance().getReactInstanceManager(app()).getCurrentReactContext();
    }

    /** The module instance that the app's own package made for the current context. */
    public static <T extends NativeModule> T module(Class<T> moduleClass) {
        ReactContext context = reactContext();
        if (context == null) {
            ReactManager.getInstance().getReactInstanceManager(app()).createReactContextInBackground();
            context = reactContext();
        }
        return context.getNativeModule(moduleClass);
    }

    /** The data of each event of that name emitted to the JavaScript, oldest first. */
    public static List<Object> events(String name) {
        List<Object> data = new ArrayList<>();
        for (DeviceEventManagerModule.EmittedEvent event : reactContext().getEmittedEvents()) {
            if (event.getName().equals(name)) {
                data.add(event.getData());
            }
        }
        return data;
    }

    /** The React root view of the fragment an activity shows in its main container. */
    public static ReactRootView rootView(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        return fragment == null ? null : (ReactRootView) fragment.getView();
    }

    /** The next activity started from this one, once the main looper has run what is posted. */
    public static Intent nextStartedActivity(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
