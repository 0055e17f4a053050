/*
 * Holds the fields of a login reply (token, user id, login token, phone number, full name and user
 * type) as plain setter and getter pairs. Each field stays null until its setter runs. Theme data
 * is not a field here: setTheme hands the JSON to the inherited parseTheme, so getThemeData
 * returns a ThemeData built from it.
 */
package com.elvero.g1net.base.networking.Contracts;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends LoginBaseResponse{

    private String mToken;
    private String mUserId;
    private String mLoginToken;
    private String mUserPhoneNumber;
    private String mUserFullName;
    private String mUserType;

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
    public void setToken(String token) {
        this.mToken = token;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.mUserPhoneNumber = userPhoneNumber;
    }

    public void setUserType(String userType) {
        this.mUserType = userType;
    }


    /**
     * Stored in mUserFullName, which is read back through getUserFullName.
     */
    public void setFullName(String fullName) {
        this.mUserFullName = fullName;
    }

    public void setLoginToken(String loginToken) {
        this.mLoginToken = loginToken;
    }


    /**
     * A JSONException from building the ThemeData passes straight through to the caller.
     */
    public void setTheme(JSONObject theme) throws JSONException {
        parseTheme(theme);
    }

    public String getUserPhoneNumber() {
        return mUserPhoneNumber;
    }

    public String getUserFullName() {
        return mUserFullName;
    }

    public String getUserType() {
        return mUserType;
    }

    public String getLoginToken() {
        return mLoginToken;
    }
}
