/*
 * Converts server JSON replies into LoginResponse and GetObjectResponse objects, turning an error
 * field into a JSONException that carries the server's text. The two login parsers map the same
 * fields, but only ParseLoginResponse first reads the code through getResponseCode: it accepts 0
 * or 200 and throws UpdateRequiredException on 426. Both login parsers write the company name and
 * code into the reply's theme object before storing it. The availability and component-type tables
 * are filled once in the static block.
 */
package com.elvero.g1net.base.utils;

import android.util.Log;

import com.elvero.g1net.base.common.Availablity;
import com.elvero.g1net.base.common.DataObjects.ComponentType;
import com.elvero.g1net.base.info.InfoPageResponseData;
import com.elvero.g1net.base.networking.Contracts.GetObjectResponse;
import com.elvero.g1net.base.networking.Contracts.LoginResponse;
import com.elvero.g1net.base.networking.exceptions.MobiException;
import com.elvero.g1net.base.networking.exceptions.UpdateRequiredException;

import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandler
{

    /**
     * Lookup from server strings to availability states, filled in the static block and keyed
     * case-sensitively.
     */
    private static final Dictionary<String, Availablity.State> AVAILABILITY_STATES = new Hashtable<String, Availablity.State>();
    private static final Dictionary<String, ComponentType.Type> COMPONENTS_TYPES;

    /**
     * Unlike ParseLoginResponse, this skips the response-code check.
     */
    public static LoginResponse ParseUpdateLoginDataResponse(JSONObject jsonResult) throws JSONException, MobiException
    {
        if (jsonResult != null)
        {
            // The response carries tokens, so its content is not logged
            Log.d("JsonHandler", "****** ParseUpdateLoginDataResponse Response received");
        }

        LoginResponse responseDetails = new LoginResponse();
        // optString gives an empty string for absent keys, so these fields become empty rather
        // than null.
        responseDetails.setToken(jsonResult.optString("token"));
        responseDetails.setUserId(jsonResult.optString("userId"));
        responseDetails.setFullName(jsonResult.optString("fullname"));
        responseDetails.setLoginToken(jsonResult.optString("loginToken"));
        // The phone number is set only when userInfo is an object; otherwise it keeps
        // LoginResponse's default.
        JSONObject userInfo = jsonResult.optJSONObject("userInfo");
        if (userInfo != null)
        {
            responseDetails.setUserPhoneNumber(userInfo.optString("phoneNumber"));
        }
        String companyName = null;
        String companyCode = null;
        JSONObject theme = null;
        if (jsonResult.has("theme"))
        {
            // getJSONObject throws JSONException when "theme" is present but is not an object,
            // which aborts the whole parse.
            theme = jsonResult.getJSONObject("theme");
        }
        // create json object company info which contains jsut company code and company
        JSONObject companyInfoJSON = jsonResult.optJSONObject("companyInfo");
        if (companyInfoJSON != null)
        {
            companyCode = companyInfoJSON.optString("companyCode");
            companyName = companyInfoJSON.optString("company");
        }
        // optString never returns null, so once companyInfo exists both keys are written, possibly
        // as empty strings; without companyInfo neither key is added. Given companyInfo
        // {"companyCode":"C7","company":"North"}, the theme gains "companyId":"North" and
        // "company_code":"C7".
        if (theme != null)
        {
            if (companyName != null)
            {
                theme.put("companyId", companyName);
            }
            if (companyCode != null)
            {
                theme.put("company_code", companyCode);
            }

            responseDetails.setTheme(theme);
        }

        responseDetails.setUserType(jsonResult.optString("userType"));
        return responseDetails;
    }

    public static LoginResponse ParseLoginResponse(JSONObject jsonResult) throws JSONException, MobiException
    {
        if (jsonResult != null)
        {
            // The response carries tokens, so its content is not logged
            Log.d("JsonHandler", "****** Response received");
        }
        int code = getResponseCode(jsonResult);
        switch (code)
        {
            // getResponseCode reports 0 when the reply has no code, so such a reply is treated
            // like a 200.
            case 0:
            case 200:
                break;
            case 426:
                throw new UpdateRequiredException();
            default:
                // Code 500 with "error":"timeout" throws JSONException("timeout"); if "error" is
                // missing, getString throws its own JSONException instead.
                throw new JSONException(jsonResult.getString("error"));
        }

        // From here on, the field mapping matches ParseUpdateLoginDataResponse.
        LoginResponse responseDetails = new LoginResponse();
        responseDetails.setToken(jsonResult.optString("token"));
        responseDetails.setUserId(jsonResult.optString("userId"));
        responseDetails.setFullName(jsonResult.optString("fullname"));
        responseDetails.setLoginToken(jsonResult.optString("loginToken"));
        JSONObject userInfo = jsonResult.optJSONObject("userInfo");
        if (userInfo != null)
        {
            responseDetails.setUserPhoneNumber(userInfo.optString("phoneNumber"));
        }
        String companyName = null;
        String companyCode = null;
        JSONObject theme = null;
        if (jsonResult.has("theme"))
        {
            theme = jsonResult.getJSONObject("theme");
        }
        // create json object company info which contains jsut company code and company
        JSONObject companyInfoJSON = jsonResult.optJSONObject("companyInfo");
        if (companyInfoJSON != null)
        {
            companyCode = companyInfoJSON.optString("companyCode");
            companyName = companyInfoJSON.optString("company");
        }
        if (theme != null)
        {
            if (companyName != null)
            {
                theme.put("companyId", companyName);
            }
            if (companyCode != null)
            {
                theme.put("company_code", companyCode);
            }

            // Set only when the response has one, so a response without a theme leaves it null.
            responseDetails.setTheme(theme);
        }

        responseDetails.setUserType(jsonResult.optString("userType"));
        return responseDetails;
    }

    /**
     * True when the key exists at all, whatever its value, even an empty string.
     */
    public static boolean CheckIfError(JSONObject jsonResult)
    {
        return jsonResult.has("error");
    }

    /**
     * objectId is required and its absence throws. infoPage is optional, but when present its
     * content and name are required, while settings is optional.
     */
    public static GetObjectResponse ParseGetObjectResponse(JSONObject jsonResult) throws JSONException
    {

        if (CheckIfError(jsonResult))
        {
            throw new JSONException(jsonResult.getString("error"));
        }

        GetObjectResponse response = new GetObjectResponse();

        // getInt also accepts a numeric string such as "42".
        response.setObjectId(jsonResult.getInt("objectId"));

        if (jsonResult.has("infoPage"))
        {
            InfoPageResponseData data = new InfoPageResponseData();
            JSONObject infoPageJSON = jsonResult.getJSONObject("infoPage");
            data.setContent(infoPageJSON.getString("content"));
            data.setName(infoPageJSON.getString("name"));
            if (infoPageJSON.has("settings"))
            {
                JSONObject settings = infoPageJSON.getJSONObject("settings");
                if (settings != null)
                {
                    data.setSettings(settings);
                }
            }

            response.setData(data);
        }

        return response;
    }

    /**
     * Returns normally when there is no error key; nothing else in the reply is read.
     */
    public static void ParseSetObjectReponse(JSONObject jsonResult) throws JSONException
    {
        if (CheckIfError(jsonResult))
        {
            throw new JSONException(jsonResult.getString("error"));
        }
    }

    /**
     * Returns 0 when code is absent. A value getInt cannot convert, such as "abc", is caught and
     * also leaves 0, which ParseLoginResponse then accepts.
     */
    public static int getResponseCode(JSONObject responce) throws JSONException
    {
        int code = 0;
        try
        {
            if (responce.has("code"))
                code = responce.getInt("code");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Runs once at class load; COMPONENTS_TYPES is final, so this is its only assignment. Keys
     * must match exactly, so "learningpath" would find nothing.
     */
    static
    {
        AVAILABILITY_STATES.put("available", Availablity.State.Available);
        AVAILABILITY_STATES.put("unavailable", Availablity.State.Unavailable);
        AVAILABILITY_STATES.put("complete", Availablity.State.Completed);

        COMPONENTS_TYPES = new Hashtable<String, ComponentType.Type>();
        COMPONENTS_TYPES.put("dashboard", ComponentType.Type.dashboard);
        COMPONENTS_TYPES.put("chat", ComponentType.Type.chat);
        COMPONENTS_TYPES.put("container", ComponentType.Type.container);
        COMPONENTS_TYPES.put("LearningPath", ComponentType.Type.LearningPath);

    }
}
