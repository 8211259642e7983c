/*
 * Process-wide singleton that gathers location requests from screens and answers them with one fix
 * from a shared Baidu LocationClient. A request first checks the five-minute cache. Otherwise it
 * is queued, location permission is asked through the request's config, and a grant starts the
 * client, whose scans arrive in onReceiveLocation. A usable fix, an exhausted retry countdown, or
 * a denial all end in notifyCallbacks, which stops the client, answers every live request and
 * clears the queue. Separately, each return to the foreground may start a one-shot client that
 * refreshes the cache and broadcasts it through BasicToolsConfig.
 */
package com.basic.location;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.basic.BasicToolsConfig;
import com.basic.app.AppContext;
import com.basic.debug.log.Logger;
import com.basic.init.AppLifecycleObserver;
import com.basic.init.BasicSdkInitializer;
import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位管理器类
 * 说明: 该类提供了一个容器列表, 用于请求定位区分是谁发起的, 执行定位
 */
public class LocationManager2 extends BDAbstractLocationListener implements AppLifecycleObserver.ForegroundListener {
    /**
     * As called from notifyCallbacks, success means the delivered info has a non-empty address.
     * The info passed is never null; an empty LocationInfo stands in when nothing is known.
     */
    public interface LocationCallback {
        void onLocated(boolean success, LocationInfo location);
    }
    /**
     * Last fix from the shared client. It is null until the first scan arrives, then reused and
     * overwritten in place.
     */
    private LocationInfo location;
    /**
     * Most recent fix with an address, plus its timestamp; GeoUtils and RoutePlanner read it.
     * After updateCachedInfo stores a fix, this is the same object as location, so later writes to
     * one show in the other.
     */
    private LocationInfo cachedInfo;
    /**
     * Pending requests in arrival order. The last one decides which screen gets the settings
     * dialog and supplies the retry count.
     */
    private List<LocationRequest> requests = new ArrayList<>();
    /**
     * Set while the foreground refresh client is running. While it is set, onBackgroundChanged
     * ignores foreground events.
     */
    private boolean oneShotActive = false;
    private LocationClient oneShotClient;
    private LocationClient client;
    /**
     * True only until the first addRequest in the process. That call forces hasValidFix and
     * fixNotified to true.
     */
    private boolean initialPending = true;
    private boolean firstFixPending = true;
    /**
     * Decides how onReceiveLocation treats an unusable fix: when true it may wait or start the GPS
     * countdown, when false it answers all requests at once.
     */
    private boolean hasValidFix = false;
    /**
     * Feeds the rationale flag in addRequest. It is cleared on every permission result and after
     * every notification.
     */
    private boolean fixNotified = false;
    /**
     * -1 when idle. Otherwise it holds the remaining wait, reduced by 5 for each unusable fix to
     * match the 5000 ms scan span.
     */
    private int countdown = -1;

    /**
     * Built once through the holder below. The cache starts empty with time 0, so isRecentLocation
     * stays false until a fix is stored.
     */
    LocationManager2() {
        cachedInfo = new LocationInfo();
        client = new LocationClient(AppContext.getContext());
        client.registerLocationListener(this);
        client.setLocOption(createClientOption());
        AppLifecycleObserver.getInstance().addListener(this);
    }

    protected static LocationManager2 getInstance() {
        return LocationManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization runs only once.
     */
    private static class LocationManagerHolder {
        private static final LocationManager2 INSTANCE =
                new LocationManager2();
    }

    /**
     * Battery-saving network positioning every 5000 ms in bd09ll coordinates, with addresses
     * requested. Fixes that lack an address are treated as failures, and the countdown step of 5
     * assumes this span.
     */
    private LocationClientOption createClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setOpenGps(false);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setNeedNewVersionRgc(true);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        return option;
    }

    /**
     * A grant starts the shared client if it is idle. A denial answers all queued requests at once
     * with whatever location or cache is available.
     */
    private void onBatchResult(boolean granted, List permissions) {
        fixNotified = false;
        if (granted) {
            if (!client.isStarted()) {
                client.start();
            }
        } else {
            notifyCallbacks();
        }
    }

    /**
     * Runs when the reverse geocode started for a fix completes. It stores the first POI on
     * location, which is also cachedInfo when the two are the same object.
     */
    private void onReverseGeocode(boolean success, double latitude, double longitude, String address, SearchResult searchResult) {
        if (success && searchResult instanceof ReverseGeoCodeResult) {
            List<PoiInfo> pois = ((ReverseGeoCodeResult) searchResult).getPoiList();
            if (pois != null && pois.size() > 0) {
                location.setPoiInfo(pois.get(0));
            }
        }
    }

    // 更新标志位
    private void updateFlags(LocationRequest request) {
        // The one-time flags run first, so the first request of the process keeps both flags true
        // whatever its own values. Later requests can only raise a flag that is false, never lower
        // one.
        if (initialPending) {
            hasValidFix = true;
            initialPending = false;
        }
        if (firstFixPending) {
            fixNotified = true;
            firstFixPending = false;
        }
        if (request == null) return;
        if (!hasValidFix) {
            hasValidFix = request.getCached();
        }
        if (!fixNotified) {
            fixNotified = request.getPermitted();
        }
    }

    // 通知所有请求
    private void notifyCallbacks() {
        // Resetting the countdown and stopping the client first ends the retry loop for this round
        // before any callback runs.
        countdown = -1;
        stopClient();
        // The cache is chosen only when it is recent, which also requires location to lack an
        // address. For example, after a denial with no fix yet and a cache stamped 2 minutes ago,
        // requests receive the cache.
        LocationInfo loc = isRecentLocation() ? cachedInfo : location;
        if (requests != null) {
            for (LocationRequest request : requests) {
                Activity act = request.getActivity();
                Fragment frag = request.getFragment();
                // A request is skipped only when its activity is gone or finishing and its
                // fragment is absent or detached. Skipped requests are still removed by the clear
                // below.
                if ((act == null || act.isFinishing()) && (frag == null || frag.isDetached())) {
                    continue;
                }
                LocationCallback cb = request.getCallback();
                if (cb == null) continue;
                cb.onLocated(loc != null && !TextUtils.isEmpty(loc.getAddress()), loc == null ? new LocationInfo() : loc);
            }
            // 重置状态标志位
            fixNotified = false;
            hasValidFix = false;
            requests.clear();
        }
    }

    // 更新缓存定位数据
    private void updateCachedInfo() {
        // Only a fix with an address replaces the cache. The replacement aliases location rather
        // than copying it, and it is stamped with the current time.
        if (cachedInfo == null) {
            cachedInfo = new LocationInfo();
        }
        if (location != null && !TextUtils.isEmpty(location.getAddress())) {
            cachedInfo = location;
            cachedInfo.setTime(System.currentTimeMillis());
        }
    }

    private void stopClient() {
        client.stop();
    }

    // 反向地理编码
    private void reverseGeocode(BDLocation bdLocation) {
        // The result is handled in onReverseGeocode, which runs after the fix has already been
        // delivered to requests.
        GeoUtils.reverseGeocode(bdLocation.getLatitude(), bdLocation.getLongitude(), (success, latitude, longitude, address, searchResult) -> {
            onReverseGeocode(success, latitude, longitude, address, searchResult);
        });
    }

    /**
     * Example: with location null and the cache stamped 3 minutes ago, 180000 < 300000 gives true;
     * at 6 minutes it gives false. Once location holds an address this returns false whatever the
     * cache age.
     */
    private boolean isRecentLocation() {
        try {
            if (cachedInfo == null) return false;
            if (location != null && !TextUtils.isEmpty(location.getAddress())) return false;
            return System.currentTimeMillis() - cachedInfo.getTime() < 5 * 60 * 1000;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    // 进入后台或退出后台时执行该方法,5分钟内只执行一次定位
    @Override
    public void onBackgroundChanged(boolean isBackground) {
        // While a refresh client runs, foreground events do nothing, and going to the background
        // stops and discards that client.
        if (oneShotActive) {
            if (isBackground && oneShotClient != null) {
                oneShotClient.stop();
                oneShotClient = null;
                oneShotActive = false;
            }
            return;
        }
        // A refresh starts only on a return to the foreground with a stale cache, all location
        // permissions granted and GPS enabled.
        if (!isBackground && !isRecentLocation()) {
            if (!PermissionUtils.isAllPermissionsGranted(PermissionUtils.getLocationPermissions()) || !PermissionUtils.isGpsEnabled()) {
                return;
            }
            oneShotActive = true;
            LocationClient locationClient = new LocationClient(AppContext.getContext());
            oneShotClient = locationClient;
            locationClient.setLocOption(createClientOption());
            locationClient.registerLocationListener(new BDAbstractLocationListener() {
                private void handleLocation(BDLocation bdLocation, LocationClient locationClient, boolean appVisibleState) {
                    // Drops fixes from a client that is no longer current, such as one discarded
                    // when the app went to the background.
                    if (locationClient != oneShotClient) return;
                    String address = bdLocation.getAddrStr();
                    double latitude = bdLocation.getLatitude();
                    double longitude = bdLocation.getLongitude();
                    // Fixes without an address or valid coordinates are ignored. The client keeps
                    // scanning, and oneShotActive stays true until a usable fix arrives or the app
                    // goes to the background.
                    if (TextUtils.isEmpty(address) || !GeoUtils.isValidCoordinate(latitude, longitude)) {
                        return;
                    }
                    if (cachedInfo == null) {
                        cachedInfo = new LocationInfo();
                    }
                    // Writes straight into the shared cache, which requests and distance helpers
                    // read, and stamps it so isRecentLocation can treat it as fresh.
                    cachedInfo.applyLocation(bdLocation);
                    cachedInfo.setLatitude(latitude);
                    cachedInfo.setLongitude(longitude);
                    cachedInfo.setCity(bdLocation.getCity());
                    cachedInfo.setAddress(address);
                    cachedInfo.setLatLng(new LatLng(latitude, longitude));
                    cachedInfo.setTime(System.currentTimeMillis());
                    cachedInfo.setProvince(bdLocation.getProvince());
                    cachedInfo.setDistrict(bdLocation.getDistrict());
                    reverseGeocode(bdLocation);
                    // Clearing the flag before stopping lets the next foreground return start a
                    // new refresh. oneShotClient keeps its reference until then.
                    oneShotActive = false;
                    locationClient.stop();
                    BasicToolsConfig.dispatchMessage(cachedInfo);
                    Log.v("BasicMapLocation", "appVisibleState" + appVisibleState);
                }

                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // handleLocation runs on the main thread through mainHandler. appVisibleState
                    // receives the isBackground value captured when this client started, which is
                    // false on this path.
                    BasicSdkInitializer.mainHandler.post(() -> {
                        handleLocation(bdLocation, locationClient, isBackground);
                    });
                }
            });
            locationClient.start();
        }
    }

    LocationInfo getCachedInfo() {
        return cachedInfo;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (location == null) {
            location = new LocationInfo();
        }
        LocationRequest request = null;
        // Only the newest request is consulted for dialogs and retry count. With none queued, the
        // client is stopped and the fix is discarded.
        if (requests.size() > 0) {
            request = requests.get(requests.size() - 1);
        }
        if (request == null) {
            stopClient();
            return;
        }
        String district = bdLocation.getDistrict();//县区
        String province = bdLocation.getProvince();//省
        String address = bdLocation.getAddrStr();
        double latitude = bdLocation.getLatitude();
        double longitude = bdLocation.getLongitude();
        if (TextUtils.isEmpty(address) || !GeoUtils.isValidCoordinate(latitude, longitude)) {
            // Trace with retryCount 10: the first unusable fix sets countdown to 10, the next
            // lowers it to 5, and the next to 0, which answers all requests. That is about ten
            // seconds of scans after the dialog.
            if (countdown != -1) {
                countdown -= 5;
                if (countdown <= 0) {
                    notifyCallbacks();
                }
                return;
            }
            // If hasValidFix is true and GPS is on, the fix is skipped without a countdown and the
            // client keeps scanning. If GPS is off, the countdown starts; when the screen is
            // alive, the settings dialog shows and hasValidFix is cleared.
            if (hasValidFix) {
                if (!PermissionUtils.isGpsEnabled() && countdown == -1) {
                    countdown = request.getRetryCount();
                    if (request.getActivity() != null && !request.getActivity().isFinishing()) {
                        hasValidFix = false;
                        PermissionUtils.showLocationSettingDialog(request.getActivity());
                    } else if (request.getFragment() != null && !request.getFragment().isDetached()) {
                        hasValidFix = false;
                        PermissionUtils.showLocationSettingDialog(request.getFragment().getActivity());
                    }
                }
            } else {
                notifyCallbacks();
            }
            return;
        }
        // The reverse geocode is asynchronous, so the cache update and the notification below
        // happen before any POI is attached.
        location.applyLocation(bdLocation);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAddress(address);
        location.setCity(bdLocation.getCity());
        location.setLatLng(new LatLng(latitude, longitude));
        location.setDistrict(district);
        location.setProvince(province);
        reverseGeocode(bdLocation);
        updateCachedInfo();
        notifyCallbacks();
    }

    // 添加请求
    void addRequest(LocationRequest request) {
        // A cache hit answers at once with the cached info, with no queueing and no permission
        // request.
        if (isRecentLocation()) {
            if (request.getCallback() != null) {
                request.getCallback().onLocated(true, cachedInfo);
            }
            return;
        }
        requests.add(request);
        updateFlags(request);
        PermissionRequester.Request requestItem = request.getConfig().getPermissionRequest();
        // The rationale is shown only for the first queued request, and only when fixNotified is
        // set; for the first request of the process it always is.
        requestItem.setShowRationale(requests.size() == 1 && fixNotified);
        requestItem.setPermissions(PermissionUtils.getLocationPermissions());
        requestItem.request(this::onBatchResult);
    }
}
