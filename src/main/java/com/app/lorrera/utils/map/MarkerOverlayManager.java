/*
 * Base for drawing a set of Baidu map overlays supplied by a subclass, then clearing or framing
 * them later. draw removes what this instance drew before, collects the subclass's OverlayOptions,
 * adds each to the map and keeps the returned Overlay handles that clearOverlays and zoomToFit
 * rely on. Line color and the start and end icons have defaults that subclasses can override; the
 * click listener methods are left to subclasses.
 */
package com.app.lorrera.utils.map;

import android.graphics.Color;

import com.app.lorrera.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class MarkerOverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {
    BaiduMap map = null;
    /**
     * Overlays this instance placed on the map; clearOverlays removes only these.
     */
    List<Overlay> overlays = null;
    private List<OverlayOptions> options = null;

    public MarkerOverlayManager(BaiduMap map) {
        this.map = map;
        this.options = new ArrayList<>();
        if (overlays == null) {
            overlays = new ArrayList<>();
        }
    }

    public final void draw() {
        if (null == map) {
            return;
        }
        // Clearing first keeps repeated draws from stacking duplicate overlays.
        clearOverlays();
        if (buildOptions() != null) {
            options.addAll(buildOptions());
        }
        // The loop variable shadows the options field; each pass adds one OverlayOptions.
        for (OverlayOptions options : options) {
            overlays.add(map.addOverlay(options));
        }
    }

    /**
     * A null return draws nothing.
     */
    public abstract List<OverlayOptions> buildOptions();

    public int lineColor() {
        return Color.parseColor("#17c3a1");
    }

    public BitmapDescriptor startIcon() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
    }

    public BitmapDescriptor endIcon() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
    }

    public final void clearOverlays() {
        if (map == null) {
            return;
        }
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        options.clear();
        overlays.clear();
    }

    public void zoomToFit() {
        if (map == null) {
            return;
        }
        // With nothing drawn, the camera is left as it is.
        if (overlays.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Overlay overlay : overlays) {
                // Only markers set the bounds; polylines and other overlays are ignored.
                if (overlay instanceof Marker) {
                    builder.include(((Marker) overlay).getPosition());
                }
            }
            if (null != map.getMapStatus()) {
                map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            }
        }
    }
}
