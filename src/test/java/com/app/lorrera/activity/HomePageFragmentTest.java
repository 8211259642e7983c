package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.adapter.HomePageRecommendAdapter;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.AdvertGallery;
import com.app.lorrera.widget.CustomTextImageMix;
import com.lorrera.recruit.view.PositionsTest;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home tab the main screen opens on lists the positions the backend recommends, and a row
 * opens its job; the logged-in home follows the resume, its banners, hidden companies and interviews.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomePageFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** Each row draws its job's title and company in full (a text size left out cuts them to "..."); a tap on the title opens the job. */
    @Test
    public void homeTabListsRecommendedJobsAndOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(root, "Android开发工程师")));
        CustomTextImageMix title = main.findViewById(R.id.customTextImageMix_positionName);
        assertEquals("Android开发工程师", drawnText(title));
        assertEquals("泉州海湾科技有限公司", drawnText(main.findViewById(R.id.customTextImageMix_companyName)));
        // the row's 不想看 icon, which the code always shows, has art to tap
        assertTrue(((android.widget.ImageView) main.findViewById(R.id.iv_noWantPosition)).getDrawable() != null);

        ((View) title.getParent()).performClick();
        Intent detail = TestBackend.nextStarted();
        assertEquals(JobDetailSlideActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** A visitor's home shows the create-resume strip's 去创建, and a tap on it opens the login. */
    @Test
    public void visitorTapsCreateResume() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        // shown, and laid out at a size a finger can find
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(root, "去创建") && main.findViewById(R.id.tv_createResume).getHeight() > 0));
        View create = main.findViewById(R.id.tv_createResume);
        assertTrue(create.getWidth() > 0);

        int[] at = new int[2];
        create.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + create.getWidth() / 2f, at[1] + create.getHeight() / 2f, 0));
        }
        assertEquals(LoginActivity.class.getName(), TestBackend.nextStartedClass());
    }

    /**
     * The first screen holds more than one job row (a list lays out only the rows in view); scrolled
     * down, the rows between jobs (the information advert banner, the no-match word) show and the banner opens its job.
     */
    @Test
    public void advertAndNoMatchRowsShowBetweenTheJobs() throws Exception {
        MainActivity main = home("13900000615");
        RecyclerView list = main.findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(list, "测试工程师")));
        HomePageRecommendAdapter rows = (HomePageRecommendAdapter) list.getAdapter();
        // The stand-in's positions carry no recommend_more_word, so the word is placed as the fragment places it.
        rows.addItem(3, 1004, "以下职位与您的求职意向相近");
        rows.refreshData(false);
        list.scrollToPosition(rows.getItemCount() - 1);

        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(list, "以下职位与您的求职意向相近") && banner(list) != null));
        AdvertGallery banner = banner(list);
        assertTrue(banner.isShown());
        banner.performItemClick(banner.getSelectedView(), banner.getSelectedItemPosition(), 0);
        assertTrue(TestBackend.nextStarted().getExtras().toString().contains("403"));
    }

    /**
     * On the tab of the seeker's intended category, 最新 lists the newest positions first: of three published
     * in that category on one day a second apart, the last one first.
     */
    @Test
    @Config(qualifiers = "+h960dp") // a screen tall enough for the three rows
    public void newestTabListsTheNewestPositionFirst() throws Exception {
        PositionsTest.login();
        for (String station : new String[] {"小区门岗早班", "小区门岗午班", "小区门岗晚班"}) {
            PositionsTest.publish("station", station, "jobsort", "030101");
            Thread.sleep(1000);
        }
        UserPreferences.setTokens(TestBackend.seekerLogin("13907330031").getString("token"));
        TestBackend.request("save_resume", "part", "expect", "jobsort_ids", "030101");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tabs = main.findViewById(R.id.ti_category);
        RecyclerView list = main.findViewById(R.id.listView);
        // each tap waits for the list it asked for, as a user does (the home drops a reload asked for while a page is on its way)
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(tabs, "保安员") && JobListActivityTest.shows(list, "小区门岗早班")));
        HomePageSelectAddressActivityTest.withText(tabs, "保安员").performClick();
        View newest = main.findViewById(R.id.tv_recommendNewPosition);
        assertTrue(TestBackend.waitFor(() -> newest.isShown() && JobListActivityTest.shows(list, "小区门岗早班")));
        newest.performClick();
        StringBuilder shown = new StringBuilder();
        boolean newestFirst = TestBackend.waitFor(() -> {
            shown.setLength(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                View title = list.getChildAt(i).findViewById(R.id.customTextImageMix_positionName);
                shown.append(title == null ? "" : ((CustomTextImageMix) title).getText() + ";");
            }
            return shown.toString().startsWith("小区门岗晚班;小区门岗午班;小区门岗早班;");
        });
        assertTrue(shown.toString(), newestFirst);
    }

    /** The text the view shows once drawn at its laid-out width (what does not fit is cut to "..."). */
    public static String drawnText(CustomTextImageMix view) {
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        return view.getText();
    }

    /** Signs the phone in and opens the home tab. */
    private static MainActivity home(String phone) throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin(phone).getString("token"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The home's banner gallery, the one holding adverts (the list's banner rows have galleries of their own). */
    static AdvertGallery banner(View view) {
        if (view instanceof AdvertGallery && ((AdvertGallery) view).getAdapter() != null) {
            return (AdvertGallery) view;
        }
        AdvertGallery found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = banner(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /**
     * An interview of company 301 the logged-in seeker accepted, held the given number of days from today,
     * its outcome pending (status 4) as the recruiter's invite sets it.
     */
    private static String acceptedInterview(int days) throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
        return TestBackend.request("reply_invite", "company_id", "301", "station", "测试工程师",
                "audition_time", day + " 10:00", "status", "4", "result", "1").getJSONObject("data").getString("invite_id");
    }

    /** A seeker with a resume gets its intention's tab and positions, and a banner opens its job. */
    @Test
    public void resumeIntentionPicksTheJobsAndTheBannerOpensOne() throws Exception {
        MainActivity main = home("13900000002");
        View root = main.getWindow().getDecorView();

        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(root, "测试工程师") && JobListActivityTest.shows(root, "软件测试")));
        assertFalse(JobListActivityTest.shows(root, "Android开发工程师"));
        assertFalse(JobListActivityTest.shows(root, "暂无信息！"));

        AdvertGallery banner = banner(root);
        assertTrue(banner.isShown());
        banner.performItemClick(banner.getSelectedView(), banner.getSelectedItemPosition(), 0);
        Intent job = TestBackend.nextStarted();
        assertEquals(JobDetailSlideActivity.class.getName(), job.getComponent().getClassName());
        assertTrue(job.getExtras().toString().contains("401"));
    }

    /** Hiding a row's company leaves its positions out of the list. */
    @Test
    public void hiddenCompanyLeavesTheList() throws Exception {
        MainActivity main = home("13900000611");
        View root = main.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(root, "Android开发工程师")));

        main.findViewById(R.id.tv_hideCompany).performClick();
        Dialog hide = ShadowDialog.getLatestDialog();
        hide.findViewById(R.id.tv_hideCompany).performClick();
        hide.findViewById(R.id.tv_ok).performClick();

        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(root, "生产主管") && !JobListActivityTest.shows(root, "Android开发工程师")));
    }

    /** An accepted interview of today shows on home, and signing in is kept. */
    @Test
    public void signsInOnTheInterviewDay() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000612").getString("token"));
        String inviteId = acceptedInterview(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView signIn = main.findViewById(R.id.btn_signIn);
        assertTrue(TestBackend.waitFor(signIn::isShown));

        signIn.performClick();
        assertTrue(TestBackend.waitFor(() -> "已签到".contentEquals(signIn.getText())));
        assertEquals(InterviewNoteDetailActivity.class.getName(), TestBackend.nextStartedClass());
        assertEquals("1", TestBackend.request("get_invite_detail", "invite_id", inviteId).getJSONObject("data").optString("is_sign"));
    }

    /** After an accepted interview's day, home asks about its result and opens the chat with its HR. */
    @Test
    public void asksForAPastInterviewsResult() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000613").getString("token"));
        acceptedInterview(-1);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));

        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_submit).performClick();
        Intent chat = TestBackend.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("c201", chat.getStringExtra("im_targetUserId"));
    }
}
