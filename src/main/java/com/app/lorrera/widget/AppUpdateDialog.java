/*
 * Offers an app update, then downloads and installs it. The update button starts
 * FileTransfer.downloadFile with this dialog's handler, and the handler turns each incoming
 * message into one of three things: a progress update, an install of the APK at AppPaths.apkPath,
 * or a dismiss. In forced mode the dialog stays up and swaps its prompt for an inline progress
 * bar. Otherwise it dismisses at once and progress goes to a notification with a custom layout. In
 * both modes the back key is swallowed by onKey.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.app.lorrera.R;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.net.AppContextHolder;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.FileTransfer;
import com.app.lorrera.utils.NotificationChannelHelper;

import java.io.File;

public class AppUpdateDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnKeyListener {
    private Activity activity;
    private UpdateAppProgress progressBar;
    private LinearLayout updateLayout;
    private boolean forceUpdate;
    private String downloadUrl;
    private String updateContent;
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * The id is fixed for the class, so every notify call from this dialog replaces the same
     * notification instead of adding a new one.
     */
    private int notificationId = AppUpdateDialog.class.hashCode();
    /**
     * Built without an explicit Looper, so it is bound to the thread that creates the dialog and
     * its callback runs there. It is passed to FileTransfer.downloadFile, and the what codes
     * 0x101, 0x102 and 0x103 select progress, finish and dismiss.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 下载进度
                case 0x101:
                    // arg1 holds the percentage, which updateProgress routes to the inline bar or
                    // the notification depending on forced mode.
                    int progress = msg.arg1;
                    updateProgress(progress);
                    break;
                // 下载完成
                case 0x102:
                    // The download start sets updateState to 2; finishing the download resets it to
                    // 1.
                    MainActivity.updateState = 1;
                    // installUpdate returns without doing anything when no file exists at
                    // AppPaths.apkPath, so a finish message with no file changes nothing on
                    // screen.
                    installUpdate(activity);
                    // In forced mode the dialog stays open with its progress bar; in normal mode
                    // it was already dismissed when the download started.
                    if (!forceUpdate) {
                        dismiss();
                    }
                    break;
                case 0x103:
                    dismiss();
                    break;
            }
            return false;
        }
    });

    public AppUpdateDialog(Activity activity, boolean forceUpdate, String downloadUrl, String updateContent) {
        super(activity, R.style.basic_Alert_Dialog);
        this.activity = activity;
        this.updateContent = updateContent;
        this.forceUpdate = forceUpdate;
        this.downloadUrl = downloadUrl;
    }

    /**
     * 安装更新
     */
    public static void installUpdate(Activity activity) {
        installApk(activity);
    }

    /**
     * 初始化
     */
    private void initViews() {
        // The argument is the dim amount behind the window, not a width fraction; the width is
        // always the full display width.
        setFullWidth(0.7f);
        // Together with the back key being swallowed in onKey, this leaves the two buttons as the
        // only way out of the dialog.
        setCanceledOnTouchOutside(false);

        TextView tvUpdateContent = findViewById(R.id.tv_updateContent);
        tvUpdateContent.setText(updateContent);

        findViewById(R.id.iv_cancelUpdateApp).setOnClickListener(this);
        findViewById(R.id.btn_updateApp).setOnClickListener(this);
        progressBar = findViewById(R.id.forceUpdateProgress);

        updateLayout = findViewById(R.id.ll_updateApp);
        // Starts in the prompt state: the text and buttons are shown, and the progress bar stays
        // hidden until a forced download begins.
        updateLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        setOnKeyListener(this);


        // The manager and, on Android O and later, the low-importance channel are set up once. The
        // channel must exist before showNotification posts on CHANNEL_ID, or those versions do not
        // show the notification.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(NotificationChannelHelper.CHANNEL_ID, NotificationChannelHelper.CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static void installApk(Activity activity) {
        File file = new File(AppPaths.apkPath);
        if (!file.exists()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(activity, "com.app.lorrera.fileProvider", file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            activity.startActivity(install);
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(install);
        }
    }


    /**
     * 更新底部通知的进度
     *
     * @param progress 进度
     */
    private void updateNotificationProgress(int progress) {
        if (notificationManager == null) {
            return;
        }
        // Example: 42 gives "下载进度:42%", while exactly 100 switches to the finished label.
        String state = progress == 100 ? "下载完成" : "下载进度:" + progress + "%";
        notification.contentView.setTextViewText(R.id.tv_noticeText, state);
        // The max is 100, so progress is read as a percentage; false keeps the bar determinate.
        notification.contentView.setProgressBar(R.id.progressBarNotice, 100, progress, false);
        // Reposting under the same id redraws the existing notification with the changed
        // RemoteViews.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 显示通知
     */
    private void showNotification() {
        // The first notify posts a plain notification. The custom layout is attached to the same
        // object afterwards, so it appears from the first progress update on, and each update
        // refills its text and bar.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContextHolder.getContext(), NotificationChannelHelper.CHANNEL_ID);
        builder.setChannelId(NotificationChannelHelper.CHANNEL_ID);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.hb_launcher);
        notification = builder.build();
        notificationManager.notify(notificationId, notification);
        notification.contentView = new RemoteViews(activity.getPackageName(), R.layout.update_app_notification);
    }

    //更新进度
    public void updateProgress(int progress) {
        // Negative values are clamped to 0 only for the inline bar; the notification path passes
        // them through unchanged.
        if (forceUpdate) {
            progressBar.setProgress(progress >= 0 ? progress : 0);
        } else {
            updateNotificationProgress(progress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //更新App
            case R.id.btn_updateApp:
                // Forced mode keeps the dialog and swaps the prompt for the progress bar.
                // Otherwise the dialog closes and the download continues with only the
                // notification showing progress.
                if (forceUpdate) {
                    updateLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    showNotification();
                    dismiss();
                }
                MainActivity.updateState = 2;
                // 开启下载
                FileTransfer.downloadFile(downloadUrl, handler);
                break;
            case R.id.iv_cancelUpdateApp:
                // Declining a forced update finishes MainActivity and ends the process. If that
                // activity is gone or already finishing, only the dialog is dismissed.
                if (forceUpdate) {
                    if (MainActivity.instance != null && !MainActivity.instance.isFinishing()) {
                        MainActivity.instance.finish();
                        System.exit(0);
                    }
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_app);
        initViews();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The down and up events of a single press both have repeat count 0, so both are consumed
        // and back never closes the dialog; only auto-repeated down events fall through with
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return false;
    }
}
