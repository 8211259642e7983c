/*
 * Subclasses store a route with setRouteLine, and buildOptions turns the stored route into overlay
 * options for MarkerOverlayManager. The options are a start marker and an end marker, each added
 * only when its node has a location, plus one polyline joining the way points of every step in
 * order.
 */
package com.app.lorrera.utils.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one route line: a start marker, an end marker and one polyline through the way points of
 * all its steps. Taps on the drawn route are left to the map.
 */
abstract class RouteOverlay extends MarkerOverlayManager {
    /**
     * Null until setRouteLine runs; while it is null, buildOptions returns an empty list.
     */
    private RouteLine<? extends RouteStep> routeLine;

    RouteOverlay(BaiduMap map) {
        super(map);
    }

    /**
     * Only stores the route; the new route shows up in the options the next time buildOptions
     * runs.
     */
    void setRouteLine(RouteLine<? extends RouteStep> routeLine) {
        this.routeLine = routeLine;
    }

    @Override
    public List<OverlayOptions> buildOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (routeLine == null) {
            return options;
        }
        RouteNode starting = routeLine.getStarting();
        if (starting != null && starting.getLocation() != null) {
            // Markers get zIndex 10 and the line gets 0, so both end markers are drawn on top of
            // the polyline.
            options.add(new MarkerOptions().position(starting.getLocation()).icon(startIcon()).zIndex(10));
        }
        RouteNode terminal = routeLine.getTerminal();
        if (terminal != null && terminal.getLocation() != null) {
            options.add(new MarkerOptions().position(terminal.getLocation()).icon(endIcon()).zIndex(10));
        }
        // Way points of all steps are joined end to end. For example, steps with 3, none (null)
        // and 4 points give one list of 7 points; steps whose list is null are skipped.
        List<LatLng> points = new ArrayList<>();
        if (routeLine.getAllStep() != null) {
            for (RouteStep step : routeLine.getAllStep()) {
                if (step.getWayPoints() != null) {
                    points.addAll(step.getWayPoints());
                }
            }
        }
        // A polyline needs at least two points. With zero or one point, only the markers are
        // returned.
        if (points.size() >= 2) {
            options.add(new PolylineOptions().points(points).color(lineColor()).width(10).zIndex(0));
        }
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
