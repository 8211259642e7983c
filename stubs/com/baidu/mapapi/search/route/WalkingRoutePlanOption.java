// Stand-in for the Baidu Map SDK's WalkingRoutePlanOption (the SDK is not served here).
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption extends PlanOption<WalkingRoutePlanOption> {
}
