// Stand-in for the Baidu Map SDK's DrivingRoutePlanOption (the SDK is not served here).
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption extends PlanOption<DrivingRoutePlanOption> {
}
