// Stand-in for the Baidu Map SDK's UiSettings (the SDK is not served here): whether the map view
// answers touch gestures.
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean gesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
