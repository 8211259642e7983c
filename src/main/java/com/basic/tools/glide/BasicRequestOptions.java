/*
 * RequestOptions subclass that re-declares Glide's chainable option methods with
 * BasicRequestOptions as the return type, so chained calls keep this type. Each method forwards to
 * RequestOptions and casts the result, or returns this. Instances can be handed to
 * BasicRequestBuilder.apply, which accepts any BaseRequestOptions.
 */
package com.basic.tools.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Being final, the class has no subclasses, so each cast below targets exactly the runtime class
 * that super returns.
 */
public final class BasicRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Scales the target size, e.g. 0.25 loads at a quarter of the target width and height.
        return (BasicRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions skipMemoryCache(boolean skip) {
        // True keeps results out of the memory cache in both directions.
        return (BasicRequestOptions) super.skipMemoryCache(skip);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // The transformation is applied to the decoded Bitmap.
        return (BasicRequestOptions) super.transform(transformation);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (BasicRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // Accepts options of any BaseRequestOptions type but still returns this subclass type.
        return (BasicRequestOptions) super.apply(requestOptions);
    }

    @Override
    @NonNull
    public BasicRequestOptions autoClone() {
        // Locks these options and makes any later change apply to a clone instead of throwing.
        return (BasicRequestOptions) super.autoClone();
    }

    @CheckResult
    @Override
    public BasicRequestOptions clone() {
        // Copies these options, so changing the copy leaves a shared or locked original untouched.
        return (BasicRequestOptions) super.clone();
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (BasicRequestOptions) super.decode(resourceClass);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        // The fully qualified name is not needed here because DiskCacheStrategy is imported.
        return (BasicRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (BasicRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    @NonNull
    public BasicRequestOptions lock() {
        // Locking happens in place, so this is returned directly; once locked, changes that are
        // not auto-cloned throw.
        super.lock();
        return this;
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions optionalCenterCrop() {
        // The optional variants skip resource types the transformation cannot handle, instead of
        // failing.
        return (BasicRequestOptions) super.optionalCenterCrop();
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions optionalCenterInside() {
        return (BasicRequestOptions) super.optionalCenterInside();
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions optionalCircleCrop() {
        return (BasicRequestOptions) super.optionalCircleCrop();
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions override(int width, int height) {
        // Width and height are in pixels, e.g. override(100, 100) decodes at 100 by 100.
        return (BasicRequestOptions) super.override(width, height);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions placeholder(@DrawableRes int resourceId) {
        // Shown while the load runs.
        return (BasicRequestOptions) super.placeholder(resourceId);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions priority(@NonNull Priority priority) {
        return (BasicRequestOptions) super.priority(priority);
    }

    @CheckResult
    @Override
    @NonNull
    public <T> BasicRequestOptions set(@NonNull Option<T> option, @NonNull T value) {
        // The type parameter makes the value type match the option.
        return (BasicRequestOptions) super.set(option, value);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestOptions signature(@NonNull com.bumptech.glide.load.Key key) {
        // The signature is mixed into the cache key, so a new signature invalidates cached results
        // for the same model.
        return (BasicRequestOptions) super.signature(key);
    }

}
