package com.basic.tools.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.q.d.m;
import com.bumptech.glide.o.a_2;
import com.bumptech.glide.o.e_2;

/**
 * RequestBuilder subclass that mirrors BasicRequestOptions. Each override delegates to super and
 * returns BasicRequestBuilder, so chained calls keep this type and its TranscodeType.
 */
public class BasicRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> h0(@Nullable e_2<TranscodeType> listener) {
        // Returns this after super instead of casting the result. The load overloads taking an
        // Object or a String do the same.
        super.h0(listener);
        return this;
    }

    /**
     * Package-private, so builders are only created from within this package, with the Glide,
     * manager, class and context passed through unchanged.
     */
    BasicRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> a(@NonNull a_2<?> requestOptions) {
        // These casts are unchecked. They hold only while super returns this builder or an object
        // of the same class.
        return (BasicRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @CheckResult
    @Override
    public BasicRequestBuilder<TranscodeType> clone() {
        // The cast holds only while the superclass clone keeps the runtime class, as in
        // BasicRequestOptions.
        return (BasicRequestBuilder<TranscodeType>) super.clone();
    }


    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> d(@NonNull Class<?> resourceClass) {
        return (BasicRequestBuilder<TranscodeType>) super.d(resourceClass);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> e(@NonNull com.bumptech.glide.load.o.j diskCacheStrategy) {
        return (BasicRequestBuilder<TranscodeType>) super.e(diskCacheStrategy);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> f(@NonNull m downsampleStrategy) {
        return (BasicRequestBuilder<TranscodeType>) super.f(downsampleStrategy);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> u0(@Nullable e_2<TranscodeType> listener) {
        return (BasicRequestBuilder<TranscodeType>) super.u0(listener);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // The Integer overload keeps the cast. The annotations allow null and accept drawable or
        // raw resource ids.
        return (BasicRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> load(@Nullable Object model) {
        super.load(model);
        return this;
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> load(@Nullable String value) {
        super.load(value);
        return this;
    }

    /**
     * 以下是 BasicRequestOptions 中方法的转换
     */
    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> N() {
        return (BasicRequestBuilder<TranscodeType>) super.N();
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> O() {
        return (BasicRequestBuilder<TranscodeType>) super.O();
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> P() {
        return (BasicRequestBuilder<TranscodeType>) super.P();
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> S(int width, int height) {
        return (BasicRequestBuilder<TranscodeType>) super.S(width, height);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> T(@DrawableRes int resourceId) {
        return (BasicRequestBuilder<TranscodeType>) super.T(resourceId);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> U(@NonNull Priority priority) {
        return (BasicRequestBuilder<TranscodeType>) super.U(priority);
    }

    @CheckResult
    @Override
    @NonNull
    public <T> BasicRequestBuilder<TranscodeType> Y(@NonNull Option<T> option,
                                                    @NonNull T value) {
        return (BasicRequestBuilder<TranscodeType>) super.Y(option, value);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> Z(@NonNull com.bumptech.glide.load.g_2 key) {
        return (BasicRequestBuilder<TranscodeType>) super.Z(key);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> a0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The same 0.0 to 1.0 range annotation as in BasicRequestOptions.
        return (BasicRequestBuilder<TranscodeType>) super.a0(sizeMultiplier);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> b0(boolean skip) {
        return (BasicRequestBuilder<TranscodeType>) super.b0(skip);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> c0(@NonNull Transformation<Bitmap> transformation) {
        return (BasicRequestBuilder<TranscodeType>) super.c0(transformation);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> g0(boolean flag) {
        return (BasicRequestBuilder<TranscodeType>) super.g0(flag);
    }
}
