/*
 * Plans a public-transit route from the user's cached location to a target given by coordinates or
 * by name, and returns the first route line or null through a callback. planRoute builds the start
 * and end PlanNodes. searchTransit issues one RoutePlanSearch per attempt, each with its own
 * TransitRouteListener, and that listener destroys its search when the result arrives. An
 * ambiguous-address result retries with the first suggested start and end POIs, carrying the same
 * callback into a new search.
 */
package com.basic.location;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.SuggestAddrInfo;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.List;

public class RoutePlanner {
    public interface RouteCallback<T> {
        void onResult(T result);
    }

    /**
     * Prefers an exact coordinate node and falls back to a city-plus-address node when an address
     * exists. Otherwise it returns null.
     */
    @Nullable
    private PlanNode getCurrentNode() {
        LocationInfo info = GeoUtils.getCurrentLocation();
        LatLng locPoint = info.getLatLng();
        PlanNode node = locPoint == null ? null : PlanNode.withLocation(locPoint);
        String city = info.getCity();
        String address = info.getAddress();
        return node == null && !TextUtils.isEmpty(address) ? PlanNode.withCityNameAndPlaceName(city, address) : node;
    }

    private static class RoutePlannerHolder {
        private static final RoutePlanner INSTANCE = new RoutePlanner();
    }

    public static RoutePlanner getInstance() {
        return RoutePlannerHolder.INSTANCE;
    }

    /**
     * Searches in the cached city with the EBUS_TIME_FIRST policy. The search is handed to the
     * listener after construction so the listener can destroy it. If transitSearch returns false,
     * the search is destroyed at once, no result reaches the listener, and the callback is not
     * called.
     */
    private void searchTransit(PlanNode startNode, PlanNode endNode,
                               RouteCallback<TransitRouteLine> callback) {
        TransitRoutePlanOption option = new TransitRoutePlanOption()
                .city(GeoUtils.getCurrentLocation().getCity())
                .from(startNode)
                .to(endNode)
                .policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST);
        RoutePlanSearch search = RoutePlanSearch.newInstance();
        TransitRouteListener listener = new TransitRouteListener(startNode, endNode, callback);
        listener.search = search;
        search.setOnGetRoutePlanResultListener(listener);
        if (!search.transitSearch(option)) {
            search.destroy();
        }
    }

    public void planRoute(String targetName, String latitudeStr, String longitudeStr,
                               RouteCallback<TransitRouteLine> callback) {
        // Without a cached address the callback gets null at once and no search is made.
        if (TextUtils.isEmpty(GeoUtils.getCurrentLocation().getAddress())) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        PlanNode startNode = getCurrentNode();
        String city = GeoUtils.getCurrentLocation().getCity();
        PlanNode endNode = null;
        try {
            // The target uses coordinates only when both strings are non-empty and numeric.
            // Otherwise it falls back to a name node in the current city; for example, "abc"
            // throws NumberFormatException, which is printed and ignored.
            if (!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)) {
                Double lat = Double.valueOf(latitudeStr);
                Double lng = Double.valueOf(longitudeStr);
                endNode = PlanNode.withLocation(new LatLng(lat, lng));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The address used here is known to be non-empty from the check at the top.
        if (startNode == null) {
            startNode = PlanNode.withCityNameAndPlaceName(city, GeoUtils.getCurrentLocation().getAddress());
        }
        if (endNode == null) {
            endNode = PlanNode.withCityNameAndPlaceName(city, targetName);
        }
        searchTransit(startNode, endNode, callback);
    }

    /**
     * Keeps the nodes so an ambiguous result can be retried with refined ones, and keeps the
     * callback until it is delivered.
     */
    private class TransitRouteListener implements OnGetRoutePlanResultListener {
        private PlanNode start;
        private PlanNode end;
        private RouteCallback<TransitRouteLine> callback;
        private RoutePlanSearch search;

        TransitRouteListener(PlanNode start, PlanNode end, RouteCallback<TransitRouteLine> callback) {
            this.start = start;
            this.end = end;
            this.callback = callback;
        }

        /**
         * Clearing the callback after one call means this listener delivers at most once.
         */
        private void deliver(TransitRouteLine route) {
            if (callback != null) {
                callback.onResult(route);
                callback = null;
            }
        }

        /**
         * Only transit searches are issued, so the other route callbacks do nothing.
         */
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult result) {
            // The finished search is destroyed before the result is handled. The retry path below
            // then creates a new search.
            if (search != null) {
                search.destroy();
                search = null;
            }
            // A null result or no route found delivers null.
            if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Log.e("transitRoute", "抱歉，未找到结果");
                deliver(null);
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                // Only the first returned line is delivered; an empty or null list delivers null.
                List<TransitRouteLine> lines = result.getRouteLines();
                if (lines != null && lines.size() > 0) {
                    deliver(lines.get(0));
                } else {
                    deliver(null);
                }
            } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                // Each node is replaced only when its suggestion list is non-empty; otherwise the
                // previous node is kept for the retry.
                SuggestAddrInfo sug = result.getSuggestAddrInfo();
                if (sug == null) return;
                List<PoiInfo> startList = sug.getSuggestStartNode();
                if (startList != null && startList.size() > 0) {
                    start = PlanNode.withLocation(startList.get(0).location);
                }
                List<PoiInfo> endList = sug.getSuggestEndNode();
                if (endList != null && endList.size() > 0) {
                    end = PlanNode.withLocation(endList.get(0).location);
                }
                // Nothing has been delivered on this path, so the callback is still set and the
                // new listener takes over delivery.
                searchTransit(start, end, callback);
            } else {
                deliver(null);
            }
        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
        }
    }
}
