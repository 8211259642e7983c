// Stand-in for the Baidu Map SDK's BikingRouteResult (the SDK is not served here).
package com.baidu.mapapi.search.route;

public class BikingRouteResult extends PlanResult<BikingRouteLine> {
}
