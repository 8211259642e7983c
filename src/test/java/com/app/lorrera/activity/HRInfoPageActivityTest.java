/*
 * Opens the HR profile page with a company account id in its intent, then waits until the
 * backend's recruiter for that account, 王经理, appears anywhere in the window.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An HR's page shows the account the job detail points at.
 */
@RunWith(RobolectricTestRunner.class)
public class HRInfoPageActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void profileShowsTheRecruiter() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HRInfoPageActivity.class)
                .putExtra("key_company_account_id", "201");
        HRInfoPageActivity hr = Robolectric.buildActivity(HRInfoPageActivity.class, intent).setup().get();

        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(hr.getWindow().getDecorView(), "王经理")));
    }
}
