// Stand-in for the Baidu Map SDK's RoutePlanSearch (the SDK is not served here). A node given by
// name is looked up in search/core/places.txt (none: RESULT_NOT_FOUND; several and none named
// exactly so: AMBIGUOUS_ROURE_ADDR with the candidates as suggestions). A route runs straight
// from start to end; its time is that distance at the mode's speed. Public transport walks up to
// 1 km and otherwise takes one bus ride with a wait. Answers reach the listener on the main
// thread, as the SDK's do.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RoutePlanSearch {
    /** Metres per second. */
    private static final double WALKING_SPEED = 1.2, BIKING_SPEED = 4.0, DRIVING_SPEED = 8.0, BUS_SPEED = 5.5;
    /** Seconds spent waiting for the bus. */
    private static final int BUS_WAIT = 300;
    /** Up to this many metres public transport means walking. */
    private static final int WALKING_LIMIT = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        TransitRouteResult result = new TransitRouteResult();
        RouteNode[] ends = resolve(option, option.city, result);
        if (ends != null) {
            int distance = PlaceData.distance(ends[0].getLocation(), ends[1].getLocation());
            List<LatLng> points = Arrays.asList(ends[0].getLocation(), ends[1].getLocation());
            TransitRouteLine.TransitStep step;
            if (distance <= WALKING_LIMIT) {
                step = new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING,
                        String.format(Locale.ROOT, "步行%d米", distance), null, distance,
                        (int) Math.round(distance / WALKING_SPEED), points);
            } else {
                String terminal = ends[1].getTitle() != null ? ends[1].getTitle() : "终点";
                step = new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE,
                        String.format(Locale.ROOT, "乘坐公交%.1f公里到达%s", distance / 1000.0, terminal),
                        new VehicleInfo("公交"), distance, BUS_WAIT + (int) Math.round(distance / BUS_SPEED), points);
            }
            result.routeLines = Collections.singletonList(new TransitRouteLine(ends[0], ends[1], Collections.singletonList(step)));
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetTransitRouteResult(result);
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        WalkingRouteResult result = new WalkingRouteResult();
        RouteNode[] ends = resolve(option, null, result);
        if (ends != null) {
            result.routeLines = Collections.singletonList(new WalkingRouteLine(ends[0], ends[1], straight(ends, WALKING_SPEED)));
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        BikingRouteResult result = new BikingRouteResult();
        RouteNode[] ends = resolve(option, null, result);
        if (ends != null) {
            result.routeLines = Collections.singletonList(new BikingRouteLine(ends[0], ends[1], straight(ends, BIKING_SPEED)));
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetBikingRouteResult(result);
            }
        });
        return true;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        DrivingRouteResult result = new DrivingRouteResult();
        RouteNode[] ends = resolve(option, null, result);
        if (ends != null) {
            result.routeLines = Collections.singletonList(new DrivingRouteLine(ends[0], ends[1], straight(ends, DRIVING_SPEED)));
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    /** Answers not yet delivered are dropped. */
    public void destroy() {
        listener = null;
    }

    private static List<RouteStep> straight(RouteNode[] ends, double speed) {
        int distance = PlaceData.distance(ends[0].getLocation(), ends[1].getLocation());
        return Collections.singletonList(new RouteStep(distance, (int) Math.round(distance / speed),
                Arrays.asList(ends[0].getLocation(), ends[1].getLocation())));
    }

    /**
     * The start and end as points, or null after setting the result's error (and, for an
     * ambiguous name, its suggestions).
     */
    private static RouteNode[] resolve(PlanOption<?> option, String city, PlanResult<?> result) {
        if (option.from == null || option.to == null) {
            result.error = SearchResult.ERRORNO.SEARCH_OPTION_ERROR;
            return null;
        }
        List<PlaceData.Place> startCandidates = new ArrayList<>(), endCandidates = new ArrayList<>();
        RouteNode start = resolve(option.from, city, startCandidates);
        RouteNode end = resolve(option.to, city, endCandidates);
        if (start != null && end != null) {
            return new RouteNode[]{start, end};
        }
        if ((start == null && startCandidates.isEmpty()) || (end == null && endCandidates.isEmpty())) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return null;
        }
        result.error = SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR;
        SuggestAddrInfo info = new SuggestAddrInfo();
        info.suggestStartNode = start == null ? toPois(startCandidates) : null;
        info.suggestEndNode = end == null ? toPois(endCandidates) : null;
        result.suggestAddrInfo = info;
        return null;
    }

    /** A point, or null with the candidate places (none when nothing matched) added to the list. */
    private static RouteNode resolve(PlanNode node, String city, List<PlaceData.Place> candidates) {
        if (node.location != null) {
            return new RouteNode(null, node.location);
        }
        List<PlaceData.Place> found = PlaceData.find(node.city != null ? node.city : city, node.name);
        if (found.size() == 1 || (found.size() > 1 && (found.get(0).name.equals(node.name)
                || found.get(0).fullAddress().equals(node.name)))) {
            return new RouteNode(found.get(0).name, found.get(0).location);
        }
        candidates.addAll(found);
        return null;
    }

    private static List<PoiInfo> toPois(List<PlaceData.Place> places) {
        List<PoiInfo> pois = new ArrayList<>();
        for (PlaceData.Place place : places) {
            pois.add(place.toPoiInfo());
        }
        return pois;
    }
}
