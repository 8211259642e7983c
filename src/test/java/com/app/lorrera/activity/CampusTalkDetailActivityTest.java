package com.app.lorrera.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * J3: a campus talk's SMS reminder is added once, after which its button is disabled.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusTalkDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void reminderIsAddedOnce() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000065").getString("token"));
        HashMap<String, String> params = new HashMap<>();
        params.put("sid", "1");
        params.put("title", "宣讲会");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampusTalkDetailActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, params);
        CampusTalkDetailActivity activity = Robolectric.buildActivity(CampusTalkDetailActivity.class, intent).setup().get();

        assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.rl_notice).getVisibility() == android.view.View.VISIBLE));
        activity.findViewById(R.id.rl_notice).performClick();

        assertTrue(TestBackend.waitFor(() -> !activity.findViewById(R.id.rl_notice).isEnabled()));
        assertFalse(activity.isFinishing());
    }
}
