/*
 * Lets JavaScript open native chat and video screens through local broadcasts and report which
 * chat view is on screen. transitTo wraps the flow level and params into an intent whose action is
 * the flow level. Receivers built from getBroadcastIntentFilter pick up the two actions that are
 * also exported to JS as constants. The mount and unmount calls tell FirebaseActiveChatManager
 * which chat is active.
 */
package com.elvero.g1net.app_v2.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.g1net.app_v2.logic.FirebaseActiveChatManager;
import com.elvero.g1net.app_v2.utils.Utils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class ChatModule extends ReactContextBaseJavaModule {

    public static final String CHAT_VIEW = "CHAT_VIEW";
    public static final String VIDEO_PLAYER_PAGE = "VIDEO_PLAYER_PAGE";
    public static final String DATA_KEY = "data";

    public ChatModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ChatModule";
    }

    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CHAT_VIEW);
        intentFilter.addAction(VIDEO_PLAYER_PAGE);
        return intentFilter;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Each constant maps to its own name, so JS can pass it straight back as the flowLevel of
        // transitTo.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(CHAT_VIEW, CHAT_VIEW);
        constants.put(VIDEO_PLAYER_PAGE, VIDEO_PLAYER_PAGE);
        return constants;
    }

    @ReactMethod
    public void transitTo(String flowLevel, ReadableMap params){
        Activity activity = getCurrentActivity();
        // Falls back to the application context when no activity is current. LocalBroadcastManager
        // keeps one instance per application, so either context reaches the same receivers.
        Context context = activity == null ? getReactApplicationContext() : activity;
        if (context != null){
            // Any string is accepted as the action, but the filter from getBroadcastIntentFilter
            // matches only CHAT_VIEW and VIDEO_PLAYER_PAGE.
            Intent intent = getIntent(flowLevel, params);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @ReactMethod
    public void onChatViewDidMount(@Nullable final String chatId) {
        // chatId may be null and is passed on unchanged, but only while the React context is
        // active.
        ReactApplicationContext context = getReactApplicationContextIfActiveOrWarn();
        if (context != null) {
            FirebaseActiveChatManager.getInstance().setActiveChatRecognizer(context, chatId);
        }
    }

    @ReactMethod
    public void onChatViewWillUnmount(String chatId) {
        Activity activity = getCurrentActivity();
        Context context = activity == null ? getReactApplicationContext() : activity;
        // The context only decides whether the call is made; it is not passed to the manager.
        if (context != null){
            FirebaseActiveChatManager.getInstance().removeActiveChatRecognizer(chatId);
        }
    }

    /**
     * Same bundle layout as BaseModule.getIntent: the params become a serializable HashMap under
     * "data" with flowLevel added, or the bundle stays empty when conversion yields null.
     */
    private Intent getIntent(String flowLevel, ReadableMap params){
        Intent intent = new Intent();
        intent.setAction(flowLevel);
        Bundle bundle = new Bundle();
        HashMap<String,Object> hashMap = Utils.toMap(params);
        if (hashMap != null){
            hashMap.put("flowLevel", flowLevel);
            bundle.putSerializable(DATA_KEY, hashMap);
        }
        intent.putExtras(bundle);
        return intent;
    }
}
