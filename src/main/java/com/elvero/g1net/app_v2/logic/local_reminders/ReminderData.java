package com.elvero.g1net.app_v2.logic.local_reminders;

import android.content.Context;
import android.text.TextUtils;

import com.elvero.g1net.app.R;

import org.json.JSONObject;

/**
 * The notification's view of a reminder JSON (see RemindersManager): its title and text.
 */
public class ReminderData {

    private final String mTitle;
    private final String mText;

    /**
     * A null object, or missing keys, leave the title and text empty.
     */
    public ReminderData(JSONObject reminder) {
        if (reminder != null) {
            mTitle = reminder.optString(RemindersManager.REMINDER_KEY_TITLE);
            mText = reminder.optString(RemindersManager.REMINDER_KEY_TEXT);
        } else {
            mTitle = "";
            mText = "";
        }
    }

    /**
     * Falls back to the app name, so the notification always has a title.
     */
    public String getTitle(Context context) {
        if (TextUtils.isEmpty(mTitle)) {
            return context.getString(R.string.app_name);
        }
        return mTitle;
    }

    /**
     * The reminder's text; empty when it has none.
     */
    public String getBody(Context context) {
        return mText;
    }
}
