// Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.core.VehicleInfo (the SDK is not
// served here): the vehicle of one transit step.
package com.baidu.mapapi.search.core;

public class VehicleInfo {
    private final String title;

    public VehicleInfo(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
