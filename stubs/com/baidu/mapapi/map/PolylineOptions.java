// Stand-in for the Baidu Map SDK's PolylineOptions (the SDK is not served here), for the route
// overlays.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points = new ArrayList<>();
    private int color = 0xff3a6bdb;
    private int width = 5;
    private int zIndex;

    /**
     * The SDK throws IllegalArgumentException here for a null list or one with fewer than two
     * points; this stub accepts either.
     */
    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        Polyline line = new Polyline(points, color, width);
        line.zIndex = zIndex;
        return line;
    }
}
