/*
 * Fetches a GlideUrl over OkHttp for Glide and delivers the body as an InputStream. loadData
 * builds a request from the URL and its headers and enqueues it. The OkHttp callback then reports
 * a stream, an HttpException or the network IOException to Glide's callback. The stream and
 * response body are kept in fields so that cleanup, called after Glide has finished reading, can
 * close them.
 */
package com.basic.tools.glide;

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

public class OkHttpStreamFetcher implements DataFetcher<InputStream> {

    private final OkHttpClient client;
    private final GlideUrl glideUrl;
    private InputStream stream;
    /**
     * Set for every response, successful or not, so cleanup also releases the body of an error
     * response.
     */
    private ResponseBody responseBody;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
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
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(Priority priority, final DataFetcher.DataCallback<? super InputStream> callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(glideUrl.toStringUrl());

        // addHeader keeps repeated names as separate header lines rather than replacing earlier
        // values.
        for (Map.Entry<String, String> entry : glideUrl.getHeaders().entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        Request request = builder.build();

        // enqueue returns at once; the callback methods run later on OkHttp's dispatcher thread,
        // not on the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onLoadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                responseBody = response.body();

                if (response.isSuccessful()) {
                    long contentLength = responseBody.contentLength();
                    // ContentLengthInputStream makes a body that ends before its declared length
                    // fail with an IOException rather than look like a complete image.
                    stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
                    callback.onDataReady(stream);
                } else {
                    callback.onLoadFailed(new HttpException(response.message(), response.code()));
                }
            }
        });
    }
}
