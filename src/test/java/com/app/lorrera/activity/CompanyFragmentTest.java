/*
 * Opens MainActivity with location permissions granted, switches to the company tab by clicking
 * its tab view, and polls the decor view until both expected company texts from the backend
 * appear, a full company name and a shorter one.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The company tab of the main screen shows the famous companies and the company library the
 * backend holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void companyTabListsTheCompanies() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab's data arrives after the click, so the checks below poll instead of asserting at
        // once.
        main.findViewById(R.id.rl_tab4).performClick();
        View root = main.getWindow().getDecorView();

        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(root, "泉州海湾科技有限公司")));
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(root, "海湾科技")));
    }
}
