package com.basic.tools.network;

/**
 * Receives network changes. networkType is 0 wifi, 1 cellular, 2 bluetooth, 3 other, or -1 when
 * disconnected.
 */
public interface NetworkListener {
    /**
     * 通知网络状态
     *
     * @param isConnected 当前网络是否正在连接
     * @param networkType 当前网络类型
     */
    void onNetworkChanged(boolean isConnected, int networkType);
}
