/*
 * Starts a file download through the system DownloadManager and shows a toast when that particular
 * download completes. download builds and enqueues the request, then registers a receiver bound to
 * the returned id on the activity. The receiver is unregistered when the activity is destroyed, so
 * the toast can only appear while that activity lives. Each call registers its own receiver, and
 * each receiver ignores completion broadcasts for other ids.
 */
package com.lorrera.recruit.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class DownLoadUtil {

    private static final String TAG = "DownLoadUtil";


    public static void download(final FragmentActivity activity, String url, String contentDisposition, String mimetype) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Together with the Wi-Fi-only network type below, this holds the download until a Wi-Fi
        // connection is available.
        request.setAllowedOverMetered(false);
        request.setVisibleInDownloadsUi(false);
        request.setAllowedOverRoaming(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // The name is guessed from the URL, the Content-Disposition value and the MIME type, and
        // the file is saved in the public Downloads directory.
        String fileName = URLUtil.guessFileName(url, contentDisposition,
                mimetype);
        Log.d(TAG, "fileName: " + fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        long downloadId = dm.enqueue(request);
        Log.d(TAG, "downloadId:{}" + downloadId);

        final DownLoadUtil.DownloadCompleteReceiver receiver = new DownLoadUtil.DownloadCompleteReceiver(downloadId);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        activity.registerReceiver(receiver, intentFilter);

        // Unregistering on ON_DESTROY pairs with the registration above, so a download that
        // finishes after the activity is destroyed shows no toast.
        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                Log.d(TAG, "onDestroy: unregisterReceiver");
                activity.unregisterReceiver(receiver);
            }
        });
    }


    private static class DownloadCompleteReceiver extends BroadcastReceiver {

        private final long downloadId;

        public DownloadCompleteReceiver(long downloadId) {
            this.downloadId = downloadId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive. intent: " + (intent != null ? intent.toUri(0) : null));
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // Falls back to -1 when the extra is missing, and only the id captured at enqueue
                // time shows the completion toast.
                long careDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                Log.d(TAG, "downloadId: " + careDownloadId);
                if (downloadId == careDownloadId) {
                    ToastUtils.showToast("下载完成");
                }
            }
        }
    }
}
