/*
 * Turns chat push payloads into one system notification per conversation. onMessageDataReceived
 * parses an entry, addNewChatNotificationEntry files it into that chat's list in data and persists
 * all lists, and refreshNotification reposts every chat through processChatEntry. Sender Person
 * objects are cached in personHashMap under objSync; a sender whose avatar must be downloaded is
 * left out until the fetch task calls updatePersonIcon, which triggers another refresh. Hiding or
 * dismissing a chat cancels its notification and drops its list from data and storage. Initialize
 * must run before getInstance returns a manager.
 */
package com.elvero.g1net.app_v2.logic.chat_notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;

import com.elvero.g1net.app.R;
import com.elvero.g1net.app_v2.activities.AppRootActivity;
import com.elvero.g1net.app_v2.logic.BaseNotificationsManager;
import com.elvero.g1net.app_v2.utils.Utils;
import com.elvero.g1net.base.managers.ChatNotificationsDataManager;
import com.elvero.g1net.base.managers.UserDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatNotificationsManager extends BaseNotificationsManager {
	/**
	 * Volatile, so the double-checked creation in Initialize publishes a fully initialised manager
	 * to other threads.
	 */
	private static volatile ChatNotificationsManager instance;

	private final static Object objSync = new Object();

	/**
	 * Only the first call builds the manager and loads stored entries; later calls, with any
	 * context, are ignored.
	 */
	public static void Initialize(Context context) {
		if (instance == null) {
			synchronized (ChatNotificationsManager.class) {
				if (instance == null) {
					instance = new ChatNotificationsManager();
					instance.init(context);
				}
			}
		}
	}

	/**
	 * Returns null until Initialize has run.
	 */
	public static ChatNotificationsManager getInstance() {
		return instance;
	}

	private ChatNotificationsManager() {
	}

	private String channelId;
	private String channelUtilId;

	/**
	 * One inner list per chat, with messages in arrival order; each list's chat id is read from
	 * its first element.
	 */
	private ArrayList<ArrayList<ChatMessageNotificationEntry>> data = new ArrayList<>();
	/**
	 * Keyed by sender id and guarded by objSync rather than the manager's monitor, because
	 * updatePersonIcon is not synchronized.
	 */
	private final HashMap<String, Person> personHashMap = new HashMap<>();
	/**
	 * Created on the first anonymous chat and reused for every anonymous chat after that.
	 */
	private Person personAnonymous = null;

	/**
	 * Creates two channels, channelId for normal chats and channelUtilId, which processChatEntry
	 * uses for entries flagged isSilent; stored lists, when present, then replace the empty data.
	 */
	private void init(Context context) {
		channelId = "chat_";
		createChannel(context, context.getString(R.string.notification_channel_chat), channelId, true, R.raw.chat);
		channelUtilId = "chatutil_";
		createChannel(context, context.getString(R.string.notification_channel_chat_silent), channelUtilId, false, true);

		ChatNotificationsDataManager.Initialize(context);
		ArrayList<ArrayList<ChatMessageNotificationEntry>> storedEntries = ChatNotificationsDataManager.getInstance().readEntries(context);
		if (storedEntries != null) {
			data = storedEntries;
		}
		Log.d("ChatNotificationsMgr", "init: "+data.size());
	}

	public synchronized void removeAllNotificationsAndEntries(Context context) {
		if (data == null || data.isEmpty()) {
			return;
		}
		Log.d("ChatNotificationsMgr", "removeAllNotificationsAndEntries: "+data.size());
		// Iterates over a copy because hideChatNotifications removes lists from data while this
		// loop runs.
		ArrayList<ArrayList<ChatMessageNotificationEntry>> dataCopy = new ArrayList<>(data);
		for (ArrayList<ChatMessageNotificationEntry> chatDataEntry : dataCopy) {
			if (chatDataEntry == null || chatDataEntry.isEmpty()) {
				continue;
			}
			hideChatNotifications(context, chatDataEntry.get(0).chatId);
		}
	}

	/**
	 * Wraps the deeplink in a one-element JSON array and stores that array as a string under
	 * "messages". If put fails, the error is logged and the empty object "{}" is returned.
	 */
	private String buildNotificationPayload(String chatId) {
		JSONArray messages = new JSONArray();
		HashMap<String, Object> conversationDeeplink = getConversationDeeplink(chatId);
		messages.put(new JSONObject(conversationDeeplink));
		JSONObject payload = new JSONObject();
		try {
			payload.put("messages", messages.toString());
		} catch (JSONException e) {
			Log.e("ChatNotificationsMgr", "buildNotificationPayload: " + chatId,e);
		}
		return payload.toString();
	}

	public HashMap<String, Object> getConversationDeeplink(String chatId) {
		HashMap<String, Object> conversationDeeplink = new HashMap<>();
		conversationDeeplink.put("lpid", "chat");
		conversationDeeplink.put("type", "chat");
		conversationDeeplink.put("conversationId", chatId);
		return conversationDeeplink;
	}

	public synchronized void hideChatNotifications(Context context, String chatId) {
		Log.d("ChatNotificationsMgr", "hideChatNotifications: "+chatId);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		// Cancels by chat id as tag together with the shared id, matching the notify call in
		// processChatEntry.
		nm.cancel(chatId, 10257);
		if (data == null || data.isEmpty()) {
			return;
		}
		ArrayList<ArrayList<ChatMessageNotificationEntry>> to_delete = new ArrayList<>();
		// Removes every list whose chat id matches ignoring case, and rewrites storage only when
		// something was removed.
		for (ArrayList<ChatMessageNotificationEntry> chatDataEntry : data) {
			if (chatDataEntry == null || chatDataEntry.isEmpty()) {
				continue;
			}
			String dataChatId = chatDataEntry.get(0).chatId;
			if (dataChatId != null && dataChatId.equalsIgnoreCase(chatId)) {
				to_delete.add(chatDataEntry);
			}
		}
		if (!to_delete.isEmpty()) {
			data.removeAll(to_delete);
			ChatNotificationsDataManager.getInstance().saveEntries(context, data);
		}
	}

	/**
	 * Reads only the "pushPayload" key. Invalid JSON is logged and dropped, and a payload that
	 * fromJSONObject rejects is ignored without a log.
	 */
	public void onMessageDataReceived(Context context, Map<String, String> data) {
		if (data.containsKey("pushPayload")) {
			try {
				JSONObject pushPayload = new JSONObject(data.get("pushPayload"));
				ChatMessageNotificationEntry chatMessageNotificationEntry = ChatMessageNotificationEntry.fromJSONObject(pushPayload);
				if (chatMessageNotificationEntry != null) {
					addNewChatNotificationEntry(context, chatMessageNotificationEntry);
				}
			} catch (JSONException e) {
				Log.e("ChatNotificationsMgr", "onMessageDataReceived: " + data.toString(), e);
			}
		}
	}

	/**
	 * Entries without a messageId are dropped because duplicate detection depends on it.
	 */
	private synchronized void addNewChatNotificationEntry(Context context, ChatMessageNotificationEntry entry) {
		if (TextUtils.isEmpty(entry.messageId)) {
			Log.d("ChatNotificationsMgr", "addNewChatNotificationEntry: empty messageId for entry:"+entry.content);
			return;
		}
		boolean processed = false;
		if (!data.isEmpty()) {
			for (ArrayList<ChatMessageNotificationEntry> chatDataEntry : data) {
				if (chatDataEntry.isEmpty()) {
					continue;
				}
				String dataChatId = chatDataEntry.get(0).chatId;
				if (dataChatId != null && dataChatId.equalsIgnoreCase(entry.chatId)) {
					// Scans only the matching chat, newest first; a repeated messageId returns
					// before saving or refreshing, so data stays unchanged.
					for (int mes_i=chatDataEntry.size()-1; mes_i>=0; mes_i--) {
						ChatMessageNotificationEntry e = chatDataEntry.get(mes_i);
						if (entry.messageId.equals(e.messageId)) {
							Log.d("ChatNotificationsMgr", "addNewChatNotificationEntry: duplicated messageId for entry:"+entry.content);
							return;
						}
					}
					chatDataEntry.add(entry);
					processed = true;
					break;
				}
			}
		}

		// A chat's first message starts a new list at the end of data.
		if (!processed) {
			ArrayList<ChatMessageNotificationEntry> chatDataEntry = new ArrayList<>();
			chatDataEntry.add(entry);
			data.add(chatDataEntry);
		}
		ChatNotificationsDataManager.getInstance().saveEntries(context, data);
		// Reposts every chat, not only the one that changed.
		refreshNotification(context);
	}

	private synchronized void refreshNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		if (data == null || data.isEmpty()) {
			nm.cancel(10257);
			return;
		}
		// Without a current user name, no notification is posted or updated; the name becomes the
		// MessagingStyle's own user.
		String currentUserName = UserDataManager.getInstance().getUserFullName();
		if (TextUtils.isEmpty(currentUserName) || TextUtils.isEmpty(currentUserName.trim())) {
			Log.d("ChatNotificationsMgr", "refreshNotification: currentUserName is empty");
			return;
		}

		Person person = new Person.Builder()
				.setName(currentUserName)
				.build();

		for (ArrayList<ChatMessageNotificationEntry> chatDataEntry : data) {
			processChatEntry(context, chatDataEntry, nm, person);
		}
	}

	/**
	 * Builds and posts one conversation notification from a chat list. The first entry supplies
	 * the title, anonymity, silence, group flag, tap target and time.
	 */
	private void processChatEntry(Context context, ArrayList<ChatMessageNotificationEntry> chatDataEntry, NotificationManager nm, Person currentUserPerson) {
		if (chatDataEntry == null || chatDataEntry.isEmpty()) {
			return;
		}
		ChatMessageNotificationEntry firstEntry = chatDataEntry.get(0);
		NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(currentUserPerson);
		// In a named chat each message shows its sender; messages whose sender still awaits an
		// avatar download are left out for now.
		if (!firstEntry.isAnonymous) {
			for (ChatMessageNotificationEntry chatEntry : chatDataEntry) {
				Person person = getOrCreatePerson(context, chatEntry);
				if (person != null) {
					messagingStyle.addMessage(chatEntry.content, chatEntry.timestamp, person);
				}
			}
		}
		else {
			if (personAnonymous == null) {
				personAnonymous = new Person.Builder()
						.setName("")
						.setIcon(IconCompat.createWithResource(context, R.drawable.baseline_volume_up_black_18))
						.setKey("ANON_USER_ID")
						.build();
			}
			for (ChatMessageNotificationEntry chatEntry : chatDataEntry) {
				messagingStyle.addMessage(chatEntry.content, chatEntry.timestamp, personAnonymous);
			}
		}

		// Nothing is posted while every sender is pending; the refresh that follows each finished
		// fetch posts it later.
		if (messagingStyle.getMessages().isEmpty()) {
			return;
		}

		if (firstEntry.isGroupChat()) {
			messagingStyle.setConversationTitle(firstEntry.chatTitle);
		}
		messagingStyle.setGroupConversation(firstEntry.isGroupChat());

		Intent startApp = new Intent(context, AppRootActivity.class);
		// The per-chat action keeps each chat's PendingIntent distinct even though all use request
		// code 0, because intents with different actions do not match as equal.
		startApp.setAction(context.getPackageName() + ".chat/" + firstEntry.chatId);
		startApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startApp.putExtra("notification", 1);
		startApp.putExtra("notification-open-conversationId", firstEntry.chatId);
		startApp.putExtra("notification-payload", buildNotificationPayload(firstEntry.chatId));
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startApp, Utils.adaptPendingIntentFlagsToMutable(PendingIntent.FLAG_ONE_SHOT));

		Intent dismissIntent = new Intent(context, ChatNotificationDismissalReceiver.class);
		// The chat id in the action separates the delete intents in the same way.
		dismissIntent.setAction("com.ct.action.delete.notification" + firstEntry.chatId);
		dismissIntent.putExtra("notification-delete-conversationId", firstEntry.chatId);
		PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, dismissIntent, Utils.adaptPendingIntentFlagsToMutable(PendingIntent.FLAG_ONE_SHOT));

		// Entries flagged silent go to the channel created with the silent name.
		String nChannelId = firstEntry.isSilent ? channelUtilId : channelId;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, BaseNotificationsManager.getChannelId(nChannelId));
		builder.setStyle(messagingStyle)
				.setContentTitle(firstEntry.chatTitle)
				.setContentText(firstEntry.content)
				.setSmallIcon(getNotificationIcon(context))
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setContentIntent(pendingIntent)
				.setDeleteIntent(deleteIntent)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setCategory(NotificationCompat.CATEGORY_MESSAGE)
				.setWhen(firstEntry.timestamp)
				.setShowWhen(true);
		// A group chat with 3 stored messages, for example, gets the subtext string formatted with
		// 3.
		if (firstEntry.isGroupChat() && chatDataEntry.size() > 1) {
			builder.setSubText(String.format(context.getString(R.string.chat_notification_subtext), chatDataEntry.size()));
		}
		// A posting failure is logged, so refreshNotification still processes the remaining chats.
		try {
			nm.notify(firstEntry.chatId, 10257, builder.build());
		}
		catch (Throwable t) {
			Log.e("ChatNotificationsMgr", "processChatEntry: "+firstEntry.chatId, t);
		}
	}

	// Returns null while the user's icon is still being fetched
	private Person getOrCreatePerson(Context context, ChatMessageNotificationEntry entry) {
		boolean isFetchTaskNeeded = false;
		Person p;
		synchronized (objSync) {
			p = personHashMap.get(entry.userId);
			if (p == null) {
				// On a cache miss, a stored avatar gives a Person with an icon and a missing
				// profile URL gives one without an icon; only these two are cached. Otherwise p
				// stays null and a download is requested.
				Bitmap b = ChatNotificationIconFetcherAsyncTask.readLocalBitmap(context, entry.userId);
				if (b != null) {
					p = new Person.Builder()
							.setName(entry.userName)
							.setKey(entry.userId)
							.setIcon(IconCompat.createWithBitmap(b))
							.build();
				}
				else if (TextUtils.isEmpty(entry.userProfileUrl)) {
					p = new Person.Builder()
							.setName(entry.userName)
							.setKey(entry.userId)
							.build();
				}
				if (p != null) {
					personHashMap.put(entry.userId, p);
				}
				else {
					isFetchTaskNeeded = !TextUtils.isEmpty(entry.userProfileUrl);
				}
			}
		}
		// The task is started after objSync is released, so this lock is not held while submitTask
		// takes its own.
		if (isFetchTaskNeeded) {
			if (buildFetchIconTask(context, entry)) {
				p = null;
			}
		}
		return p;
	}

	private boolean buildFetchIconTask(Context context, ChatMessageNotificationEntry entry) {
		Log.d("ChatNotificationsMgr", "buildFetchIconTask: "+entry.userId+"/"+entry.userProfileUrl);
		return ChatNotificationIconFetcherAsyncTask.submitTask(context, entry);
	}

	/**
	 * Called from the fetch task's onPostExecute. A new sender gets a Person with or without an
	 * icon, which stops further fetches; an existing one is replaced only when an icon arrived. A
	 * refresh follows unless nothing changed.
	 */
	void updatePersonIcon(Context context, ChatMessageNotificationEntry entry, Bitmap icon) {
		Person p;
		synchronized (objSync) {
			p = personHashMap.get(entry.userId);
			if (p != null) {
				if (icon != null) {
					Person.Builder builder = new Person.Builder()
							.setName(entry.userName)
							.setKey(entry.userId)
							.setIcon(IconCompat.createWithBitmap(icon));
					personHashMap.put(entry.userId, builder.build());
				}
			}
			else {
				Person.Builder builder = new Person.Builder()
						.setName(entry.userName)
						.setKey(entry.userId);
				if (icon != null) {
					builder.setIcon(IconCompat.createWithBitmap(icon));
				}
				personHashMap.put(entry.userId, builder.build());
			}
		}

		if (p == null || icon != null) {
			refreshNotification(context);
		}
	}
}
