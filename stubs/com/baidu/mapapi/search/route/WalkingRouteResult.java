// Stand-in for the Baidu Map SDK's WalkingRouteResult (the SDK is not served here).
package com.baidu.mapapi.search.route;

public class WalkingRouteResult extends PlanResult<WalkingRouteLine> {
}
