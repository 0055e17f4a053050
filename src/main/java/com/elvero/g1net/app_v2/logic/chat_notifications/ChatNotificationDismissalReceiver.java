/*
 * Receives a chat notification's delete intent and clears that conversation's notification and
 * stored messages through the manager.
 */
package com.elvero.g1net.app_v2.logic.chat_notifications;

import android.content.Context;
import android.text.TextUtils;

import com.elvero.g1net.app_v2.logic.BaseNotificationsManager;

public class ChatNotificationDismissalReceiver extends BaseNotificationsManager.BaseNotificationDismissalReceiver{
	@Override
	protected void removeNotification(Context context, String id) {
		if(!TextUtils.isEmpty(id) ) {
			ChatNotificationsManager.getInstance().hideChatNotifications(context,id);
		}
	}

	@Override
	protected String getNotificationIdKey() {
		return "notification-delete-conversationId";
	}
}
