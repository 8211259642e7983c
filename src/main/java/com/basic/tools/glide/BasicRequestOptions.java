package com.basic.tools.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.o.j;
import com.bumptech.glide.o.a_2;

/**
 * Options subclass whose overrides only delegate to the superclass and narrow the return type, so
 * chained calls keep BasicRequestOptions. Being final, it cannot be narrowed further.
 */
public final class BasicRequestOptions extends com.bumptech.glide.o.f_2 implements Cloneable {

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions a0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The argument is annotated to lie between 0.0 and 1.0 inclusive.
        return (BasicRequestOptions) super.a0(sizeMultiplier);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions b0(boolean skip) {
        return (BasicRequestOptions) super.b0(skip);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions c0(@NonNull Transformation<Bitmap> transformation) {
        return (BasicRequestOptions) super.c0(transformation);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions g0(boolean flag) {
        return (BasicRequestOptions) super.g0(flag);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions a(@NonNull a_2<?> requestOptions) {
        // Accepts options of any a_2 type but still returns this subclass type.
        return (BasicRequestOptions) super.a(requestOptions);
    }

    @Override
    @NonNull
    public BasicRequestOptions b() {
        return (BasicRequestOptions) super.b();
    }

    @CheckResult
    @Override
    public BasicRequestOptions clone() {
        // The cast holds only while the superclass clone keeps the runtime class.
        return (BasicRequestOptions) super.clone();
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions d(@NonNull Class<?> resourceClass) {
        return (BasicRequestOptions) super.d(resourceClass);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions e(@NonNull j diskCacheStrategy) {
        return (BasicRequestOptions) super.e(diskCacheStrategy);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions f(@NonNull com.bumptech.glide.load.q.d.m downsampleStrategy) {
        return (BasicRequestOptions) super.f(downsampleStrategy);
    }

    @Override
    @NonNull
    public BasicRequestOptions M() {
        // Unlike the other overrides, this ignores the value super returns and gives back this
        // same instance.
        super.M();
        return this;
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions N() {
        return (BasicRequestOptions) super.N();
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions O() {
        return (BasicRequestOptions) super.O();
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions P() {
        return (BasicRequestOptions) super.P();
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions S(int width, int height) {
        return (BasicRequestOptions) super.S(width, height);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions T(@DrawableRes int resourceId) {
        return (BasicRequestOptions) super.T(resourceId);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions U(@NonNull Priority priority) {
        return (BasicRequestOptions) super.U(priority);
    }

    @CheckResult
    @Override
    @NonNull
    public <T> BasicRequestOptions Y(@NonNull Option<T> option, @NonNull T value) {
        return (BasicRequestOptions) super.Y(option, value);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions Z(@NonNull com.bumptech.glide.load.g_2 key) {
        return (BasicRequestOptions) super.Z(key);
    }

}
