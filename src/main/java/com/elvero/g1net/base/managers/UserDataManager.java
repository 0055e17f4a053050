/*
 * Exposes the user's id, name, phone number and tokens as values in the common shared preferences,
 * read and written through PreferencesDataManager under fixed keys. It keeps no copy of those
 * values, so every getter reads the stored preference afresh. PreferencesDataManager.Initialize
 * must have run before any of them is called. Only the user type is held in memory, and setUserId
 * also reports the id to Flurry analytics.
 */
package com.elvero.g1net.base.managers;

import android.content.Context;

import com.elvero.g1net.base.common.DataObjects.UserType;
import com.flurry.android.FlurryAgent;

/*
 * manager for everything that relates to the user - name, token, user id, ...  
 */

public class UserDataManager {
	private static volatile UserDataManager instance = null;
	
	private UserType mUserType = null;
	
	private UserDataManager() {}
	
	public static void Initialize(Context context) {
		if (instance == null) {
			synchronized (UserDataManager.class) {
				if (instance == null) {
					instance = new UserDataManager();
					instance.init(context);
				}
			}
		}
	}
	
	public static UserDataManager getInstance() {
		return instance;
	}
	
	public void setUserType(String userTypeStr) {
		// The user type lives only in this instance and is lost when the process ends, unlike the
		// preference-backed values below.
		mUserType = new UserType(userTypeStr);
	}
	
	public String getUserId() {
        return PreferencesDataManager.getInstance().getCommonPrefString("userId");
	}
	
	public String getUserFullName() {
        String thisUserFullName = PreferencesDataManager.getInstance().getCommonPrefString
        		("PREF_USER_FULL_NAME_KEY_STR");
        // A null from the store becomes "Guest"; an empty stored name is returned unchanged.
        if(thisUserFullName == null)
        {
        	thisUserFullName="Guest";
        }
        return thisUserFullName;
	}

	public String getUserPhoneNumber() {
		return PreferencesDataManager.getInstance().getCommonPrefString
				("PREF_USER_PHONE_NUMBER_NAME_KEY_STR");
	}

	public String getKioskDeviceToken() {
		String thisKioskDeviceToken = PreferencesDataManager.getInstance().getCommonPrefString
				("deviceToken");
		// Unlike the other getters, an empty stored token is treated like a missing one, and both
		// give null.
		if (thisKioskDeviceToken == null || thisKioskDeviceToken.isEmpty()){
			return null;
		}
		return thisKioskDeviceToken;
	}
	
	public String getLoginFirstKeyStr()
	{
		return PreferencesDataManager.getInstance().getCommonPrefString("LOGIN_FIRST_KEY_STR");
	}
	
	public String getLoginSecondKeyStr()
	{
		return PreferencesDataManager.getInstance().getCommonPrefString("LOGIN_SECOND_KEY_STR");
	}

	/**
	 * Store the user identifier in shared preferences and report it to Flurry.
	 *
	 * @param userId - the user identifier to store.
	 */
	public void setUserId(String userId) {
	    PreferencesDataManager.getInstance().setCommonPrefString("userId", userId);
	    // The same id is passed to Flurry, so analytics events are tagged with it.
	    FlurryAgent.setUserId(userId);
	}
	
	public void setUserName(String userName) {
		PreferencesDataManager.getInstance().setCommonPrefString("PREF_USER_FULL_NAME_KEY_STR", userName);
	}

	public void setUserPhoneNumber(String phoneNumber) {
		PreferencesDataManager.getInstance().setCommonPrefString("PREF_USER_PHONE_NUMBER_NAME_KEY_STR", phoneNumber);
	}
	
	/**
	 * Store the user token in shared preferences
	 * @param token
	 */
	public void setToken(String token) {
		// "token" and "loginToken" are separate keys; setToken doesn't change what getLoginToken
		// returns.
		PreferencesDataManager.getInstance().setCommonPrefString("token", token);
	}
	
	public String getToken() {
		return PreferencesDataManager.getInstance().getCommonPrefString("token");
	}
	
	public void setLoginToken(String token) {
		PreferencesDataManager.getInstance().setCommonPrefString("loginToken", token);
	}

	/**
	 * Stored under "deviceToken", the key getKioskDeviceToken reads back.
	 */
	public void setKioskDeviceToken(String deviceToken) {
		PreferencesDataManager.getInstance().setCommonPrefString("deviceToken", deviceToken);
	}

	public String getLoginToken() {
		return PreferencesDataManager.getInstance().getCommonPrefString("loginToken");
	}

	/**
	 * Initialize calls this, but it does nothing, so Initialize only creates the instance.
	 */
	public void init(Context context) {

	}
}
