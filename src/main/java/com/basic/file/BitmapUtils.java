/*
 * Decodes images from content Uris or file paths at full size or downsampled, reads the EXIF
 * rotation, rotates bitmaps, and saves image streams to files. Sized decoding takes two passes:
 * sampleOptions or sampleOptionsForPath decodes bounds only, calculateSampleSize picks a divisor
 * from the rounded side ratios, and the same options object with inJustDecodeBounds cleared drives
 * the real decode. readExifRotation returns -1 for no rotation, which rotate treats as a no-op.
 */
package com.basic.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.basic.util.MediaFileUtils;
import com.basic.device.DisplayUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

@SuppressWarnings("all")
public class BitmapUtils {

    private static Bitmap decodeDescriptor(FileDescriptor fd, BitmapFactory.Options opts) {
        //parameter non-null
        Objects.requireNonNull(fd, "FileDescriptor is null");

        Bitmap bitmap = null;
        if (opts == null) {
            // BitmapFactory returns null when the data cannot be decoded, and that null is passed
            // straight back to the caller.
            bitmap = BitmapFactory.decodeFileDescriptor(fd);
        } else {
            bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
        }
        return bitmap;
    }

    /**
     * decode Bitmap at its original size
     *
     * @throws FileNotFoundException
     */
    public static Bitmap decodeUri(Context context, Uri uri) throws FileNotFoundException {
        FileDescriptor fd = MediaFileUtils.openFileDescriptor(context, uri);
        return decodeDescriptor(fd, null);
    }

    /**
     * decode Bitmap with custom size, if (reqWidth == 0 || reqHeight == 0) then try to decode with screen size
     *
     * @throws FileNotFoundException
     */
    public static Bitmap decodeUriSized(Context context, Uri uri, int reqWidth, int reqHeight) throws FileNotFoundException {
        final FileDescriptor fd = MediaFileUtils.openFileDescriptor(context, uri);
        // The same descriptor is read twice; decodeFileDescriptor leaves the descriptor position
        // unchanged, so the bounds pass does not consume the data the full decode needs.
        final BitmapFactory.Options options = sampleOptions(fd, reqWidth, reqHeight);
        return decodeDescriptor(fd, options);
    }

    public static Bitmap decodeFile(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    public static Bitmap decodeFileSized(String filePath, int reqWidth, int reqHeight) {
        // An empty filePath throws NullPointerException from sampleOptionsForPath before any
        // decode takes place.
        final BitmapFactory.Options options = sampleOptionsForPath(filePath, reqWidth, reqHeight);
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * reads the rotation angle from the image's EXIF orientation;
     * below android nougat the stream is first saved to a local file and read from there
     *
     * @return rotation in degrees (90, 180 or 270), or -1 if the image would not be rotated
     * @throws IOException
     */
    public static int readExifRotation(Context context, Uri uri) throws IOException {
        // try-with-resources closes the stream on both branches, including when EXIF parsing
        // throws.
        try (InputStream inputStream = MediaFileUtils.openInputStream(context, uri)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // ExifInterface's InputStream constructor exists only from API 24 (N), which is
                // why older versions go through a file copy below.
                ExifInterface exifInterface = new ExifInterface(inputStream);
                return rotationFromExif(exifInterface);
            } else {
                // The copy needs the image directory to exist (StoragePaths.createDirs); otherwise
                // creating the file throws IOException.
                String savePath = StoragePaths.createImagePath();
                saveStream(inputStream, savePath);
                return readRotation(savePath);
            }
        }
    }

    private static int rotationFromExif(ExifInterface exifInterface) {
        //parameters non-null
        Objects.requireNonNull(exifInterface, "exifInterface is null");

        // An absent orientation tag defaults to ORIENTATION_NORMAL, so it maps to -1, as do the
        // mirrored and transposed values, which fall through the switch.
        int orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
        );
        int rotationAngle = -1;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationAngle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationAngle = 270;
                break;
        }
        return rotationAngle;
    }

    public static int readRotation(String exifImagePath) throws IOException {
        ExifInterface exifInterface = new ExifInterface(exifImagePath);
        return rotationFromExif(exifInterface);
    }

    public static BitmapFactory.Options sampleOptions(FileDescriptor fd, int reqWidth, int reqHeight) {
        //parameter non-null
        Objects.requireNonNull(fd, "FileDescriptor is null");

        // A zero in either requested dimension replaces both with the screen's width and height in
        // pixels.
        if (reqWidth == 0 || reqHeight == 0) {
            final DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics();
            reqWidth = displayMetrics.widthPixels;
            reqHeight = displayMetrics.heightPixels;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and because the same options
        // object is returned, the setting carries into the real decode.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated; if decoding fails they are -1, so the sample size stays 1.
        BitmapFactory.decodeFileDescriptor(fd, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return options;
    }

    public static BitmapFactory.Options sampleOptionsForPath(String path, int reqWidth, int reqHeight) {
        //parameter non-null
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("path is null");
        }
        if (reqWidth == 0 || reqHeight == 0) {
            final DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics();
            reqWidth = displayMetrics.widthPixels;
            reqHeight = displayMetrics.heightPixels;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return options;
    }

    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Example: a 4000×3000 image with a 1080×1920 request gives widthRatio round(3.70) = 4 and
        // heightRatio round(1.56) = 2, so inSampleSize is 2 and the decode comes out near
        // 2000×1500.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smaller rounded ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap rotate(Bitmap bitmap, int angle) {
        // -1 returns the same instance; any other angle builds a new filtered bitmap and leaves
        // the original unrecycled, so the caller owns both.
        if (angle == -1) {
            return bitmap;
        } else {
            //Rotate the bit map.
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    /**
     * save image to the given save path by Uri
     *
     * @throws IOException
     */
    @SuppressWarnings("all")
    public static boolean saveUri(Uri uri, String savePath) throws IOException {
        // FileUtils.saveStream closes this stream after a successful copy.
        InputStream inputStream = MediaFileUtils.openInputStreamFromApp(uri);
        return saveStream(inputStream, savePath);
    }

    /**
     * save image to the given save path by InputStream, parameters non-null
     *
     * @throws IOException
     */
    @SuppressWarnings("all")
    public static boolean saveStream(InputStream inputStream, String savePath) throws IOException {
        //parameter non-null
        Objects.requireNonNull(inputStream, "inputStream is null");
        if (TextUtils.isEmpty(savePath)) {
            throw new NullPointerException("savePath is null");
        }

        return FileUtils.saveStream(savePath, inputStream);
    }
}
