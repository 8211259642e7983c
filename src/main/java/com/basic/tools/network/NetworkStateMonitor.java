/*
 * Tracks network changes through a single ConnectivityManager callback and passes them on to
 * listeners grouped under string keys. The first getInstance or init registers the callback. Each
 * capability change is reduced to a type code: 0 for Wi-Fi, 1 for cellular, 2 for Bluetooth, 3 for
 * other, or -1 when the network is not validated. Every registered listener then receives that
 * code with a connected flag. A lost network is reported the same way, with type -1.
 */
package com.basic.tools.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.basic.app.AppContext;
import com.basic.debug.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetworkStateMonitor extends ConnectivityManager.NetworkCallback {

    // 单例
    private static NetworkStateMonitor instance;

    /**
     * One key may hold several listeners, and adding the same listener twice under a key makes it
     * notified twice.
     */
    private Map<String, List<NetworkListener>> listeners = new HashMap<>();

    // 注册回调
    public static synchronized NetworkStateMonitor getInstance() {
        // If init finds no ConnectivityManager it leaves instance null, so this method can return
        // null.
        if (instance == null) {
            init();
        }

        return instance;
    }

    // 初始化
    public static synchronized void init() {
        // 重复注册网络监听
        if (instance != null) {
            // Returning early keeps the callback from being registered more than once.
            return;
        }

        Context context = AppContext.getContext();

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        NetworkRequest request = new NetworkRequest.Builder().build();
        instance = new NetworkStateMonitor();

        // 利用ConnectivityManager 注册监听网络状态
        manager.registerNetworkCallback(request, instance);
    }

    private NetworkStateMonitor() {
    }

    public void addListener(String listenerKey, NetworkListener listener) {
        try {
            // An empty key or a null listener is ignored without any error.
            if (TextUtils.isEmpty(listenerKey) || listener == null) {
                return;
            }

            List<NetworkListener> networkListeners = listeners.get(listenerKey);
            if (networkListeners == null) {
                networkListeners = new ArrayList<>();
                listeners.put(listenerKey, networkListeners);
            }
            networkListeners.add(listener);
        } catch (Exception e) {
            Logger.logException("BasicNetworkState", e);
        }
    }

    public void removeListeners(String listenerKey) {
        try {
            if (TextUtils.isEmpty(listenerKey)) {
                return;
            }

            // Drops every listener under the key at once; there is no way to remove a single
            // listener.
            listeners.remove(listenerKey);
        } catch (Exception e) {
            Logger.logException("BasicNetworkState", e);
        }
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Logger.log("BasicNetworkState", "onAvailable-网络连接");
    }


    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        Logger.log("BasicNetworkState", "onCapabilitiesChanged-网络发生变化");

        int networkType = -1;
        // Requiring VALIDATED leaves the type at -1 for a network that is connected but has not
        // passed the system's connectivity check, and for the null capabilities passed from
        // onLost.
        if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            // Transports are tested in order, so a network reporting both Wi-Fi and cellular is
            // classed as Wi-Fi.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                // wifi
                networkType = 0;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // 2g 3g 4g
                networkType = 1;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                // bluetooth
                networkType = 2;
            } else {
                // other
                networkType = 3;
            }
        }

        // 通知网络监听者
        Set<String> keys = this.listeners.keySet();
        for (String key : keys) {
            List<NetworkListener> networkListeners = this.listeners.get(key);
            if (networkListeners == null) {
                continue;
            }
            for (NetworkListener listener : networkListeners) {
                // For example, a validated cellular network sends (true, 1) and an unvalidated one
                // sends (false, -1).
                listener.onNetworkChanged(networkType != -1, networkType);
            }
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        Logger.log("BasicNetworkState", "onLost-网络断开");
        // No capabilities give type -1, so listeners are told the network is disconnected.
        onCapabilitiesChanged(network, null);
    }
}
