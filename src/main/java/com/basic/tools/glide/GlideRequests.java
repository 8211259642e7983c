/*
 * Makes Glide hand out BasicRequestBuilder instances instead of its stock builders, and keeps the
 * manager's default options as BasicRequestOptions. The overridden as(Class) is the one place in
 * this class where builders are created. asBitmap, asDrawable and both load overloads defer to
 * RequestManager, which in Glide goes through as(Class), so their casts land on the subclass.
 */
package com.basic.tools.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // rewrite this method
    @Override
    @CheckResult
    @NonNull
    public BasicRequestBuilder<Bitmap> asBitmap() {
        // The cast holds because super.asBitmap() builds its request through the as(Class)
        // override below; if that override returned a stock builder, this line would throw
        // ClassCastException.
        return (BasicRequestBuilder<Bitmap>) super.asBitmap();
    }

    // rewrite this method
    @Override
    @CheckResult
    @NonNull
    public BasicRequestBuilder<Drawable> asDrawable() {
        return (BasicRequestBuilder<Drawable>) super.asDrawable();
    }

    // rewrite this method
    @Override
    @CheckResult
    public @NonNull
    BasicRequestBuilder<Drawable> load(@Nullable @DrawableRes @RawRes Integer resourceId) {
        return (BasicRequestBuilder<Drawable>) super.load(resourceId);
    }

    // rewrite this method
    @Override
    @CheckResult
    @NonNull
    public BasicRequestBuilder<Drawable> load(@Nullable String string) {
        return (BasicRequestBuilder<Drawable>) super.load(string);
    }

    // set special options
    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Options that are already the subclass are stored as given; any others are copied onto a
        // fresh BasicRequestOptions via apply, so the stored options keep the same settings but
        // have the subclass type.
        if (options instanceof BasicRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // replace original options
            super.setRequestOptions(new BasicRequestOptions().apply(options));
        }
    }

    @CheckResult
    @Override
    @NonNull
    public <ResourceType> BasicRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return new BasicRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }
}
