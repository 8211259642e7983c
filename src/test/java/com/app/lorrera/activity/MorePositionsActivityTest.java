package com.app.lorrera.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
 * D6: more positions of a company, and the similar jobs a job detail asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class MorePositionsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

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
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(more.getWindow().getDecorView(), "8000-12000元")));
        assertTrue(JobListActivityTest.shows(more.getWindow().getDecorView(), "更多职位"));

        HashMap<String, String> similar = new HashMap<>();
        similar.put("job_flag", "401");
        similar.put("comeFromThatActivity", JobDetailFragment.class.getSimpleName());
        MorePositionsActivity alike = open(similar);
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(alike.getWindow().getDecorView(), "该公司同类职位")));
    }
}
