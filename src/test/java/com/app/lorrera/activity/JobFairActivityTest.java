package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The fair's time and place head its schedule; a day opens the companies of that day with their
 * booths and open positions, a company its positions with their duties, and a keyword (not an empty
 * one) the positions found at the fair with their booths.
 */
@RunWith(RobolectricTestRunner.class)
public class JobFairActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void scheduleLeadsToCompaniesAndPositions() {
        JobFairActivity activity = Robolectric.buildActivity(JobFairActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()));
        TextView time = list.findViewById(R.id.tv_recruitTime);
        assertEquals("2026-12-20 09:00", time.getText().toString());

        JobFairCompanyListActivity companies = follow(firstRow(list), JobFairCompanyListActivity.class);
        View firm = firstRow(companies.findViewById(R.id.listView));
        assertEquals("展位号 : A12", ((TextView) firm.findViewById(R.id.tv_boothNumber)).getText().toString());
        assertFalse(((TextView) firm.findViewById(R.id.tv_jobName)).getText().toString().contains("UI设计师")); // closed
        JobFairCompanyPositionListActivity positions = follow(firm, JobFairCompanyPositionListActivity.class);
        assertEquals("负责移动端应用开发。", ((TextView) firstRow(positions.findViewById(R.id.listView)).findViewById(R.id.tv_content)).getText().toString());

        companies.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入职位名称!", ShadowToast.getTextOfLatestToast());
        ((EditText) companies.findViewById(R.id.et_search)).setText("Android");
        JobFairSearchListActivity found = follow(companies.findViewById(R.id.tv_search), JobFairSearchListActivity.class);
        View hit = firstRow(found.findViewById(R.id.listView));
        assertEquals("负责移动端应用开发。", ((TextView) hit.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("展位号：A12", ((TextView) hit.findViewById(R.id.tv_boothNumber)).getText().toString());
    }

    /** Taps the view and opens the screen it starts, with the intent it sends. */
    private static <T extends Activity> T follow(View view, Class<T> type) {
        view.performClick();
        Intent started = TestBackend.nextStarted();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The list's first row, once it has loaded. */
    private static View firstRow(ListView list) {
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }
}
