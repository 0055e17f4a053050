/*
 * Owns the app's one Volley request queue and builds every JSON request the networking code sends.
 * GetInstance creates the instance once, from the application context. AddJSONObjectRequest then
 * turns a page name into a full URL with urlStringForPage and adds the scheme and session tokens
 * to the parameter map. It wraps the map in a CustomJSONObjRequest with a retry policy and queues
 * it, and replies come back through the caller's listeners.
 */
package com.elvero.g1net.base.networking;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.elvero.g1net.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.g1net.base.managers.UserDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConnectionHandler {

    private static ConnectionHandler mInstance;

    private RequestQueue requestQueue;
    private ImageLoader mImageLoader;

    private ConnectionHandler(Context context) {
        requestQueue = Volley.newRequestQueue(context);

        // The cache keeps nothing: getBitmap misses for every key and putBitmap drops the bitmap,
        // so each image load is issued as a request.
        mImageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String key) {
                return null;
            }

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
            }
        });
    }


    /**
     * The unlocked check skips the lock once the instance exists, and the locked check stops two
     * threads that both saw null from building two queues. Only the first caller's context is
     * used, as its application context; later contexts are ignored.
     */
    public static ConnectionHandler GetInstance(Context context){
        if (mInstance == null) {
            synchronized(ConnectionHandler.class) {
                if(mInstance == null)
                    mInstance = new ConnectionHandler(context.getApplicationContext());
            }
        }
        return mInstance;
    }

    //generate an url string by page name
    public static String urlStringForPage(String pageName, Context context){
        // For a theme server URL S and page Mobile/Client/GetObject/, this gives
        // S/api/Mobile/Client/GetObject/. A server URL ending in a slash gives a double slash.
        String url = String.format("%s%s%s", ThemeDataSourceManager.getInstance(context).themeServerUrl(context), "/api/", pageName);
        Log.d("ConnectionHandler","******  Request url: " + url);
        return url;
    }

    public void AddJSONObjectRequest(Context context,
                                     String pageName,
                                     int reqType,
                                     Map<String,String> params,
                                     Response.Listener<JSONObject> responseListener,
                                     Response.ErrorListener errorListener,
                                     int maxNumRetries, int reqTimeoutIntervalMs) {

        // A non-null map belongs to the caller and is changed in place, so it still holds scheme
        // and any tokens after this call.
        if (params == null)
            params = new HashMap<String,String>();

        params.put("scheme", "Generic");

        // Logged before the tokens are added, so they never reach the device log.
        Log.d("ConnectionHandler","******  Request params: " + params);

        // Each token is sent only when it is non-null and non-empty.
        String token = UserDataManager.getInstance().getToken();
        if (token != null && !token.equals("")) {
            params.put("token", token);
        }

        String loginToken = UserDataManager.getInstance().getLoginToken();
        if (loginToken != null && !loginToken.equals("")) {
            params.put("loginToken", loginToken);
        }

        // reqType is a Volley Request.Method value; the params become the request body, which
        // Volley encodes only for methods with a body, such as POST.
        Request req = new CustomJSONObjRequest(reqType, ConnectionHandler.urlStringForPage(pageName, context), params, responseListener, errorListener);

        // Volley takes (initial timeout ms, max retries, multiplier). With 3000 ms, 3 retries and
        // the default multiplier of 1, each retry doubles the timeout: 3000, 6000, 12000, 24000 ms
        // over four attempts.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
                reqTimeoutIntervalMs,
                maxNumRetries,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        req.setRetryPolicy(defaultRetryPolicy);

        requestQueue.add(req);
    }
}
