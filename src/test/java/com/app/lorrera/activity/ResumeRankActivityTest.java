/*
 * Drives the resume score flow against the test backend. ResumeRankActivity starts the low-score
 * or the high-score page, passing the score as a string extra, and finishes itself. Each test
 * saves a different set of resume parts, then reads the page chosen and its score. On the
 * low-score page, returning RESULT_OK from a section form removes that section's add item and adds
 * its points to the shown score.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;

import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A resume without work or education scores 20 plus 4 per small section and gets the low-score page, where
 * adding the work experience lifts the score by 20; a complete resume with work and education scores 50 and gets
 * the high-score page, as does one that lacks only the education.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeRankActivityTest {

    @Test
    public void thinResumeGetsTheLowScorePage() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000907").getString("token"));
        // Basic info plus a certificate and a skill, and no work or education.
        TestBackend.request("save_resume", "part", "basic", "user_name", "周宁");
        TestBackend.request("save_resume", "part", "certificate", "certificate_name", "教师资格证", "gain_time", "2019-07-01");
        TestBackend.request("save_resume", "part", "skill", "skill_name", "Java", "skill_level", "2");
        ResumeRankActivity screen = Robolectric.buildActivity(ResumeRankActivity.class, new Intent()).setup().get();

        // The score screen only forwards; the started intent says which page was chosen.
        Intent next = TestBackend.nextStarted();
        assertEquals(ResumeRankBadResumeActivity.class.getName(), next.getComponent().getClassName());
        // The certificate and skill are two small sections, so 20 + 2 × 4 = 28.
        assertEquals("28", next.getStringExtra("resumeTotalScore"));
        // The missing-section flags are passed as extras; only their presence is checked here.
        assertTrue(next.hasExtra("completeWork") && next.hasExtra("completeEdu"));
        assertTrue(screen.isFinishing());

        ResumeRankBadResumeActivity bad = Robolectric.buildActivity(ResumeRankBadResumeActivity.class, next).setup().get();
        LinearLayout items = bad.findViewById(R.id.addItemAra);
        // Four items to add are listed for this resume. Index 0 opens the basic-info form and
        // index 2 the work form.
        assertEquals(4, items.getChildCount());
        // the basic-info item opens its form with the saved basic info
        items.getChildAt(0).findViewById(R.id.add).performClick();
        assertTrue(TestBackend.nextStarted().getStringExtra("ResumeBaseInfoData").contains("周宁"));
        items.getChildAt(2).findViewById(R.id.add).performClick();
        Intent fix = TestBackend.nextStarted();
        assertEquals(ResumeWorkActivity.class.getName(), fix.getComponent().getClassName());
        // A RESULT_OK from the work form is what removes its item (4 to 3). It also raises the
        // score by 20, so 28 becomes 48.
        shadowOf(bad).receiveResult(fix, Activity.RESULT_OK, new Intent());
        assertEquals(3, items.getChildCount());
        assertTrue(((TextView) bad.findViewById(R.id.tv_showScore)).getText().toString().contains("48分"));
    }

    @Test
    public void completeResumeGetsTheHighScorePage() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000957").getString("token"));
        // marriage is set by no screen of the app; the others as the resume forms send them
        TestBackend.request("save_resume", "part", "basic", "user_name", "林晓", "sex", "2", "marriage", "1", "birthday2", "1998-05-01",
                "stature", "165", "degree_id", "06", "cur_area_text", "泉州市-丰泽区", "job_state_id", "1");
        TestBackend.request("save_resume", "part", "expect", "salary", "05", "area_ids", "350503", "jobsort_ids", "0101");
        TestBackend.request("save_resume", "part", "work", "company_name", "泉州海湾科技有限公司", "station", "Android开发");
        TestBackend.request("save_resume", "part", "edu", "school", "华侨大学", "degree_text", "本科");
        // Setup alone is enough, because the page choice is read from the intent it starts.
        Robolectric.buildActivity(ResumeRankActivity.class, new Intent()).setup();

        Intent next = TestBackend.nextStarted();
        assertEquals(ResumeRankGoodResume.class.getName(), next.getComponent().getClassName());
        ResumeRankGoodResume good = Robolectric.buildActivity(ResumeRankGoodResume.class, next).setup().get();
        // Every part is saved, including work and education, which gives the top score of 50.
        assertTrue(((TextView) good.findViewById(R.id.tv_showScore)).getText().toString().contains("50分"));
    }

    @Test
    public void resumeMissingOnlyEducationGetsTheHighScorePage() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000958").getString("token"));
        TestBackend.request("save_resume", "part", "basic", "user_name", "陈岚", "sex", "2", "marriage", "1", "birthday2", "1997-03-01",
                "stature", "160", "degree_id", "06", "cur_area_text", "泉州市-丰泽区", "job_state_id", "1");
        TestBackend.request("save_resume", "part", "expect", "salary", "05", "area_ids", "350503", "jobsort_ids", "0101");
        TestBackend.request("save_resume", "part", "work", "company_name", "泉州海湾科技有限公司", "station", "Android开发");
        Robolectric.buildActivity(ResumeRankActivity.class, new Intent()).setup();

        // one section missing is not the two the low-score page asks for
        Intent next = TestBackend.nextStarted();
        assertEquals(ResumeRankGoodResume.class.getName(), next.getComponent().getClassName());
        // This score is ten below the complete resume above, whose saved parts add an education
        // entry. It still leads to the high-score page.
        assertEquals("40", next.getStringExtra("resumeTotalScore"));
    }
}
