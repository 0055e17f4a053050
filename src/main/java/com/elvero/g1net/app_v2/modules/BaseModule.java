/*
 * Base class for native modules that turn JS calls into Android intents for local broadcasts.
 * Every getIntent overload uses the flow level as the intent action. The overloads that take data
 * also add flowLevel to the map and attach the map as a serializable extra under DATA_KEY, so a
 * receiver reads both from one bundle. getBroadcastIntentFilter lists the action that receivers
 * register for.
 */
package com.elvero.g1net.app_v2.modules;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.elvero.g1net.app_v2.utils.Utils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

public class BaseModule extends ReactContextBaseJavaModule {

    public static final String NAVBAR_RIGHT_BUTTON_STATE = "NAVBAR_RIGHT_BUTTON_STATE";
    public static final String DATA_KEY = "data";

    public BaseModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BaseModule";
    }

    /**
     * Static, so a receiver can build the filter without a module instance.
     */
    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NAVBAR_RIGHT_BUTTON_STATE);
        return intentFilter;
    }

    protected Intent getIntent(String flowLevel, ReadableMap params){
        Intent intent = new Intent();
        intent.setAction(flowLevel);
        Bundle bundle = new Bundle();
        HashMap<String,Object> hashMap = Utils.toMap(params);
        // If the params convert to null, the intent still carries a bundle, but with no data
        // entry.
        if (hashMap != null){
            hashMap.put("flowLevel", flowLevel);
            bundle.putSerializable(DATA_KEY, hashMap);
        }
        intent.putExtras(bundle);
        return intent;
    }

    protected Intent getIntent(String flowLevel){
        Intent intent = new Intent();
        intent.setAction(flowLevel);
        return intent;
    }

    /**
     * Adds the flowLevel key to the caller's own map before storing it.
     */
    protected static Intent getIntent(String flowLevel, HashMap hashMap){
        Intent intent = new Intent();
        intent.setAction(flowLevel);
        Bundle bundle = new Bundle();
        if (hashMap != null){
            hashMap.put("flowLevel", flowLevel);
            bundle.putSerializable(DATA_KEY, hashMap);
        }
        intent.putExtras(bundle);
        return intent;
    }
}
