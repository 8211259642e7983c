/*
 * Robolectric tests of the Study tab and the course pages, run against the TestBackend started
 * once per class. Each test logs in through PositionsTest.login. It then opens either MainActivity
 * on the Study tab or a course web page, and drives it with clicks or with direct calls on the
 * WebJsInterface bridge. Robolectric records started activities instead of launching them, so a
 * test reads the next recorded intent with TestBackend.nextStarted. Where the next screen matters,
 * the test builds that activity from the intent itself. Anything the backend answers is awaited
 * with TestBackend.waitFor before it is asserted.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.ApiUrls;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.WebJsInterface;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** HR learning: the Study tab's activities and courses, a lecturer's page, course videos and payment. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test, so each test finds the backend already up.
        TestBackend.start();
    }

    /**
     * Logs in, opens MainActivity, switches to the fourth tab and waits until tv_startCenter
     * exists, which marks the Study tab's view as shown.
     */
    private static MainActivity studyTab() {
        PositionsTest.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab4).performClick();
        assertTrue(TestBackend.waitFor(() -> main.findViewById(R.id.tv_startCenter) != null));
        // Drops activities recorded during setup, so a test's nextStarted sees only what its own
        // clicks start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /**
     * Depth-first search over a manager's fragments and their child managers; returns the first
     * instance of type, or null when none is found.
     */
    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments()) {
            // Child managers are read only for added fragments, as a fragment not attached to a
            // host throws from getChildFragmentManager.
            Fragment inner = type.isInstance(f) ? f : f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The first row of the list on the given sub-tab, once it shows. */
    private static View firstRow(MainActivity main, Class<?> tab) {
        // A one-element array, because the lambda cannot assign a local; it keeps the list found
        // on the last check for use after the wait.
        ListView[] list = new ListView[1];
        assertTrue(TestBackend.waitFor(() -> {
            Fragment shown = find(main.getSupportFragmentManager(), tab);
            // The fragment or its view may not exist yet while the tab loads, so the list stays
            // null until both do.
            list[0] = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.mListView);
            return PositionsTest.rows(list[0]) > 0;
        }));
        // The position is offset by the header count: with one header, getView(1) gives the first
        // data row, not the header.
        return list[0].getAdapter().getView(list[0].getHeaderViewsCount(), null, list[0]);
    }

    /** A course page of the web view, as the Study tab's links open it. */
    private static X5WebViewActivity coursePage() {
        PositionsTest.login();
        // The url extra is a route carrying course id 1001, the same id the Study tab's course row
        // opens.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), X5WebViewActivity.class).putExtra("url", "coursor_detail&course_id=1001");
        return Robolectric.buildActivity(X5WebViewActivity.class, page).setup().get();
    }

    @Test
    public void studyTabListsTheActivitiesAndOpensOne() {
        View row = firstRow(studyTab(), StudyActFragment.class);
        assertEquals("HR薪酬管理沙龙", ((TextView) row.findViewById(R.id.tv_act_name)).getText().toString());
        row.performClick();
        assertTrue(TestBackend.nextStarted().getStringExtra("url").contains("activity_detail&id=901"));
    }

    @Test
    public void coursesTabListsTheCoursesAndOpensOne() {
        MainActivity main = studyTab();
        // the study tab opens on 活动 and the course list on 全部, each drawn chosen
        assertEquals(main.getColor(R.color.enp_color_base_blue), ((TextView) main.findViewById(R.id.tv_studyAct)).getCurrentTextColor());
        main.findViewById(R.id.tv_studyClass).performClick();
        View row = firstRow(main, StudyClassFragment.class);
        assertEquals("招聘面试技巧", ((TextView) row.findViewById(R.id.tv_class_name)).getText().toString());
        TextView count = find(main.getSupportFragmentManager(), StudyClassFragment.class).getView().findViewById(R.id.tv_class_count);
        assertEquals("共1节相关课程", count.getText().toString());
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tv_class_all)).getCurrentTextColor());
        row.performClick();
        assertTrue(TestBackend.nextStarted().getStringExtra("url").contains("coursor_detail&course_id=1001"));
    }

    @Test
    public void startCenterOpensMyCoursesAndStudyRecord() {
        MainActivity main = studyTab();
        main.findViewById(R.id.tv_startCenter).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_hrLearnClass).performClick();
        assertTrue(TestBackend.nextStarted().getStringExtra("url").endsWith("get_my_buy_course"));
        main.findViewById(R.id.tv_startCenter).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_classRecord).performClick();
        assertTrue(TestBackend.nextStarted().getStringExtra("url").endsWith("coursor_coursestudylist"));
    }

    @Test
    public void lecturerPageShowsTheLecturerAndTheirCourses() {
        new WebJsInterface(coursePage()).goLecturerInfoActivity("102");
        // The bridge call only records the intent; building the activity from it is what shows the
        // lecturer's page.
        TeacherHomePage home = Robolectric.buildActivity(TeacherHomePage.class, TestBackend.nextStarted()).setup().get();
        assertTrue(TestBackend.waitFor(() -> "陈老师".equals(((TextView) home.findViewById(R.id.tv_teacher_name)).getText().toString())));
        home.findViewById(R.id.rl_class).performClick();
        TeacherClassActivity courses = Robolectric.buildActivity(TeacherClassActivity.class, TestBackend.nextStarted()).setup().get();
        assertTrue(TestBackend.waitFor(() -> PositionsTest.rows(courses.findViewById(R.id.mListView)) == 1));
    }

    @Test
    public void courseVideoPlays() {
        new WebJsInterface(coursePage()).playH5Video(ApiUrls.serverUrl() + "/course.mp4", 1, 0, 1001, 1, 1);
        PLVideoTextureActivity video = Robolectric.buildActivity(PLVideoTextureActivity.class, TestBackend.nextStarted()).setup().get();
        PLVideoTextureView view = video.findViewById(R.id.VideoView);
        assertTrue(TestBackend.waitFor(view::isPlaying));
    }

    @Test
    public void coursePaymentStaysUnpaid() {
        new WebJsInterface(coursePage()).studyWeChatPay("77");
        assertTrue(TestBackend.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast())));
    }
}
