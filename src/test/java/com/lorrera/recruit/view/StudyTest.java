package com.lorrera.recruit.view;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.app.lorrera.TestBackend;
import com.lorrera.recruit.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HR learning: the Study tab's activities and a lecturer's courses (jobs 11.1 and 11.4). */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void studyTabLoadsTheActivities() {
        ResumeHomeTest.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab4).performClick();
        assertTrue(TestBackend.waitFor(() -> main.findViewById(R.id.adgallery) != null
                && "暂无信息".equals(((TextView) main.findViewById(R.id.tv_loading_first)).getText().toString())));
    }

    @Test
    public void lecturerCoursesLoad() {
        ResumeHomeTest.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherClassActivity.class).putExtra("teacherId", "102");
        TeacherClassActivity courses = Robolectric.buildActivity(TeacherClassActivity.class, intent).setup().get();
        assertTrue(TestBackend.waitFor(() -> "暂无信息".equals(((TextView) courses.findViewById(R.id.tv_loading_first)).getText().toString())));
    }
}
