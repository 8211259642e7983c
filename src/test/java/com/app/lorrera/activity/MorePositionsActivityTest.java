/*
 * Checks that the more-positions screen lists a company's jobs for a company_id, and lists the
 * same company's similar jobs for a job_flag when the map names JobDetailFragment as the caller.
 * The screen gets its query from the PARAM_MAP extra. Each case builds its own activity against
 * the backend started once for the class. JobListActivityTest.shows looks for text in the window's
 * decor view.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.CommonUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * More positions of a company, and the similar jobs a job detail asks for: its company's open ones.
 */
@RunWith(RobolectricTestRunner.class)
public class MorePositionsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /**
     * Runs the activity through setup (create, start, resume) with the map under PARAM_MAP, the
     * extra the screen takes its query from.
     */
    private static MorePositionsActivity open(HashMap<String, String> params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MorePositionsActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, params);
        return Robolectric.buildActivity(MorePositionsActivity.class, intent).setup().get();
    }

    @Test
    public void companyAndSimilarPositionsAreListed() {
        HashMap<String, String> company = new HashMap<>();
        company.put("company_id", "301");
        MorePositionsActivity more = open(company);
        // The salary text appears only once the list has loaded, so it is waited for; after that,
        // the title 更多职位 is checked without waiting.
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(more.getWindow().getDecorView(), "8000-12000元")));
        assertTrue(JobListActivityTest.shows(more.getWindow().getDecorView(), "更多职位"));

        HashMap<String, String> similar = new HashMap<>();
        similar.put("job_flag", "401");
        // Naming JobDetailFragment as the caller puts the screen in its similar-jobs mode, whose
        // title 该公司同类职位 is checked below.
        similar.put("comeFromThatActivity", JobDetailFragment.class.getSimpleName());
        MorePositionsActivity alike = open(similar);
        View shown = alike.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(shown, "该公司同类职位") && JobListActivityTest.shows(shown, "6000-8000元")));
        // the company's open 402 only: not 302's 403, nor the ended 404 or the failed-review 405
        assertFalse(JobListActivityTest.shows(shown, "7000-9000元") || JobListActivityTest.shows(shown, "6000-9000元")
                || JobListActivityTest.shows(shown, "5000-8000元"));
    }
}
