package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * D1 and D4: a job opened the way the lists open it shows the posted position, and a logged-in
 * seeker's favourite reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class JobDetailSlideActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    private static JobDetailSlideActivity openJob(String jobFlag) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JobDetailSlideActivity.startJobDetail(host, "test", jobFlag);
        Intent intent = TestBackend.nextStarted();
        assertEquals(JobDetailSlideActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(JobDetailSlideActivity.class, intent).setup().get();
    }

    @Test
    public void detailShowsThePostedPositionAndKeepsTheFavourite() throws Exception {
        TestBackend.seekerLogin("13900000002");
        JobDetailSlideActivity detail = openJob("401");

        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(detail.getWindow().getDecorView(), "Android开发工程师")));

        detail.findViewById(R.id.iv_positionCollection).performClick();
        assertTrue(TestBackend.waitFor(() -> {
            try {
                return TestBackend.request("job_favourite").optJSONArray("data").length() > 0;
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
