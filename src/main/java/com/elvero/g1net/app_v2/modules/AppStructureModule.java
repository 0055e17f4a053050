/*
 * Exposes to JavaScript a few setters and one getter for login and theme state, each passing its
 * values to a manager singleton. updateThemeData and setServerURL store server and theme settings,
 * and updateLoginData forwards a login payload as JSON to LoginManager. fetchLoginData reads the
 * stored tokens and the theme's client name back into a map. Setters called when no React context
 * is active are dropped quietly rather than reported.
 */
package com.elvero.g1net.app_v2.modules;

import android.text.TextUtils;

import com.elvero.g1net.app_v2.logic.LoginManager;
import com.elvero.g1net.app_v2.logic.ReactManager;
import com.elvero.g1net.app_v2.utils.ApplicationHolder;
import com.elvero.g1net.app_v2.utils.Utils;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.g1net.base.managers.UserDataManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Map;

import org.json.JSONObject;

public class AppStructureModule extends BaseModule {

    public AppStructureModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void updateThemeData(ReadableMap params) {
        // The current activity serves as the context here, and all three keys are read without
        // checking that they exist.
        ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(getCurrentActivity());
        String serverUrl = params.getString("serverUrl");
        boolean isKiosk = params.getBoolean("isKiosk");
        boolean isOneAppForAll = params.getBoolean("isOneAppForAll");
        themeDataSourceManager.saveDevThemeData(serverUrl, isKiosk, isOneAppForAll);
    }

    @ReactMethod
    public void updateLoginData(ReadableMap params) {
        ReactApplicationContext context = getReactApplicationContextIfActiveOrWarn();
        if (context != null) {
            Map<String, Object> responseMap = Utils.toMap(params);
            // A null or empty map skips the update entirely, so nothing reaches LoginManager.
            if (responseMap != null && !responseMap.isEmpty()) {
                JSONObject jsonObject = new JSONObject(responseMap);
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.onUpdateLoginData(jsonObject, null, context);
            }
        }
    }

    @ReactMethod
    public void fetchLoginData(Promise promise) {
        // The context comes from the app-wide ReactInstanceManager rather than from this module's
        // own context.
        ReactContext context = ReactManager.getInstance().getReactInstanceManager(ApplicationHolder.getApplication()).getCurrentReactContext();
        UserDataManager dataManager = UserDataManager.getInstance();
        WritableMap map = new WritableNativeMap();
        map.putString("loginToken", dataManager.getLoginToken());
        map.putString("token", dataManager.getToken());
        map.putString("company", ThemeDataSourceManager.getInstance(context).themeClientName(context));
        promise.resolve(map);
    }

    @ReactMethod
    public void setServerURL(String serverURL) {
        ReactApplicationContext context = getReactApplicationContextIfActiveOrWarn();
        // A null or empty URL is ignored, so this call never blanks the stored server URL.
        if (context != null && !TextUtils.isEmpty(serverURL)) {
            ThemeDataSourceManager themeDataSourceManager = ThemeDataSourceManager.getInstance(context);
            themeDataSourceManager.updateThemeValue(context, "PREF_OAFL_SERVER_URL", serverURL);
        }
    }

    @Override
    public String getName() {
        return "AppStructureModule";
    }
}
