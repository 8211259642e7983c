/*
 * Checks the resume project form in add mode and edit mode against the test backend. A blank form
 * refuses to save until a start month is chosen. The project text comes back from the separate
 * content editor, whose result is handed to the form by hand. A saved project reopened from its
 * stored JSON can be deleted. An ongoing project shows the current month as its end.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A new project asks for its start month, takes its content from the content editor (at least 10 characters), is saved, and is deleted again. */
@RunWith(RobolectricTestRunner.class)
public class ResumeProjectActivityTest {

    /**
     * Reads the stored projects straight from the backend, with the part given inside the action
     * string. The assertions use this list rather than the screen's views.
     */
    private static JSONArray projects() throws Exception {
        return TestBackend.request("get_resume&part=project").getJSONObject("data").getJSONArray("project");
    }

    @Test
    public void projectIsAddedWithItsContentThenDeleted() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000911").getString("token"));
        // An empty resumeProjectData extra opens the form blank, as for a new project.
        ResumeProjectActivity add = Robolectric.buildActivity(ResumeProjectActivity.class,
                new Intent().putExtra("resumeProjectData", "")).setup().get();
        ((EditText) add.findViewById(R.id.et_projectName)).setText("招聘客户端重构");
        ((EditText) add.findViewById(R.id.et_projectPositionName)).setText("测试负责人");
        // the start month starts empty, so saving without one asks for it
        add.findViewById(R.id.tv_save).performClick();
        // The refusal arrives as a dialog, so its message view is read rather than a toast.
        assertEquals("请选择开始时间!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        ((TextView) add.findViewById(R.id.tv_projectStartTime)).setText("2020-03");
        ((TextView) add.findViewById(R.id.tv_projectEndTime)).setText("2021-01");
        // Tapping the content row starts the editor; the started intent is captured so the editor
        // can be built from it.
        add.findViewById(R.id.rl_projectContent).performClick();
        Intent editor = TestBackend.nextStarted();
        assertEquals(ResumeWorkContentActivity.class.getName(), editor.getComponent().getClassName());
        ResumeWorkContentActivity contentScreen = Robolectric.buildActivity(ResumeWorkContentActivity.class, editor).setup().get();
        EditText contentEdit = contentScreen.findViewById(R.id.et_workJobContent);
        // Four characters is under the editor's minimum, so confirming must leave it open.
        contentEdit.setText("回归测试");
        contentScreen.findViewById(R.id.tv_titleBarRight).performClick();
        assertFalse(contentScreen.isFinishing());
        String content = "负责回归测试方案与自动化用例的编写。";
        contentEdit.setText(content);
        contentScreen.findViewById(R.id.tv_titleBarRight).performClick();
        // The activities are built separately, so the editor's result intent is passed to the form
        // by hand, as the form's result callback would receive it.
        shadowOf(add).receiveResult(editor, Activity.RESULT_OK, shadowOf(contentScreen).getResultIntent());

        add.findViewById(R.id.tv_save).performClick();
        assertTrue(TestBackend.waitFor(add::isFinishing));
        // The text the editor returned is what the backend stores as project_detail.
        assertEquals(content, projects().getJSONObject(0).getString("project_detail"));

        // Passing the saved project's JSON opens the form in edit mode. There tv_cancel starts the
        // delete flow, which runs only after its confirm dialog is accepted.
        ResumeProjectActivity delete = Robolectric.buildActivity(ResumeProjectActivity.class,
                new Intent().putExtra("resumeProjectData", projects().getJSONObject(0).toString())).setup().get();
        delete.findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestBackend.waitFor(delete::isFinishing));
        assertEquals(0, projects().length());
    }

    @Test
    public void ongoingProjectShowsThisMonthAsItsEnd() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000928").getString("token"));
        TestBackend.request("save_resume", "part", "project", "project_name", "招聘客户端重构", "duty", "测试负责人",
                "start_time", "2020-03-01", "end_time", "");
        ResumeProjectActivity edit = Robolectric.buildActivity(ResumeProjectActivity.class,
                new Intent().putExtra("resumeProjectData", projects().getJSONObject(0).toString())).setup().get();
        // The expected month is formatted at assertion time with Locale.US, so its digits match
        // the yyyy-MM text.
        assertEquals(new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date()),
                ((TextView) edit.findViewById(R.id.tv_projectEndTime)).getText().toString());
    }
}
