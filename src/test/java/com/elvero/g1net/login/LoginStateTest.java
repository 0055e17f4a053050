/*
 * Drives login, logout, kiosk and login state through the React modules and LoginManager as the
 * JavaScript side would, then checks what UserDataManager, ThemeDataSourceManager and the
 * preferences hold, which activity starts next and what the next root view receives. The helpers
 * turn single-quoted JSON into a JSONObject or ReadableMap, save a bare theme, and run a
 * promise-taking module method while requiring that it resolves. AppTestBase drops the managers
 * after each test, so every test starts with fresh ones.
 */
package com.elvero.g1net.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvero.g1net.AppTestBase;
import com.elvero.g1net.app.MainApplication;
import com.elvero.g1net.app_v2.activities.AppRootActivity;
import com.elvero.g1net.app_v2.logic.LoginManager;
import com.elvero.g1net.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.g1net.app_v2.logic.data_notifications.DataNotificationEntry;
import com.elvero.g1net.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.g1net.app_v2.logic.updates_notifications.UpdateNotificationEntry;
import com.elvero.g1net.app_v2.logic.updates_notifications.UpdateNotificationsManager;
import com.elvero.g1net.app_v2.modules.AppStructureModule;
import com.elvero.g1net.app_v2.modules.KioskModule;
import com.elvero.g1net.app_v2.modules.LogoutModule;
import com.elvero.g1net.app_v2.modules.RemindersModule;
import com.elvero.g1net.app_v2.utils.Utils;
import com.elvero.g1net.base.managers.ChatNotificationsDataManager;
import com.elvero.g1net.base.managers.DataNotificationsDataManager;
import com.elvero.g1net.base.managers.PreferencesDataManager;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.g1net.base.managers.UserDataManager;
import com.elvero.g1net.base.networking.Contracts.LoginResponse;
import com.elvero.g1net.base.networking.Contracts.ThemeData;
import com.elvero.g1net.base.networking.MobiLessonRequestManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Login, logout, kiosk and login state, played from the JavaScript side. */
public class LoginStateTest extends AppTestBase {

    /**
     * The brace is left open so each test can append a code, THEME or other fields and then close
     * it; u1, t1, lt1, the full name and +100 are the values the assertions look for.
     */
    private static final String USER = "{'userId':'u1','token':'t1','loginToken':'lt1','fullname':'Dana Levi',"
            + "'userType':'manager','userInfo':{'phoneNumber':'+100'}";
    /**
     * Starts with a comma so it can follow USER directly; the company "beta" and code "B1" let a
     * test see the saved theme being replaced.
     */
    private static final String THEME = ",'companyInfo':{'company':'beta','companyCode':'B1'},'theme':{'app_name':'Beta'}";

    /**
     * Keeps what the callbacks last received; a field still null means that callback never ran,
     * which is how a 426 reply is shown to call neither.
     */
    static class Listener implements MobiLessonRequestManager.OnRequestListener {
        Object completed;
        Integer failed;
        public void onRequestCompleted(Object result) { completed = result; }
        public void onRequestStarted() { }
        public void onRequestFailed(int errCode) { failed = errCode; }
    }

    /**
     * Single quotes become double quotes so the JSON can sit in Java strings, which means no value
     * here may contain an apostrophe.
     */
    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s.replace('\'', '"'));
    }

    private static ReadableMap map(String s) throws Exception {
        return Utils.convertJsonToMap(json(s));
    }

    /**
     * The theme has no logo and no listener is passed, so there is no download to wait for, unlike
     * seedTheme.
     */
    private static void saveTheme(String company) throws Exception {
        ThemeDataSourceManager.getInstance(app()).saveThemeData(app(), new ThemeData(json("{'companyId':'" + company + "'}")), null);
    }

    /**
     * The company of the saved theme: "acme" after saveTheme("acme"), "beta" after a login
     * carrying THEME, and the built-in "g1net" after logout.
     */
    private static String company() {
        return ThemeDataSourceManager.getInstance(app()).themeClientName(app());
    }

    private static void assertUser(String userId, String fullName, String phone) {
        UserDataManager udm = UserDataManager.getInstance();
        assertEquals(userId, udm.getUserId());
        assertEquals(fullName, udm.getUserFullName());
        assertEquals(phone, udm.getUserPhoneNumber());
    }

    /**
     * A reject leaves resolved false and fails the assertion; the returned value may be null, as
     * getDeviceTokenPromise and clearLoginData show.
     */
    private static Object resolved(Consumer<Promise> call) {
        JsPromise promise = new JsPromise();
        call.accept(promise);
        assertTrue(promise.resolved);
        return promise.value;
    }

    @Test
    public void kioskPinLoginStoresUserAndThemeAndOpensTheApp() throws Exception {
        saveTheme("acme");
        // A root activity is running so the test can check that the login finishes it and starts a
        // new one.
        AppRootActivity kiosk = Robolectric.buildActivity(AppRootActivity.class).setup().get();

        module(KioskModule.class).loginPinCodeUser(map(USER + ",'code':200" + THEME + "}"));

        // The event name is matched exactly as the app emits it; the event's data holds the user
        // record that was sent.
        Map<String, Object> event = ((ReadableMap) events("onLoginRecieved").get(0)).toHashMap();
        assertEquals("u1", ((Map<?, ?>) event.get("data")).get("userId"));
        assertUser("u1", "Dana Levi", "+100");
        assertEquals("lt1", UserDataManager.getInstance().getLoginToken());
        assertEquals("t1", UserDataManager.getInstance().getToken());
        // The login's companyInfo replaced the saved "acme" theme.
        assertEquals("beta", company());
        assertTrue(kiosk.isFinishing());

        Intent next = nextStartedActivity(kiosk);
        assertEquals(AppRootActivity.class.getName(), next.getComponent().getClassName());
        AppRootActivity app = Robolectric.buildActivity(AppRootActivity.class, next).setup().get();
        Bundle options = rootView(app).getAppProperties();
        // The new root view receives the stored user, so JavaScript starts logged in with the
        // user's data.
        assertEquals(true, options.get("loggedIn"));
        assertEquals("beta", options.get("company"));
        assertEquals("u1", options.getBundle("data").getString("userId"));
    }

    @Test
    public void loginWithoutThemeKeepsTheSavedTheme() throws Exception {
        saveTheme("acme");
        AppRootActivity kiosk = Robolectric.buildActivity(AppRootActivity.class).setup().get();

        // The reply has neither a code nor a theme; the user is still stored, so a missing code is
        // taken as success, and the saved company stays.
        module(KioskModule.class).loginPinCodeUser(map(USER + "}"));

        assertUser("u1", "Dana Levi", "+100");
        assertEquals("acme", company());
        assertEquals(AppRootActivity.class.getName(), nextStartedActivity(kiosk).getComponent().getClassName());
    }

    /**
     * Traces three replies: without a code the user is stored and onRequestCompleted gets a
     * LoginResponse; 426 calls neither callback and leaves the stored user alone; 401 calls
     * onRequestFailed with 0 and clears the stored user to empty strings.
     */
    @Test
    public void loginCodesDecideWhatIsStored() throws Exception {
        LoginManager login = LoginManager.getInstance();
        Listener ok = new Listener();
        login.onLogin(json(USER + "}"), ok, app());
        assertEquals("u1", ((LoginResponse) ok.completed).getUserId());
        assertUser("u1", "Dana Levi", "+100");

        Listener update = new Listener();
        login.onLogin(json("{'code':426,'userId':'u2','fullname':'Other'}"), update, app());
        assertNull(update.completed);
        assertNull(update.failed);
        assertUser("u1", "Dana Levi", "+100");

        Listener error = new Listener();
        login.onLogin(json("{'code':401,'error':'bad pin','userId':'u2'}"), error, app());
        assertEquals(Integer.valueOf(0), error.failed);
        assertUser("", "", "");
        assertEquals("", UserDataManager.getInstance().getLoginToken());
    }

    @Test
    public void updateLoginDataStoresUserAndTheme() throws Exception {
        saveTheme("acme");

        // Stores the user and the theme together, as a kiosk login with THEME does, but starts no
        // activity.
        module(AppStructureModule.class).updateLoginData(map(USER + THEME + "}"));

        assertUser("u1", "Dana Levi", "+100");
        assertEquals("t1", UserDataManager.getInstance().getToken());
        assertEquals("beta", company());
        assertEquals("B1", ThemeDataSourceManager.getInstance(app()).companyCode(app()));
    }

    @Test
    public void fetchLoginDataAndLoginTokenResolveWhatIsStored() throws Exception {
        saveTheme("acme");
        // Set directly, without a login, to show that fetchLoginData reports the stored tokens
        // together with the saved company.
        UserDataManager.getInstance().setLoginToken("lt1");
        UserDataManager.getInstance().setToken("t1");

        Map<?, ?> data = ((ReadableMap) resolved(module(AppStructureModule.class)::fetchLoginData)).toHashMap();

        assertEquals("lt1", data.get("loginToken"));
        assertEquals("t1", data.get("token"));
        assertEquals("acme", data.get("company"));
        assertEquals("lt1", resolved(module(LogoutModule.class)::getLoginTokenPromise));
    }

    @Test
    public void updateThemeDataReachesTheNextRootView() throws Exception {
        // Called before any root activity exists; the values are kept and the next root view reads
        // them.
        module(AppStructureModule.class).updateThemeData(map("{'serverUrl':'http://127.0.0.1:9','isKiosk':true,'isOneAppForAll':true}"));

        Bundle options = rootView(Robolectric.buildActivity(AppRootActivity.class).setup().get()).getAppProperties();
        assertEquals("http://127.0.0.1:9", options.get("serverUrl"));
        assertEquals(true, options.get("isKiosk"));
        assertEquals(true, options.get("isOneAppForAll"));
    }

    @Test
    public void deviceTokenIsKeptAndAnEmptyOneReadsAsNull() {
        KioskModule kiosk = module(KioskModule.class);
        // No token set reads as null, and setting an empty string returns it to null rather than
        // "".
        assertNull(resolved(kiosk::getDeviceTokenPromise));
        kiosk.setDeviceToken("dt1");
        assertEquals("dt1", resolved(kiosk::getDeviceTokenPromise));
        kiosk.setDeviceToken("");
        assertNull(resolved(kiosk::getDeviceTokenPromise));
    }

    @Test
    public void switchKioskUserOpensTheRootScreen() {
        AppRootActivity kiosk = Robolectric.buildActivity(AppRootActivity.class).setup().get();

        // The running root activity finishes and a new AppRootActivity starts in its place.
        module(KioskModule.class).switchKioskUser();

        assertTrue(kiosk.isFinishing());
        assertEquals(AppRootActivity.class.getName(), nextStartedActivity(kiosk).getComponent().getClassName());
    }

    @Test
    public void clearLoginDataLogsOutAndClearsWhatTheUserHad() throws Exception {
        Context context = app();
        saveTheme("acme");
        module(AppStructureModule.class).updateLoginData(map(USER + THEME + "}"));
        WritableNativeArray reminders = new WritableNativeArray();
        // The fire date is one hour (3600000 ms) ahead, so a future alarm is scheduled and counted
        // below.
        reminders.pushMap(map("{'id':7,'title':'Clock in','text':'Now','fireDate':" + (System.currentTimeMillis() + 3600000) + "}"));
        module(RemindersModule.class).setReminders(reminders);
        DataNotificationsManager.getInstance().addNotification(context, new DataNotificationEntry("None", "Hi", "data"));
        UpdateNotificationsManager.getInstance().addNotification(context, new UpdateNotificationEntry(
                new JSONObject().put("message", "{\"text\":\"update\"}").toString()));
        ChatNotificationsManager.getInstance().onMessageDataReceived(context, Collections.singletonMap("pushPayload", json(
                "{'chatMessage':{'content':'hey','messageId':'m1'},'chatInfo':{'conversationId':'c1'},'user':{'name':'Avi'}}").toString()));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Three notifications and one alarm are up before logout, so the zero counts afterwards
        // show clearLoginData removed them.
        assertEquals(3, shadowOf(notifications).getAllNotifications().size());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        assertNull(resolved(module(LogoutModule.class)::clearLoginData));

        assertFalse(LoginManager.getInstance().isUserLoggedin());
        assertUser("", "", "");
        assertEquals("", resolved(module(LogoutModule.class)::getLoginTokenPromise));
        // Logout also drops the saved theme, so the company falls back to the built-in "g1net".
        assertEquals("g1net", company());
        assertEquals("", PreferencesDataManager.getInstance().getCommonPrefString("PREF_LOGIN_DATA_KEY_STR"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, DataNotificationsDataManager.getInstance().readEntries(context).size());
        assertEquals(0, DataNotificationsDataManager.getInstance().readUpdateNotificationsEntries(context).size());
        assertEquals(0, ChatNotificationsDataManager.getInstance().readEntries(context).size());
    }

    /**
     * A login needs the user id and both keys, or a login token on its own; the id with only the
     * first key is not enough.
     */
    @Test
    public void loggedInTakesIdAndBothKeysOrAToken() {
        PreferencesDataManager prefs = PreferencesDataManager.getInstance();
        assertFalse(loggedIn());
        prefs.setCommonPrefString("userId", "u1");
        prefs.setCommonPrefString("LOGIN_FIRST_KEY_STR", "k1");
        assertFalse(loggedIn());
        prefs.setCommonPrefString("LOGIN_SECOND_KEY_STR", "k2");
        assertTrue(loggedIn());
        // The stored user and keys are cleared first, so the next assertion shows the login token
        // alone suffices.
        MainApplication.RemoveUserDataFromPref();
        UserDataManager.getInstance().setLoginToken("lt1");
        assertTrue(loggedIn());
    }

    /**
     * Each check also requires MainApplication to agree with LoginManager.
     */
    private static boolean loggedIn() {
        boolean loggedIn = LoginManager.getInstance().isUserLoggedin();
        assertEquals(loggedIn, ((MainApplication) app()).isUserLoggedin());
        return loggedIn;
    }
}
