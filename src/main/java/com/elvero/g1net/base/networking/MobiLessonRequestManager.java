/*
 * Sends get-object and set-object calls to the server and routes their results. Each perform
 * method fills a parameter map with objectId and action and wraps the call in a RetryableMethod
 * whose Do runs at once. Do passes the map to the ConnectionHandler singleton as a POST with 3
 * retries and a 3000 ms first timeout. Get replies are parsed by JsonHandler into a
 * GetObjectResponse for an OnRequestListener. A set reply instead emits an onSetObject event to
 * the current React context. Network errors reach OnError, and for gets they also reach the
 * listener's onRequestFailed.
 */
package com.elvero.g1net.base.networking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvero.g1net.app_v2.logic.ReactManager;
import com.elvero.g1net.app_v2.utils.ApplicationHolder;
import com.elvero.g1net.base.common.IContentResult;
import com.elvero.g1net.base.networking.Contracts.GetObjectResponse;
import com.elvero.g1net.base.utils.JsonHandler;
import com.elvero.g1net.base.utils.RetryableMethod;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobiLessonRequestManager {

    /**
     * Callbacks for the get requests. onRequestStarted fires synchronously before the request is
     * queued, and onRequestCompleted or onRequestFailed follows when the reply arrives. Neither of
     * the last two follows if the calling Activity is finishing by then. Every failure reported
     * here carries code 0.
     */
    public interface OnRequestListener {
        /**
         * The result is the GetObjectResponse built by JsonHandler, typed as Object.
         */
        void onRequestCompleted(Object result);
        void onRequestStarted();
        void onRequestFailed(int errCode);
    }

    /**
     * Asks the admin endpoint for one object by id, posting objectId and action=getObject plus the
     * scheme and tokens ConnectionHandler adds. It differs from performGetObjectRequest only in
     * the Mobile/Admin/ path prefix.
     */
    public static void performAdminGetObjectRequest(String id, final Context context, final OnRequestListener listener) {
        Log.d("MobiLessonRequestManage","Performing get object request...");

        // The map is final so the anonymous classes below can capture it; ConnectionHandler adds
        // its entries to this same map.
        final Map<String, String> params = new HashMap<String,String>();

        params.put("objectId", id);
        params.put("action", "getObject");

        if (listener != null) {
            listener.onRequestStarted();
        }

        new RetryableMethod() {
            @Override
            public void Do() {
                // Initialize the request
                String urlSuffix = String.format("%s%s", "Mobile/Admin/", "GetObject/");
                // Volley delivers both callbacks on the main thread, so the listener methods run
                // there.
                ConnectionHandler.GetInstance(context).AddJSONObjectRequest(context, urlSuffix, Request.Method.POST, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("MobiLessonRequestManage", "getObject resonse recived");

                            // A finishing Activity drops the reply without telling the listener. A
                            // non-Activity context, such as the application context, always goes
                            // on to parsing.
                            if (context instanceof Activity){
                                if (((Activity)context).isFinishing()){
                                    Log.e("MobiLessonRequestManage", "caller activity has already finished");
                                    return;
                                }
                            }

                            // A JSONException here skips onRequestCompleted and goes to
                            // onRequestFailed and OnError instead.
                            GetObjectResponse object = JsonHandler.ParseGetObjectResponse(response);
                            if (listener != null)
                                listener.onRequestCompleted(object);

                            Log.d("MobiLessonRequestManage", "finished with get game request");
                        } catch (JSONException e) {
                            Log.d("MobiLessonRequestManage", "error parsing json-" + e.getMessage());

                            // The listener is told of the failure before OnError runs.
                            if (listener != null)
                                listener.onRequestFailed(0);
                            OnError(context);
                        } catch (IllegalArgumentException iae){
                            // An IllegalArgumentException from parsing or from the listener is
                            // logged and reported as a failure.
                            Log.e("MobiLessonRequestManage", "cant cancel progressDialog");
                            if (listener != null)
                                listener.onRequestFailed(0);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getMessage can be null for a VolleyError, which is then logged as null.
                        Log.d("MobiLessonRequestManage", "error on request-" + error.getMessage());

                        if (listener != null)
                            listener.onRequestFailed(0);
                        OnError(context);
                    }
                }, 3, 3000);
            }
        }.Do();
    }


    /**
     * This is the same flow as performAdminGetObjectRequest, sent to Mobile/Client/GetObject/.
     */
    public static void performGetObjectRequest(String id, final Context context, final OnRequestListener listener) {
        Log.d("MobiLessonRequestManage","Performing get object request...");

        final Map<String, String> params = new HashMap<String,String>();

        params.put("objectId", id);
        params.put("action", "getObject");

        if (listener != null) {
            listener.onRequestStarted();
        }

        new RetryableMethod() {
            @Override
            public void Do() {
                // Initialize the request
                String urlSuffix = String.format("%s%s", "Mobile/Client/", "GetObject/");
                ConnectionHandler.GetInstance(context).AddJSONObjectRequest(context, urlSuffix, Request.Method.POST, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("MobiLessonRequestManage", "getObject resonse recived");

                            // As in the admin variant, a finishing Activity gets neither
                            // completion nor failure.
                            if (context instanceof Activity){
                                if (((Activity)context).isFinishing()){
                                    Log.e("MobiLessonRequestManage", "caller activity has already finished");
                                    return;
                                }
                            }

                            GetObjectResponse object = JsonHandler.ParseGetObjectResponse(response);
                            if (listener != null)
                                listener.onRequestCompleted(object);

                            Log.d("MobiLessonRequestManage", "finished with get game request");
                        } catch (JSONException e) {
                            Log.d("MobiLessonRequestManage", "error parsing json-" + e.getMessage());

                            if (listener != null)
                                listener.onRequestFailed(0);
                            // The listener hears of the failure first, then OnError runs with the
                            // same context.
                            OnError(context);
                        } catch (IllegalArgumentException iae){
                            // Logged and reported to the listener as a failure.
                            Log.e("MobiLessonRequestManage", "cant cancel progressDialog");
                            if (listener != null)
                                listener.onRequestFailed(0);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("MobiLessonRequestManage", "error on request-" + error.getMessage());

                        if (listener != null)
                            listener.onRequestFailed(0);
                        // Network failures follow the same order: listener first, then OnError.
                        OnError(context);
                    }
                }, 3, 3000);
            }
        }.Do();
    }

    /**
     * Sends a result to the server with no listener to report back to, and returns before any
     * request when id is null or empty. objectId and action=setObject are written into the map
     * that getResponseParams returned, and ConnectionHandler later adds scheme and tokens to it as
     * well.
     */
    public static void performSetObjectRequest(final Context context, final String id, IContentResult object) {
        if (id == null || id.isEmpty())
            return;

        Log.d("MobiLessonRequestManage","Performing set object request...");

        // Transfer the given params to a map, so they can be encoded by volley in the POST method
        final Map<String,String> params = object.getResponseParams();
        params.put("objectId", id);
        params.put("action", "setObject");

        new RetryableMethod() {

            @Override
            public void Do() {
                // Initialize the request
                String urlSuffix = String.format("%s%s","Mobile/Client/", "SetObject/");

                ConnectionHandler.GetInstance(context).AddJSONObjectRequest(context, urlSuffix, Request.Method.POST, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("MobiLessonRequestManage", "setObject retuened - " + response.toString());
                        try {

                            // The React event goes out with completed=true before
                            // ParseSetObjectReponse looks at the reply. A non-numeric id makes
                            // Integer.parseInt throw a NumberFormatException, a subclass of
                            // IllegalArgumentException, so the first catch takes it and both the
                            // event and the parse are skipped.
                            sendReactOnSetObjectEvent(Integer.parseInt(id), true);
                            JsonHandler.ParseSetObjectReponse(response);
                        } catch (IllegalArgumentException iae){
                            Log.e("MobiLessonRequestManage", "cant cancel progressDialog");
                        } catch (Exception e) {
                            // Other exceptions, including any from ParseSetObjectReponse, are
                            // logged only when they carry a message; this path never calls
                            // OnError.
                            if (e.getMessage() != null){
                                Log.e("MobiLessonRequestManage", "Faild to set object: " + e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("MobiLessonRequestManage","an error has occured with the request (volley error) = " + error.getMessage());
                        // Only network-level failures reach OnError on the set path.
                        OnError(context);
                    }
                }, 3, 3000);
            }
        }.Do();
    }

    /**
     * Emits onSetObject to JavaScript with contentId and completed. When the React instance has no
     * current context yet, the event is dropped, not queued.
     */
    public static void sendReactOnSetObjectEvent(int contentId, boolean completed){
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("contentId", contentId);
        writableMap.putBoolean("completed", completed);
        ReactInstanceManager reactInstanceManager = ReactManager.getInstance().getReactInstanceManager(ApplicationHolder.getApplication());
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (reactContext != null) {
            sendComplexParams(reactContext, "onSetObject", writableMap);
        }
    }

    /**
     * The event goes through RCTDeviceEventEmitter, where JavaScript subscribes by event name.
     */
    private static void sendComplexParams(ReactContext reactContext, String eventName, WritableMap complexParams) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, complexParams);
    }
}
