// Stand-in for the Baidu Map SDK's BikingRoutePlanOption (the SDK is not served here).
package com.baidu.mapapi.search.route;

public class BikingRoutePlanOption extends PlanOption<BikingRoutePlanOption> {
}
