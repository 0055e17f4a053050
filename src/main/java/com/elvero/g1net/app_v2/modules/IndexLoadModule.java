/*
 * Lets JS announce that its index page has finished loading by sending ON_FINISH_INDEX_LOAD as a
 * local broadcast; the action name is also exported to JS as a constant. Native code that waits
 * for this signal registers a receiver with getBroadcastIntentFilter.
 */
package com.elvero.g1net.app_v2.modules;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class IndexLoadModule extends BaseModule {

    public static final String ON_FINISH_INDEX_LOAD = "ON_FINISH_INDEX_LOAD";

    public IndexLoadModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "IndexLoadModule";
    }

    /**
     * Hides BaseModule's static method of the same name, so only a call through IndexLoadModule
     * returns a filter for this action.
     */
    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ON_FINISH_INDEX_LOAD);
        return intentFilter;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Maps the action name to itself, so JS reads the name from the module instead of
        // hardcoding the string.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(ON_FINISH_INDEX_LOAD, ON_FINISH_INDEX_LOAD);
        return constants;
    }

    /**
     * Sends ON_FINISH_INDEX_LOAD with no extras, using the React application context as the
     * broadcast context, so it is sent with no activity in the foreground too.
     */
    @ReactMethod
    public void indexPageLoaded() {
        Intent intent = getIntent(ON_FINISH_INDEX_LOAD);
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }
}
