package com.elvero.g1net.base.info;

import android.util.Log;

import com.elvero.g1net.base.networking.Contracts.GetKnowladgeObjectResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "infoPage" part of a GetObject response: the page's HTML content, its name and its settings.
 * The settings are kept as JSON text, because JSONObject is not Serializable.
 */
public class InfoPageResponseData extends GetKnowladgeObjectResponseData {

    private String mContent;
    private String mName;
    private String mSettings;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Returns a new object on each call, or null when the page came without settings.
     */
    public JSONObject getSettings() {
        if (mSettings == null)
            return null;

        try {
            return new JSONObject(mSettings);
        } catch (JSONException e) {
            Log.e("InfoPageResponseData", "settings are not valid JSON: " + e.getMessage());
            return null;
        }
    }

    public void setSettings(JSONObject settings) {
        this.mSettings = settings != null ? settings.toString() : null;
    }
}
