/*
 * Checks the resume overview after seeding the backend with basic, expectation, certificate and
 * two work sections through save_resume. One test checks the text shown, the layout of the work
 * rows, and that a certificate row and the PC-edit action start the right screens with the right
 * extras. Started screens are taken from TestBackend.nextStarted, so each assertion uses the
 * intent that the click just before it produced. The other test sends a head-photo pick through
 * UploadAlbumActivityTest's helper.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** The resume overview shows the saved sections, its work rows one under another at full width below their add button; a certificate row opens its editor with the entry, PC editing opens the scanner, and a head photo is cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ResumeEditActivityTest {

    @Test
    public void overviewShowsTheResumeAndOpensACertificate() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000904").getString("token"));
        TestBackend.request("save_resume", "part", "basic", "user_name", "陈明", "sex", "1", "start_work", "2016-03-01");
        // The second job category has no code and its own name, "Flutter", and it also appears by
        // name in jobsort_ids. The overview later joins both names with "+".
        TestBackend.request("save_resume", "part", "expect", "area_ids", "350503", "salary", "05", "jobsort_ids", "010101,Flutter",
                "jobsort_ids_data", "[{\"code\":\"010101\",\"name\":\"Android开发工程师\"},{\"code\":\"\",\"name\":\"Flutter\"}]");
        TestBackend.request("save_resume", "part", "certificate", "certificate_name", "教师资格证", "gain_time", "2019-07-01");
        TestBackend.request("save_resume", "part", "work", "company_name", "漳州港务物流有限公司", "station", "调度员", "start_time", "2016-04-01", "end_time", "2019-02-01");
        // The empty end_time leaves this job open-ended, and its job_tags give the one tag checked
        // below.
        TestBackend.request("save_resume", "part", "work", "company_name", "龙岩机械制造有限公司", "station", "安卓开发", "start_time", "2019-03-01", "end_time", "",
                "job_tags", "[{\"tag_name\":\"自动化测试\"}]");
        ResumeEditActivity screen = Robolectric.buildActivity(ResumeEditActivity.class, new Intent()).setup().get();

        // The sections load from the backend after setup, so the test waits for the name to appear
        // before checking anything else.
        assertTrue(TestBackend.waitFor(() -> "陈明".equals(((TextView) screen.findViewById(R.id.tv_userName)).getText().toString())));
        // The expected years are computed from start_work to today, so the check holds whatever
        // day it runs. For example, a run on 2024-02-29 gives 7.
        int years = java.time.Period.between(java.time.LocalDate.of(2016, 3, 1), java.time.LocalDate.now()).getYears();
        assertTrue(((TextView) screen.findViewById(R.id.tv_userBaseInfo)).getText().toString().contains("·" + years + "年"));
        assertTrue(JobListActivityTest.shows(screen.getWindow().getDecorView(), "Android开发工程师+Flutter"));
        LinearLayout works = screen.findViewById(R.id.ll_workData);
        assertEquals(2, works.getChildCount());
        // Each row must be as wide as the container, which must itself be laid out with a width
        // above zero.
        assertTrue(works.getWidth() > 0 && works.getChildAt(0).getWidth() == works.getWidth() && works.getChildAt(1).getWidth() == works.getWidth());
        // The second row starts at or below the first row's bottom, so the rows stack rather than
        // sit side by side.
        assertTrue(works.getChildAt(1).getTop() >= works.getChildAt(0).getBottom());
        assertTrue(works.getTop() >= screen.findViewById(R.id.tv_addWorkExperience).getBottom());
        // its tag stands whole on one line, the label no taller than its text
        TextView tag = works.findViewById(R.id.tv_companyLabel);
        assertEquals("自动化测试", tag.getText().toString());
        assertEquals(1, tag.getLineCount());
        // The label is at least as wide as its measured text. Its parent is less than twice its
        // height, so the label has not wrapped or grown.
        assertTrue(tag.getWidth() >= tag.getPaint().measureText("自动化测试") && ((android.view.View) tag.getParent()).getHeight() < 2 * tag.getHeight());
        LinearLayout certificates = screen.findViewById(R.id.ll_certificateData);
        assertEquals(1, certificates.getChildCount());
        certificates.getChildAt(0).performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(ResumeCertificateActivity.class.getName(), next.getComponent().getClassName());
        // The editor gets the entry as a string that holds the certificate's name.
        assertTrue(next.getStringExtra("resumeCertificateData").contains("教师资格证"));

        screen.findViewById(R.id.tv_pcEditResume).performClick();
        Intent scan = TestBackend.nextStarted();
        assertEquals(ErWeiMaScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scan type is read with a default of 0, so the check fails if the extra is missing.
        assertEquals(1, scan.getIntExtra("key_er_wei_ma_type", 0));
    }

    /** A head photo picked from the overview is cropped in the editor's frame and uploaded. */
    @Test
    public void headPhotoIsCroppedAndUploaded() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900004905").getString("token"));
        ResumeEditActivity screen = Robolectric.buildActivity(ResumeEditActivity.class, new Intent()).setup().get();

        screen.findViewById(R.id.iv_userPhoto).performClick();
        // The crop and upload steps and their checks run inside the shared helper, given this
        // screen.
        UploadAlbumActivityTest.pickPhoto(screen);
    }
}
