/*
 * Sends POST requests with form parameters to the app's API through a shared Volley queue, and
 * hands the callback a string on both success and failure. A failed request becomes a JSON-like
 * error string. A response with code -3 while a login token is stored clears the login, opens the
 * login screen and is replaced by a fixed message. LifecycleStringRequest ties a request to an
 * AppCompatActivity, so the request is cancelled when the activity is destroyed and detaches
 * itself once a result is delivered.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.basic.debug.log.Logger;
import com.lorrera.recruit.support.HttpClientHolder;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class NetWorkRequestUtils {
    public interface ResponseCallback {
        void onResponse(String response);
    }

    public static class LifecycleStringRequest extends StringRequest implements LifecycleObserver {

        /**
         * Held weakly so a pending request does not keep the activity's lifecycle alive; stays
         * null when the activity is not an AppCompatActivity.
         */
        private WeakReference<Lifecycle> lifecycleRef;

        public LifecycleStringRequest(Activity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            // Other Activity types get no lifecycle binding, so their requests are not cancelled
            // on destroy.
            if (activity instanceof AppCompatActivity) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                Lifecycle lifecycle = appCompatActivity.getLifecycle();
                this.lifecycleRef = new WeakReference<>(lifecycle);
                lifecycle.addObserver(this);
            }
        }

        /**
         * Removes the observer once, and the cleared reference makes later calls do nothing.
         */
        private void clearLifecycleRef() {
            if (lifecycleRef != null && lifecycleRef.get() != null) {
                lifecycleRef.get().removeObserver(this);
                lifecycleRef.clear();
            }
        }

        @Override
        protected void deliverResponse(String response) {
            // Detaching before delivery means a later destroy no longer cancels a request that has
            // already finished.
            clearLifecycleRef();
            super.deliverResponse(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            clearLifecycleRef();
            super.deliverError(error);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            Log.d("slin_network", "onDestroy: cancel ---- " + isCanceled());
            clearLifecycleRef();
            // Cancelling keeps Volley from delivering a result to a destroyed activity.
            cancel();
        }
    }

    public static void request(Activity activity, String apiName, Map<String, String> params, ResponseCallback callback) {
        // apiName is appended directly to the base API URL.
        String url = UrlConfig.buildApiUrl() + apiName;

        Logger.debug("slin_network", "url: " + url + " ---> " + params);


        Request<String> request = new LifecycleStringRequest(
                activity,
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On an expired login the real body is discarded, and the callback gets a
                        // fixed not-found message with code -3, success false and empty data. The
                        // string uses single quotes, which org.json accepts.
                        if (handleAuthError(response, activity)) {
                            response = "{" + "'msg':" + "'对不起,没找到你要的信息'" +
                                    ",'code':" + "-3" +
                                    ",'success':" + false +
                                    ",'data':" + "[]" +
                                    "}";
                        }
                        Logger.debug("slin_network", "apiName: " + apiName + " <--- " + response);
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            // Volley errors reach the callback as a generated JSON-like string,
                            // not as an exception.
                            callback.onResponse(buildErrorResponse(error.toString().trim()));
                        }
                        Logger.error("slin_network", "error apiName: " + apiName + " <--- " + (error != null ? error.getMessage() : "error"));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // The first attempt times out after 30 s, and one retry is allowed. With multiplier 1.0
        // Volley adds the current timeout to itself, so the retry waits up to 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                1, 1.0f));
        HttpClientHolder.getClient().add(request);
    }

    /**
     * Chooses the msg text from the error's string form. No-connection, timeout and network errors
     * give the check-your-network message. Parse, server or generic Volley errors, or any other
     * error while the device reports a network, give the not-found message, and everything else
     * gives the network message. For example, a TimeoutError yields the network message with code
     * -946503.
     */
    private static String buildErrorResponse(
            String errorMessage
    ) {
        return "{" +
                "'msg'" + ":" + "'" +
                (
                        errorMessage.contains("com.android.volley.NoConnectionError") ||
                                errorMessage.contains("com.android.volley.TimeoutError") ||
                                errorMessage.contains("com.android.volley.NetworkError")
                                ? "网络不给力呀,请检查网络后重试"
                                : (errorMessage.contains("com.android.volley.ParseError") ||
                                errorMessage.contains("com.android.volley.ServerError") ||
                                errorMessage.contains("com.android.volley.VolleyError") ||
                                AppUtils.isNetworkAvailable())
                                ? "对不起没找到你要的信息"
                                : "网络不给力呀,请检查网络后重试"

                ) + "'" +
                ",'code':" + "-946503" +
                ",'success':" + false +
                ",'data':" + "{}" +
                "}";
    }

    private static boolean handleAuthError(String response, Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Acts only when the code is -3, an activity exists to start the login screen from,
            // and a token is stored, so a user who is already logged out is not sent to login
            // again.
            if (jsonObject.optInt("code") == -3 && activity != null && !TextUtils.isEmpty(AppPrefs.getAccountToken())) {

                // 清除用户登录信息
                AppPrefs.clearLoginState();

                ToastUtils.showToast(jsonObject.optString("msg"));

                LoginStarter.launchLoginForResult(
                        activity,
                        false,
                        872
                );
                return true;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return false;
    }
}
