/*
 * Fills each resume-part editor, opened with an empty Intent or with one carrying saved JSON, and
 * checks through the backend's get_resume request what was stored. saved and refused are the two
 * outcomes of the save button that every test relies on. saved waits for the screen to finish and
 * reads the first entry of that part, while refused expects a ConfirmDialog and a screen left
 * open. The backend is started and the same seeker logged in before each test, so both tests write
 * into one resume.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Languages, skills, awards and the self-appraisal are saved to the resume (an award deleted again); too short texts are refused. */
@RunWith(RobolectricTestRunner.class)
public class ResumeAbilitiesTest {

    /**
     * Runs before every test, so each test starts logged in as the same seeker.
     */
    @Before
    public void login() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000913").getString("token"));
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // An Intent with no extras opens the editor on a new, empty entry.
        return Robolectric.buildActivity(screen, new Intent()).setup().get();
    }

    private static JSONObject saved(Activity screen, String part) throws Exception {
        screen.findViewById(R.id.tv_save).performClick();
        assertTrue(TestBackend.waitFor(screen::isFinishing));
        // Returns entry 0 of the part's array, whichever entry the server lists first.
        return TestBackend.request("get_resume&part=" + part).getJSONObject("data").getJSONArray(part).getJSONObject(0);
    }

    private static void refused(Activity screen) {
        screen.findViewById(R.id.tv_save).performClick();
        // Checked right after the click with no waitFor, so the refusal has to come from the
        // screen without any request.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void languageAndSkillAreSaved() throws Exception {
        ResumeLanguageActivity language = open(ResumeLanguageActivity.class);
        // Saving with no language chosen is refused.
        refused(language);
        ((TextView) language.findViewById(R.id.tv_languageName)).setText("日语");
        ((EditText) language.findViewById(R.id.et_languageCertificate)).setText("N2");
        assertEquals("N2", saved(language, "language").getString("certificates"));

        ResumeSkillActivity skill = open(ResumeSkillActivity.class);
        ((EditText) skill.findViewById(R.id.et_skillName)).setText("Python");
        assertEquals("Python", saved(skill, "skill").getString("skill_name"));
    }

    @Test
    public void awardAndAppraiseRefuseShortTextsThenSave() throws Exception {
        ResumeWinActivity win = open(ResumeWinActivity.class);
        ((TextView) win.findViewById(R.id.tv_winTime)).setText("2019-06");
        ((EditText) win.findViewById(R.id.et_winName)).setText("奖");
        refused(win);
        ((EditText) win.findViewById(R.id.et_winName)).setText("校级一等奖学金");
        JSONObject award = saved(win, "winning");
        // The month picked as 2019-06 is stored as the first day of that month.
        assertEquals("2019-06-01", award.getString("winning_time"));
        ResumeWinActivity delete = Robolectric.buildActivity(ResumeWinActivity.class,
                new Intent().putExtra("resumeWinData", award.toString())).setup().get();
        delete.findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestBackend.waitFor(delete::isFinishing));
        // After the deletion, the winning part has no entries left.
        assertEquals(0, TestBackend.request("get_resume&part=winning").getJSONObject("data").getJSONArray("winning").length());

        ResumeEditAppraiseActivity appraise = open(ResumeEditAppraiseActivity.class);
        EditText content = appraise.findViewById(R.id.et_workJobContent);
        content.setText("认真负责");
        // A four-character appraisal is refused as too short.
        refused(appraise);
        content.setText("认真负责，善于沟通，能承受工作压力。");
        assertEquals("认真负责，善于沟通，能承受工作压力。", saved(appraise, "appraise").getString("content"));
    }
}
