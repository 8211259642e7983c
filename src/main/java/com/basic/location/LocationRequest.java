/*
 * Binds a caller screen to a LocationCallback and hands itself to LocationManager2. The fragment
 * constructor also stores the host activity via requireActivity, so activity is set for both
 * kinds, and getConfig prefers the fragment's tools component. register, requestLocation and
 * startLocation all store the callback and queue through addRequest.
 */
package com.basic.location;

import com.basic.BasicToolsConfig;
import com.basic.tools.basic.BasicActivity;
import com.basic.tools.basic.BasicFragment;

public class LocationRequest {
    private BasicActivity activity;
    private BasicFragment fragment;
    private boolean cached = false;
    private boolean permitted = false;
    /**
     * The manager reads this once when GPS is off and subtracts 5 per unusable scan. A value of 10
     * ends the wait on the second unusable fix after it is set.
     */
    private int retryCount = 10;
    private LocationManager2.LocationCallback callback;

    LocationRequest(BasicActivity activity) {
        this.activity = activity;
    }

    public BasicToolsConfig.ToolsHandle getConfig() {
        if (fragment != null) {
            return fragment.getToolsComponent();
        }
        return activity.getToolsComponent();
    }

    public void register(LocationManager2.LocationCallback callback) {
        this.callback = callback;
        LocationManager2.getInstance().addRequest(this);
    }

    public void requestLocation(LocationManager2.LocationCallback callback) {
        register(callback);
    }

    public void startLocation(LocationManager2.LocationCallback callback) {
        register(callback);
    }

    BasicActivity getActivity() {
        return activity;
    }

    public BasicFragment getFragment() {
        return fragment;
    }

    boolean getCached() {
        return cached;
    }

    boolean getPermitted() {
        return permitted;
    }

    int getRetryCount() {
        return retryCount;
    }

    LocationManager2.LocationCallback getCallback() {
        return callback;
    }

    LocationRequest(BasicFragment fragment) {
        this.fragment = fragment;
        activity = (BasicActivity) fragment.requireActivity();
    }
}
