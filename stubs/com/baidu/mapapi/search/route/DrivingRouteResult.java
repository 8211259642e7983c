// Stand-in for the Baidu Map SDK's DrivingRouteResult (the SDK is not served here).
package com.baidu.mapapi.search.route;

public class DrivingRouteResult extends PlanResult<DrivingRouteLine> {
}
