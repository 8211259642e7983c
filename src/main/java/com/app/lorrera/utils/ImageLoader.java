/*
 * Loads bitmaps into ImageViews along two separate paths. The loadImage family goes through
 * loadImageFull. It looks in a shared in-memory BitmapCache under a key derived from the URL, then
 * tries the string as a local file, and only then sends a Volley request whose result is cached,
 * written to the image directory and passed to deliverBitmap. deliverBitmap sets the result or
 * error image on the view and reports to the optional callback, with an optional check of the
 * view's tag against the URL. The loadGlide methods skip all of this and hand the URL straight to
 * Glide.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import com.app.lorrera.net.ClientHolder;
import com.basic.file.BitmapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.Executors;

public class ImageLoader {

    /**
     * Static and shared by all loads. It is created on the first getInstance call, the only way to
     * get an instance, so it exists before any load runs.
     */
    private static BitmapCache bitmapCache = null;

    static {
        Executors.newFixedThreadPool(3);
    }

    private ImageLoader() {

    }

    private static class InstanceHolder {
        /**
         * The holder class defers creating the instance until getInstance first touches it.
         */
        private static ImageLoader instance = new ImageLoader();
    }

    /**
     * Synchronized so concurrent first calls create only one BitmapCache.
     */
    public static synchronized ImageLoader getInstance() {
        if (bitmapCache == null) {
            bitmapCache = new BitmapCache();
        }
        return InstanceHolder.instance;
    }

    private String normalizeUrl(String url) {
        // Returns its input unchanged, so url and imgUrl are the same string in loadImageFull.
        return url;
    }

    /**
     * Empty input gives "", and a string under 15 chars is its own key. A longer one becomes its
     * hex hashCode, an underscore and the last path segment, or the text after index 8 when that
     * segment is under 8 chars. For example, a long URL ending in /photo_large.jpg keys as
     * hex_photo_large.jpg.
     */
    private String getCacheKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int urlLength = url.length();
        if (urlLength < 15) {
            return url;
        }
        String key = url.substring(url.lastIndexOf("/") + 1, url.length());
        if (key.length() < 8) {
            key = url.substring(8, urlLength);
        }
        return Integer.toHexString(url.hashCode()) + "_" + key;
    }

    private int[] computeTargetSize(ImageView imageView, Activity activity) {
        // A null activity yields {0, 0}. When both view sizes are non-zero the target is 1.5 times
        // the view, e.g. 200x100 becomes 300x150; otherwise it is the screen size.
        int[] targetSize = new int[]{0, 0};
        if (activity == null) {
            return targetSize;
        }
        int imageViewWidth = imageView == null ? 0 : imageView.getWidth();
        int imageViewHeight = imageView == null ? 0 : imageView.getHeight();
        DisplayMetrics dm = CommonUtils.getDisplayMetrics(activity);
        boolean hasViewSize = imageViewWidth != 0 && imageViewHeight != 0;
        imageViewWidth = hasViewSize ? (int) (imageViewWidth * 1.5) : dm.widthPixels;
        imageViewHeight = hasViewSize ? (int) (imageViewHeight * 1.5) : dm.heightPixels;
        targetSize[0] = imageViewWidth;
        targetSize[1] = imageViewHeight;
        return targetSize;
    }

    private boolean isTagMatch(ImageView imageView, String url) {
        // A null view, empty URL or missing tag never matches; otherwise the tag's string must
        // equal the URL exactly.
        return imageView != null && !TextUtils.isEmpty(url) && imageView.getTag() != null && imageView.getTag().toString().equals(url);
    }

    private void loadFromNetwork(final String url, final ImageView imageView, final int errorId, int[] targetSize, final BitmapCallback callback, final boolean useObjectTag) {
        // targetSize caps the decoded dimensions, and RGB_565 uses two bytes per pixel.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // The same key serves the memory cache and the JPEG file name in the image
                // directory.
                String key = getCacheKey(url);
                bitmapCache.putBitmap(key, response);
                ImageUtils.saveBitmapAsJpeg(response, AppPaths.imageDir + "/" + key);
                deliverBitmap(imageView, useObjectTag, callback, url, response, errorId);
            }
        }, targetSize[0], targetSize[1], Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request delivers null, which shows errorId only when it is positive.
                deliverBitmap(imageView, useObjectTag, callback, url, null, errorId);
            }
        });
        ClientHolder.getSecondaryClient().add(imageRequest);
    }

    /**
     * With useObjectTag, a bitmap is shown only while the tag still matches. Otherwise null is
     * delivered to the callback and the view is left as it is.
     */
    private void deliverBitmap(ImageView imageView, boolean useObjectTag, BitmapCallback callback, String url, Bitmap result, int errorId) {
        // With useObjectTag and a tag that no longer matches, a failure does nothing at all: no
        // error image and no callback.
        if (result == null) {
            if (useObjectTag) {
                if (isTagMatch(imageView, url)) {
                    // The error image applies only for a positive id; the callback wrappers pass
                    // -1 to skip it.
                    if (errorId > 0) {
                        imageView.setImageResource(errorId);
                    }
                    if (callback != null) {
                        callback.onBitmapLoaded(null);
                    }
                }
            } else {
                if (imageView != null && errorId > 0) {
                    imageView.setImageResource(errorId);
                }
                if (callback != null) {
                    callback.onBitmapLoaded(null);
                }
            }
        } else {
            if (useObjectTag) {
                if (isTagMatch(imageView, url)) {
                    imageView.setImageBitmap(result);
                    if (callback != null) {
                        callback.onBitmapLoaded(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onBitmapLoaded(null);
                    }
                }
            } else {
                // Without the tag check, the callback runs before the view gets the bitmap.
                if (callback != null) {
                    callback.onBitmapLoaded(result);
                }
                if (imageView != null) {
                    imageView.setImageBitmap(result);
                }
            }
        }
    }

    public void loadImage(Activity activity, final String imgUrl, final ImageView imageView, final int errorId) {
        // No callback and no tag check; any local decode is scaled to the view.
        loadImageFull(activity, imgUrl, imageView, errorId, null, false, true);
    }

    public void loadImageFull(final Activity activity, final String imgUrl, final ImageView imageView, final int errorId, final BitmapCallback callback, final boolean useObjectTag, final boolean requireScale) {

        try {
            // A null activity or empty URL returns with no callback and no error image.
            if (activity == null || TextUtils.isEmpty(imgUrl)) {
                return;
            }

            final String url = normalizeUrl(imgUrl);

            final String key = getCacheKey(url);
            Bitmap bitmap = bitmapCache.getBitmap(key);
            if (bitmap == null) {
                if (requireScale) {
                    // The view's current size, or 0 when there is no view, bounds the local
                    // decode.
                    int candidateWidth = imageView == null ? 0 : imageView.getWidth();
                    int candidateHeight = imageView != null ? imageView.getHeight() : 0;
                    // The raw string is tried as a local file first; only a null result moves on
                    // to the network.
                    bitmap = BitmapUtils.decodeFileSized(imgUrl, candidateWidth, candidateHeight);
                } else {
                    bitmap = BitmapUtils.decodeFile(imgUrl);
                }
                if (bitmap != null) {
                    bitmapCache.putBitmap(key, bitmap);
                    deliverBitmap(imageView, useObjectTag, callback, url, bitmap, errorId);
                } else {
                    int[] targetSizes = computeTargetSize(imageView, activity);
                    // The network path runs only after both the cache and the local decode come up
                    // empty.
                    loadFromNetwork(url, imageView, errorId, targetSizes, callback, useObjectTag);
                }
            } else {
                deliverBitmap(imageView, useObjectTag, callback, url, bitmap, errorId);
            }
        } catch (Exception e) {
            // Any exception ends the load silently; no callback or error image follows.
            e.getLocalizedMessage();
        }
    }

    public void loadImageWithFlag(final Activity activity, final String imgUrl, final ImageView imageView, final int errorId, final boolean differentUrlAsReplace) {
        // differentUrlAsReplace becomes useObjectTag, turning on the tag check.
        loadImageFull(activity, imgUrl, imageView, errorId, null, differentUrlAsReplace, true);
    }

    public void loadImageWithCallback(final Activity activity, final String imgUrl, final ImageView imageView, BitmapCallback callback, final boolean differentUrlAsReplace) {
        loadImageFull(activity, imgUrl, imageView, -1, callback, differentUrlAsReplace, true);
    }

    public void loadImageWithCallbackFlags(Activity activity, String imgUrl, ImageView imageView, BitmapCallback callback, boolean differentUrlAsReplace, boolean requireScale) {
        loadImageFull(activity, imgUrl, imageView, -1, callback, differentUrlAsReplace, requireScale);
    }

    public void loadImageCallbackOnly(final Activity activity, final String imgUrl, BitmapCallback callback) {
        // No view is involved, so the result arrives only through the callback.
        loadImageFull(activity, imgUrl, null, -1, callback, false, true);
    }

    public void loadGlide(Context context, String imgUrl, ImageView imageView, int errorId) {
        loadGlideWithOptions(context, imgUrl, imageView, errorId, null);
    }

    public void loadGlideWithOptions(Context context, String imgUrl, ImageView imageView, int errorId, @Nullable RequestOptions options) {
        // Loads for a finishing or destroyed activity are dropped, since Glide rejects a destroyed
        // activity.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        RequestManager request = Glide.with(context);
        String modifiedUrl = normalizeUrl(imgUrl);
        // errorId is used as the placeholder shown while loading; options are applied after it.
        RequestBuilder baseRequest = (RequestBuilder) request.load(modifiedUrl).placeholder(errorId);
        if (options != null) {
            baseRequest = baseRequest.apply(options);
        }
        baseRequest.into(imageView);
    }

    public void loadGlideCenterCrop(Context context, String imgUrl, ImageView imageView, int errorId) {
        RequestOptions options = RequestOptions.bitmapTransform(new CenterCrop());
        loadGlideWithOptions(context, imgUrl, imageView, errorId, options);
    }

    public void loadGlideResized(Context context, String imgUrl, ImageView imageView, int errorId, int sizeInPx) {
        // sizeInPx is the corner radius handed to RoundedCorners.
        RequestOptions options = RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(sizeInPx));
        loadGlideWithOptions(context, imgUrl, imageView, errorId, options);
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

}
