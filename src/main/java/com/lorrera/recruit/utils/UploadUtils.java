/*
 * Provides two upload helpers. showPhotoPicker lets the user pick or take a photo through a bottom
 * PhotoSelectDialog, and the BasicPictureHandle passes the result to the given callback.
 * uploadFile posts one file as multipart/form-data on a new thread and returns the response text,
 * or an error message, through OnUploadResultListener.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;

import com.basic.BasicToolsConfig;
import com.basic.device.DeviceUtils;
import com.basic.tools.basic.BasicActivity;
import com.basic.tools.glide.BasicPictureHandle;
import com.lorrera.recruit.view.UploadPhotoActivity;
import com.lorrera.recruit.widget.PhotoSelectDialog;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @className: UploadUtils
 * @packageName: com.lorrera.recruit.utils
 * @package: com.lorrera.recruit.utils
 * @describe: 上传工具类
 */
public class UploadUtils {

    /**
     * Same picker without a cancel callback.
     */
    public static void uploadPhoto(Object object, BasicPictureHandle.SingleResultCallback singleResultCallback) {
        showPhotoPicker(object, singleResultCallback, null);
    }

    public static void showPhotoPicker(Object object, BasicPictureHandle.SingleResultCallback singleResultCallback, OnCancelListener onCancelListener) {

        // Does nothing when the object cannot be resolved to a BasicActivity.
        BasicActivity activity = DeviceUtils.toActivity(object);
        if(activity == null) {
            return;
        }

        final BasicPictureHandle basicPictureHandle = BasicToolsConfig.getTools(object).getPictureHandle();
        // The handle is set up before the dialog is shown. A later pick() or takePhoto() then
        // previews in UploadPhotoActivity under these extra keys and delivers to
        // singleResultCallback.
        basicPictureHandle.withPreviewIntent(basicPictureHandle.buildPreviewIntent(UploadPhotoActivity.class, "selectedImagePath", "imagePath"));
        basicPictureHandle.setSingleResultCallback(singleResultCallback);

        final PhotoSelectDialog dialog = new PhotoSelectDialog(activity);
        dialog.setListener(new PhotoSelectDialog.PhotoSelectListener() {
            @Override
            public void onGalleryChosen() {
                basicPictureHandle.pick();
            }

            @Override
            public void onCameraChosen() {
                basicPictureHandle.takePhoto();
            }

            @Override
            public void onCancelled() {
                if(onCancelListener != null) {
                    onCancelListener.onCancel();
                }
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }

        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 上传文件/图片
    public static void uploadFile(final String filePath, final OnUploadResultListener listener, final String type, final String uploadType) {
        // An empty type returns "" at once on the caller's thread. Otherwise the result arrives on
        // the worker thread, so a listener that touches views must switch to the main thread
        // itself.
        if (TextUtils.isEmpty(type)) {
            listener.onResult("");
        } else {
            new Thread() {
                public void run() {
                    super.run();
                    String url = "";
                    // uploadType "1" selects the image-upload base URL; anything else, including
                    // null, selects the API base URL. type is appended to it.
                    if(!TextUtils.isEmpty(uploadType) && uploadType.equals("1")){
                        url = UrlConfig.buildUploadImagesUrl() + type;
                    }else{
                        url = UrlConfig.buildApiUrl() + type;
                    }

                    HttpURLConnection con = null;
                    DataOutputStream ds = null;
                    String boundary = "*****";
                    try {
                        URL urlObj = new URL(url);
                        con = (HttpURLConnection) urlObj.openConnection();
                        con.setDoInput(true);
                        con.setDoOutput(true);
                        con.setUseCaches(false);
                        con.setRequestMethod("POST");
                        // Connect timeout of 15,000 ms.
                        con.setConnectTimeout(1000 * 15);
                        con.setRequestProperty("Connection", "Keep-Alive");
                        con.setRequestProperty("Charset", "UTF-8");
                        // The boundary declared here must match the "--*****" delimiter lines
                        // written into the body below.
                        con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

                        ds = new DataOutputStream(con.getOutputStream());
                        ds.writeBytes("--" + boundary + "\r\n");
                        // The body has a single part named "file1", and its filename is the full
                        // filePath as given.
                        ds.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";filename=\"" + filePath + "\"" + "\r\n");
                        ds.writeBytes("\r\n");
                        try (FileInputStream fis = new FileInputStream(filePath)) {
                            fis.available();
                            int length = -1;
                            int bufferSize = 1024;
                            byte[] buffer = new byte[bufferSize];
                            // Copies the file in 1024-byte chunks; a missing file throws and is
                            // reported through the catch.
                            while ((length = fis.read(buffer)) != -1) {
                                ds.write(buffer, 0, length);
                            }
                        }
                        ds.writeBytes("\r\n");
                        ds.writeBytes("--" + boundary + "--" + "\r\n");
                        ds.flush();

                        // Reading the response completes the request. The whole body is then
                        // decoded as UTF-8.
                        InputStream is = con.getInputStream();
                        byte[] responseBytes = BitmapUtils.readAllBytes(is);
                        String result = new String(responseBytes, "utf-8");

                        ds.close();
                        // 完成上传
                        listener.onResult(result);

                    } catch (Exception ex) {
                        // On any failure the listener gets the exception message in place of a
                        // response body.
                        listener.onResult(ex.getLocalizedMessage());
                    } finally {
                        // Also closes the stream on the exception path, which skips the close
                        // above.
                        if (ds != null) {
                            try {
                                ds.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (con != null) {
                            con.disconnect();
                        }
                    }
                }

            }.start();
        }
    }

    public interface OnUploadResultListener {
        /**
         * 上传回调
         *
         * @param result
         */
        void onResult(String result);
    }

    /**
     * Notified when the photo dialog reports cancellation; it may be null.
     */
    public interface OnCancelListener {
        void onCancel();
    }
}
