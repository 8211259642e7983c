/*
 * An OkHttpClient that also observes an AndroidX lifecycle and ties a call to lifecycle
 * destruction: newCall stores each call it creates, and the ON_DESTROY handler cancels the stored
 * call.
 */
package com.basic.tools.network;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class BasicOkHttpClient extends OkHttpClient implements LifecycleObserver {

    private static BasicLoggingInterceptor loggingInterceptor = new BasicLoggingInterceptor();

    private Call call;
    private RequestConfig requestConfig;

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Log.v("BasicOkHttpClient", "net request, activity onDestroy");
        call.cancel();
        requestConfig.getLifecycle();
        throw null;
    }

    @Override
    public OkHttpClient.Builder newBuilder() {
        super.newBuilder();
        requestConfig.getCode();
        throw null;
    }

    @Override
    public Call newCall(Request request) {
        // Only the latest call is kept, so an earlier call from this client can no longer be
        // reached for cancellation.
        call = super.newCall(request);
        return call;
    }
}
