package com.basic.tools.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.app.lorrera.utils.glide.OkHttpClientProvider;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import okhttp3.OkHttpClient;

import java.io.InputStream;

public class OkHttpAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // The loader factory is built on the client from OkHttpClientProvider, so loads registered here
        // share that one client.
        OkHttpClient client = OkHttpClientProvider.getClient();
        registry.replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
