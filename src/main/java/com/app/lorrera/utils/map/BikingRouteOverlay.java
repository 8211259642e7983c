package com.app.lorrera.utils.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.BikingRouteLine;

/**
 * Draws a biking route line on the map.
 */
public class BikingRouteOverlay extends RouteOverlay {

    public BikingRouteOverlay(BaiduMap map) {
        super(map);
    }

    public void setData(BikingRouteLine line) {
        setRouteLine(line);
    }
}
