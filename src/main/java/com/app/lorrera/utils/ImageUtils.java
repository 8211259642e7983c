/*
 * Static Android helpers for images. They read and downsample bitmaps from content Uris, read EXIF
 * rotation, grab a video frame, rotate bitmaps and capture a View. They also write bitmaps as JPEG
 * files, optionally lowering quality until a size limit is met. The methods keep no shared state
 * and can be called in any order; decodeBitmapFromUri and getImageRotation both read a content Uri
 * through the context's ContentResolver. Most failures are caught and reported as null, -1 or
 * false instead of being thrown.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.basic.debug.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * 将文件移动到图片目录中
     *
     * @param destPath   取其文件名作为新文件名的路径
     * @param sourcePath 源文件路径
     */
    public static void moveFile(String destPath, String sourcePath) {
        try {
            // Keeps the last path segment including its leading slash; a destPath without "/"
            // makes substring throw, which is caught and the file is left where it is.
            String fileName = destPath.substring(destPath.lastIndexOf("/"), destPath.length());
            File oldFile = new File(sourcePath);
            File newFile = new File(AppPaths.imageDir + "/" + fileName);
            oldFile.renameTo(newFile);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 读取本地图片到Bitmap并对图片进行压缩
     *
     * @param context    上下文
     * @param uri        本地文件的连接
     * @param reqWidth   要求的大小
     * @param reqHeight  要求的高度
     * @param compressed 是否需要对图片进行压缩
     * @return Bitmap
     */
    public static Bitmap decodeBitmapFromUri(Activity context, Uri uri, int reqWidth, int reqHeight, boolean compressed) {
        ParcelFileDescriptor fileDescriptor = null;
        if (context == null || uri == null) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        Bitmap bitmap = null;
        try {
            // Opens the Uri read-only; the finally block closes the descriptor on every path,
            // including the uncompressed early return.
            fileDescriptor = cr.openFileDescriptor(uri, "r");
            if (fileDescriptor == null) {
                return null;
            }
            if (!compressed) {
                return BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor());
            }
            // A zero width or height falls back to the full screen size taken from the display
            // metrics.
            if (reqWidth == 0 || reqHeight == 0) {
                DisplayMetrics dm = CommonUtils.getDisplayMetrics(context);
                reqWidth = dm.widthPixels;
                reqHeight = dm.heightPixels;
            }
            //第一次读取bitmap的长度和宽度，不加载到内存中
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass decodes only the header: outWidth and outHeight are filled and no
            // pixel memory is allocated.
            options.inJustDecodeBounds = true;
            // RGB_565 uses two bytes per pixel with no alpha and takes effect in the second, real
            // decode.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;
            // Example: a 4000x3000 image with a 1080x1920 request gives heightSample round(1.56)=2
            // and widthSample round(3.70)=4, so inSampleSize is 2 and the decode is about
            // 2000x1500; the decoder may round the sample size down to a power of two.
            if (height > reqHeight || width > reqWidth) {
                int heightSample = Math.round((float) height / reqHeight);
                int widthSample = Math.round((float) width / reqWidth);
                inSampleSize = Math.min(heightSample, widthSample);
            }
            options.inSampleSize = inSampleSize;//相应比例
            options.inJustDecodeBounds = false;
            // The second pass decodes the pixels at the reduced size; null is returned if decoding
            // fails or an exception was caught.
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 获取图像文件的旋转角度
     *
     * @param context 上下文
     * @param uri     地址
     * @return 旋转角度
     */
    public static int getImageRotation(Context context, Uri uri) {
        // Starts at -1 and changes only for the three rotation tags, so null arguments, a null
        // stream, API levels below N, normal or other orientations and read errors all return -1;
        // 0 is never returned.
        int degree = -1;
        if (context == null || uri == null) {
            return degree;
        }
        ContentResolver cr = context.getContentResolver();
        try (InputStream stream = cr.openInputStream(uri)) {
            if (stream == null) {
                return -1;
            }

            // The ExifInterface(InputStream) constructor exists only from API 24 (N), hence the
            // version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ExifInterface exif = new ExifInterface(stream);
                int angle = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (angle) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 获取视频某帧的画面
     *
     * @param path 本地视频路径
     * @return 视频某一帧的图像
     */
    public static Bitmap getVideoFrame(String path) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Time 0 with OPTION_CLOSEST_SYNC gives the sync frame nearest the start. frame stays null
            // if the source cannot be read.
            frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return frame;
    }

    /**
     * 读取字节流数据转化为字节数组
     *
     * @param inStream 输入流
     * @return 字节数组
     */
    public static byte[] readStreamBytes(InputStream inStream) {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1 KB chunks until read returns -1; on success inStream is closed too, so
            // the caller hands the stream over.
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inStream.close();
            return outStream.toByteArray();
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        // Returns null if reading fails, after logging the error message.
        return null;
    }

    /**
     * 旋转图片
     *
     * @param bmp     图片数据
     * @param degrees 旋转角度
     */
    public static Bitmap rotateBitmap(Bitmap bmp, int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // Builds a new filtered bitmap through the matrix; the input bitmap is not recycled, and
        // for 90 or 270 degrees the result's width and height are swapped.
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        return bmp;
    }

    /**
     * 保存图片为 jpg 格式
     *
     * @param bitmap   图片 bitmap 数据
     * @param filePath 图片文件路径
     */
    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String filePath) {
        if (TextUtils.isEmpty(filePath) || bitmap == null) {
            return false;
        }
        try {
            File file = new File(filePath);
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                // Writes at quality 80 of 100; an existing file at filePath is overwritten.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                fOut.flush();
            }
            return true;
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
            return false;
        }
    }

    //将bitmap转为jpg文件，并压缩到限定的大小(lessKb，单位KB) 到本地
    public static boolean compressBitmapToFile(Bitmap bitmap, String picturePath, int lessKb) {
        if (TextUtils.isEmpty(picturePath) || bitmap == null) {
            return false;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //首先以最高质量压缩一次
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // The loop lowers quality before each retry, so the levels tried after the first pass
            // at 100 are 70, 60 and so on down to 10, and 80 itself is never used.
            int quality = 80;
            int length = baos.toByteArray().length;
            // Integer division rounds the size down: with lessKb 200, 205,000 bytes counts as 200
            // KB and stops the loop; the loop also stops once quality reaches 10.
            while (length / 1024 > lessKb && quality > 11) {
                baos.reset();
                quality -= 10;
                //保存压缩后的数据
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                length = baos.toByteArray().length;
            }
            //将剩余的数据写入到本地文件
            File picture = new File(picturePath);
            try (FileOutputStream fos = new FileOutputStream(picture)) {
                fos.write(baos.toByteArray());
                fos.flush();
            }
            baos.close();
            //返回此结果
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Bitmap captureView(View view) {
        Bitmap bitmap;
        int w = view.getWidth();
        int h = view.getHeight();

        // A zero width or height, as before the view is laid out, makes createBitmap throw
        // IllegalArgumentException; RGB_565 has no alpha channel.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        view.draw(canvas);
        return bitmap;
    }

}
