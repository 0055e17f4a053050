/*
 * Sends single-update page navigation from JavaScript as a local broadcast. The one page string is
 * both the constant exported to JS and the only action in getBroadcastIntentFilter. It equals
 * TransitionModule.SINGLE_UPDATE_PAGE, so broadcasts from either module match either filter.
 */
package com.elvero.g1net.app_v2.modules;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class UpdatesModule extends BaseModule{

    public static final String SINGLE_UPDATE_PAGE = "SINGLE_UPDATE_PAGE";
    public static final String DATA_KEY = "data";


    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        // A receiver registered with this filter matches only this one action.
        intentFilter.addAction(SINGLE_UPDATE_PAGE);

        return intentFilter;
    }

    public UpdatesModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UpdatesModule";
    }


    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();

        constants.put(SINGLE_UPDATE_PAGE, SINGLE_UPDATE_PAGE);

        return constants;
    }

    @ReactMethod
    public void transitTo(String page, ReadableMap readableMap) {
        // The intent comes from the inherited getIntent, and the broadcast stays inside this
        // process through LocalBroadcastManager.
        Intent intent = getIntent(page, readableMap);

        LocalBroadcastManager
                .getInstance(getReactApplicationContext())
                .sendBroadcast(intent);
    }

}
