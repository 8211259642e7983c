package com.lorrera.recruit.utils.glide;

import com.bumptech.glide.load.e_2;
import com.bumptech.glide.load.p.g_2;

import d.c0;
import d.f0;
import d.h0;
import d.i0;
import d.j;
import d.k;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * The stream and the response body are kept as fields so that b() can close them after the
 * asynchronous callback has set them.
 */
public class OkHttpStreamFetcher implements com.bumptech.glide.load.n.d_2<InputStream> {

    private final c0 client;
    private final g_2 glideUrl;
    private InputStream stream;
    private i0 responseBody;

    public OkHttpStreamFetcher(c0 client, g_2 glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public Class<InputStream> a() {
        return InputStream.class;
    }

    /**
     * 释放加载期间可能占用的资源
     */
    @Override
    public void b() {
        // The stream is set only on a successful response, but responseBody is set on any
        // response. Either may still be null here, so each is checked before closing.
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
    public void d(com.bumptech.glide.g_2 priority, final a_2<? super InputStream> callback) {
        f0.a_2 request = new f0.a_2();
        request.n(glideUrl.h());

        // Copies every header carried by glideUrl onto the request, along with its URL.
        for (Map.Entry<String, String> headerEntry : glideUrl.e().entrySet()) {
            String key = headerEntry.getKey();
            request.a(key, headerEntry.getValue());
        }

        client.r(request.b()).E(new k() {
            @Override
            public void onFailure(j call, IOException e) {
                callback.c(e);
            }

            @Override
            public void onResponse(j call, h0 response) throws IOException {
                // The body is stored before the success check so it can be closed in b() even when
                // the request failed.
                responseBody = response.a();
                // 判断请求是否成功，失败时回调异常
                if (response.n()) {//请求成功
                    long contentLength = responseBody.contentLength();

                    stream = com.bumptech.glide.util.b_2.c(responseBody.byteStream(), contentLength);

                    callback.e(stream);
                } else {
                    callback.c(new e_2(response.p(), response.e()));
                }
            }
        });
    }

    /**
     * 返回数据来源
     */
    @Override
    public com.bumptech.glide.load.a_2 getDataSource() {
        return com.bumptech.glide.load.a_2.REMOTE;
    }

    @Override
    public void cancel() {
        // 不做处理
    }
}
