/*
 * Base for login replies that owns the parsed theme. getThemeData returns null until a subclass
 * calls parseTheme, and each later call replaces the theme.
 */
package com.elvero.g1net.base.networking.Contracts;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBaseResponse  implements Serializable {

    protected void parseTheme(JSONObject jsonTheme) throws JSONException {
        mThemeData = new ThemeData(jsonTheme);
    }

    private ThemeData mThemeData;

    public ThemeData getThemeData() {
        return mThemeData;
    }
}
