package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** F7: an education entry refuses a school name under 4 characters and saves the edited one. */
@RunWith(RobolectricTestRunner.class)
public class ResumeEduActivityTest {

    private static JSONArray edus() throws Exception {
        return TestBackend.request("get_resume&part=edu").getJSONObject("data").getJSONArray("edu");
    }

    @Test
    public void educationEntryIsCheckedAndSaved() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000910").getString("token"));
        TestBackend.request("save_resume", "part", "edu", "school", "华侨大学", "major_desc", "软件工程", "degree", "3",
                "degree_text", "本科", "start_time", "2014-09-01", "end_time", "2018-06-30");
        ResumeEduActivity screen = Robolectric.buildActivity(ResumeEduActivity.class,
                new Intent().putExtra("resumeEduData", edus().getJSONObject(0).toString())).setup().get();
        EditText school = screen.findViewById(R.id.et_eduSchool);

        school.setText("泉州");
        screen.findViewById(R.id.tv_save).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertFalse(screen.isFinishing());

        school.setText("泉州师范学院");
        screen.findViewById(R.id.tv_save).performClick();
        assertTrue(TestBackend.waitFor(screen::isFinishing));
        assertEquals(1, edus().length());
        assertEquals("泉州师范学院", edus().getJSONObject(0).getString("school"));
    }
}
