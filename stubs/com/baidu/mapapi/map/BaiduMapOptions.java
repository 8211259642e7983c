// Stand-in for the Baidu Map SDK's BaiduMapOptions (the SDK is not served here): the status a
// map view starts with.
package com.baidu.mapapi.map;

public final class BaiduMapOptions {
    MapStatus mapStatus;

    public BaiduMapOptions mapStatus(MapStatus status) {
        this.mapStatus = status;
        return this;
    }
}
