/*
 * Glide RequestBuilder whose chainable methods are re-declared to return BasicRequestBuilder, so a
 * chain that starts here keeps exposing this type. Each override calls the superclass and either
 * casts its return value or returns this. The cast holds because the base methods return this
 * builder or a clone of it, and cloning keeps the runtime class.
 */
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
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Implementing Cloneable lets clone below create copies of this subclass.
 */
public class BasicRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> listener) {
        // addListener appends to the listeners already set, whereas listener replaces them all.
        super.addListener(listener);
        return this;
    }

    /**
     * Package-private, so only code in this package can create builders; all four arguments go
     * straight to Glide's constructor.
     */
    BasicRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // Accepts options of any BaseRequestOptions type, such as BasicRequestOptions, and merges
        // them into this request.
        return (BasicRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @CheckResult
    @Override
    public BasicRequestBuilder<TranscodeType> clone() {
        // A copy lets one configured builder serve as a template for several loads without sharing
        // later changes.
        return (BasicRequestBuilder<TranscodeType>) super.clone();
    }


    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (BasicRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        // The fully qualified name is used because DiskCacheStrategy is not imported in this file.
        return (BasicRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        // Controls how Glide scales the source down when decoding it to the target size.
        return (BasicRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) {
        // Unlike addListener, this replaces any listeners already added.
        return (BasicRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // Loads an app resource by id; the annotations allow both drawable and raw ids.
        return (BasicRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // Accepts any model type Glide has a loader for, such as a Uri, File or URL.
        super.load(model);
        return this;
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> load(@Nullable String value) {
        // A String model is usually a URL or file path.
        super.load(value);
        return this;
    }

    /**
     * 以下是 BasicRequestOptions 中方法的转换
     */
    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> optionalCenterCrop() {
        // The optional variants let Glide skip the transformation for resource types it cannot
        // apply it to, instead of failing the load.
        return (BasicRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> optionalCenterInside() {
        return (BasicRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (BasicRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> override(int width, int height) {
        // Fixes the decode size in pixels, e.g. override(200, 200) loads a 200 by 200 image
        // whatever the target view's size.
        return (BasicRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        // The drawable shown while the load is still running.
        return (BasicRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        // Decides the order among queued loads; a higher priority starts sooner.
        return (BasicRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @CheckResult
    @Override
    @NonNull
    public <T> BasicRequestBuilder<TranscodeType> set(@NonNull Option<T> option,
                                                    @NonNull T value) {
        // The type parameter ties the value type to the option, so a mismatched value fails to
        // compile.
        return (BasicRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> signature(@NonNull com.bumptech.glide.load.Key key) {
        // The key becomes part of the cache key, so changing it forces a new load for the same
        // model.
        return (BasicRequestBuilder<TranscodeType>) super.signature(key);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Scales the target size, e.g. 0.5 on a 400 by 300 target loads at 200 by 150.
        return (BasicRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        // When true, the result is neither read from nor written to the memory cache.
        return (BasicRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (BasicRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @CheckResult
    @Override
    @NonNull
    public BasicRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        // Lets this load use a source thread pool that has no fixed limit.
        return (BasicRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }
}
