/*
 * Checks the report screen for a post. Opened with a parameter map naming the post, it refuses a
 * submit without a reason by toast and stays open. With the first type box ticked and a reason
 * typed, it sends the report and closes, and the backend's last stored report carries the type's
 * title and the reason.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/**
 * A report needs a reason; with a type and a reason it is sent, stored under the type's title, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class GossipReportActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void reportNeedsAReasonThenIsSent() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000064").getString("token"));
        // The screen reads its target from a HashMap passed under CommonUtils.PARAM_MAP; here the
        // map names gossip post 1.
        HashMap<String, String> params = new HashMap<>();
        params.put("which", "gossip");
        params.put("gossip_id", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GossipReportActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, params);
        GossipReportActivity activity = Robolectric.buildActivity(GossipReportActivity.class, intent).setup().get();

        activity.findViewById(R.id.submit).performClick();
        assertEquals("请输入1-200字的举报原因", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Ticking checkBox01 picks the report type whose title the backend then stores as 垃圾广告.
        activity.findViewById(R.id.checkBox01).performClick();
        ((EditText) activity.findViewById(R.id.et_reportContent)).setText("广告刷屏");
        activity.findViewById(R.id.submit).performClick();

        assertTrue(TestBackend.waitFor(activity::isFinishing));
        // Stored reports accumulate in the backend across tests, so the last entry in the list is
        // the one this submit made.
        List<JSONObject> reports = TestBackend.stored("reports");
        JSONObject stored = reports.get(reports.size() - 1);
        assertEquals("垃圾广告", stored.getString("title"));
        assertEquals("广告刷屏", stored.getString("content"));
    }
}
