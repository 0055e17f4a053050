/*
 * Singleton managing the login session. It checks for stored credentials, clears user-scoped
 * stores on logout and applies a server login response. onLogin and onUpdateLoginData run the same
 * sequence and differ only in the JsonHandler parser. Each rebuilds AppData from the raw JSON,
 * tells the listener, writes user fields to UserDataManager and saves any theme. A parse failure
 * reports code 0 and removes stored user data, while a finishing caller activity or a null parse
 * result returns before anything changes.
 */
package com.elvero.g1net.app_v2.logic;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elvero.g1net.app.MainApplication;
import com.elvero.g1net.app_v2.logic.chat_notifications.ChatNotificationsManager;
import com.elvero.g1net.app_v2.logic.data_notifications.DataNotificationsManager;
import com.elvero.g1net.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.g1net.app_v2.logic.updates_notifications.UpdateNotificationsManager;
import com.elvero.g1net.app_v2.utils.ApplicationHolder;
import com.elvero.g1net.base.common.DataObjects.AppData;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.g1net.base.managers.UserDataManager;
import com.elvero.g1net.base.networking.Contracts.LoginResponse;
import com.elvero.g1net.base.networking.Contracts.ThemeData;
import com.elvero.g1net.base.networking.MobiLessonRequestManager;
import com.elvero.g1net.base.networking.exceptions.MobiException;
import com.elvero.g1net.base.networking.exceptions.UpdateRequiredException;
import com.elvero.g1net.base.utils.JsonHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    private static volatile LoginManager instance = null;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                    instance.init();
                }
            }
        }

        return instance;
    }

    private void init() {

    }

    public boolean isUserLoggedin(){
        UserDataManager udm = UserDataManager.getInstance();
        // This set counts as present only when the user id and both login keys are non-empty.
        // These getters are called without null checks, unlike getLoginToken.
        boolean experimentalEmpty = udm.getUserId().isEmpty() || udm.getLoginFirstKeyStr().isEmpty() || udm.getLoginSecondKeyStr().isEmpty();
        boolean normalEmpty = udm.getLoginToken() == null || udm.getLoginToken().isEmpty();

        // Logged in when either set is complete: the full id-plus-keys set, or a non-empty login
        // token alone.
        return experimentalEmpty == false || normalEmpty == false;
    }

    /**
     * Needs a Context because the theme, reminder and notification stores are cleared through it.
     * Each store is cleared independently.
     */
    public void logout(Context context) {
        // Clears the themeData
        ThemeDataSourceManager.getInstance(context).clear(context);

        // Clears all AppData
        if(AppData.get() != null) {
            AppData.get().clear();
        }

        // Clears all reminders
        RemindersManager.getInstance().clearAllReminders(context);

        // Clears all firebase chat notifications and their related content
        ChatNotificationsManager.getInstance().removeAllNotificationsAndEntries(context);

        // Clears all firebase data notifications and their related content
        DataNotificationsManager.getInstance().removeAllNotificationsAndEntries(context);

        // Clears all Firebase update notifications and their related content
        UpdateNotificationsManager.getInstance().removeAllNotificationsAndEntries(context);

        // Clears the stored user data
        MainApplication.RemoveUserDataFromPref();
    }

    public void onLogin(JSONObject data, MobiLessonRequestManager.OnRequestListener listener, Context context) {
        try {
            LoginResponse loginResponse = JsonHandler.ParseLoginResponse(data);
            // The finishing check applies only when context is an Activity; an application context
            // always passes it.
            if((context instanceof Activity && ((Activity) context).isFinishing()) || loginResponse == null) {
                // This can get triggered if the activity has already completed in
                // which case returning here prevents resetting other user data
                Log.e("LoginManager", "caller activity has already finished");
                return;
            }

            // Re-sets all AppData
            if(AppData.get() != null) {
                AppData.get().clear();
            }
            // AppData is rebuilt from the whole response text, not just the parsed fields.
            AppData.setInstance(data.toString());

            if (listener != null) {
                // The listener hears of success before the fields below are saved, so at that
                // point UserDataManager still holds the previous values.
                listener.onRequestCompleted(loginResponse);
            }

            isUserLoggedin();

            // everything went okay, save all the data for later use
            UserDataManager udm = UserDataManager.getInstance();
            // Each user field is overwritten with the value from the response.
            udm.setUserId(loginResponse.getUserId());
            udm.setLoginToken(loginResponse.getLoginToken());
            udm.setToken(loginResponse.getToken());
            udm.setUserName(loginResponse.getUserFullName());
            udm.setUserPhoneNumber(loginResponse.getUserPhoneNumber());
            udm.setUserType(loginResponse.getUserType());

            // save the theme data for later use
            if (loginResponse.getThemeData() != null) {
                ThemeData themeData = loginResponse.getThemeData();
                // Analytics data is sent only when the response carried theme data; otherwise the
                // previously saved theme stays.
                ThemeDataSourceManager.getInstance(null).saveThemeData(context, themeData, null);

                ((MainApplication)ApplicationHolder.getApplication()).googleAnalyticsSendData();
            }
        } catch (UpdateRequiredException e) {
            /* ignore */
        } catch (JSONException e) {
            // An json exception occured, reset.
            if (listener != null) {
                // JSON and MobiException failures both report code 0. An UpdateRequiredException,
                // caught earlier, reaches neither the listener nor this reset.
                listener.onRequestFailed(0);
            }

            Log.d("LoginManager", "an json exception occured -    " + e);
            // The reset removes only the stored user data; the theme, reminders and notifications
            // are left as they were.
            MainApplication.RemoveUserDataFromPref();
        } catch (MobiException e) {
            // An exception occured, reset.
            if (listener != null) {
                listener.onRequestFailed(0);
            }

            Log.d("LoginManager", "an exception occured -    " + e);
            MainApplication.RemoveUserDataFromPref();
        } catch (IllegalArgumentException e) {
            // Only logged, so any fields not yet written keep their old values and the listener is
            // not told.
            Log.e("LoginManager", "cant cancel progressDialog");
        }
    }

    /**
     * Same sequence as onLogin except for the parser; the two must be changed together to stay
     * consistent.
     */
    public void onUpdateLoginData(JSONObject data, MobiLessonRequestManager.OnRequestListener listener, Context context) {
        try {
            LoginResponse loginResponse = JsonHandler.ParseUpdateLoginDataResponse(data);
            if((context instanceof Activity && ((Activity) context).isFinishing()) || loginResponse == null) {
                // This can get triggered if the activity has already completed in
                // which case returning here prevents resetting other user data
                Log.e("LoginManager", "caller activity has already finished");
                return;
            }

            // Re-sets all AppData
            if(AppData.get() != null) {
                AppData.get().clear();
            }
            AppData.setInstance(data.toString());

            if (listener != null) {
                // As in onLogin, the listener runs before UserDataManager is updated.
                listener.onRequestCompleted(loginResponse);
            }

            isUserLoggedin();

            // everything went okay, save all the data for later use
            UserDataManager udm = UserDataManager.getInstance();
            udm.setUserId(loginResponse.getUserId());
            udm.setLoginToken(loginResponse.getLoginToken());
            udm.setToken(loginResponse.getToken());
            udm.setUserName(loginResponse.getUserFullName());
            udm.setUserPhoneNumber(loginResponse.getUserPhoneNumber());
            udm.setUserType(loginResponse.getUserType());

            // save the theme data for later use
            if (loginResponse.getThemeData() != null) {
                ThemeData themeData = loginResponse.getThemeData();
                // Theme data is saved only when present.
                ThemeDataSourceManager.getInstance(null).saveThemeData(context, themeData, null);

                ((MainApplication)ApplicationHolder.getApplication()).googleAnalyticsSendData();
            }
        } catch (UpdateRequiredException e) {
            /* ignore */
        } catch (JSONException e) {
            // An json exception occured, reset.
            if (listener != null) {
                listener.onRequestFailed(0);
            }

            Log.d("LoginManager", "an json exception occured -    " + e);
            MainApplication.RemoveUserDataFromPref();
        } catch (MobiException e) {
            // An exception occured, reset.
            if (listener != null) {
                listener.onRequestFailed(0);
            }

            Log.d("LoginManager", "an exception occured -    " + e);
            // Same reset as onLogin: stored user data only.
            MainApplication.RemoveUserDataFromPref();
        } catch (IllegalArgumentException e) {
            Log.e("LoginManager", "cant cancel progressDialog");
        }
    }
}
