/*
 * Bridges kiosk-mode actions from JavaScript to native code. It reads and stores the kiosk device
 * token through UserDataManager and handles PIN-code login and switching users. loginPinCodeUser
 * runs three steps in order: it notifies JS, passes the login data to LoginManager, then replaces
 * the current activity with the app activity. switchKioskUser returns to AppRootActivity.
 */
package com.elvero.g1net.app_v2.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvero.g1net.app_v2.activities.AppRootActivity;
import com.elvero.g1net.app_v2.activities.ReactBaseActivity;
import com.elvero.g1net.app_v2.logic.LoginManager;
import com.elvero.g1net.app_v2.logic.ReactManager;
import com.elvero.g1net.app_v2.utils.Utils;
import com.elvero.g1net.base.managers.UserDataManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KioskModule extends BaseModule {
    public KioskModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    @Override
    public String getName() {
        return "KioskModule";
    }

    @ReactMethod
    public void getDeviceTokenPromise(Promise promise) {
        // Resolves with whatever token UserDataManager currently holds, and JS receives it
        // asynchronously through the promise.
        promise.resolve(UserDataManager.getInstance().getKioskDeviceToken());
    }

    @ReactMethod
    public void setDeviceToken(String deviceToken) {
        UserDataManager.getInstance().setKioskDeviceToken(deviceToken);
    }

    @ReactMethod
    public void loginPinCodeUser(ReadableMap loginData) {
        Activity currentActivity = getCurrentActivity();
        Map<String,Object> loginMap = Utils.toMap(loginData);

        // Wraps the login map under the key "data", e.g. {"data": {...loginData}}, before
        // converting it to a native map for the event.
        Map<String, Object> dataToFeedLoginUI = new HashMap();
        dataToFeedLoginUI.put("data", loginMap);
        WritableNativeMap webviewMap = Arguments.makeNativeMap(dataToFeedLoginUI);

        //EVENT 1:  "onLoginRecieved" -> notify the JS side
        ReactManager.getInstance().sendEvent("onLoginRecieved", webviewMap);

        // EVENT 2: onLogin -> hand the login data to LoginManager
        LoginManager.getInstance().onLogin(new JSONObject(loginMap), null, currentActivity);

        // EVENT 3: start AppActivity
        Intent intent = new Intent(currentActivity, ReactBaseActivity.getAppActivityClass());
        // FLAG_ACTIVITY_NEW_TASK starts the app activity in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Finishes the kiosk screen so the back stack does not return to it; startActivity is
        // still called on that same, finishing, activity.
        currentActivity.finish();
        currentActivity.startActivity(intent);
    }

    @ReactMethod
    public void switchKioskUser(){
        Activity currentActivity = getCurrentActivity();
        // Falls back to the application context when no activity is in the foreground. That
        // context is not an Activity, so the FLAG_ACTIVITY_NEW_TASK set below is what lets
        // startActivity work from it.
        Context context = currentActivity != null ? currentActivity : getReactApplicationContextIfActiveOrWarn();
        // When there is neither an activity nor an active React context, the call does nothing.
        if(context != null) {
            Intent intent = new Intent(context, AppRootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only a real activity is finished; the fallback context has nothing to close.
            if(currentActivity != null) {
                currentActivity.finish();
            }
            context.startActivity(intent);
        }
    }
}
