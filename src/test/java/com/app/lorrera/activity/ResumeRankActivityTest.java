package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** G2: a resume without work or education scores 20 plus 4 per small section and gets the low-score page. */
@RunWith(RobolectricTestRunner.class)
public class ResumeRankActivityTest {

    @Test
    public void thinResumeGetsTheLowScorePage() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000907").getString("token"));
        TestBackend.request("save_resume", "part", "basic", "user_name", "周宁", "photo_display", "");
        TestBackend.request("save_resume", "part", "other", "last_update_time", "2026-12-01");
        TestBackend.request("save_resume", "part", "certificate", "certificate_name", "教师资格证", "gain_time", "2019-07-01");
        TestBackend.request("save_resume", "part", "skill", "skill_name", "Java", "skill_level", "2");
        ResumeRankActivity screen = Robolectric.buildActivity(ResumeRankActivity.class, new Intent()).setup().get();

        Intent next = TestBackend.nextStarted();
        assertEquals(ResumeRankBadResumeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("28", next.getStringExtra("resumeTotalScore"));
        assertTrue(next.hasExtra("completeWork") && next.hasExtra("completeEdu"));
        assertTrue(screen.isFinishing());
    }
}
