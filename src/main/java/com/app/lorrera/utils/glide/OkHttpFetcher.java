/*
 * Glide DataFetcher that downloads one GlideUrl with OkHttp and gives Glide the response body as
 * an InputStream. loadData builds a request with the URL's headers and enqueues it. The OkHttp
 * callback, on OkHttp's own thread, keeps the body and stream in fields. That lets cleanup close
 * both once Glide is done with the data.
 */
package com.app.lorrera.utils.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class OkHttpFetcher implements DataFetcher<InputStream> {
    private final OkHttpClient client;
    private final GlideUrl glideUrl;
    private InputStream stream;
    private ResponseBody responseBody;

    public OkHttpFetcher(OkHttpClient client, GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        // The stream is closed before the body; an IOException while closing the stream is only
        // printed, and the body is still closed.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {

        Request.Builder builder = new Request.Builder();
        builder.url(glideUrl.toStringUrl());

        // Headers carried by the GlideUrl are copied as they are; addHeader keeps repeated names
        // instead of replacing them.
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }

        Request request = builder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onLoadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is kept even for an unsuccessful response, so cleanup also closes it in
                // that case.
                responseBody = response.body();
                if (response.isSuccessful()) {
                    long contentLength = responseBody.contentLength();
                    // Glide's ContentLengthInputStream wraps the body stream with the length the
                    // response declared, which OkHttp gives as -1 when it is unknown.
                    stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
                    callback.onDataReady(stream);
                } else {
                    // A non-2xx response fails the load with the HTTP status message and code.
                    callback.onLoadFailed(new HttpException(response.message(), response.code()));
                }
            }
        });
    }

    @Override
    public DataSource getDataSource() {
        // Marks the data as fetched from the network, which Glide uses when choosing what to keep
        // in its disk cache.
        return DataSource.REMOTE;
    }
}
