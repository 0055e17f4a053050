/*
 * Holds one serializable data notification: its type name, its JSON payload string, the creation
 * time, and an id derived from all three that tags the posted system notification.
 */
package com.elvero.g1net.app_v2.logic.data_notifications;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DataNotificationEntry implements Serializable {
    private static final long serialVersionUID = -8501353726987994149L;

    public String dataNotificationId;
    public long timestamp;
    public String payload;
    /**
     * Holds a DataNotificationType constant's name as text; the manager compares it against each
     * constant's name() to pick a builder.
     */
    public String dataNotificationType;

    public enum DataNotificationType {
        None,
        AutoFence,
        ReminderFence,
        TimeClockReminder,
        Data
    }

    public DataNotificationEntry() {
    }

    public DataNotificationEntry(String type, String payload) {
        this.timestamp = new Date().getTime();
        // Example: type "Data", a payload whose hashCode is -42 and timestamp 1000 give
        // "Data-42.1000"; the same type and payload created in the same millisecond yield the same
        // id.
        this.dataNotificationId = type + payload.hashCode() + "." + timestamp;
        this.dataNotificationType = type;
        this.payload = payload;
    }

    public DataNotificationEntry(String type, String title, String body) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("text", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.timestamp = new Date().getTime();
        this.dataNotificationType = type;
        this.payload = jsonObject.toString();
        // Here payload resolves to the field set just above, so it must be assigned first; if a
        // put failed, the payload is whatever JSON was built before the exception.
        this.dataNotificationId = type + payload.hashCode() + "." + timestamp;
    }
}
