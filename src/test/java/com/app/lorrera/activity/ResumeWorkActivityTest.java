/*
 * Tests the work-experience form: editing, deleting, surviving a rotation, the chained start and
 * end date pickers, and custom job tags. Each test logs in a fresh seeker, then checks stored
 * state by reading the backend directly. Results from the content editor and the category picker
 * are handed back to the form by hand, because the activities are built independently. addWork is
 * public so that tests in other classes can create work entries the same way a user would.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A work entry opened from the overview is saved with its edits and the description written on the
 * content screen (its title bar's 确定), then deleted; the end-date picker follows the start, and a missing
 * end date is asked for; a job gets a custom tag.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeWorkActivityTest {

    /**
     * Reads the seeker's work entries from the backend; the part is named inside the action
     * string.
     */
    private static JSONArray works() throws Exception {
        return TestBackend.request("get_resume&part=work").getJSONObject("data").getJSONArray("work");
    }

    /**
     * Opens the form in edit mode by passing a stored entry's JSON as resumeWorkData.
     */
    private static ResumeWorkActivity open(JSONObject work) {
        return Robolectric.buildActivity(ResumeWorkActivity.class,
                new Intent().putExtra("resumeWorkData", work.toString())).setup().get();
    }

    /**
     * The seeker adds a work experience from the resume overview's 添加工作经历: the company typed, the category picked
     * in its lists (Android开发工程师) and the position named, the salary and the content written; begun this month
     * the given years ago, and left this month the given years ago, or 至今 for null.
     */
    public static void addWork(String company, String position, int begunYearsAgo, Integer leftYearsAgo) throws Exception {
        // Starting from the overview makes the form open with the intent the overview itself
        // builds for a new entry.
        ResumeEditActivity overview = Robolectric.buildActivity(ResumeEditActivity.class, new Intent()).setup().get();
        overview.findViewById(R.id.tv_addWorkExperience).performClick();
        ResumeWorkActivity add = Robolectric.buildActivity(ResumeWorkActivity.class, TestBackend.nextStarted()).setup().get();
        ((EditText) add.findViewById(R.id.et_companyName)).setText(company);
        // The category is chosen in its own activity, and that activity's result is delivered to
        // the form as a returned result would be.
        add.findViewById(R.id.tv_jobSort).performClick();
        Intent asked = TestBackend.nextStarted();
        CategorySelectWidgetActivity sorts = CategorySelectWidgetActivityTest.pickAndroidEngineer(asked);
        shadowOf(add).receiveResult(asked, Activity.RESULT_OK, shadowOf(sorts).getResultIntent());
        ((EditText) add.findViewById(R.id.et_positionName)).setText(position);
        ((EditText) add.findViewById(R.id.et_averageSalary)).setText("8000");
        // Years are counted back from the current year; for example, begunYearsAgo 3 picks the
        // year three before this one on the start wheel.
        int year = java.time.LocalDate.now().getYear();
        add.findViewById(R.id.tv_startTime).performClick(); // the start's wheels, then the end's
        ResumeBaseInfoActivityTest.pick(R.id.wv_year, String.valueOf(year - begunYearsAgo));
        // For an ongoing job, the end picker is a popup that appears only after the main looper
        // runs. Its btn_otherDate then sets the end to 至今 instead of a year.
        if (leftYearsAgo == null) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_otherDate).performClick();
        } else {
            ResumeBaseInfoActivityTest.pick(R.id.wv_year, String.valueOf(year - leftYearsAgo));
        }
        // The description is written in the content editor and returned to the form, because the
        // form's own field only launches the editor.
        add.findViewById(R.id.tv_workContentInput).performClick();
        Intent editor = TestBackend.nextStarted();
        ResumeWorkContentActivity contentScreen = Robolectric.buildActivity(ResumeWorkContentActivity.class, editor).setup().get();
        ((EditText) contentScreen.findViewById(R.id.et_workJobContent)).setText("负责" + position + "的日常工作与团队协作。");
        contentScreen.findViewById(R.id.tv_titleBarRight).performClick();
        shadowOf(add).receiveResult(editor, Activity.RESULT_OK, shadowOf(contentScreen).getResultIntent());
        add.findViewById(R.id.tv_save).performClick();
        // Saving goes through the backend, so the form finishes later and the test waits for it.
        assertTrue(TestBackend.waitFor(add::isFinishing));
    }

    @Test
    public void workEntryIsEditedThenDeleted() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000909").getString("token"));
        UserPreferences.setResumeFlag(true);
        // The seeded entry has every field filled, so the edit changes only the company and the
        // content.
        TestBackend.request("save_resume", "part", "work", "company_name", "泉州海湾科技有限公司", "station", "测试工程师",
                "jobsort_id", "0102", "jobsort_name", "测试工程师", "salary_month", "7000", "job_type", "1",
                "start_time", "2019-03-01", "end_time", "2021-06-01", "work_content", "负责功能测试与接口测试的设计和执行。");

        ResumeWorkActivity edit = open(works().getJSONObject(0));
        ((EditText) edit.findViewById(R.id.et_companyName)).setText("晋江鞋业制造有限公司");
        edit.findViewById(R.id.tv_workContentInput).performClick();
        Intent editor = TestBackend.nextStarted();
        ResumeWorkContentActivity contentScreen = Robolectric.buildActivity(ResumeWorkContentActivity.class, editor).setup().get();
        String content = "负责鞋业订单系统的接口测试与回归测试。";
        ((EditText) contentScreen.findViewById(R.id.et_workJobContent)).setText(content);
        contentScreen.findViewById(R.id.tv_titleBarRight).performClick();
        // Text of this length is accepted, so confirming closes the editor.
        assertTrue(contentScreen.isFinishing());
        shadowOf(edit).receiveResult(editor, Activity.RESULT_OK, shadowOf(contentScreen).getResultIntent());
        // The returned text is shown in the field that launched the editor.
        assertEquals(content, ((TextView) edit.findViewById(R.id.tv_workContentInput)).getText().toString());
        edit.findViewById(R.id.tv_save).performClick();
        assertTrue(TestBackend.waitFor(edit::isFinishing));
        // One entry after saving shows that the edit updated the stored entry and did not add a
        // second one.
        assertEquals(1, works().length());
        assertEquals("晋江鞋业制造有限公司", works().getJSONObject(0).getString("company_name"));
        assertEquals(content, works().getJSONObject(0).getString("work_content"));

        ResumeWorkActivity delete = open(works().getJSONObject(0));
        // In edit mode, tv_cancel asks for deletion through a ConfirmDialog; nothing is deleted
        // until tv_confirm is tapped.
        delete.findViewById(R.id.tv_cancel).performClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestBackend.waitFor(delete::isFinishing));
        assertEquals(0, works().length());
    }

    @Test
    public void anEditTypedAfterARotationIsSaved() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000947").getString("token"));
        TestBackend.request("save_resume", "part", "work", "company_name", "泉州海湾科技有限公司", "station", "测试工程师",
                "jobsort_id", "0102", "jobsort_name", "测试工程师", "salary_month", "7000", "job_type", "1",
                "start_time", "2019-03-01", "end_time", "2021-06-01", "work_content", "负责功能测试与接口测试的设计和执行。");
        // recreate() destroys the activity and builds it again as on a configuration change. The
        // rebuilt form must still hold the entry, so that saving edits it.
        ResumeWorkActivity edit = Robolectric.buildActivity(ResumeWorkActivity.class,
                new Intent().putExtra("resumeWorkData", works().getJSONObject(0).toString())).setup().recreate().get();
        ((EditText) edit.findViewById(R.id.et_companyName)).setText("晋江鞋业制造有限公司");
        edit.findViewById(R.id.tv_save).performClick();
        assertTrue(TestBackend.waitFor(edit::isFinishing));
        assertEquals("晋江鞋业制造有限公司", works().getJSONObject(0).getString("company_name"));
    }

    @Test
    public void endPickerFollowsTheStartAndAMissingEndIsAsked() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000924").getString("token"));
        ResumeWorkActivity add = Robolectric.buildActivity(ResumeWorkActivity.class,
                new Intent().putExtra("resumeWorkData", "")).setup().get();
        // The salary-secrecy option shows a left drawable as soon as the form opens.
        assertNotNull(((TextView) add.findViewById(R.id.tv_salarySecrecy)).getCompoundDrawables()[0]);
        ((EditText) add.findViewById(R.id.et_companyName)).setText("泉州海湾科技有限公司");
        ((TextView) add.findViewById(R.id.tv_jobSort)).setText("测试工程师");
        ((EditText) add.findViewById(R.id.et_positionName)).setText("测试工程师");
        ((EditText) add.findViewById(R.id.et_averageSalary)).setText("7000");

        // Confirming the start picker with its default wheels fills the start date.
        add.findViewById(R.id.tv_startTime).performClick();
        PopupWindow startPicker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        startPicker.getContentView().findViewById(R.id.btn_submit).performClick();
        assertFalse(((TextView) add.findViewById(R.id.tv_startTime)).getText().toString().isEmpty());
        // Confirming the start opens a second popup for the end date, which must not be the start
        // popup reused.
        PopupWindow endPicker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotSame(startPicker, endPicker);
        // Cancelling the end picker leaves the end date empty.
        endPicker.getContentView().findViewById(R.id.btn_cancel).performClick();

        add.findViewById(R.id.tv_save).performClick();
        // An empty end date is refused through a dialog, and the backend still holds no work
        // entry.
        assertEquals("请选择离职时间!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        assertEquals(0, works().length());
    }

    @Test
    public void customTagIsSavedAndReturnedSelected() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000923").getString("token"));
        // An empty work_id lets the tag screen open before any work entry exists; tags are loaded
        // by the job category id.
        ResumeSelectJobTagActivity tags = Robolectric.buildActivity(ResumeSelectJobTagActivity.class,
                new Intent().putExtra("jobsort_id", "0102").putExtra("work_id", "")).setup().get();
        // The add-custom-tag control appears only after the tags have loaded.
        assertTrue(TestBackend.waitFor(() -> tags.findViewById(R.id.tv_addCustomTag).isShown()));
        tags.findViewById(R.id.tv_addCustomTag).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_inputTag)).setText("接口测试");
        input.findViewById(R.id.tv_ok).performClick();
        // The dialog closes only after the backend has stored the tag, so its closing is what the
        // test waits for.
        assertTrue(TestBackend.waitFor(() -> !input.isShowing()));

        tags.findViewById(R.id.bt_selectTagOk).performClick();
        // The picked tags come back as a JSON array string in selectJobTag, with the new custom
        // tag already selected.
        JSONArray picked = new JSONArray(shadowOf(tags).getResultIntent().getStringExtra("selectJobTag"));
        assertEquals("接口测试", picked.getJSONObject(0).getString("tag_name"));
        // The backend's skillTag part holds exactly one custom tag afterwards.
        assertEquals(1, TestBackend.request("get_resume&part=skillTag").getJSONObject("data")
                .getJSONObject("skillTag").getJSONArray("custom_tag").length());
    }
}
