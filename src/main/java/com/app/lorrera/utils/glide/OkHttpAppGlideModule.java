/*
 * Glide module that replaces Glide's loader for GlideUrl-to-InputStream loads with one backed by
 * OkHttp, using the client from OkHttpClientProvider, so URL image requests go through
 * OkHttpFetcher.
 */
package com.app.lorrera.utils.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

@GlideModule
public class OkHttpAppGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpModelLoader.OkHttpLoaderFactory(OkHttpClientProvider.getClient()));
    }
}
