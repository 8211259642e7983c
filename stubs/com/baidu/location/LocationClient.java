// Stand-in for the Baidu Location SDK's LocationClient (the SDK is not served here). The position
// is a setting: the system property lorrera.location, either "latitude,longitude", the name of a
// place in com/baidu/mapapi/search/core/places.txt, or "off" for no fix; unset (or an unknown
// name), it is the first place of that file. Its address is that of the nearest listed place. start() and
// requestLocation() deliver a fix to the registered listeners on the main thread; with a scan span
// of 1000 ms or more, start() repeats it at that interval until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String LOCATION_PROPERTY = "lorrera.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver();
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(this::deliver);
        return 0;
    }

    private void deliver() {
        BDLocation location = currentLocation(option.needAddress);
        for (Object listener : new ArrayList<>(listeners)) {
            if (listener instanceof BDAbstractLocationListener) {
                ((BDAbstractLocationListener) listener).onReceiveLocation(location);
            } else {
                ((BDLocationListener) listener).onReceiveLocation(location);
            }
        }
    }

    private static BDLocation currentLocation(boolean needAddress) {
        BDLocation location = new BDLocation();
        String setting = System.getProperty(LOCATION_PROPERTY, "").trim();
        if ("off".equals(setting)) {
            return location;
        }
        LatLng point = null;
        String[] parts = setting.split(",");
        if (parts.length == 2) {
            try {
                point = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            } catch (NumberFormatException ignored) {
                // not coordinates: taken as a place name below
            }
        }
        if (point == null && !setting.isEmpty()) {
            List<PlaceData.Place> found = PlaceData.find("", setting);
            point = found.isEmpty() ? null : found.get(0).location;
        }
        if (point == null) {
            point = PlaceData.all().get(0).location;
        }
        location.latitude = point.latitude;
        location.longitude = point.longitude;
        if (needAddress) {
            PlaceData.Place place = PlaceData.nearest(point);
            location.addrStr = place.province.equals(place.city) ? place.fullAddress() : place.province + place.fullAddress();
            location.province = place.province;
            location.city = place.city;
            location.district = place.district;
        }
        return location;
    }
}
