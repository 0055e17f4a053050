/*
 * Persists chat notification data in the app's private files through FilesManager. A list of lists
 * of chat message entries is written with Java serialization, and each user's bitmap is stored as
 * a PNG. Initialize must run once before getInstance returns anything but null, because it builds
 * the file names from the theme type name, so each theme keeps separate files. Every read and
 * write is synchronized on the single instance, so saves and reads of the same file don't
 * interleave.
 */
package com.elvero.g1net.base.managers;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvero.g1net.app_v2.logic.chat_notifications.ChatMessageNotificationEntry;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;

import java.util.ArrayList;

/*
	this class is for storing chat notification data (list of entries, download users bitmaps, ...) in files
*/
public class ChatNotificationsDataManager {
	private static volatile ChatNotificationsDataManager instance = null;
	private String fileNameEntries;
	private String fileNameUserBitmap;
	
	private ChatNotificationsDataManager() {
	}
	
	public static void Initialize(Context context) {
		if (instance == null) {
			synchronized (ChatNotificationsDataManager.class) {
				if (instance == null) {
					instance = new ChatNotificationsDataManager();
					instance.init(context);
				}
			}
		}
	}
	
	public static ChatNotificationsDataManager getInstance() {
		return instance;
	}
	
	private void init(Context context) {
		ThemeDataSourceManager themeDataSource = ThemeDataSourceManager.getInstance(context);
		// The entries file name is the theme type name plus a fixed suffix; changing the suffix
		// leaves earlier saved entries unread.
		fileNameEntries =  themeDataSource.themeTypeName(context) + "_chat_notifications_entries_v3";
		fileNameUserBitmap = themeDataSource.themeTypeName(context) + "_user_v1_";
	}
	
	public synchronized void saveEntries(Context context, ArrayList<ArrayList<ChatMessageNotificationEntry>> entries) {
		FilesManager.serializeObject(context, entries, fileNameEntries);
	}
	
	public synchronized ArrayList<ArrayList<ChatMessageNotificationEntry>> readEntries(Context context) {
		Object o = FilesManager.deserializeObject(context, fileNameEntries);
		
		// A missing or unreadable file makes deserializeObject return null, which fails this
		// check, so callers get null rather than an empty list.
		if ((o instanceof ArrayList) == false) return null;
		
		return (ArrayList<ArrayList<ChatMessageNotificationEntry>>) o;
	}
	
	public synchronized void saveUserBitmap(Context context, Bitmap bitmap, String userId) {
		// The file name ends with userId.hashCode(), so readUserBitmap finds the bitmap only when
		// given the same id string.
		FilesManager.compressBitmap(context, bitmap, fileNameUserBitmap + userId.hashCode());
	}
	
	public synchronized Bitmap readUserBitmap(Context context, String userId) {
		return FilesManager.decompressBitmap(context, fileNameUserBitmap + userId.hashCode());
	}
}
