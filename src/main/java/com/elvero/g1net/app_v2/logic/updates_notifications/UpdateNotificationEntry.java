package com.elvero.g1net.app_v2.logic.updates_notifications;

import java.io.Serializable;
import java.util.Date;

public class UpdateNotificationEntry implements Serializable {

    public String  notificationId;
    public long    timestamp;
    public String  payload;

    public UpdateNotificationEntry(){}

    public UpdateNotificationEntry(String payload) {
        Date now = new Date();
        timestamp = now.getTime();

        // The id is the payload's hash code, a dot and the creation millis, e.g. hash 42 at 1000 ms
        // gives "42.1000".
        notificationId =  payload.hashCode() + "." + timestamp;

        this.payload = payload;
    }

    private static final long serialVersionUID = 533195000575753229L;
}
