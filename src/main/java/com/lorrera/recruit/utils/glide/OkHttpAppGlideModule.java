package com.lorrera.recruit.utils.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.app.lorrera.utils.glide.OkHttpClientProvider;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import okhttp3.OkHttpClient;

import java.io.InputStream;

/**
 * 创建自定义 Glide 设置。
 */
public class OkHttpAppGlideModule extends AppGlideModule {

    /**
     * 注册自定义组件，使 GlideUrl 通过 OkHttp 加载。
     *
     * @param context  上下文
     * @param glide    Glide 实例
     * @param registry 组件注册表
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull com.bumptech.glide.Glide glide, @NonNull Registry registry) {
        // The factory hands this one client to every loader it creates, so all GlideUrl image
        // loads share it.
        OkHttpClient okHttpClient = OkHttpClientProvider.getClient();
        //把OkHttpClient 作为参数传入。
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpModelLoader.Factory(okHttpClient));
    }
}
