/*
 * Builds the failed-jobs screen from one JSON string passed in the "fail_position" extra. It then
 * checks that the window's view tree shows both that entry's station and its failMessage, using
 * the text search from JobListActivityTest.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.app.lorrera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * After a batch delivery the jobs that failed are listed with the reason each failed.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDeliveryFailActivityTest {

    @Test
    public void failedJobsShowTheirReasons() {
        ArrayList<String> failed = new ArrayList<>();
        // Each list entry is one JSON object held as a string; the test relies on the station and
        // failMessage fields reaching the screen.
        failed.add("{\"job_flag\":\"401\",\"station\":\"Android开发工程师\",\"company_name\":\"泉州海湾科技有限公司\",\"failMessage\":\"今日投递已达上限\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchDeliveryFailActivity.class)
                .putExtra("fail_position", failed);
        BatchDeliveryFailActivity list = Robolectric.buildActivity(BatchDeliveryFailActivity.class, intent).setup().get();

        // The decor view is searched, so the check holds whichever view inside the layout shows
        // the text.
        View root = list.getWindow().getDecorView();
        assertTrue(JobListActivityTest.shows(root, "Android开发工程师"));
        assertTrue(JobListActivityTest.shows(root, "今日投递已达上限"));
    }
}
