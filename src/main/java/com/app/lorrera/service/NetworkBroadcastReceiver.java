/*
 * Keeps the global ApiUrls.networkConnected flag current whenever a broadcast arrives and passes
 * the value to one optional listener. On API 23 and later it looks for any network in the
 * CONNECTED state; earlier versions check only the Wi-Fi and mobile types.
 */
package com.app.lorrera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.LogUtils;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    // 定义接口
    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    /**
     * One listener at most; setListener replaces it, and null means no callback is made.
     */
    private ConnectivityListener listener = null;

    public void setListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    /**
     * Recomputes ApiUrls.networkConnected as "some network is connected" and hands the result to the
     * listener.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without a ConnectivityManager the method returns early, so the flag and the listener
            // are both left untouched.
            if (connectivityManager == null) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network[] networks = connectivityManager.getAllNetworks();
                if (networks.length > 0) {
                    // Each network that is not connected sets false, until a connected one sets
                    // true and stops the loop. Example: [disconnected, connected] gives false,
                    // then true.
                    for (Network network : networks) {
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                        if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                            ApiUrls.networkConnected = true;
                            break;
                        }
                        ApiUrls.networkConnected = false;
                    }
                }else{
                    // No networks at all means not connected.
                    ApiUrls.networkConnected = false;
                }
            } else {
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                ApiUrls.networkConnected = (wifiInfo != null && wifiInfo.isConnected())
                        || (mobileInfo != null && mobileInfo.isConnected());
            }
        } catch (Exception ex) {
            // After an exception the flag keeps its previous value, and the listener is still
            // called with that value.
            LogUtils.logError(ex.getLocalizedMessage());
        }
        if (listener != null) {
            listener.onConnectivityChanged(ApiUrls.networkConnected);
        }
    }
}
