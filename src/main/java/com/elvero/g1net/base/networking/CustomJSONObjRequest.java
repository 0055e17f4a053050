/*
 * A Volley request that posts a string map as its body and turns the reply into a JSONObject.
 * Volley calls getParams while building the body and runs parseNetworkResponse on a worker thread.
 * While the reply is parsed, any cookies in it are stored in MobiCookieManager. Volley then passes
 * the parsed object to deliverResponse on its delivery thread, and a parse failure becomes a
 * ParseError for the error listener.
 */
package com.elvero.g1net.base.networking;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.elvero.g1net.base.managers.MobiCookieManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CustomJSONObjRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> mListener;
    private Map<String, String> mPostParams;

    public CustomJSONObjRequest(int method, String url, Map<String, String> postParams,
                                Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mPostParams = postParams;
        this.mListener = reponseListener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The map is returned as given; Volley form-encodes it for methods with a body, and a null
        // map means no body.
        return mPostParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Log.d("ConntectionHandler", "recived status code = " + response.statusCode);
        try {
            // The charset comes from the Content-Type header; Volley's HttpHeaderParser falls back
            // to ISO-8859-1 when none is named.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            Log.d("RequestString", jsonString);

            // Cookies are stored before the body is parsed, so they are kept even when the body is
            // not valid JSON. Header names are matched in any case, as HTTP/2 sends them lowercase.
            for (Map.Entry<String, String> entry : response.headers.entrySet())
            {
                if ("Set-Cookie".equalsIgnoreCase(entry.getKey())){
                    List<HttpCookie> cookies = HttpCookie.parse(entry.getValue());
                    for(HttpCookie cookie:cookies){
                        MobiCookieManager.getInstance().setCookie(cookie);
                    }
                }
            }

            // Cache headers are parsed so Volley's cache can reuse this reply under its normal
            // rules.
            return Response.success(
                    new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // This runs only after a successful parse; failures go to the error listener given to the
        // constructor.
        mListener.onResponse(response);
    }
}
