package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The company page, opened from a job's detail, shows the company the backend holds;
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

    /** A company page keeps its own follow state after another, followed company was opened from it. */
    @Test
    public void companyIsFollowedAfterAFollowedOneWasOpened() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13907330003").getString("token"));
        TestBackend.request("set_attention_company", "company_flag", "302", "status", "1");
        CompanyDetailActivity first = Robolectric.buildActivity(CompanyDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CompanyDetailActivity.class).putExtra("company_flag", "301")).setup().get();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(first.getWindow().getDecorView(), "互联网")));
        CompanyDetailActivity second = Robolectric.buildActivity(CompanyDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CompanyDetailActivity.class).putExtra("company_flag", "302")).setup().get();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(second.getWindow().getDecorView(), "制造业")));

        first.findViewById(R.id.iv_companyCollection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("成功")));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, followed());
    }

    /** The list's row of the position, when it is laid out, shown and within the list's drawn height. */
    private static View shownRow(RecyclerView list, String station) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (JobListActivityTest.shows(row, station) && row.isShown() && !row.isLayoutRequested() && row.getHeight() > 0
                    && row.getTop() >= 0 && row.getBottom() <= list.getHeight()) {
                return row;
            }
        }
        return null;
    }

    /** The row's bottom edge on the screen. */
    private static int bottomOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1] + view.getHeight();
    }

    /** After 举报 on a job, its company link still opens the company with all its positions, and a report from there names it. */
    @Test
    @Config(qualifiers = "w360dp-h1400dp-xhdpi")
    public void companyOpensAfterAJobReportAndIsReportedByItsId() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13907330002").getString("token"));
        JobDetailSlideActivity job = JobDetailSlideActivityTest.openJob("402");
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(job.getWindow().getDecorView(), "测试工程师")));
        job.findViewById(R.id.iv_positionReport).performClick();
        assertEquals(JobAndCompanyReportActivity.class.getName(), TestBackend.nextStartedClass());

        job.findViewById(R.id.rl_companyInfo).performClick();
        CompanyDetailActivity company = Robolectric.buildActivity(CompanyDetailActivity.class, TestBackend.nextStarted()).setup().get();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(company.getWindow().getDecorView(), "互联网")));
        // all its open positions, not only the reported one, each a row drawn within the list, even where the page
        // above the list leaves less room on the screen than the rows take
        RecyclerView list = company.findViewById(R.id.rv_jobList);
        assertTrue(TestBackend.waitFor(() -> shownRow(list, "Android开发工程师") != null && shownRow(list, "测试工程师") != null));
        // scrolled to its end, the page shows every row whole above the bottom sheet's bar
        android.view.ViewGroup page = (android.view.ViewGroup) list.getParent().getParent();
        page.scrollTo(0, page.getChildAt(0).getHeight() - page.getHeight());
        View sheet = company.findViewById(R.id.ll_bottomContainer);
        int sheetTop = bottomOnScreen(sheet) - sheet.getHeight();
        for (String title : new String[] {"Android开发工程师", "测试工程师"}) {
            View row = shownRow(list, title);
            assertTrue(title, bottomOnScreen(row) - row.getHeight() >= 0 && bottomOnScreen(row) <= sheetTop);
        }
        company.findViewById(R.id.iv_companyReport).performClick();
        assertEquals("301", TestBackend.nextStarted().getStringExtra("company_id"));
    }
}
