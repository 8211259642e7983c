// Stand-in for the Baidu Map SDK's Overlay (the SDK is not served here): something drawn on a
// map until it is removed.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;
    int zIndex;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

    void invalidate() {
        if (map != null) {
            map.invalidate();
        }
    }
}
