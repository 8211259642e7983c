/*
 * Opens the report screen for one company and fills in a phone number, then submits twice. The
 * first submit has no reason picked: a ConfirmDialog appears and the screen stays open. After the
 * first reason is tapped, the second submit finishes the screen once the backend has answered.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.widget.ConfirmDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/**
 * A company is reported with a chosen reason and a phone; without a reason nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class JobAndCompanyReportActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void reportNeedsAReasonThenReachesTheBackend() throws Exception {
        // The returned object is ignored and no token is stored here, so only the call itself
        // matters to this test.
        TestBackend.seekerLogin("13900000002");
        HashMap<String, String> params = new HashMap<>();
        // The company id is supplied twice, inside the PARAM_MAP extra and as its own company_id
        // extra.
        params.put("company_id", "301");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobAndCompanyReportActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, params).putExtra("company_id", "301");
        JobAndCompanyReportActivity report = Robolectric.buildActivity(JobAndCompanyReportActivity.class, intent).setup().get();
        ((EditText) report.findViewById(R.id.et_phone)).setText("13900000002");

        report.findViewById(R.id.tv_submit).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertFalse(report.isFinishing());

        GridView types = report.findViewById(R.id.gridView);
        // getView builds the first reason's view outside the grid and clicks it, which relies on
        // the click handling being attached by the adapter rather than by the grid.
        types.getAdapter().getView(0, null, types).performClick();
        report.findViewById(R.id.tv_submit).performClick();
        // Finishing happens only after the submit round-trip, so the test waits for it.
        assertTrue(TestBackend.waitFor(report::isFinishing));
    }
}
