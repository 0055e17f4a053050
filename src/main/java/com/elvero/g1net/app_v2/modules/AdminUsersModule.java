/*
 * React Native module that turns JavaScript calls into local broadcasts within the app. transitTo
 * passes a screen name and updateUser passes USERS_INSTANCE_PAGE_UPDATE, each together with the
 * given map, to getIntent and broadcasts the result. Listeners register with
 * getBroadcastIntentFilter, which matches only the update action, and getConstants exposes that
 * same string to JavaScript so both sides use one value.
 */
package com.elvero.g1net.app_v2.modules;

import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class AdminUsersModule extends BaseModule {

    public static final String USERS_INSTANCE_PAGE_UPDATE = "ADMIN_USERS_INSTANCE_PAGE_UPDATE";
    public static final String DATA_KEY = "data";

    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(USERS_INSTANCE_PAGE_UPDATE);

        return filter;
    }

    //CONSTRUCTOR
    public AdminUsersModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AdminUsersModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();

        constants.put(USERS_INSTANCE_PAGE_UPDATE, USERS_INSTANCE_PAGE_UPDATE);

        return constants;
    }

    @ReactMethod
    public void transitTo(String screen, ReadableMap data) {
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(screen, data));
    }

    @ReactMethod
    public void updateUser(ReadableMap data) {
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(getIntent(AdminUsersModule.USERS_INSTANCE_PAGE_UPDATE, data));
    }
}
