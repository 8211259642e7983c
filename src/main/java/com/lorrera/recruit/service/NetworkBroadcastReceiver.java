/*
 * Recomputes whether a network is available each time a broadcast arrives. It stores the answer in
 * the shared static UrlConfig.isNetworkAvailable and then passes it to the optional listener.
 * Below Android M it looks up the Wi-Fi and mobile networks by type and needs either one to be
 * connected. From M onward it scans all networks the ConnectivityManager reports.
 */
package com.lorrera.recruit.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.lorrera.recruit.utils.UrlConfig;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    /**
     * Single optional callback; when it is null the result is only stored in UrlConfig.
     */
    private NetworkChangeListener listener;

    // 定义一个监听器接口，用来回调网络状态的变化
    public interface NetworkChangeListener {
        void onNetworkChanged(boolean isConnected);
    }

    // 设置监听器
    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // True if either Wi-Fi or mobile reports connected, and a null info for a type counts
            // as absent.
            if ((wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
                    || (mobileNetworkInfo != null && mobileNetworkInfo.isConnected())) {
                UrlConfig.isNetworkAvailable = true;
            } else {
                UrlConfig.isNetworkAvailable = false;
            }

        } else {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Each network without Wi-Fi or mobile type sets the flag false, and the first one
            // with such a type sets it true and stops the loop. For example, [ethernet, Wi-Fi]
            // sets false, then true.
            Network[] networks = cm.getAllNetworks();
            if (networks.length > 0) {
                for (Network net : networks) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(net);
                    if (networkInfo != null
                            && ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                            || (networkInfo
                            .getType() == ConnectivityManager.TYPE_MOBILE))) {
                        UrlConfig.isNetworkAvailable = true;
                        break;
                    } else {
                        UrlConfig.isNetworkAvailable = false;
                    }
                }
            } else {
                // An empty network list means the network is unavailable.
                UrlConfig.isNetworkAvailable = false;
            }
        }

        // 通过监听器回调网络状态变化
        if (listener != null) {
            // Passes the value just stored, so the listener and UrlConfig agree.
            listener.onNetworkChanged(UrlConfig.isNetworkAvailable);
        }
    }

}
