/*
 * Holds a server-supplied theme as public string fields plus one boolean, each filled once from a
 * JSON object in the constructor. Every read uses an opt method, so a missing key leaves the
 * fallback rather than throwing.
 */
package com.elvero.g1net.base.networking.Contracts;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeData implements Serializable{

    public String themeAppName = null;
    public String themeClientName = null;
    public String themeCompanyURL = null;

    public String themePoweredByLink = null;
    public String themeServerURL = null;

    public String themePrimaryColor = null;
    public String themeSecondaryColor = null;

    public String themeLogoUrl = null;
    public String themeLocale = null;
    public String themeCompanyCode = null;
    public String themeLoginType = null;

    /**
     * Boxed, but the constructor assigns it from optBoolean, so it is non-null after construction.
     */
    public Boolean themeWhitelabelRegistrationEnabled = false;
    public String themeInviteLink = null;

    public ThemeData(JSONObject theme) throws JSONException {
        themeLogoUrl = theme.optString("logo", null);
        themePrimaryColor = theme.optString("primary_color", null);
        themeSecondaryColor = theme.optString("secondary_color", null);
        themeServerURL = theme.optString("server_url", null);
        // themeClientName is read from the companyId key.
        themeClientName = theme.optString("companyId", null);
        themeAppName = theme.optString("app_name", null);
        themeCompanyURL = theme.optString("company_url", null);
        themeLocale = theme.optString("locale", null);
        themePoweredByLink = theme.optString("powered_by", null);
        themeCompanyCode = theme.optString("company_code", null);
        // This is the only string with a non-null fallback: a theme with no loginValidationType
        // gets username.
        themeLoginType =  theme.optString("loginValidationType", "username");

        themeWhitelabelRegistrationEnabled = theme.optBoolean("whitelabel_registration_enabled", false);
        themeInviteLink = theme.optString("invite_link", null);
    }
}
