/*
 * Sends form POST requests through the primary Volley queue and answers the callback with a JSON
 * string whether the server replied or the request failed. requestWithType normalises the
 * parameters, builds the URL from ApiUrls and the type, and wraps the listeners. A login-expired
 * reply (code -3) logs the user out and is swapped for a fixed payload, and transport errors
 * become a fixed error JSON from buildErrorJson. LifecycleStringRequest ties a request to an
 * AppCompatActivity so it is cancelled when that activity is destroyed, and it stops observing
 * once a result is delivered.
 */
package com.app.lorrera;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.app.lorrera.activity.ErWeiMaScanActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.net.ClientHolder;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.NimChatManager;
import com.app.lorrera.utils.UserPreferences;
import com.basic.debug.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class NetWorkRequest {

    /**
     * Returns null for a null or empty map, so no form fields are sent. Otherwise it turns null or
     * empty values into "" in the caller's own map and returns that same map.
     */
    private static Map<String, String> trimEmptyValues(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                params.put(entry.getKey(), "");
            }
        }
        return params;
    }

    private static boolean handleLoginExpired(String responseJson, Activity activity) {
        try {
            // Any parse failure is logged and treated as not expired, so the raw text is passed
            // on.
            JSONObject object = new JSONObject(responseJson);
            if (object.optInt("code") == -3) {
                // Acts only when a token is stored, so a -3 reply with no logged-in user passes
                // through unchanged. The scan activity is also finished after the login screen is
                // launched.
                if (activity != null && !TextUtils.isEmpty(UserPreferences.getUserToken())) {
                    // 登录过期
                    CommonUtils.clearUserData();
                    NimChatManager.getInstance().logout();
                    LoginActivity.launchWithExtra(activity, "comeFromThatActivity", NetWorkRequest.class.getSimpleName(), 0);
                    if (activity instanceof ErWeiMaScanActivity) {
                        activity.finish();
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return false;
    }

    public static void request(Activity activity, String apiName, Map<String, String> urlParams, StringCallback callback) {
        // Type 1 selects the base URL through ApiUrls.buildUrl.
        requestWithType(activity, apiName, urlParams, callback, 1);
    }

    public static void requestWithType(final Activity activity, final String apiName, Map<String, String> urlParams, final StringCallback callback, int type) {
        final Map<String, String> params = trimEmptyValues(urlParams);
        String url = ApiUrls.buildUrl(type) + apiName;
        Logger.debug("slin_network", "url: " + url + " ---> " + urlParams);
        LifecycleStringRequest stringRequest = new LifecycleStringRequest(activity, com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String text = response;
                        // An expired login replaces the body with a fixed code -3 payload, so
                        // callers see a failure with empty data instead of the server's reply.
                        if (handleLoginExpired(text, activity)) {
                            text = "{'msg':'对不起，没找到您要的信息！','code':-3,'success':false,'data':[]}";
                        }
                        Logger.debug("slin_network", "apiName: " + apiName + " <--- " + text);

                        if (callback != null) {
                            callback.onResult(text);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error("slin_network", "error apiName: " + apiName + " <--- " + (error != null ? error.getMessage() : "error"));
                        if (callback != null) {
                            // Callers get a code 001 failure JSON instead of an exception, so one
                            // parsing path handles both outcomes.
                            callback.onResult(buildErrorJson(error.toString().trim()));
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // 30 000 ms timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                3 * 10000
                , DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ClientHolder.getPrimaryClient().add(stringRequest);
    }


    /**
     * Fire-and-forget POST with no parameters. The response and any error are ignored, and the
     * request is not tied to any lifecycle.
     */
    public static void postRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, url,
                response -> {

                },
                error -> {

                });
        ClientHolder.getPrimaryClient().add(stringRequest);
    }

    /**
     * Picks the message from the Volley error class name in the text: connection, timeout and
     * network errors get the network message, and every other case gets the same not-found
     * message.
     */
    private static String buildErrorJson(String errorMsg) {
        String msg;
        if (errorMsg.contains("com.android.volley.NoConnectionError")
                || errorMsg.contains("com.android.volley.TimeoutError") || errorMsg.contains("com.android.volley.NetworkError")) {
            msg = "网络不给力，请检查后再试！";
        } else if (errorMsg.contains("com.android.volley.ParseError") || errorMsg.contains("com.android.volley.ServerError")) {
            msg = "对不起，没找到您要的信息！";
        } else if (errorMsg.contains("com.android.volley.VolleyError")) {
            msg = "对不起，没找到您要的信息！";
        } else {
            msg = "对不起，没找到您要的信息！";
        }
        return "{'msg':'" + msg + "','code':001,'success':false,'data':[]}";
    }

    public static class LifecycleStringRequest extends StringRequest implements LifecycleObserver {

        /**
         * Held weakly so a pending request does not keep the lifecycle alive. It stays null when
         * the activity is not an AppCompatActivity, so such requests are never cancelled on
         * destroy.
         */
        private WeakReference<Lifecycle> lifecycleRef;

        public LifecycleStringRequest(Activity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            if (activity instanceof AppCompatActivity) {
                Lifecycle lifecycle = ((AppCompatActivity) activity).getLifecycle();
                lifecycleRef = new WeakReference<>(lifecycle);
                lifecycle.addObserver(this);
            }
        }

        private void detachLifecycle() {
            if (lifecycleRef != null && lifecycleRef.get() != null) {
                lifecycleRef.get().removeObserver(this);
                lifecycleRef.clear();
            }
        }

        @Override
        protected void deliverResponse(String response) {
            // Removing the observer on delivery keeps finished requests from staying in the
            // lifecycle's observer list.
            detachLifecycle();
            super.deliverResponse(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            detachLifecycle();
            super.deliverError(error);
        }

        /**
         * Cancelling makes Volley drop the result, so the listeners do not run against a destroyed
         * activity.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            Log.d("slin_network", "onDestroy: cancel ---- " + isCanceled());
            detachLifecycle();
            cancel();
        }
    }
}
