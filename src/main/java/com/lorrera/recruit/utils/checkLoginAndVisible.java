/*
 * Downloads the new APK behind a progress dialog and launches the system installer when it
 * finishes. Constructing the object does everything: showDialog builds a dialog that can't be
 * dismissed by back or outside touch, then startDownload streams the URL into FilePaths.apkFile on
 * a background thread. That thread reports through handler messages: 1 for progress, 2 for
 * completion and 0x102 for failure. So every view change and the install happen on the handler's
 * thread. The Cancel button and the download loop share the cancelled flag.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lorrera.recruit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class checkLoginAndVisible {

    private ProgressBar progressBar;
    private Activity activity;
    private boolean forceUpdate = false;
    private TextView progressText;
    private Dialog dialog;
    /**
     * Written by the download thread and read when message 1 is handled, so each message shows the
     * latest value, not the one at sending time.
     */
    private int downloadProgress;
    private String downloadUrl = "";
    private Thread downloadThread;
    /**
     * Volatile so the download loop sees a Cancel press made on the UI thread.
     */
    private volatile boolean cancelled = false;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With a negative percentage the bar moves up one step per message and stops
                    // at 100; for example, 42 becomes 43.
                    if (downloadProgress < 0) {//当内容长度出现错误
                        int currProgress = Math.abs(progressBar.getProgress());
                        if (currProgress > downloadProgress && currProgress < 100) {
                            progressText.setText("已下载：" + (currProgress + 1) + "%");
                            progressBar.setProgress(currProgress + 1);
                        }
                    } else {
                        progressText.setText("已下载：" + downloadProgress + "%");
                        progressBar.setProgress(downloadProgress);
                    }
                    break;
                case 2:
                    progressText.setText("下载完成");
                    progressBar.setProgress(100);
                    // Message 2 is sent only when a read returns no more data, so the file is
                    // complete at this point.
                    installApk();
                    break;
                case 0x102:
                    try {
                        downloadThread.interrupt();
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    // The dialog closes on failure even in forced mode, leaving the activity
                    // running.
                    dialog.dismiss();
                    Toast.makeText(activity, "更新apk失败!", Toast.LENGTH_LONG).show();
                    break;
            }
            return false;
        }
    });

    public checkLoginAndVisible(Activity activity, String downloadUrl, boolean forceUpdate) {
        this.activity = activity;
        this.downloadUrl = downloadUrl;
        this.forceUpdate = forceUpdate;
        showDialog();
    }

    private void startDownload(final String savePath) {
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(downloadUrl);
                    //创建连接
                    conn = (HttpURLConnection) url
                            .openConnection();
                    // getContentLength gives -1 when the server sends no length. That makes every
                    // percentage negative and switches the handler to step mode.
                    conn.connect();
                    //获取文件大小
                    int length = conn.getContentLength();

                    //创建输入流
                    is = conn.getInputStream();

                    File basefile = new File(FilePaths.baseDir);
                    if (!basefile.exists()) {
                        basefile.mkdirs();
                    }
                    // The same path that showDialog passes in and that installApk later opens.
                    File file = new File(savePath);//把下载的文件放在这里

                    //创建字节流 
                    fos = new FileOutputStream(file);
                    long total = 0;
                    byte[] buf = new byte[1024];
                    do {
                        int len = is.read(buf);
                        // Example: with length 204800, after 100 chunks total is 102400 and
                        // progress is 50. The final read of -1 lowers total by one to 204799,
                        // giving 99 just before message 2 sets 100. A length of 0 makes the
                        // division throw, which takes the failure path.
                        total = Math.abs(total + len);
                        downloadProgress = (int) (total * 100 / length);
                        //通知表盘
                        handler.sendEmptyMessage(1);
                        // read returns -1 at the end of the stream; setting cancelled here also
                        // ends the loop.
                        if (len <= 0) {
                            handler.sendEmptyMessage(2);
                            cancelled = true;
                            break;
                        }
                        fos.write(buf, 0, len);
                    } while (!cancelled);
                } catch (Exception e) {
                    // Any connection, read or write error goes to message 0x102. A Cancel press
                    // does not: it just ends the loop quietly and leaves a partial file.
                    Message message = new Message();
                    message.what = 0x102;
                    handler.sendMessage(message);
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (is != null) is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (conn != null) conn.disconnect();
                }
            }
        });
        downloadThread.start();
    }

    /**
     * 安装apk
     */
    private void installApk() {
        // A forced update keeps the dialog open, so its only way out stays the Cancel button,
        // which exits the app.
        if (!forceUpdate) {
            dialog.dismiss();
        }
        File apkfile = new File(FilePaths.apkFile);
        if (!apkfile.exists()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(activity, "com.app.lorrera.fileProvider", apkfile);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(fileUri, "application/vnd.android.package-archive");
            activity.startActivity(install);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        }
    }

    /**
     * 显示对话框
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Html.fromHtml("<font color=#4e74d9>软件版本更新</font>"));
        View view = LayoutInflater.from(activity).inflate(R.layout.enp_upadte_app_layout, null);
        progressText = (TextView) view.findViewById(R.id.notify_updata_values_tv);
        progressBar = (ProgressBar) view.findViewById(R.id.notify_updata_progress);
        builder.setView(view);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            //取消
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                cancelled = true;
                // In forced mode, Cancel resets the check flag, finishes the activity and exits
                // the process.
                if (forceUpdate && activity != null) {
                    UrlConfig.updateChecked = false;
                    activity.finish();
                    System.exit(0);
                }
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Back presses and outside touches can't close it, so it ends only through Cancel,
        // completion or failure.
        dialog.setCancelable(false);
        dialog.show();

        // Started after the views are looked up, because the handler writes to them.
        startDownload(FilePaths.apkFile);
    }


}
