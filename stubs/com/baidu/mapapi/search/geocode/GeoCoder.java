// Stand-in for the Baidu Map SDK's GeoCoder (the SDK is not served here). Answers come from the
// place list in search/core/places.txt and reach the listener on the main thread, as the SDK's
// do: an address is found by name or address in the asked city; a point is named after the
// nearest place (none beyond 100 km) with the places within 2 km as its POI list.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private static final int MAX_REVERSE_DISTANCE = 100000;
    private static final int POI_RADIUS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        GeoCodeResult result = new GeoCodeResult();
        List<PlaceData.Place> found = option == null ? new ArrayList<>() : PlaceData.find(option.city, option.address);
        if (found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.location = found.get(0).location;
            result.address = found.get(0).fullAddress();
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetGeoCodeResult(result);
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        PlaceData.Place place = option == null || option.location == null ? null : PlaceData.nearest(option.location);
        if (place == null || PlaceData.distance(option.location, place.location) > MAX_REVERSE_DISTANCE) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.location = option.location;
            result.address = place.fullAddress();
            result.businessCircle = place.businessCircle;
            ReverseGeoCodeResult.AddressComponent component = new ReverseGeoCodeResult.AddressComponent();
            component.province = place.province;
            component.city = place.city;
            component.district = place.district;
            component.street = place.street;
            result.addressDetail = component;
            List<PoiInfo> pois = new ArrayList<>();
            for (PlaceData.Place p : PlaceData.near(option.location, POI_RADIUS)) {
                pois.add(p.toPoiInfo());
            }
            result.poiList = pois;
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    /** Answers not yet delivered are dropped. */
    public void destroy() {
        listener = null;
    }
}
