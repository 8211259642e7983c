/*
 * Runs HTTP transfers on new background threads and reports their progress and outcome to a
 * caller's Handler through Message.what codes. downloadFile streams a URL into AppPaths.apkPath
 * and sends 257 with a percentage in arg1, 258 when done, or 259 on error. uploadFile picks an
 * endpoint from the caller's simple class name, posts the file as a multipart body, and sends 256
 * with upload progress and 257 with the server's reply. Both methods return at once, and every
 * message arrives on the Handler's own thread.
 */
package com.app.lorrera.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.lorrera.activity.CreateEnclosureResumeActivity;
import com.app.lorrera.activity.FaBuFangYuanActivity;
import com.app.lorrera.activity.FeedBackActivity;
import com.app.lorrera.activity.GossipReleaseActivity;
import com.app.lorrera.activity.JobAndCompanyReportActivity;
import com.app.lorrera.activity.MessageFragment;
import com.app.lorrera.activity.MyCenterFragment;
import com.app.lorrera.activity.RentHouseBrokerActivity;
import com.app.lorrera.activity.ResumeBaseInfoActivity;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.UploadAlbumActivity;
import com.app.lorrera.activity.X5WebView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileTransfer {

    /**
     * Does nothing unless url is non-empty and handler is non-null. Otherwise it starts one thread
     * that owns the connection and both streams, and closes the streams in finally.
     */
    public static void downloadFile(final String url, final Handler handler) {
        if (!TextUtils.isEmpty(url) &&  handler != null) {
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    int readsize;
                    long completesize;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        // Makes sure the app folder exists before the output file is opened for
                        // writing.
                        File appFolder = new File(AppPaths.appDir);
                        if (!appFolder.exists()){
                            appFolder.mkdirs();
                        }

                        HttpURLConnection urlconn = (HttpURLConnection) new URL(url).openConnection();
                        urlconn.connect();
                        // The Content-Length header value is the denominator of every progress
                        // percentage below.
                        int totalsize = urlconn.getContentLength();

                        is = urlconn.getInputStream();
                        File apkFile = new File(AppPaths.apkPath);
                        fos = new FileOutputStream(apkFile);

                        byte[] buf = new byte[4096];
                        completesize = 0;
                        int completeTemp = 0;
                        while ((readsize = is.read(buf)) != -1) {
                            completesize += readsize;
                            // Long arithmetic with truncation. Example: totalsize 1,000,000 and
                            // completesize 25,000 give 2, and 2 - 0 > 1 sends 257 with arg1 = 2.
                            // The next send waits for 4, because 3 - 2 is not greater than 1, so
                            // updates come in steps of at least two percent.
                            int mProgress = (int) (100L * completesize / totalsize);
                            if (mProgress-completeTemp>1) {
                                completeTemp = mProgress;
                                Message progressMsg = new Message();
                                progressMsg.what = 257;
                                progressMsg.arg1 = mProgress;
                                handler.sendMessage(progressMsg);

                            }
                            fos.write(buf, 0, readsize);
                        }
                        // 258 is sent only if at least one byte arrived. A body with no bytes and
                        // no exception sends neither 258 nor 259.
                        if (completesize > 0) {
                            handler.sendEmptyMessage(258);
                        }
                    } catch (Exception e) {
                        // Any exception in the transfer, including a connect or write failure,
                        // ends up here as a single 259 message.
                        handler.sendEmptyMessage(259);
                        LogUtils.logError(e.getLocalizedMessage());
                    }finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }

    }

    /**
     * Does nothing unless both file and type are non-empty. The file argument is a local path that
     * is opened with FileInputStream and also sent as the multipart filename.
     */
    public static void uploadFile(final String file, final String type, final Handler handler) {
        if (!TextUtils.isEmpty(file) && !TextUtils.isEmpty(type)) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // If type matches none of the class names below, url stays empty. new URL("")
                    // then throws, and the catch block reports 257 with an empty result.
                    String url = "";
                    if (type.equals(MyCenterFragment.class.getSimpleName()) || type.equals(ResumeBaseInfoActivity.class.getSimpleName()) || type.equals(ResumeEditActivity.class.getSimpleName()) || MessageFragment.class.getSimpleName().equals(type)) {
                        //头像
                        url = ApiUrls.getAppUrl() + "upload_save_headphoto&type=headphoto&is_simple=";
                    } else if (type.equals(UploadAlbumActivity.class.getSimpleName())) {
                        //简历图片上传
                        url = ApiUrls.getAppUrl() + "upload_resume_album";
                    } else if (type.equals(FaBuFangYuanActivity.class.getSimpleName())) {
                        //房源照片上传
                        url = ApiUrls.getAppUrl() + "upload_rent_images&is_vali_agent=0";
                    } else if (type.equals(RentHouseBrokerActivity.class.getSimpleName())) {
                        //经纪人信息
                        url = ApiUrls.getAppUrl() + "upload_rent_images&is_vali_agent=1";
                    } else if (type.equals(X5WebView.class.getSimpleName())) {
                        //上传图片
                        url = ApiUrls.getAppUrl() + "upload_img&type=headphoto";
                    } else if (type.equals(JobAndCompanyReportActivity.class.getSimpleName()) || type.equals(FeedBackActivity.class.getSimpleName())) {
                        url = ApiUrls.getAppUrl() + "upload_img&type=report";
                    } else if (type.equals(GossipReleaseActivity.class.getSimpleName())) {
                        url = ApiUrls.getAppUrl() + "upload_img&type=gossip";
                    } else if (TextUtils.equals(type, CreateEnclosureResumeActivity.class.getSimpleName())) {
                        //附件简历
                        url = ApiUrls.getAppUrl() + "upload_annex_resume";
                    }

                    HttpURLConnection con = null;
                    DataOutputStream ds = null;
                    FileInputStream in = null;
                    try {
                        String end = "\r\n";
                        String twoHyphens = "--";
                        // The body written below is "--*****", CRLF, a Content-Disposition line
                        // for field file1, a blank line, the raw file bytes, CRLF, and the closing
                        // "--*****--" CRLF.
                        String boundary = "*****";
                        URL urlSet = new URL(url);
                        con = (HttpURLConnection) urlSet.openConnection();

                        con.setDoInput(true);
                        con.setDoOutput(true);
                        con.setUseCaches(false);
                        con.setRequestMethod("POST");

                        con.setConnectTimeout(15000);

                        con.setRequestProperty("Connection", "Keep-Alive");
                        con.setRequestProperty("Charset", "UTF-8");
                        con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                        ds = new DataOutputStream(con.getOutputStream());

                        ds.writeBytes(twoHyphens + boundary + end);
                        // 原始文件名称显示，如果文件命名不规范，则影响文件格式的判断
                        ds.writeBytes("Content-Disposition: form-data; "
                                + "name=\"file1\";" + "filename=\"" + file + "\"" + end);
                        ds.writeBytes(end);

                        in = new FileInputStream(file);
                        // For a FileInputStream, available() gives the bytes left to read, which
                        // at this point is the whole file size used for the percentage.
                        int total = in.available();
                        int length;
                        byte[] buffer = new byte[1024];

                        //已上传数量
                        int uploadNumber = 0;

                        //设置当前上传进度
                        int currProgress = 0, totalProgress;
                        while ((length = in.read(buffer)) != -1) {
                            //已上传字节
                            uploadNumber += length;
                            ds.write(buffer, 0, length);
                            // Example: total 2048 with a 1024-byte buffer gives 50 after the first
                            // read and 100 after the second. Since each value differs from the
                            // last one sent, 256 is sent twice, with arg1 50 and then 100.
                            totalProgress = (int) (uploadNumber * 1.0f / total * 100);
                            if (totalProgress != currProgress) {
                                currProgress = totalProgress;
                                Message msg = handler.obtainMessage(256, currProgress, 0);
                                handler.sendMessage(msg);
                            }
                        }

                        // The CRLF ends the file part, and the boundary with trailing hyphens
                        // closes the multipart body.
                        ds.writeBytes(end);
                        ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

                        in.close();
                        ds.flush();

                        // Reading the response is what completes the request, so it must come
                        // after the body is fully written and flushed.
                        InputStream is = con.getInputStream();
                        byte[] responseBytes = ImageUtils.readStreamBytes(is);
                        String result = new String(responseBytes, "utf-8");
                        ds.close();

                        Message resultMsg = new Message();
                        resultMsg.what = 257;
                        resultMsg.obj = result;
                        handler.sendMessage(resultMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Failure reuses code 257 with an empty string in obj, so a handler tells
                        // failure apart from success only by the empty result.
                        Message resultMsg = new Message();
                        resultMsg.what = 257;
                        resultMsg.obj = "";
                        handler.sendMessage(resultMsg);
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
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

}
