// Stand-in for the Baidu Map SDK's MapStatusUpdate (the SDK is not served here): a change of the
// map's centre and zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    /** The status after this change, for a map of the given size in pixels. */
    MapStatus applyTo(MapStatus current, int width, int height, float density) {
        if (status != null) {
            return new MapStatus(status.target != null ? status.target : current.target,
                    Float.isNaN(status.zoom) ? current.zoom : status.zoom);
        }
        if (bounds == null) {
            return current;
        }
        LatLng ne = bounds.northeast, sw = bounds.southwest;
        double spanX = Projection.worldX(ne.longitude, 0, density) - Projection.worldX(sw.longitude, 0, density);
        double spanY = Projection.worldY(sw.latitude, 0, density) - Projection.worldY(ne.latitude, 0, density);
        float zoom = current.zoom;
        if (spanX > 0 || spanY > 0) {
            // Leave a tenth of the view free on each side.
            double fit = Math.min(spanX > 0 ? 0.8 * width / spanX : Double.MAX_VALUE, spanY > 0 ? 0.8 * height / spanY : Double.MAX_VALUE);
            zoom = (float) Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, Math.log(fit) / Math.log(2)));
        }
        return new MapStatus(bounds.getCenter(), zoom);
    }
}
