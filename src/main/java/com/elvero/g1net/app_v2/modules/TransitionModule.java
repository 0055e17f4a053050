/*
 * Carries page navigation requests from the JavaScript content screens to native receivers through
 * in-process local broadcasts. The page strings serve both as the constants exported to JS and as
 * the actions of getBroadcastIntentFilter, and transitTo broadcasts an intent for the requested
 * page. The overloads derive narrower filters from the full list, so a receiver can listen to
 * every page except chosen ones.
 */
package com.elvero.g1net.app_v2.modules;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TransitionModule extends BaseModule {

    final private static String TAG = "TransitionModule";


    public static final String DATA_KEY = "data";

    public static final String COURSES_PAGE = "COURSES_PAGE";

    public static final String SECTIONS_PAGE 			= "SECTIONS_PAGE";
    public static final String SECTION_CONTENTS_PAGE 	= "SECTION_CONTENTS_PAGE";
    public static final String CONTENT_PAGE 			= "CONTENT_PAGE";
    public static final String FULL_SCREEN_CONTENT_PAGE = "FULL_SCREEN_CONTENT_PAGE";
    /**
     * This is the same string as UpdatesModule.SINGLE_UPDATE_PAGE, so UpdatesModule's filter also
     * matches broadcasts for this page.
     */
    public static final String SINGLE_UPDATE_PAGE = "SINGLE_UPDATE_PAGE";
    public static final String VIDEO_PLAYER_PAGE = "VIDEO_PLAYER_PAGE";
    public static final String ROTATABLE_PAGE = "ROTATABLE_PAGE";

    public static IntentFilter getBroadcastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(COURSES_PAGE);

        intentFilter.addAction(SECTIONS_PAGE);
        intentFilter.addAction(SECTION_CONTENTS_PAGE);
        intentFilter.addAction(CONTENT_PAGE);
        intentFilter.addAction(FULL_SCREEN_CONTENT_PAGE);
        intentFilter.addAction(SINGLE_UPDATE_PAGE);
        intentFilter.addAction(VIDEO_PLAYER_PAGE);
        intentFilter.addAction(ROTATABLE_PAGE);

        return intentFilter;
    }

    /**
     * Copies each action of the full filter that is not in excludedStrings. The full filter is
     * rebuilt on every call, so the results share nothing.
     */
    public static IntentFilter getBroadcastIntentFilter(ArrayList<String> excludedStrings) {
        IntentFilter completeIntentFilter = getBroadcastIntentFilter();
        IntentFilter newIntentFilter = new IntentFilter();

        Iterator<String> allActions = completeIntentFilter.actionsIterator();

        while (allActions.hasNext() == true) {
            String actionName = allActions.next();
            // Uses exact string matching, so names outside the full list have no effect; an empty
            // list yields a copy of all eight actions.
            if (excludedStrings.contains(actionName) == false) {
                newIntentFilter.addAction(actionName);
            }
        }

        return newIntentFilter;
    }

    /**
     * Drops SINGLE_UPDATE_PAGE, leaving seven of the eight actions.
     */
    public static IntentFilter getBroadcastIntentFilterNoSingleUpdatePage() {
        ArrayList<String> excludedStrings = new ArrayList<String>();
        excludedStrings.add(SINGLE_UPDATE_PAGE);

        return getBroadcastIntentFilter(excludedStrings);
    }

    public TransitionModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @Override
    public String getName() {
        return "TransitionModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(COURSES_PAGE, COURSES_PAGE);
        constants.put(SECTIONS_PAGE, SECTIONS_PAGE);
        constants.put(SECTION_CONTENTS_PAGE, SECTION_CONTENTS_PAGE);
        constants.put(CONTENT_PAGE, CONTENT_PAGE);
        constants.put(FULL_SCREEN_CONTENT_PAGE, FULL_SCREEN_CONTENT_PAGE);
        constants.put(SINGLE_UPDATE_PAGE, SINGLE_UPDATE_PAGE);
        constants.put(VIDEO_PLAYER_PAGE, VIDEO_PLAYER_PAGE);
        constants.put(ROTATABLE_PAGE, ROTATABLE_PAGE);

        return constants;
    }


    @ReactMethod
    public void transitTo(String page, ReadableMap readableMap) {
        Intent intent = getIntent(page, readableMap);

        // getExtras() is null when the intent has no extras, and the log then shows "null".
        Log.d(TAG, "transitTo: "+page +"/bundle="+intent.getExtras());

        // Delivers only to receivers registered with this process's LocalBroadcastManager, for
        // example with one of the filters above.
        LocalBroadcastManager
                .getInstance(getReactApplicationContext())
                .sendBroadcast(intent);

    }

}
