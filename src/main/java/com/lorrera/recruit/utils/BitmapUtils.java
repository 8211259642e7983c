package com.lorrera.recruit.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap files of the recruiter side: save, decode to a size, rotate, compress for a size limit.
 * Decoding and rotation go through com.basic.file.BitmapUtils.
 */
public class BitmapUtils {

    /**
     * Writes PNG for a ".png" path and JPEG otherwise, making the folder first. Returns whether
     * the file was written.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decodes the file, sampled down to about width x height (the screen's size when either is
     * 0) when fitTargetSize is set, at full size otherwise. A missing file gives null.
     */
    public static Bitmap decodeSampledBitmap(Activity activity, String path, int width, int height, boolean fitTargetSize) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        if (!fitTargetSize) {
            return com.basic.file.BitmapUtils.decodeFile(path);
        }
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return com.basic.file.BitmapUtils.decodeFileSized(path, width, height);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        return com.basic.file.BitmapUtils.rotate(bitmap, degrees);
    }

    /**
     * JPEG bytes, lowering the quality in steps of 10 until they fit maxBytes (or quality 10 is
     * reached, so the result may still be larger).
     */
    public static byte[] compressToSize(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * The EXIF rotation in degrees (90, 180 or 270), 0 when there is none or it can't be read.
     */
    public static int readExifRotation(String path) {
        try {
            return Math.max(com.basic.file.BitmapUtils.readRotation(path), 0);
        } catch (IOException e) {
            return 0;
        }
    }
}
