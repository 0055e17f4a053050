package com.elvero.g1net.base.common;

import org.json.JSONObject;

/**
 * the interface is between the content manager to the business logic.
 */
public interface IContentCallBack {

    /**
     * The data may be an IContentResult carrying response params and the win flag.
     */
    void onDone(IData data);

    void onHandleBackPressed();

    void getCamera();

    void getLocation();

    void onSafeBack();

    void createSingleReminder(JSONObject reminderData);
    void removeSingleReminder(int groupPosition, String sourceTypeId);
    void delayTodayReminderByDay(int days, String sourceTypeId);
}
