/*
 * Keeps the user's home address as a PoiInfo in the shared static MemoryCache under one key. It
 * reads the address through the "get_resume" request when nothing is cached and writes it with
 * "save_resume". fetchHomeAddress answers from the cache first. Otherwise it parses
 * data.curAddress from the response into a PoiInfo, caches it and then reports to the callback.
 * saveHomeAddress needs a logged-in user and caches the address only when the server reports
 * success. refreshHomeAddress calls fetchHomeAddress without a callback, so it sends a request
 * only while nothing is cached.
 */
package com.app.lorrera.utils.cache;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭住址缓存
 */
public class HomeAddressCache extends MemoryCache {
    /**
     * success is true only when an address was obtained or saved; after a failed fetch homeAddress
     * is null, while after a failed save it is the address that was passed in.
     */
    public interface HomeAddressCallback {
        void onResult(boolean success, @Nullable PoiInfo homeAddress);
    }

    @Nullable
    public static PoiInfo getHomeAddress() {
        return MemoryCache.get("key_home_address_cache", null);
    }

    public static void fetchHomeAddress(@Nullable Activity activity, @Nullable HomeAddressCallback callback) {
        // On a cache hit the callback runs at once, inside this call, and no request is sent.
        if (getHomeAddress() != null) {
            if (callback != null) {
                callback.onResult(true, getHomeAddress());
            }
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("part", "curAddress");
        NetWorkRequest.request(activity, "get_resume", map, response -> {
            PoiInfo poiInfo = null;
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean success = jsonObject.optBoolean("success");
                if (success) {
                    JSONObject curAddressJson = jsonObject.getJSONObject("data")
                            .getJSONObject("curAddress");
                    if (curAddressJson != null) {
                        poiInfo = new PoiInfo();
                        poiInfo.address = curAddressJson.optString("address");
                        poiInfo.city = curAddressJson.optString("city");
                        poiInfo.name = curAddressJson.optString("building_name");
                        // NaN is the default so that a missing or non-numeric coordinate can be
                        // told apart from a real 0.0.
                        Double x = curAddressJson.optDouble("map_x", Double.NaN);
                        Double y = curAddressJson.optDouble("map_y", Double.NaN);
                        // map_x holds the longitude, map_y the latitude
                        if (!Double.isNaN(y) && !Double.isNaN(x)) {
                            // LatLng takes latitude first, so y goes before x: map_x=116.4 and
                            // map_y=39.9 give LatLng(39.9, 116.4).
                            poiInfo.location = new LatLng(y, x);
                        }

                        // The address is cached before the callback runs, so getHomeAddress
                        // already returns it inside the callback.
                        cacheHomeAddress(poiInfo);
                    }
                }
            } catch (JSONException e) {
                LogUtils.logError(e.getLocalizedMessage());
            } finally {
                if (callback != null) {
                    // Runs after a JSONException as well, so the caller always hears back; success
                    // is judged only by whether a PoiInfo was built.
                    callback.onResult(poiInfo != null, poiInfo);
                }
            }
        });
    }

    public static void refreshHomeAddress() {
        fetchHomeAddress(null, null);
    }

    public static void cacheHomeAddress(PoiInfo homeAddress) {
        MemoryCache.put("key_home_address_cache", homeAddress);
    }

    public static void saveHomeAddress(Activity activity, PoiInfo homeAddress, @Nullable HomeAddressCallback callback) {
        // A null or empty user id shows a toast and fails at once with the unsaved address,
        // without any request.
        if (TextUtils.isEmpty(UserPreferences.getUserId())) {
            ToastUtil.showToast("登录后才能添加家庭住址");
            if (callback != null) {
                callback.onResult(false, homeAddress);
            }
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("part", "curAddress");
        map.put("address", homeAddress.address);
        map.put("building_name", homeAddress.name);
        map.put("city", homeAddress.city);
        LatLng location = homeAddress.location;
        // Coordinates are sent only when a location is set, as longitude in map_x and latitude in
        // map_y, which is the pairing fetchHomeAddress reads back.
        if (location != null) {
            map.put("map_x", String.valueOf(location.longitude));
            map.put("map_y", String.valueOf(location.latitude));
        }

        NetWorkRequest.request(activity, "save_resume", map, response -> {
            boolean success = false;
            try {
                JSONObject jsonObject = new JSONObject(response);
                success = jsonObject.optBoolean("success");
                if (success) {
                    // The cache changes only on server success; on failure the server's "msg" text
                    // is shown and the cache keeps its old value.
                    cacheHomeAddress(homeAddress);
                } else {
                    ToastUtil.showToast(jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (callback != null) {
                    // The callback always gets the address that was passed in, whether or not the
                    // save succeeded.
                    callback.onResult(success, homeAddress);
                }
            }
        });
    }
}
