/*
 * Geographic helpers built on the Baidu map SDK: straight-line distance between coordinates and
 * its display text, building a LocationRequest from a screen, and one-shot forward or reverse
 * geocoding. Distances from the user are measured from the cached fix held by LocationManager2.
 * Both geocoding entry points go through doGeocode, where an empty address string selects reverse
 * mode. Each call makes its own GeoCoder, and the listener destroys it once a result arrives.
 */
package com.basic.location;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.basic.debug.log.Logger;
import com.basic.tools.basic.BasicActivity;
import com.basic.tools.basic.BasicFragment;

public class GeoUtils {
    /**
     * In forward mode latitude and longitude are the resolved point and address is the query; in
     * reverse mode they are the queried point and address is the found address.
     */
    public interface GeocodeCallback {
        void onResult(boolean success, double latitude, double longitude, String address, SearchResult searchResult);
    }

    public static LocationInfo getCurrentLocation() {
        return LocationManager2.getInstance().getCachedInfo();
    }

    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6378.137 km, truncated to whole
     * meters. It returns 0 when either point fails isValidCoordinate, so a point exactly on the
     * equator or the prime meridian also gives 0. Example: (30, 106) to (31, 106) gives a central
     * angle of about 0.017453 rad; times 6378137 m that is about 111319.
     */
    public static int distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        if (!isValidCoordinate(lat1, lon1) || !isValidCoordinate(lat2, lon2)) {
            return 0;
        }
        double lat1Rad = toRadians(lat1);
        double lat2Rad = toRadians(lat2);
        double latDiff = lat1Rad - lat2Rad;
        double lonDiff = toRadians(lon2) - toRadians(lon1);
        double earthRadius = 6378.137;
        double distance = 2.0 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDiff / 2.0), 2.0) + Math.cos(lat1Rad) * Math.cos(lat2Rad) * Math.pow(Math.sin(lonDiff / 2.0), 2.0)));
        return (int) (distance * earthRadius * 1000.0);
    }

    public static int distanceBetween(LatLng a, LatLng b) {
        if (a == null || b == null) {
            return 0;
        }
        return distanceMeters(a.latitude, a.longitude, b.latitude, b.longitude);
    }

    /**
     * The thousands branch uses integer division, so 1500 gives "1km" and 999 gives "999m". Zero
     * or negative input gives an empty string.
     */
    public static String formatDistance(int meters) {
        if (meters >= 1000) {
            return (meters / 1000) + "km";
        }
        if (meters <= 0) {
            return "";
        }
        return meters + "m";
    }

    /**
     * Parses both strings and measures from the cached current location. Empty inputs, a distance
     * of 0, and any exception (logged) all yield "".
     */
    public static String distanceTextTo(String latitudeStr, String longitudeStr) {
        if (!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)) {
            try {
                double latitude = Double.valueOf(latitudeStr);
                double longitude = Double.valueOf(longitudeStr);
                LocationInfo current = getCurrentLocation();
                int meters = distanceMeters(current.getLatitude(), current.getLongitude(), latitude, longitude);
                return formatDistance(meters);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return "";
    }

    /**
     * The fragment check runs first. Anything else, including null, throws
     * IllegalArgumentException.
     */
    public static LocationRequest toRequest(Object who) {
        if (who instanceof BasicFragment) {
            return new LocationRequest((BasicFragment) who);
        }
        if (who instanceof BasicActivity) {
            return new LocationRequest((BasicActivity) who);
        }
        throw new IllegalArgumentException("activity or fragment instance error");
    }

    public static void reverseGeocode(double latitude, double longitude, GeocodeCallback callback) {
        doGeocode(latitude, longitude, "", callback);
    }

    public static void geocode(String address, GeocodeCallback callback) {
        // Coordinates 0,0 fail isValidCoordinate, so only the address decides whether a lookup
        // runs.
        doGeocode(0.0, 0.0, address, callback);
    }

    private static void doGeocode(double latitude, double longitude, String address, GeocodeCallback callback) {
        // With neither an address nor a usable coordinate, the callback fails at once with zeros
        // and no GeoCoder is created.
        if (TextUtils.isEmpty(address) && !isValidCoordinate(latitude, longitude)) {
            if (callback != null) {
                callback.onResult(false, 0.0, 0.0, "", null);
            }
            return;
        }
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                double latitude = 0.0;
                double longitude = 0.0;
                boolean success = geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR;
                if (success) {
                    LatLng location = geoCodeResult.getLocation();
                    latitude = location.latitude;
                    longitude = location.longitude;
                }
                // A forward result reaches the callback only in address mode and a reverse result
                // only in coordinate mode. A result of the other kind is dropped, but the GeoCoder
                // is still destroyed.
                if (!TextUtils.isEmpty(address)) {
                    if (callback != null) {
                        callback.onResult(success, latitude, longitude, address, geoCodeResult);
                    }
                }
                geoCoder.destroy();
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                String foundAddress;
                boolean success = reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR;
                if (success) {
                    foundAddress = reverseGeoCodeResult.getAddress();
                } else {
                    foundAddress = "";
                }
                // Reverse results are reported with the coordinates passed to doGeocode, not
                // coordinates read from the result.
                if (TextUtils.isEmpty(address)) {
                    if (callback != null) {
                        callback.onResult(success, latitude, longitude, foundAddress, reverseGeoCodeResult);
                    }
                }
                geoCoder.destroy();
            }
        });
        // Forward lookups are always scoped to the fixed city string. The else-if repeats the
        // check at the top, so one of the two requests is always sent.
        if (!TextUtils.isEmpty(address)) {
            GeoCodeOption geoCodeOption = new GeoCodeOption();
            geoCodeOption.city("重庆市");
            geoCodeOption.address(address);
            geoCoder.geocode(geoCodeOption);
        } else if (isValidCoordinate(latitude, longitude)) {
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
        }
    }

    /**
     * Exact 0.0 and Double.MIN_VALUE (the smallest positive double) in either component count as
     * no coordinate. NaN and values outside the usual degree ranges pass.
     */
    public static boolean isValidCoordinate(double latitude, double longitude) {
        return latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE && latitude != 0.0 && longitude != 0.0;
    }
}
