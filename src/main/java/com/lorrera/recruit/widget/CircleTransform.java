/*
 * Crops a Glide-loaded bitmap to a circle and draws a colored ring on its edge. The constructor
 * turns the border width from dp into pixels using the system display density, and it sets up a
 * stroke paint. Glide then calls transform, which crops the centered square, paints it as a disc
 * and strokes the ring inside it. The output size depends only on the source bitmap. The outWidth
 * and outHeight values are not used.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 描述：使用 Glide 圆形变形 加 边框
 *
 */
public class CircleTransform extends BitmapTransformation {

    private Paint borderPaint;
    private float borderWidth;

    public CircleTransform(Context context, int borderWidthDp, int borderColor) {
        // Example: a borderWidthDp of 2 at density 3 gives 6 pixels.
        borderWidth = borderWidthDp * Resources.getSystem().getDisplayMetrics().density;

        // paint used to draw the border
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The result size comes from the source bitmap, so the requested outWidth and outHeight
        // have no effect.
        return cropCircle(pool, toTransform);
    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // The side length is the shorter source side minus half the border, truncated. Example: a
        // 200x300 source with a 6 px border gives (int)(200 - 3) = 197.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (borderWidth / 2));

        // The square is centered in the source. For 200x300 and size 197, the offsets are
        // (200-197)/2 = 1 and (300-197)/2 = 51.
        Bitmap squaredBitmap = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // A size-by-size ARGB_8888 bitmap is taken from Glide's pool. If the pool returns null, a
        // new bitmap is allocated.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // Both bitmaps are size-by-size at the origin, so the shader maps pixels one to one, and
        // the circle clips the square to a disc.
        paint.setShader(new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // draw border
        if (borderPaint != null) {
            // A stroke is centered on its path, so the radius is pulled in by half the width. With
            // r = 98.5 and width 6, the ring covers 92.5 to 98.5 and ends exactly at the disc
            // edge.
            float borderRadius = r - (borderWidth / 2);
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }

        return result;
    }
}
