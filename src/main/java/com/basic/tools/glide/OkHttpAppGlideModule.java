package com.basic.tools.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.m.a_2;

import d.c0;

import java.io.InputStream;

public class OkHttpAppGlideModule extends a_2 {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // The loader factory is built on the client from GlideHttpClient, so loads registered here
        // share that one client.
        c0 client = GlideHttpClient.getClient();
        registry.r(com.bumptech.glide.load.p.g_2.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
