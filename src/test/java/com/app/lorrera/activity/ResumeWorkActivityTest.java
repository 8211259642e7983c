package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;

/** F6: a work entry opened from the overview is saved with its edits, then deleted; a job gets a custom tag. */
@RunWith(RobolectricTestRunner.class)
public class ResumeWorkActivityTest {

    private static JSONArray works() throws Exception {
        return TestBackend.request("get_resume&part=work").getJSONObject("data").getJSONArray("work");
    }

    private static ResumeWorkActivity open(JSONObject work) {
        return Robolectric.buildActivity(ResumeWorkActivity.class,
                new Intent().putExtra("resumeWorkData", work.toString())).setup().get();
    }

    @Test
    public void workEntryIsEditedThenDeleted() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000909").getString("token"));
        UserPreferences.setResumeFlag(true);
        TestBackend.request("save_resume", "part", "work", "company_name", "泉州海湾科技有限公司", "station", "测试工程师",
                "jobsort_id", "0102", "jobsort_name", "测试工程师", "salary_month", "7000", "job_type", "1",
                "start_time", "2019-03-01", "end_time", "2021-06-01", "work_content", "负责功能测试与接口测试的设计和执行。");

        ResumeWorkActivity edit = open(works().getJSONObject(0));
        ((EditText) edit.findViewById(R.id.et_companyName)).setText("晋江鞋业制造有限公司");
        edit.findViewById(R.id.tv_save).performClick();
        assertTrue(TestBackend.waitFor(edit::isFinishing));
        assertEquals(1, works().length());
        assertEquals("晋江鞋业制造有限公司", works().getJSONObject(0).getString("company_name"));

        ResumeWorkActivity delete = open(works().getJSONObject(0));
        delete.findViewById(R.id.tv_cancel).performClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertTrue(TestBackend.waitFor(delete::isFinishing));
        assertEquals(0, works().length());
    }

    @Test
    public void customTagIsSavedAndReturnedSelected() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000923").getString("token"));
        ResumeSelectJobTagActivity tags = Robolectric.buildActivity(ResumeSelectJobTagActivity.class,
                new Intent().putExtra("jobsort_id", "0102").putExtra("work_id", "")).setup().get();
        assertTrue(TestBackend.waitFor(() -> tags.findViewById(R.id.tv_addCustomTag).isShown()));
        tags.findViewById(R.id.tv_addCustomTag).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_inputTag)).setText("接口测试");
        input.findViewById(R.id.tv_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> !input.isShowing()));

        tags.findViewById(R.id.bt_selectTagOk).performClick();
        JSONArray picked = new JSONArray(shadowOf(tags).getResultIntent().getStringExtra("selectJobTag"));
        assertEquals("接口测试", picked.getJSONObject(0).getString("tag_name"));
        assertEquals(1, TestBackend.request("get_resume&part=skillTag").getJSONObject("data")
                .getJSONObject("skillTag").getJSONArray("custom_tag").length());
    }
}
