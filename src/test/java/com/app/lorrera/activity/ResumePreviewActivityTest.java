/*
 * Builds a resume through the test backend and opens the preview screen on it. It first waits for
 * the basic info, then for the sections that load after it. It then drives the send-by-e-mail
 * dialog, which must reject a bad address and keep its dialog open, and accept a good one. The
 * login token is stored before the activity is built, so the screen reads the resume of this
 * seeker.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.EmailEditDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The preview shows the resume (work with its tags, and the sections after it) and sends it to the e-mail address shown on it; a malformed address is refused. */
@RunWith(RobolectricTestRunner.class)
public class ResumePreviewActivityTest {

    @Test
    public void previewSendsTheResumeToTheShownEmail() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000905").getString("token"));
        // Each save_resume call stores one part. The work part carries its tags as a JSON array
        // string, and an empty end_time is sent as is.
        TestBackend.request("save_resume", "part", "basic", "user_name", "郑洁", "sex", "2", "email", "zhengjie@example.com");
        TestBackend.request("save_resume", "part", "work", "company_name", "泉州海湾科技有限公司", "station", "测试工程师",
                "jobsort_id", "010201", "job_tags", "[{\"tag_name\":\"接口测试\"}]", "start_time", "2019-07-01", "end_time", "");
        TestBackend.request("save_resume", "part", "certificate", "certificate_name", "软件评测师", "gain_time", "2020-05-01");
        ResumePreviewActivity screen = Robolectric.buildActivity(ResumePreviewActivity.class, new Intent()).setup().get();
        // The name is filled only once the resume has loaded, so the test polls for it instead of
        // reading the view straight after setup.
        assertTrue(TestBackend.waitFor(() -> "郑洁".equals(((TextView) screen.findViewById(R.id.tv_userName)).getText().toString())));

        View page = screen.getWindow().getDecorView();
        // The work section is awaited on its own even after the name has appeared, because the
        // name showing does not mean the later sections have rendered.
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(page, "测试工程师(测试工程师)")));
        assertTrue(JobListActivityTest.shows(page, "接口测试"));
        assertTrue(LoginActivityTest.texts(page).contains("软件评测师"));

        // The dialog is prefilled with the e-mail saved in the basic part.
        screen.findViewById(R.id.tv_resumeSendEmail).performClick();
        Dialog emailDialog = ShadowDialog.getLatestDialog();
        assertTrue(emailDialog instanceof EmailEditDialog);
        EditText input = emailDialog.findViewById(R.id.et_email);
        assertEquals("zhengjie@example.com", input.getText().toString());
        // An address with nothing after the @ must raise the toast and leave the dialog showing,
        // so the user can correct it in place.
        input.setText("zhengjie@");
        emailDialog.findViewById(R.id.ok).performClick();
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        assertTrue(emailDialog.isShowing());
        input.setText("zhengjie@example.com");
        emailDialog.findViewById(R.id.ok).performClick();

        // The accepted send ends in a confirm dialog, which appears only after the backend call,
        // hence the wait.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog));
    }
}
