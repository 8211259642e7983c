package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * E2 and E3: the company page, opened from a job's detail, shows the company the backend holds;
 * following it is kept and unfollowing drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    private static int followed() {
        try {
            return TestBackend.request("get_attention_company").getJSONArray("data").length();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void companyPageShowsTheCompanyFollowsAndUnfollows() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000002").getString("token"));
        JobDetailSlideActivity job = JobDetailSlideActivityTest.openJob("401");
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(job.getWindow().getDecorView(), "Android开发工程师")));
        job.findViewById(R.id.rl_companyInfo).performClick();
        Intent intent = TestBackend.nextStarted();
        assertEquals(CompanyDetailActivity.class.getName(), intent.getComponent().getClassName());
        CompanyDetailActivity company = Robolectric.buildActivity(CompanyDetailActivity.class, intent).setup().get();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(company.getWindow().getDecorView(), "互联网")));

        company.findViewById(R.id.iv_companyCollection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // the page takes the follow in once its answer comes, before it can unfollow
        assertTrue(TestBackend.waitFor(() -> followed() == 1 && "关注成功".equals(ShadowToast.getTextOfLatestToast())));

        company.findViewById(R.id.iv_companyCollection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestBackend.waitFor(() -> followed() == 0));
    }

    /** E2, E5: after 举报 on a job, its company link still opens the company with all its positions, and a report from there names it. */
    @Test
    public void companyOpensAfterAJobReportAndIsReportedByItsId() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13907330002").getString("token"));
        JobDetailSlideActivity job = JobDetailSlideActivityTest.openJob("402");
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(job.getWindow().getDecorView(), "测试工程师")));
        job.findViewById(R.id.iv_positionReport).performClick();
        assertEquals(JobAndCompanyReportActivity.class.getName(), TestBackend.nextStartedClass());

        job.findViewById(R.id.rl_companyInfo).performClick();
        CompanyDetailActivity company = Robolectric.buildActivity(CompanyDetailActivity.class, TestBackend.nextStarted()).setup().get();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(company.getWindow().getDecorView(), "互联网")));
        // all its open positions, not only the reported one
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(company.getWindow().getDecorView(), "Android开发工程师")
                && JobListActivityTest.shows(company.getWindow().getDecorView(), "测试工程师")));
        company.findViewById(R.id.iv_companyReport).performClick();
        assertEquals("301", TestBackend.nextStarted().getStringExtra("company_id"));
    }
}
