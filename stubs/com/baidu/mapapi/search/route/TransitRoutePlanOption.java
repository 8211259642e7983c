// Stand-in for the Baidu Map SDK's TransitRoutePlanOption (the SDK is not served here): a public
// transport plan within a city.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption extends PlanOption<TransitRoutePlanOption> {
    public enum TransitPolicy {
        EBUS_TIME_FIRST
    }

    String city;
    TransitPolicy policy;

    public TransitRoutePlanOption city(String city) {
        this.city = city;
        return this;
    }

    public TransitRoutePlanOption policy(TransitPolicy policy) {
        this.policy = policy;
        return this;
    }
}
