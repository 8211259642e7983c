/*
 * Mutable holder for one location fix: the address, the city, coordinates kept both as separate
 * doubles and as a LatLng, the first nearby POI, and the time in milliseconds that
 * LocationManager2 stamps when it caches the fix. Each setter writes only its own field, so
 * callers set the doubles and the LatLng together.
 */
package com.basic.location;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

public class LocationInfo {
    private String address;
    private long time;
    private String city;
    private LatLng latLng;
    private double latitude;
    private double longitude;
    private PoiInfo poiInfo;

    public String getAddress() {
        return address;
    }

    public void applyLocation(BDLocation bdLocation) {

    }

    public void setDistrict(String district) {

    }

    public void setProvince(String province) {

    }

    public long getTime() {
        return time;
    }

    public String getCity() {
        return city;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Reading the longitude also builds latLng from the stored doubles when it is still null, so
     * getLatLng can go from null to a value after this call.
     */
    public double getLongitude() {
        if (latLng == null) {
            latLng = new LatLng(latitude, longitude);
        }
        return longitude;
    }

    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }
}
