/*
 * Checks CityLocationActivity's two ways out after a location fix. openAndLocate grants both
 * location permissions, starts the screen with the caller's simple class name in
 * "comeFromThatActivity", and waits for the relocate button to show a city instead of its retry
 * text. When opened for HomePageSearchActivity, tapping the city finishes with RESULT_OK and the
 * name and code as extras. When opened for WelcomeActivity, the tap starts MainActivity and stores
 * the city in UserPreferences.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The located city is offered and, once tapped, handed back to the screen that asked, or, on
 * the way into the app, kept for the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CityLocationActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    private static CityLocationActivity openAndLocate(String caller) {
        // Granted before the activity is built, so its first location attempt already has them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityLocationActivity.class);
        intent.putExtra("comeFromThatActivity", caller);
        CityLocationActivity activity = Robolectric.buildActivity(CityLocationActivity.class, intent).setup().get();
        Button located = activity.findViewById(R.id.btn_reLocation);
        assertTrue(TestBackend.waitFor(() -> located.getVisibility() == View.VISIBLE));
        // The button shows the retry text when locating failed; the message names that case.
        assertFalse("location failed", located.getText().toString().equals("重新定位"));
        return activity;
    }

    @Test
    public void locatedCityGoesBackToTheCaller() {
        CityLocationActivity activity = openAndLocate(HomePageSearchActivity.class.getSimpleName());
        Button located = activity.findViewById(R.id.btn_reLocation);
        // Read before the click so the returned name can be compared with what was shown.
        String city = located.getText().toString();

        located.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(city, result.getStringExtra("result_location_name"));
        assertFalse(TextUtils.isEmpty(result.getStringExtra("result_location_code")));
    }

    @Test
    public void cityPickedOnTheWayInIsKeptForTheMainScreen() {
        // A non-empty token is stored directly; this test does not log in against the backend.
        UserPreferences.setTokens("p-token");
        CityLocationActivity activity = openAndLocate(WelcomeActivity.class.getSimpleName());
        Button located = activity.findViewById(R.id.btn_reLocation);

        located.performClick();

        assertEquals(MainActivity.class.getName(), TestBackend.nextStartedClass());
        // The stored name must equal the button text that was tapped, and a code must be stored
        // with it.
        assertEquals(located.getText().toString(), UserPreferences.getHistoryLocationCityName());
        assertFalse(TextUtils.isEmpty(UserPreferences.getHistoryLocationCityCode()));
    }
}
