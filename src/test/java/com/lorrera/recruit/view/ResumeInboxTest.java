/*
 * Robolectric tests of the recruiter's resume screens, run against a TestBackend that is started
 * once for the class. Each test makes seekers apply, either through backend requests or through
 * the seeker app's own screens, and then calls login() before building recruiter activities.
 * Results load asynchronously, so every check after an action polls through TestBackend.waitFor.
 * Helpers walk the fragment tree to find a fragment's list by class, find rows by the text they
 * show, and replay a left drag to reveal and tap a row's swipe-menu buttons. ShadowToast and
 * ShadowDialog are global, so toasts are reset before the action whose toast a test awaits.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lorrera.recruit.view.ResumeHomeTest.login;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.InterviewNoteActivity;
import com.app.lorrera.activity.ResumeBaseInfoActivity;
import com.app.lorrera.activity.ResumeBaseInfoActivityTest;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.ResumeWorkActivityTest;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.InterviewInviteDialog;
import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.GuideDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

/** The resume inbox screens. */
@RunWith(RobolectricTestRunner.class)
public class ResumeInboxTest {

    /**
     * Runs once before every test in the class, so all tests share one backend and its data; each
     * test applies under its own seeker phone and name so its rows can be told apart.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void recommendedResumesOpenInTheDetailSlider() {
        login();
        ResumeRecommendActivity recommended = Robolectric.buildActivity(ResumeRecommendActivity.class).setup().get();
        ListView list = recommended.findViewById(R.id.mListView);
        // Polls until the adapter holds more than its headers and footers, i.e. at least one data
        // row. With 1 header and 0 footers, a count of 2 means one resume.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        // the user sees the rows, counted above them, rather than 暂无信息
        assertTrue(list.isShown());
        // The regex needs a count that starts with a nonzero digit, so "简历共0份" fails and "简历共12份"
        // passes.
        assertTrue(((TextView) recommended.findViewById(R.id.tv_resumeNumber)).getText().toString().matches("简历共[1-9]\\d*份"));

        // Position headerCount is the first data row; getView builds it fresh, and clicking its
        // content starts the detail activity, which is then read back through the shadow.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.rl_content).performClick();
        Intent detail = shadowOf(recommended).getNextStartedActivity();
        assertEquals(ResumeDetailSlideActivity.class.getName(), detail.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<HashMap<String, String>> slides = (List<HashMap<String, String>>) detail.getSerializableExtra("resumeSlideDataList");
        // The adapter item is a JSONObject, and optString gives "" for a missing key; the tapped
        // id must head the slide list and also be passed on its own.
        String tapped = ((org.json.JSONObject) list.getAdapter().getItem(list.getHeaderViewsCount())).optString("resume_id");
        assertEquals(tapped, slides.get(0).get("resume_id"));
        assertEquals(tapped, detail.getStringExtra("resume_id"));
    }

    /** The fragments of the manager, each followed by those it holds in its own. */
    private static List<Fragment> fragments(androidx.fragment.app.FragmentManager manager) {
        // Pre-order depth-first walk: each fragment comes before its children. Child managers are
        // read only for added fragments, which keeps detached ones out of the walk.
        List<Fragment> all = new java.util.ArrayList<>();
        for (Fragment f : manager.getFragments()) {
            all.add(f);
            all.addAll(f.isAdded() ? fragments(f.getChildFragmentManager()) : List.of());
        }
        return all;
    }

    /** "list" when the fragment of this class shows its list, else its loading text; "" before it has one. */
    private static String stateOf(MainActivity main, Class<?> type) {
        // The first fragment of the class that already has a view decides the result. Before any
        // has one the method returns "", so a waitFor keeps polling instead of failing.
        for (Fragment f : fragments(main.getSupportFragmentManager())) {
            if (type.isInstance(f) && f.getView() != null) {
                View list = f.getView().findViewById(R.id.mListView);
                return list != null && list.getVisibility() == View.VISIBLE ? "list"
                        : ((TextView) f.getView().findViewById(R.id.tv_loading_first)).getText().toString();
            }
        }
        return "";
    }

    @Test
    public void resumeTabShowsThePendingApplicationsThenTheDownloadedResumes() throws Exception {
        // The application is made before login(), so the recruiter's session is set last.
        ResumeDetailTest.apply();
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab3).performClick();
        assertTrue(TestBackend.waitFor(() -> "list".equals(stateOf(main, WaitReplyFragment.class))));
        // the guide over the tab shows its confirm control, the only way past it
        Dialog guide = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GuideDialog).findFirst().get();
        ImageView ok = guide.findViewById(R.id.iv_okBottom);
        assertTrue(ok.isShown() && ok.getDrawable() != null);
        ok.performClick();
        assertFalse(guide.isShowing());
        // Once the guide is gone, the received-resume tab must be the chosen one.
        assertDrawnChosen(main.findViewById(R.id.tv_receive_resume), main.findViewById(R.id.tv_get_more_resume));

        main.findViewById(R.id.tv_get_more_resume).performClick();
        // loaded also accepts the empty notice, so this passes whether or not any downloaded
        // resumes exist.
        assertTrue(TestBackend.waitFor(() -> loaded(main, GetResumeFragment.class)));
        assertDrawnChosen(main.findViewById(R.id.tv_get_more_resume), main.findViewById(R.id.tv_receive_resume));
    }

    /** The chosen tab is drawn blue with the mark under it, the other in the plain font colour with none. */
    private static void assertDrawnChosen(TextView chosen, TextView other) {
        // Index 3 of getCompoundDrawables is the bottom drawable (the order is left, top, right,
        // bottom), where the chosen mark sits.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.enp_color_base_blue), chosen.getCurrentTextColor());
        assertNotNull(chosen.getCompoundDrawables()[3]);
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.enp_color_base_font), other.getCurrentTextColor());
        assertNull(other.getCompoundDrawables()[3]);
    }

    /** The list, or its empty notice, is shown. */
    private static boolean loaded(MainActivity main, Class<?> type) {
        // Each call walks the fragment tree anew, so the list and the notice are checked against
        // the current state.
        return "list".equals(stateOf(main, type)) || "暂无信息".equals(stateOf(main, type));
    }

    /** Picks a list in the received-resume popup, opened from the list now shown. */
    private static void switchTo(MainActivity main, int item) {
        // The switch control is taken from the first visible fragment that has one; clicking it
        // opens the popup.
        for (Fragment f : fragments(main.getSupportFragmentManager())) {
            if (f.isVisible() && f.getView() != null && f.getView().findViewById(R.id.rl_changeResume) != null) {
                f.getView().findViewById(R.id.rl_changeResume).performClick();
                break;
            }
        }
        // The popup is read as the latest one the application shadow recorded, and the item is
        // looked up in its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void theReceivedResumesSwitchBetweenInvitedNotMatchingAndScreenedOut() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab3).performClick();
        assertTrue(TestBackend.waitFor(() -> loaded(main, WaitReplyFragment.class)));

        switchTo(main, R.id.tv_already_invitation);
        assertTrue(TestBackend.waitFor(() -> loaded(main, AlreadyInvitationFragment.class)));
        switchTo(main, R.id.tv_not_match);
        assertTrue(TestBackend.waitFor(() -> loaded(main, NotMatchFragment.class)));
        switchTo(main, R.id.tv_filter_resume);
        assertTrue(TestBackend.waitFor(() -> loaded(main, FilterResume.class)));
    }

    /** The list of the shown fragment of this class. */
    private static ListView listOf(MainActivity main, Class<?> type) {
        for (Fragment f : fragments(main.getSupportFragmentManager())) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.mListView);
            }
        }
        return null;
    }

    /** The 待回复 count on position 401's row in position management. */
    private static int waitingOn401() {
        // A new activity is built on each call, so the count is read from a fresh screen, before
        // and after a change.
        PositionManagementActivity manage = Robolectric.buildActivity(PositionManagementActivity.class).setup().get();
        TextView count = PositionsTest.firstRecruitingRow(manage).findViewById(R.id.tv_recruitWaitReplay);
        // Every non-digit is stripped before parsing, so a text such as "待回复(3)" gives 3.
        return Integer.parseInt(count.getText().toString().replaceAll("\\D", ""));
    }

    /** A rejected application leaves the pending list and the position's 待回复 count. */
    @Test
    public void rejectedApplicationMovesToTheNotMatchingList() throws Exception {
        // The seeker applies before login() so the recruiter then sees the application.
        applyAs("13900000134", "Sun", "401");
        login();
        // The count is read before the rejection and compared after it.
        int waiting = waitingOn401();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab3).performClick();
        assertTrue(TestBackend.waitFor(() -> rowShowing(listOf(main, WaitReplyFragment.class), R.id.tv_name, "Sun") != null));
        tapMenuButton(listOf(main, WaitReplyFragment.class), "Sun", R.id.tv_wait_reply_not_match);
        // The reset makes the awaited toast come from this confirmation rather than an earlier
        // one.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> "设置不合适成功".equals(ShadowToast.getTextOfLatestToast())));

        switchTo(main, R.id.tv_not_match);
        assertTrue(TestBackend.waitFor(() -> "list".equals(stateOf(main, NotMatchFragment.class))));
        // Rejecting one application must lower the count by exactly one.
        assertEquals(waiting - 1, waitingOn401());
    }

    /** A new seeker with a resume of this name, applied to the position. */
    static void applyAs(String phone, String name, String jobId) throws Exception {
        // Stores the token returned for this phone before the two requests, which follow in order:
        // save the name, then apply.
        UserPreferences.setTokens(TestBackend.seekerLogin(phone).getString("token"));
        TestBackend.request("save_resume", "part", "basic", "user_name", name);
        TestBackend.request("deliver_resume", "job_id", jobId);
    }

    /**
     * A new seeker writes a resume in the app (a woman then picks 女 on its basic info), with a work experience as this
     * position from three years ago to one year ago unless null, and applies to positions 401 and 402.
     */
    private static void writeAndApply(String name, boolean woman, int age, String degree, int years, String job) throws Exception {
        ResumeBaseInfoActivityTest.writeResume("13900004501", name, age, degree, years);
        if (job != null) {
            // Work from 3 years ago to 1 year ago, which the list shows as 2 years in the last
            // job.
            ResumeWorkActivityTest.addWork("泉州海湾科技有限公司", job, 3, 1);
        }
        if (woman) {
            ResumeEditActivity overview = Robolectric.buildActivity(ResumeEditActivity.class, new Intent()).setup().get();
            // Waits until the user name is filled in, so the resume has loaded before its basic
            // info is opened.
            assertTrue(TestBackend.waitFor(() -> ((TextView) overview.findViewById(com.app.lorrera.R.id.tv_userName)).length() > 0));
            overview.findViewById(com.app.lorrera.R.id.cl_baseInfoDetail).performClick();
            // Builds the basic-info screen from the intent the click started, so it edits this
            // resume.
            ResumeBaseInfoActivity basic = Robolectric.buildActivity(ResumeBaseInfoActivity.class, TestBackend.nextStarted()).setup().get();
            basic.findViewById(com.app.lorrera.R.id.tv_sexWoman).performClick();
            basic.findViewById(com.app.lorrera.R.id.tv_save).performClick();
            // The screen finishing is taken as the save being done, and only then does the seeker
            // apply.
            assertTrue(TestBackend.waitFor(basic::isFinishing));
        }
        TestBackend.request("deliver_resume", "job_id", "401");
        TestBackend.request("deliver_resume", "job_id", "402");
    }

    /** The seeker's row of the list on screen: the sex of its sex icon, age, work years, degree and last job; "" for none. */
    static String shown(ListView list, String name) {
        // Only a list that is on screen counts; a hidden or null list gives "".
        View row = list != null && list.isShown() ? rowShowing(list, R.id.tv_name, name) : null;
        if (row == null) {
            return "";
        }
        // The sex comes from the resource the icon drawable was created from: the male or female
        // icon, else "?". A whole result looks like "男 30 6年 本科 最近职位：测试工程师(2年)".
        int sex = shadowOf(((ImageView) row.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId();
        return (sex == R.mipmap.enp_find_male_icon ? "男" : sex == R.mipmap.enp_find_female_icon ? "女" : "?") + " "
                + ((TextView) row.findViewById(R.id.tv_age)).getText() + " " + ((TextView) row.findViewById(R.id.tv_work_years)).getText()
                + " " + ((TextView) row.findViewById(R.id.tv_edu)).getText() + " " + ((TextView) row.findViewById(R.id.tv_last_job_and_years)).getText();
    }

    /** Whether the seeker's (first) row of the list on screen shows so, with the position applied to and the time of an application made today. */
    private static boolean showsApplied(ListView list, String[] seeker, String position) {
        // The seeker's full line must match first; the same first row is then checked for its
        // position and time.
        View row = seeker[1].equals(shown(list, seeker[0])) ? rowShowing(list, R.id.tv_name, seeker[0]) : null;
        // The time must be today's date as LocalDate prints it (yyyy-MM-dd), a space and hh:mm:ss.
        return row != null && position.contentEquals(((TextView) row.findViewById(R.id.tv_hope_position)).getText())
                && ((TextView) row.findViewById(R.id.tv_resume_refresh_time)).getText().toString().matches(java.time.LocalDate.now() + " \\d\\d:\\d\\d:\\d\\d");
    }

    /**
     * 推荐的简历: seekers of both sexes who wrote their resumes in the app, a man with a work experience and a
     * woman with none, show as their resumes have them among the recommended resumes and, having applied twice, in 待回复,
     * then one application each in 不合适 (401's) and 已邀请 (402's), each row with the position applied to and the time of
     * the application; the woman with no job made up.
     */
    @Test
    public void applicantsShowAsTheirResumesHaveThemInEachList() throws Exception {
        // Expected lines per seeker. The man's last job lasts 3 − 1 = 2 years; the woman, with no
        // work added, shows empty parentheses.
        String[][] seekers = {{"应聘男", "男 30 6年 本科 最近职位：测试工程师(2年)"}, {"应聘女", "女 24 1年 大专 最近职位：()"}};
        writeAndApply(seekers[0][0], false, 30, "本科", 6, "测试工程师");
        writeAndApply(seekers[1][0], true, 24, "大专", 1, null);
        login();
        // The recommended list stays built while the main screen is driven, so both can be polled.
        ListView recommended = Robolectric.buildActivity(ResumeRecommendActivity.class).setup().get().findViewById(R.id.mListView);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab3).performClick();
        for (String[] seeker : seekers) {
            // Each seeker must show as expected among the recommended resumes before the pending
            // list is checked.
            assertTrue(TestBackend.waitFor(() -> seeker[1].equals(shown(recommended, seeker[0]))));
            assertTrue(TestBackend.waitFor(() -> showsApplied(listOf(main, WaitReplyFragment.class), seeker, "Android开发工程师")));
            // tapMenuButton acts on the first row with the name, so the first application
            // (position "Android开发工程师") is rejected here. That leaves the other one first for the
            // invitation below, which is why 已邀请 then expects "测试工程师".
            tapMenuButton(listOf(main, WaitReplyFragment.class), seeker[0], R.id.tv_wait_reply_not_match);
            ShadowToast.reset();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            assertTrue(TestBackend.waitFor(() -> "设置不合适成功".equals(ShadowToast.getTextOfLatestToast())));
            tapMenuButton(listOf(main, WaitReplyFragment.class), seeker[0], R.id.tv_wait_reply_alreay_invitation);
            // The invite screen is built from the intent the menu tap started.
            ResumeDetailInviteInterview invite = Robolectric.buildActivity(ResumeDetailInviteInterview.class, shadowOf(main).getNextStartedActivity()).setup().get();
            invite.findViewById(R.id.btn_ok).performClick();
            assertTrue(TestBackend.waitFor(invite::isFinishing));
        }
        // Each list is switched to once, after both seekers were handled, and polled for each of
        // them.
        switchTo(main, R.id.tv_not_match);
        for (String[] seeker : seekers) {
            assertTrue(TestBackend.waitFor(() -> showsApplied(listOf(main, NotMatchFragment.class), seeker, "Android开发工程师")));
        }
        switchTo(main, R.id.tv_already_invitation);
        for (String[] seeker : seekers) {
            assertTrue(TestBackend.waitFor(() -> showsApplied(listOf(main, AlreadyInvitationFragment.class), seeker, "测试工程师")));
        }
    }

    /** The row of a list whose view of this id shows the text, or null. */
    static View rowShowing(ListView list, int id, String text) {
        // The loop condition returns null rather than throwing when the list or its adapter is
        // missing. Header and footer positions are scanned too, and the instanceof test skips rows
        // that lack the view.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(id) instanceof TextView && text.contentEquals(((TextView) row.findViewById(id)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** Drags the list's row of this name to the left, as a user does, and taps the button its swipe menu reveals. */
    static void tapMenuButton(ListView list, String name, int button) {
        // Scanning starts after the headers. The name must be on a later row, so callers wait for
        // it before calling.
        int at = list.getHeaderViewsCount();
        while (!name.contentEquals(((TextView) list.getAdapter().getView(at, null, list).findViewById(R.id.tv_name)).getText())) {
            at++;
        }
        tapMenuButton(list, at, button, name);
    }

    /** Drags the list's row at this position to the left and taps the button its swipe menu reveals. */
    public static void tapMenuButton(ListView list, int at, int button, String name) {
        // Scrolls the row into view and lets layout run; the child index is offset by the first
        // visible position, so at 5 with 3 first visible gives child 2.
        list.setSelection(at);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        // Touches go through the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        int width = list.getWidth();
        // Down at 90% of the width, eight moves of 10% each to 10%, then up there: a drag
        // leftwards over 80% of the list.
        touch(list, MotionEvent.ACTION_DOWN, width * 0.9f, y);
        for (int step = 1; step <= 8; step++) {
            touch(list, MotionEvent.ACTION_MOVE, width * (0.9f - step * 0.1f), y);
        }
        touch(list, MotionEvent.ACTION_UP, width * 0.1f, y);
        // Lets the swipe menu settle for 300 ms before its position is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View target = row.findViewById(button);
        // The button's x within the list is the row's left plus the button's left, minus how far
        // the swipe layout has scrolled. For example, 0 + 1080 − 400 gives 680.
        int left = row.getLeft() + target.getLeft() - row.findViewById(R.id.swipeMenuLayout).getScrollX();
        // The whole button must lie within the list's width, or a tap there would miss it.
        assertTrue(name + "'s swipe menu shows the button", left >= 0 && left + target.getWidth() <= width);
        float x = left + target.getWidth() / 2f;
        // A tap at the button's horizontal centre, sent to the list like the drag so it reaches
        // the row.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are 0; the list dispatches the event to whichever
        // child lies under the point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** An application marked invited, at a date and time, is the interview on both sides; then it is deleted. */
    @Test
    public void applicationMarkedInvitedIsTheInterviewOnBothSidesThenDeleted() throws Exception {
        applyAs("13900000132", "Wu", "401");
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab3).performClick();
        assertTrue(TestBackend.waitFor(() -> rowShowing(listOf(main, WaitReplyFragment.class), R.id.tv_name, "Wu") != null));
        tapMenuButton(listOf(main, WaitReplyFragment.class), "Wu", R.id.tv_wait_reply_alreay_invitation);
        Intent mark = shadowOf(main).getNextStartedActivity();
        ResumeDetailInviteInterview invite = Robolectric.buildActivity(ResumeDetailInviteInterview.class, mark).setup().get();
        // The expected time is the date the invite screen shows, joined to 10:00:00, in the form
        // the other screens print it.
        String time = ((TextView) invite.findViewById(R.id.tv_interviewDate)).getText() + " 10:00:00";
        invite.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(invite::isFinishing));

        switchTo(main, R.id.tv_already_invitation);
        assertTrue(TestBackend.waitFor(() -> rowShowing(listOf(main, AlreadyInvitationFragment.class), R.id.tv_name, "Wu") != null));
        ListView interviews = Robolectric.buildActivity(InterviewManagerActivity.class).setup().get().findViewById(R.id.mListView);
        // The recruiter's interview list must show the same time behind its "面试时间：" label.
        assertTrue(TestBackend.waitFor(() -> rowShowing(interviews, R.id.tv_interview_time, "面试时间：" + time) != null));

        // The seeker app's main screen is the other side, and it must pop up the invitation with
        // the same time.
        Robolectric.buildActivity(com.app.lorrera.activity.MainActivity.class).setup();
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InterviewInviteDialog));
        assertEquals(time, ((TextView) ShadowDialog.getLatestDialog().findViewById(com.app.lorrera.R.id.tv_interviewTime)).getText().toString());
        // The seeker's interview notes must list the same time.
        ListView notes = Robolectric.buildActivity(InterviewNoteActivity.class).setup().get().findViewById(com.app.lorrera.R.id.listView);
        assertTrue(TestBackend.waitFor(() -> rowShowing(notes, com.app.lorrera.R.id.tv_auditionTime, time) != null));

        // the invited application is deleted
        tapMenuButton(listOf(main, AlreadyInvitationFragment.class), "Wu", R.id.tv_not_match_del);
        // The delete is confirmed, and the awaited toast is its success message.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Once an invited application is deleted, a resume opened from the list swipes through the rows left, not the deleted one. */
    @Test
    public void deletedInvitationLeavesTheResumesSwipedThrough() throws Exception {
        applyAs("13900000135", "Zhou", "401");
        // Two seekers apply, so one row is left after the other is deleted.
        applyAs("13900000136", "Zheng", "401");
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab3).performClick();
        for (String name : new String[]{"Zhou", "Zheng"}) {
            assertTrue(TestBackend.waitFor(() -> rowShowing(listOf(main, WaitReplyFragment.class), R.id.tv_name, name) != null));
            tapMenuButton(listOf(main, WaitReplyFragment.class), name, R.id.tv_wait_reply_alreay_invitation);
            ResumeDetailInviteInterview invite = Robolectric.buildActivity(ResumeDetailInviteInterview.class, shadowOf(main).getNextStartedActivity()).setup().get();
            invite.findViewById(R.id.btn_ok).performClick();
            assertTrue(TestBackend.waitFor(invite::isFinishing));
        }
        switchTo(main, R.id.tv_already_invitation);
        // Waiting for the second seeker's row shows the invited list has caught up.
        assertTrue(TestBackend.waitFor(() -> rowShowing(listOf(main, AlreadyInvitationFragment.class), R.id.tv_name, "Zheng") != null));
        tapMenuButton(listOf(main, AlreadyInvitationFragment.class), "Zhou", R.id.tv_not_match_del);
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));

        ListView invited = listOf(main, AlreadyInvitationFragment.class);
        // The row view is built fresh by rowShowing; clicking its content still starts the detail
        // slider.
        rowShowing(invited, R.id.tv_name, "Zheng").findViewById(R.id.rl_content).performClick();
        List<?> slides = (List<?>) shadowOf(main).getNextStartedActivity().getSerializableExtra("resumeSlideDataList");
        // The slides must match the data rows now in the list, so the deleted one is not swiped
        // through.
        assertEquals(invited.getAdapter().getCount() - invited.getHeaderViewsCount() - invited.getFooterViewsCount(), slides.size());
    }

    /** An ended position's unanswered applications are listed above the pending list and rejected from there. */
    @Test
    public void endedPositionsUnansweredApplicationsAreRejectedFromThePendingList() throws Exception {
        applyAs("13900000133", "Qian", "404");
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab3).performClick();
        // A one-slot array lets the polling lambda keep the row it found.
        View[] ended = new View[1];
        assertTrue(TestBackend.waitFor(() -> {
            ListView list = listOf(main, WaitReplyFragment.class);
            // The ended-position area is looked up from the root view, outside the list itself.
            ViewGroup stopped = list == null ? null : ((View) list.getParent()).getRootView().findViewById(R.id.ll_reject_stop_single);
            for (int i = 0; stopped != null && i < stopped.getChildCount(); i++) {
                TextView station = stopped.getChildAt(i).findViewById(R.id.tv_reject_stop_content);
                // Scans every child and keeps the last one whose text starts with "UI设计师"; the
                // others leave the slot unchanged.
                ended[0] = station.getText().toString().startsWith("UI设计师") ? stopped.getChildAt(i) : ended[0];
            }
            return ended[0] != null;
        }));
        // The row must be on screen, not just present in the layout, before it is tapped.
        assertTrue(ended[0].isShown());
        ShadowToast.reset();
        // The toast reset just above makes the awaited "回绝成功" come from this tap.
        ended[0].findViewById(R.id.iv_rejectStop).performClick();
        assertTrue(TestBackend.waitFor(() -> "回绝成功".equals(ShadowToast.getTextOfLatestToast())));
    }
}
