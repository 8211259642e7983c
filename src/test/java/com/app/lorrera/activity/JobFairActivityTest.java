package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J4: the fair's time and place head its schedule, and a day opens the companies of that day.
 */
@RunWith(RobolectricTestRunner.class)
public class JobFairActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void scheduleOpensTheCompaniesOfADay() {
        JobFairActivity activity = Robolectric.buildActivity(JobFairActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()));
        TextView time = list.findViewById(R.id.tv_recruitTime);
        assertEquals("2026-12-20 09:00", time.getText().toString());

        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();

        assertEquals(JobFairCompanyListActivity.class.getName(), TestBackend.nextStartedClass());
    }
}
