/*
 * Stores two separate lists, data notification entries and update notification entries, in the
 * app's private files by serializing them through FilesManager. Initialize must be called once
 * before getInstance, since it derives both file names from the theme type name; until then
 * getInstance returns null. Each save replaces its whole file. Each read returns the list from the
 * last save, or null when there is no file or it holds something other than an ArrayList. All four
 * accessors are synchronized on the instance.
 */
package com.elvero.g1net.base.managers;

import android.content.Context;

import com.elvero.g1net.app_v2.logic.data_notifications.DataNotificationEntry;
import com.elvero.g1net.app_v2.logic.updates_notifications.UpdateNotificationEntry;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;

import java.util.ArrayList;

/*
	this class is for storing data notifications data (list of entries, ...) in files
*/
public class DataNotificationsDataManager {
	private static volatile DataNotificationsDataManager instance = null;
	private String fileNameEntries;
	private String fileNameUpdateNotificationsEntries;

	private DataNotificationsDataManager() {
	}
	
	public static void Initialize(Context context) {
		if (instance == null) {
			synchronized (DataNotificationsDataManager.class) {
				if (instance == null) {
					instance = new DataNotificationsDataManager();
					instance.init(context);
				}
			}
		}
	}
	
	public static DataNotificationsDataManager getInstance() {
		return instance;
	}
	
	private void init(Context context) {
		ThemeDataSourceManager themeDataSource = ThemeDataSourceManager.getInstance(context);
		// Both names share the theme prefix but differ in suffix, so the two lists live in
		// separate files and saving one never replaces the other.
		fileNameEntries =  themeDataSource.themeTypeName(context) + "_data_notifications_entries_v1";
		fileNameUpdateNotificationsEntries =  themeDataSource.themeTypeName(context) + "_update_notifications_entries_v1";
	}
	
	public synchronized void saveEntries(Context context, ArrayList<DataNotificationEntry> entries) {
		FilesManager.serializeObject(context, entries, fileNameEntries);
	}
	
	public synchronized ArrayList<DataNotificationEntry> readEntries(Context context) {
		Object o = FilesManager.deserializeObject(context, fileNameEntries);
		
		if ((o instanceof ArrayList) == false) return null;
		
		return (ArrayList<DataNotificationEntry>) o;
	}

	public synchronized void saveUpdateNotificationsEntries(Context context, ArrayList<UpdateNotificationEntry> entries) {
		FilesManager.serializeObject(context, entries, fileNameUpdateNotificationsEntries);
	}

	public synchronized ArrayList<UpdateNotificationEntry> readUpdateNotificationsEntries(Context context) {
		Object o = FilesManager.deserializeObject(context, fileNameUpdateNotificationsEntries);

		// Only the outer type is checked here; the element type cast is unchecked, so elements are
		// typed only when callers read them.
		if ((o instanceof ArrayList) == false) return null;

		return (ArrayList<UpdateNotificationEntry>) o;
	}

}
