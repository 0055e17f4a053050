/*
 * Broadcast receiver for dismissed update notifications: it hands the delivered id to
 * UpdateNotificationsManager, which cancels that notification and drops its stored entry.
 */
package com.elvero.g1net.app_v2.logic.updates_notifications;

import android.content.Context;
import android.text.TextUtils;

import com.elvero.g1net.app_v2.logic.BaseNotificationsManager;

public class UpdateNotificationDismissalReceiver extends BaseNotificationsManager.BaseNotificationDismissalReceiver {

    @Override
    protected void removeNotification(Context context, String notificationId) {
        if(!TextUtils.isEmpty(notificationId))
            UpdateNotificationsManager.getInstance().hideNotification(context, notificationId);
    }

    @Override
    protected String getNotificationIdKey() {
        // Must match the extra key that UpdateNotificationsManager puts on its delete intents.
        return "notification-delete-updateId";
    }
}
