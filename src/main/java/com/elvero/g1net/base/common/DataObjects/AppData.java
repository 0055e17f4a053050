/*
 * Process-wide holder of the login JSON blob, which also persists the blob to shared preferences
 * so a later get() can rebuild it. setInstance builds the singleton once, or again after clear()
 * marks it stale. getComponentsWithPushContentDataBundle turns the blob into a Bundle under
 * "data". When the deep-linking flag is set, it also adds a "pushContent" map, taken from the
 * stored payload or from the reminder content. Consuming that payload clears the flag and the
 * stored payload keys.
 */
package com.elvero.g1net.base.common.DataObjects;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elvero.g1net.app_v2.logic.local_reminders.RemindersManager;
import com.elvero.g1net.app_v2.utils.Utils;
import com.elvero.g1net.base.managers.PreferencesDataManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppData {

    private final static String TAG = AppData.class.getSimpleName();

    /**
     * Shared by all callers; it is replaced only through setInstance.
     */
    private static AppData mInstance;
    /**
     * Set by clear(); the old instance stays returned by get() until setInstance is called with a
     * new blob.
     */
    private static boolean mIsCleared;


    private final String jsonBlob;

    /**
     * Each construction overwrites PREF_LOGIN_DATA_KEY_STR, but only when the preferences manager
     * exists.
     */
    private AppData(String jsonBlob) {
        this.jsonBlob = jsonBlob;
        if (jsonBlob != null && PreferencesDataManager.getInstance() != null) {
            PreferencesDataManager.getInstance().setCommonPrefString("PREF_LOGIN_DATA_KEY_STR", jsonBlob);
        }

    }

    public static void setInstance(String jsonBlob) {

        if (jsonBlob == null) {
            return;
        }

        // Double-checked test: the outer check avoids locking, and the inner one keeps two threads
        // from both creating an instance.
        if (mInstance == null || mIsCleared) {

            synchronized(AppData.class){
                if(mInstance == null || mIsCleared){
                    mInstance = new AppData(jsonBlob);
                    mInstance.init();
                    mIsCleared = false;
                }
            }
        }
    }

    private void init() {
    }

    /**
     * May still return null when nothing was ever stored, or when the preferences manager is not
     * ready.
     */
    public static AppData get() {
        if (mInstance == null) {

            //if we dont have a local reference, try and recreate using the one saved to preferences
            if (PreferencesDataManager.getInstance() != null) {
                setInstance(PreferencesDataManager.getInstance().getCommonPrefString("PREF_LOGIN_DATA_KEY_STR"));
            }
        }
        return mInstance;
    }


    /**
     *
     * Deep linking
     *
     */

    public boolean isShouldDoDeepLinking() {
        return PreferencesDataManager.getInstance().getCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING", false);
    }

    public void removeShouldHandleDeepLink() {
        PreferencesDataManager.getInstance().setCommonPrefBool("PREF_SHOULD_DO_DEEP_LINKING", false);
    }

    public Bundle getComponentsWithPushContentDataBundle(Context context) {
        Bundle result = new Bundle();
        if (this.jsonBlob == null) return result;
        // Parses the whole blob as a flat string-to-object map; if the JSON is "null" this gives
        // null, which is handled next.
        final HashMap<String, Object> map = new Gson().fromJson(jsonBlob, new TypeToken<HashMap<String, Object>>() {
        }.getType());

        if (map == null) {
            return result;
        }

        if (isShouldDoDeepLinking()) {
            String contentPayloadString = null;
            try {
                // A failure here only leaves the payload null, so the bundle is built without
                // "pushContent".
                contentPayloadString = getPushContent(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (contentPayloadString != null) {
                HashMap<String, Object> contentPayloadMap = parsePushContent(contentPayloadString);
                map.put("pushContent", contentPayloadMap);
                // The payload is consumed once: removing it here means a second call returns the
                // bundle without "pushContent".
                removePushPayloadFromPrefs();
            }
        }
        // Convert HashMap<String,Object> to Bundle
        Bundle bundle = Utils.convertHashMapToBundle(map);
        result.putBundle("data", bundle);
        return result;
    }

    public static HashMap<String, Object> parsePushContent(String contentPayloadString) {
        Gson gson = new Gson();
        HashMap<String, Object> map = gson.fromJson(contentPayloadString, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        return getPushContentMessage(map);
    }

    /*if "messages" holds a JSON array string, the first message object of that array is
     returned as the push content map instead of the wrapping map*/
    private static HashMap<String, Object> getPushContentMessage(HashMap<String, Object> pushContent) {
        // For example, {"messages":"[{\"a\":1},{\"b\":2}]"} yields the map {a=1}. A non-string
        // "messages", an empty array, a non-object first element or malformed JSON all return the
        // input map unchanged.
        if (pushContent != null) {
            Object messageObject = pushContent.get("messages"); // expected as a JSON array string: [{message1 data}, {message2 data}]
            if (messageObject instanceof String) {
                try {
                    JSONArray messageArray = new JSONArray((String) messageObject);
                    JSONObject messageJson;
                    if (messageArray.length() > 0) {
                        messageJson = messageArray.optJSONObject(0);

                        // set message object to return
                        if (messageJson != null) {
                            return Utils.toMap(Utils.convertJsonToMap(messageJson));
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getPushContentMessage: " + pushContent, e);
                }
            }
        }
        return pushContent;
    }

    private String getPushContent(Context context) throws JSONException {
        // The stored push payload wins; reminder content is used only when that key is empty or
        // missing.
        String valueFromPreferences = PreferencesDataManager.getInstance().getCommonPrefString("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD");
        if (TextUtils.isEmpty(valueFromPreferences)) {
            valueFromPreferences = RemindersManager.getInstance().getReminderContent();
        }
        return valueFromPreferences;
    }

    /**
     * Also clears the deep-linking flag, so isShouldDoDeepLinking is false afterwards.
     */
    public void removePushPayloadFromPrefs() {
        removeShouldHandleDeepLink();
        PreferencesDataManager.getInstance().deleteSharedPref("PREF_SHOULD_DO_DEEP_LINKING_WITH_DATA_PAYLOAD");
        PreferencesDataManager.getInstance().deleteSharedPref("PREF_SHOULD_DO_DEEP_LINKING_WITH_REMINDER_ASSET_FLOW_DATA");
    }

    public void clear() {
        mIsCleared = true;
    }
}
