package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.TestBackend;
import com.lorrera.recruit.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** A candidate's resume and what a recruiter does with it (jobs 4.1 to 4.9). */
@RunWith(RobolectricTestRunner.class)
public class ResumeDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** Logs in as the seeded company account, as the login screen does, with location allowed. */
    static void login() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("intent_key_login_type", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_userName)).setText("hr_demo");
        ((EditText) login.findViewById(R.id.et_userPwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        TestBackend.nextStarted();
    }

    /** The slider as the resume lists open it. */
    static ResumeDetailSlideActivity open(String... resumeIds) {
        ArrayList<HashMap<String, String>> slides = new ArrayList<>();
        for (String id : resumeIds) {
            HashMap<String, String> slide = new HashMap<>();
            slide.put("resume_src", "search");
            slide.put("resume_id", id);
            slides.add(slide);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResumeDetailSlideActivity.class)
                .putExtra("resumeSlideDataList", slides).putExtra("resume_id", resumeIds[0]);
        return Robolectric.buildActivity(ResumeDetailSlideActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheSeekersResume() {
        login();
        ResumeDetailSlideActivity detail = open("501");
        TextView name = detail.findViewById(R.id.tv_resumePeopleName);
        assertTrue(TestBackend.waitFor(() -> name.getText().length() > 0));
        assertEquals("林晓", name.getText().toString());
    }
}
