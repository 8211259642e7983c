/*
 * Makes Glide fetch every GlideUrl through an OkHttpClient handed in from outside. The Factory
 * keeps that client and passes it to each loader it builds. Each loader wraps the URL and the
 * client in an OkHttpStreamFetcher, which does the network request for Glide.
 */
package com.lorrera.recruit.utils.glide;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import okhttp3.OkHttpClient;

import java.io.InputStream;

/**
 * 创建加载URL Model的对象。
 *
 */
public class OkHttpModelLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;

    public OkHttpModelLoader(OkHttpClient client) {
        this.client = client;
    }
    // 用于设置组装数据
    @Override
    @Nullable
    public LoadData<InputStream> buildLoadData(GlideUrl glideUrl, int width, int height, Options options) {
        // The URL is the source key for LoadData, so the result is keyed by the URL alone; width,
        // height and options are not used here.
        return new LoadData<>(glideUrl,
                new OkHttpStreamFetcher(client, glideUrl));
    }

    // 用于判断 model 是不是属于自己的。
    @Override
    public boolean handles(GlideUrl model) {
        // Accepts every GlideUrl without looking at it.
        return true;
    }


    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private OkHttpClient client;

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpModelLoader(client);
        }

        @Override
        public void teardown() {
        }
    }
}
