/*
 * Plugs OkHttp into Glide's model loading for GlideUrl models. The Factory passes its client to
 * each OkHttpUrlLoader it builds, and each load gets a new OkHttpStreamFetcher that uses that
 * client.
 */
package com.basic.tools.glide;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import okhttp3.OkHttpClient;

import java.io.InputStream;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient okHttpClient) {
        this.client = okHttpClient;
    }

    @Override
    @Nullable
    public LoadData<InputStream> buildLoadData(GlideUrl glideUrl, int width, int height, Options optionsToUse) {
        // The GlideUrl itself serves as the cache key, so width, height and options never change
        // the key or the request.
        return new LoadData<>(glideUrl, new OkHttpStreamFetcher(this.client, glideUrl));
    }

    @Override
    public boolean handles(GlideUrl glideUrl) {
        // Accepts every GlideUrl without inspecting it.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private OkHttpClient client;

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
        }
    }
}
