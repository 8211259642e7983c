package com.lorrera.recruit.utils.glide;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.i;
import com.bumptech.glide.load.p.g_2;
import com.bumptech.glide.load.p.n;
import com.bumptech.glide.load.p.o;
import com.bumptech.glide.load.p.r;

import d.c0;

import java.io.InputStream;

/**
 * 创建加载URL Model的对象。
 *
 */
public class OkHttpModelLoader implements n<g_2, InputStream> {

    private final c0 client;

    public OkHttpModelLoader(c0 client) {
        this.client = client;
    }
    // 用于设置组装数据
    @Override
    @Nullable
    public a_2<InputStream> b(g_2 glideUrl, int width, int height, i options) {
        // Each request gets a new fetcher. Width, height and options are not used.
        return new a_2<>(glideUrl,
                new OkHttpStreamFetcher(client, glideUrl));
    }

    // 用于判断 model 是不是属于自己的。
    @Override
    public boolean a(g_2 model) {
        // Accepts every model without inspecting it.
        return true;
    }


    /**
     * Every loader built here receives the same client that was passed to this constructor.
     */
    public static class Factory implements o<g_2, InputStream> {
        private c0 client;

        public Factory(c0 client) {
            this.client = client;
        }

        @Override
        public n<g_2, InputStream> c(r multiFactory) {
            return new OkHttpModelLoader(client);
        }

        @Override
        public void a() {
        }
    }
}
