package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * C1: the home tab the main screen opens on lists the positions the backend recommends, and a row
 * opens its job.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void homeTabListsRecommendedJobsAndOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();

        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(root, "Android开发工程师")));

        main.findViewById(R.id.rl_positionLayout).performClick();
        Intent detail = TestBackend.nextStarted();
        assertEquals(JobDetailSlideActivity.class.getName(), detail.getComponent().getClassName());
    }
}
