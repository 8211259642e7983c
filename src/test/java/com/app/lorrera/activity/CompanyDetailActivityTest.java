package com.app.lorrera.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.CommonUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/**
 * E2 and E3: the company page shows the company the backend holds, and following it is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void companyPageShowsTheCompanyAndFollowsIt() throws Exception {
        TestBackend.seekerLogin("13900000002");
        HashMap<String, String> params = new HashMap<>();
        params.put("company_flag", "301");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDetailActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, params).putExtra("company_flag", "301");
        CompanyDetailActivity company = Robolectric.buildActivity(CompanyDetailActivity.class, intent).setup().get();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(company.getWindow().getDecorView(), "互联网")));

        company.findViewById(R.id.iv_companyCollection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestBackend.waitFor(() -> {
            try {
                return TestBackend.request("get_attention_company").optJSONArray("data").length() > 0;
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
