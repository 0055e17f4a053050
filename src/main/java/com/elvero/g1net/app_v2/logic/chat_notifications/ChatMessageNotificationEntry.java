/*
 * Holds one chat push message with its chat and sender details, built by fromJSONObject from a
 * payload that must contain "chatMessage", "chatInfo" and "user" objects. The manager groups
 * entries by chatId, and the first entry of each group decides the chat-level flags such as group,
 * anonymous and silent.
 */
package com.elvero.g1net.app_v2.logic.chat_notifications;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatMessageNotificationEntry implements Serializable {
	private static final long serialVersionUID = -5779355318429100631L;
	public String content;
	public String messageId;
	public String type;
	public long timestamp;

	public String chatTitle;
	public String chatType;
	public String chatId;
	public boolean isAnonymous;
	public boolean isSilent;

	public String userName;
	public String userColor;
	public String userId;
	public String userProfileUrl;

	/**
	 * The match ignores case, so "Team" or "CHANNEL" also count as group chats; a null chatType
	 * gives false.
	 */
	public boolean isGroupChat() {
		return "team".equalsIgnoreCase(chatType) || "channel".equalsIgnoreCase(chatType);
	}

	/**
	 * Returns null for a null value, when any of the three sections is missing, or when the sender
	 * has neither a non-blank id nor a name. Missing string fields become empty strings through
	 * optString, and missing flags default to false.
	 */
	public static ChatMessageNotificationEntry fromJSONObject(JSONObject value) {
		if (value != null) {
			ChatMessageNotificationEntry entry = new ChatMessageNotificationEntry();
			JSONObject j_chatMessage = value.optJSONObject("chatMessage");
			JSONObject j_chatInfo = value.optJSONObject("chatInfo");
			JSONObject j_user = value.optJSONObject("user");
			if (j_chatMessage == null || j_chatInfo == null || j_user == null) {
				return null;
			}

			entry.content = j_chatMessage.optString("content");
			entry.messageId = j_chatMessage.optString("messageId");
			entry.type = j_chatMessage.optString("type");
			entry.timestamp = j_chatMessage.optLong("timestamp");

			entry.chatType = j_chatInfo.optString("type");
			entry.chatTitle = j_chatInfo.optString("title");
			entry.chatId = j_chatInfo.optString("conversationId");
			entry.isAnonymous = j_chatInfo.optBoolean("isAnonymous", false);
			entry.isSilent = j_chatInfo.optBoolean("isSilent", false);

			entry.userName = j_user.optString("name");
			entry.userId = j_user.optString("id");
			entry.userColor = j_user.optString("initialColor");
			// Without a usable id, derive one from the user name
			if (TextUtils.isEmpty(entry.userId) || TextUtils.isEmpty(entry.userId.trim())) {
				if (TextUtils.isEmpty(entry.userName)) {
					return null;
				}
				// A name of "a" stores "97" as the id, so senders with equal names share one id
				// and one cached Person in the manager.
				entry.userId = String.valueOf(entry.userName.hashCode());
			}
			JSONObject j_user_profile = j_user.optJSONObject("profile");
			if (j_user_profile != null) {
				// userProfileUrl stays null when there is no profile object, and the manager then
				// builds the sender without fetching an icon.
				entry.userProfileUrl = j_user_profile.optString("url");
			}
			return entry;
		}
		return null;
	}
}
