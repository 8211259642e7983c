/*
 * Uploads a resume video and its cover in two steps. requestUploadToken fetches a token and
 * returns it as Handler message 3, and the caller passes that token to uploadImage or uploadVideo,
 * which post the file as multipart form data. saveBitmapToFile turns a cover Bitmap into a local
 * PNG whose path can go to uploadImage. Every result reaches the caller only as strings in a
 * Handler message's data Bundle.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.lorrera.NetWorkRequest;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 简历视频上传：先向服务器取上传凭证（token），再按文件名（key）上传视频封面和视频
 */
public class FileUploadUtils {

    /** 凭证取到后发消息 3，data 中 "token" 为凭证（失败时为空） */
    public static void requestUploadToken(Activity activity, Handler handler) {
        // If the JSON is unreadable or the data object is missing, the token stays empty, and
        // optString also gives empty when the key is absent. The message is sent either way, so
        // the receiver must treat an empty token as failure.
        NetWorkRequest.request(activity, "get_upload_token", null, result -> {
            String token = "";
            try {
                JSONObject data = new JSONObject(result).optJSONObject("data");
                token = data == null ? "" : data.optString("token");
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            Message msg = handler.obtainMessage(3);
            msg.setData(bundle);
            handler.sendMessage(msg);
        });
    }

    /** 视频封面存为本地 png，返回路径 */
    public static String saveBitmapToFile(Bitmap bitmap) {
        File dir = new File(AppPaths.videoDir);
        dir.mkdirs();
        File file = new File(dir, "thumbnail_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        // The path is returned even when writing failed, so the file behind it may be missing or
        // partial.
        return file.getPath();
    }

    /**
     * uploadImage and uploadVideo send the same request; fileName is both the storage key and the
     * file part's name.
     */
    public static void uploadImage(String filePath, String fileName, String token, Handler handler, int what) {
        upload(filePath, fileName, token, handler, what);
    }

    public static void uploadVideo(String filePath, String fileName, String token, Handler handler, int what) {
        upload(filePath, fileName, token, handler, what);
    }

    /** 上传结束后发消息 what，data 中 "statusCode" 为 HTTP 状态码（出错时为空） */
    private static void upload(String filePath, String fileName, String token, Handler handler, int what) {
        // Network I/O needs its own thread off Android's main thread; the Handler brings the
        // result back to its looper.
        new Thread(() -> {
            String statusCode = "";
            HttpURLConnection con = null;
            try {
                String end = "\r\n", boundary = "*****";
                con = (HttpURLConnection) new URL(ApiUrls.getAppUrl() + "upload_resume_video").openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setConnectTimeout(15000);
                con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                try (DataOutputStream ds = new DataOutputStream(con.getOutputStream())) {
                    // Parts go in the order token, key, file; a blank line separates each part's
                    // headers from its content.
                    ds.writeBytes("--" + boundary + end + "Content-Disposition: form-data; name=\"token\"" + end + end + token + end);
                    ds.writeBytes("--" + boundary + end + "Content-Disposition: form-data; name=\"key\"" + end + end + fileName + end);
                    ds.writeBytes("--" + boundary + end + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + end + end);
                    try (FileInputStream in = new FileInputStream(filePath)) {
                        byte[] buffer = new byte[4096];
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            ds.write(buffer, 0, length);
                        }
                    }
                    // The closing delimiter ends the body; the stream is closed before
                    // getResponseCode reads the server's answer.
                    ds.writeBytes(end + "--" + boundary + "--" + end);
                }
                // Any status, such as "200" or "500", is passed on as text; an exception above
                // leaves it empty.
                statusCode = String.valueOf(con.getResponseCode());
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("statusCode", statusCode);
            Message msg = handler.obtainMessage(what);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }).start();
    }
}
