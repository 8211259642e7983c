// Stand-in for the Baidu Map SDK's TransitRouteResult (the SDK is not served here).
package com.baidu.mapapi.search.route;

public class TransitRouteResult extends PlanResult<TransitRouteLine> {
}
