package com.elvero.g1net.app_v2.logic.local_reminders;

import android.content.Context;

import org.json.JSONObject;

/**
 * The notification's view of a reminder JSON (see RemindersManager): its title and text.
 */
public class ReminderData {

    private final String mTitle;
    private final String mText;

    /**
     * Missing keys leave the title or text empty.
     */
    public ReminderData(JSONObject reminder) {
        mTitle = reminder.optString(RemindersManager.REMINDER_KEY_TITLE);
        mText = reminder.optString(RemindersManager.REMINDER_KEY_TEXT);
    }

    public String getTitle(Context context) {
        return mTitle;
    }

    public String getBody(Context context) {
        return mText;
    }
}
