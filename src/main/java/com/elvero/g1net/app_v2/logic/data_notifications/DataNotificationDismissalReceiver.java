/*
 * Receives notification dismissals for data entries and hands a non-empty id to
 * DataNotificationsManager.hideNotification, which cancels the notification and drops its stored
 * entry.
 */
package com.elvero.g1net.app_v2.logic.data_notifications;

import android.content.Context;
import android.text.TextUtils;

import com.elvero.g1net.app_v2.logic.BaseNotificationsManager;

public class DataNotificationDismissalReceiver extends BaseNotificationsManager.BaseNotificationDismissalReceiver {
    @Override
    protected void removeNotification(Context context, String notificationId) {
        if (!TextUtils.isEmpty(notificationId)) {
            DataNotificationsManager.getInstance().hideNotification(context, notificationId);
        }
    }
}
