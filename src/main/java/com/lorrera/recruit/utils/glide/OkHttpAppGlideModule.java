package com.lorrera.recruit.utils.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.h;
import com.bumptech.glide.load.p.g_2;
import com.bumptech.glide.m.a_2;

import d.c0;

import java.io.InputStream;

/**
 * 创建自定义 Glide 设置。
 */
public class OkHttpAppGlideModule extends a_2 {

    /**
     * 注册自定义组件，使 GlideUrl 通过 OkHttp 加载。
     *
     * @param context  上下文
     * @param glide    Glide 实例
     * @param registry 组件注册表
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull com.bumptech.glide.c_2 glide, @NonNull h registry) {
        // The factory hands this one client to every loader it creates, so all GlideUrl image
        // loads share it.
        c0 okHttpClient = OkHttpClientProvider.getClient();
        //把OkHttpClient 作为参数传入。
        registry.r(g_2.class, InputStream.class,
                new OkHttpModelLoader.Factory(okHttpClient));
    }
}
