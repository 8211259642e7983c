/*
 * Checks the education editor and the school-performance screen. The first three tests log a
 * seeker in, seed the backend where needed and read entries back through edus(). Editing the
 * seeded entry must replace it rather than add one, a short school name must be refused with a
 * ConfirmDialog, and a rotation must not lose the edit. Typed text must bring up a popup of school
 * suggestions built from saved schools. The last test drives PerformanceAtSchoolActivity alone,
 * through its newIntent factory, and reads its result intent.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An education entry refuses a school name under 4 characters and saves the edited one, also after a rotation; school names are suggested; school points are checked. */
@RunWith(RobolectricTestRunner.class)
public class ResumeEduActivityTest {

    /**
     * Fetches this seeker's education list from the backend, fresh on each call.
     */
    private static JSONArray edus() throws Exception {
        return TestBackend.request("get_resume&part=edu").getJSONObject("data").getJSONArray("edu");
    }

    @Test
    public void educationEntryIsCheckedAndSaved() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000910").getString("token"));
        TestBackend.request("save_resume", "part", "edu", "school", "华侨大学", "major_desc", "软件工程", "degree", "3",
                "degree_text", "本科", "start_time", "2014-09-01", "end_time", "2018-06-30");
        // The existing entry's JSON goes in as the extra, so a save edits it. The count of 1 at
        // the end confirms that no second entry was added.
        ResumeEduActivity screen = Robolectric.buildActivity(ResumeEduActivity.class,
                new Intent().putExtra("resumeEduData", edus().getJSONObject(0).toString())).setup().get();
        EditText school = screen.findViewById(R.id.et_eduSchool);

        // Two characters is under the 4-character minimum, so this save is refused.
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

    @Test
    public void schoolEditedAfterRotationIsSaved() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000929").getString("token"));
        TestBackend.request("save_resume", "part", "edu", "school", "华侨大学", "major_desc", "软件工程", "degree", "3",
                "degree_text", "本科", "start_time", "2014-09-01", "end_time", "2018-06-30");
        ActivityController<ResumeEduActivity> controller = Robolectric.buildActivity(ResumeEduActivity.class,
                new Intent().putExtra("resumeEduData", edus().getJSONObject(0).toString())).setup().recreate();
        ResumeEduActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.et_eduSchool)).setText("泉州师范学院");
        screen.findViewById(R.id.tv_save).performClick();
        assertTrue(TestBackend.waitFor(screen::isFinishing));
        assertEquals("泉州师范学院", edus().getJSONObject(0).getString("school"));
    }

    @Test
    public void typedSchoolIsCompletedFromTheSuggestions() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000922").getString("token"));
        // The one saved school is what the suggestion list is expected to offer.
        TestBackend.request("save_resume", "part", "edu", "school", "泉州师范学院", "major_desc", "数学");
        ResumeEduActivity screen = Robolectric.buildActivity(ResumeEduActivity.class,
                new Intent().putExtra("resumeEduData", "")).setup().get();
        EditText school = screen.findViewById(R.id.et_eduSchool);
        school.requestFocus();
        school.setText("师范");
        // The suggestions arrive after a delay, so the test waits for a popup before reading it.
        assertTrue(TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_suggest);
        // The row view is built from the adapter at position 0 and clicked directly, as a user tap
        // would.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("泉州师范学院", school.getText().toString());
    }

    @Test
    public void schoolPerformanceRefusesAFullPointOverFive() {
        PerformanceAtSchoolActivity screen = Robolectric.buildActivity(PerformanceAtSchoolActivity.class,
                PerformanceAtSchoolActivity.newIntent(RuntimeEnvironment.getApplication(), "3.6", "6", "")).setup().get();
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals("在校满分绩点不能大于5", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_fullPoint)).setText("4");
        screen.findViewById(R.id.tv_save).performClick();
        // Once the full point is 4, the save returns it in the result intent under
        // "result_key_full_point".
        assertEquals("4", shadowOf(screen).getResultIntent().getStringExtra("result_key_full_point"));
    }
}
