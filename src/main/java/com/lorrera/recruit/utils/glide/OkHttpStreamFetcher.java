/*
 * Fetches one GlideUrl over HTTP with OkHttp and hands the response stream to Glide
 * asynchronously. loadData builds a request from the URL and its headers and enqueues it. The
 * OkHttp callback then reports either the stream or a failure to Glide's DataCallback. The stream
 * and body are set inside that callback and shared with cleanup(), which closes them.
 */
package com.lorrera.recruit.utils.glide;

import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.model.GlideUrl;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * The stream and the response body are kept as fields so that cleanup() can close them after the
 * asynchronous callback has set them.
 */
public class OkHttpStreamFetcher implements com.bumptech.glide.load.data.DataFetcher<InputStream> {

    private final OkHttpClient client;
    private final GlideUrl glideUrl;
    private InputStream stream;
    private ResponseBody responseBody;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    /**
     * 释放加载期间可能占用的资源
     */
    @Override
    public void cleanup() {
        // Closes the wrapped stream first. An IOException there is only logged, so the body below
        // is still closed.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    /**
     * 发起网络请求，并通过回调返回结果
     */
    @Override
    public void loadData(com.bumptech.glide.Priority priority, final DataCallback<? super InputStream> callback) {
        Request.Builder request = new Request.Builder();
        request.url(glideUrl.toStringUrl());

        // Copies each header attached to the GlideUrl onto the request.
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            request.addHeader(key, headerEntry.getValue());
        }

        // enqueue runs the call on OkHttp's own threads, so loadData returns at once and the
        // callbacks below run on one of those threads.
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onLoadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is stored before the success check so it can be closed in cleanup() even when
                // the request failed.
                responseBody = response.body();
                // 判断请求是否成功，失败时回调异常
                if (response.isSuccessful()) {//请求成功
                    // OkHttp reports -1 when the response declares no length. The declared length
                    // is passed on to Glide together with the stream.
                    long contentLength = responseBody.contentLength();

                    stream = com.bumptech.glide.util.ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);

                    callback.onDataReady(stream);
                } else {
                    // Any non-2xx status becomes an HttpException with the status message and
                    // code. The body stored above is still closed later by cleanup().
                    callback.onLoadFailed(new HttpException(response.message(), response.code()));
                }
            }
        });
    }

    /**
     * 返回数据来源
     */
    @Override
    public com.bumptech.glide.load.DataSource getDataSource() {
        // Tells Glide the bytes came from the network.
        return com.bumptech.glide.load.DataSource.REMOTE;
    }

    @Override
    public void cancel() {
        // 不做处理
    }
}
