package com.basic.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.basic.init.AppLifecycleObserver;

import org.junit.After;
import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoutePlannerTest {
    private final List<TransitRouteLine> routes = new ArrayList<>();

    @Before
    public void setUp() {
        // As the app's start does (BasicSdkInitializer); the location manager listens to it.
        AppLifecycleObserver.register(RuntimeEnvironment.getApplication());
    }

    @Before
    @After
    public void clearLocation() {
        // The location cache is a process-wide singleton: an earlier test may have left a fix.
        LocationInfo here = GeoUtils.getCurrentLocation();
        here.setCity(null);
        here.setAddress(null);
        here.setLatLng(null);
    }

    private TransitRouteLine plan(String target, String latitude, String longitude) {
        routes.clear();
        RoutePlanner.getInstance().planRoute(target, latitude, longitude, routes::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, routes.size());
        return routes.get(0);
    }

    @Test
    public void transitRouteFromTheLocatedAddress() {
        LocationInfo here = GeoUtils.getCurrentLocation();
        // Nothing located yet: no route.
        assertNull(plan("观音桥步行街", "", ""));

        here.setCity("重庆市");
        here.setAddress("重庆市渝中区民族路177号");
        here.setLatLng(new LatLng(29.5636, 106.5836));
        // The target's coordinates win over its name.
        assertTrue(plan("无名之地", "29.5793", "106.5390").getDistance() > 4000);
        // Without coordinates the name is looked up; an ambiguous one is searched again with the
        // first suggested place.
        assertNotNull(plan("渝中区", "", ""));
        // A name found nowhere gives no route.
        assertNull(plan("无名之地", "", ""));
    }
}
