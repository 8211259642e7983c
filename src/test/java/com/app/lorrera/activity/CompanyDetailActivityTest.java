package com.app.lorrera.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.CommonUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

/**
 * E2 and E3: the company page shows the company the backend holds; following it is kept and
 * unfollowing drops it.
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
        HashMap<String, String> params = new HashMap<>();
        params.put("company_flag", "301");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDetailActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, params).putExtra("company_flag", "301");
        CompanyDetailActivity company;
        // as on a device, the page is laid out before the backend's answer arrives
        synchronized (TestBackend.start()) {
            company = Robolectric.buildActivity(CompanyDetailActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(company.getWindow().getDecorView(), "互联网")));

        company.findViewById(R.id.iv_companyCollection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestBackend.waitFor(() -> followed() == 1));

        company.findViewById(R.id.iv_companyCollection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestBackend.waitFor(() -> followed() == 0));
    }
}
