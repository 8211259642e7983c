// Part of the Baidu Map SDK stand-in (the SDK is not served here): Web Mercator maths between
// points and pixels for the plain map view; at zoom z the world is 256 * 2^z dp wide.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

final class Projection {
    static final float MIN_ZOOM = 3f, MAX_ZOOM = 21f;

    private Projection() {
    }

    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    static double worldX(double longitude, float zoom, float density) {
        return (longitude + 180) / 360 * worldSize(zoom, density);
    }

    static double worldY(double latitude, float zoom, float density) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize(zoom, density);
    }

    /** The pixel of a point in a view of the given size centred on the status. */
    static float[] toScreen(LatLng point, MapStatus status, int width, int height, float density) {
        return new float[]{
                (float) (worldX(point.longitude, status.zoom, density) - worldX(status.target.longitude, status.zoom, density) + width / 2.0),
                (float) (worldY(point.latitude, status.zoom, density) - worldY(status.target.latitude, status.zoom, density) + height / 2.0)};
    }

    static LatLng fromScreen(float x, float y, MapStatus status, int width, int height, float density) {
        double size = worldSize(status.zoom, density);
        double wx = worldX(status.target.longitude, status.zoom, density) + x - width / 2.0;
        double wy = worldY(status.target.latitude, status.zoom, density) + y - height / 2.0;
        double longitude = wx / size * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        return new LatLng(latitude, longitude);
    }
}
