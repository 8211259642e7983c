/*
 * Checks the similar-jobs screen that follows a delivery. The server starts once for the class;
 * each test logs in a different seeker, opens the screen for job flag 401 and clicks the
 * deliver-all button. applied reads apply_list to tell which of the similar jobs 402 and 403
 * received the resume, and hiding a company in one row first must leave only one of them applied.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * After a delivery the similar jobs are offered, all chosen, and delivered in one go.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliverResumeRecommendPositionActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /**
     * Matches the flag in the serialized list text instead of walking the array; any request or
     * JSON failure counts as not applied, so a surrounding waitFor simply keeps polling.
     */
    private static boolean applied(String jobFlag) {
        try {
            JSONArray applies = TestBackend.request("apply_list").getJSONArray("data");
            return applies.toString().contains("\"job_flag\":\"" + jobFlag + "\"");
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void similarJobsAreDeliveredTogether() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000002").getString("token"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliverResumeRecommendPositionActivity.class)
                .putExtra("deliverResumeRecommendJobFlag", "401");
        DeliverResumeRecommendPositionActivity similar = Robolectric.buildActivity(DeliverResumeRecommendPositionActivity.class, intent).setup().get();
        // Waits until a row with the expected title is shown, meaning the similar jobs have
        // loaded.
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(similar.getWindow().getDecorView(), "测试工程师")));

        similar.findViewById(R.id.btn_deliverResume).performClick();
        assertTrue(TestBackend.waitFor(() -> applied("402") && applied("403")));
    }

    @Test
    public void aHiddenJobIsNotDelivered() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000003").getString("token"));
        TestBackend.request("save_resume", "part", "basic", "user_name", "周扬");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliverResumeRecommendPositionActivity.class)
                .putExtra("deliverResumeRecommendJobFlag", "401");
        DeliverResumeRecommendPositionActivity similar = Robolectric.buildActivity(DeliverResumeRecommendPositionActivity.class, intent).setup().get();
        RecyclerView list = similar.findViewById(R.id.recyclerView);
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(list, "测试工程师")));
        // The row count is taken before hiding, so the wait below can look for exactly one row
        // fewer.
        int rows = list.getAdapter().getItemCount();

        // Hiding takes three clicks: the row's button, the hide-company option in the dialog it
        // opens, then OK in the next dialog; each getLatestDialog picks up the dialog the previous
        // click opened.
        list.getChildAt(0).findViewById(R.id.tv_hideCompany).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_hideCompany).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == rows - 1));

        similar.findViewById(R.id.btn_deliverResume).performClick();
        // At least one similar job must be applied to, but not both, because the hidden row is no
        // longer delivered.
        assertTrue(TestBackend.waitFor(() -> applied("402") || applied("403")));
        assertFalse(applied("402") && applied("403"));
    }
}
