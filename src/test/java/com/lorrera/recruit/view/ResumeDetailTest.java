/*
 * Drives the recruiter's resume detail screen and its side screens through Robolectric against
 * TestBackend, checking both what the screens show and what the server keeps. apply() sends an
 * application as a seeker and returns its id. open() logs the recruiter in and starts the slide
 * activity with one pager row per apply id, all for resume 501. shown() picks the page the pager
 * shows, and the click, more, confirm and toastAfter helpers act on that page, its latest dialog
 * and the toast that follows. Because of this, each test first opens a detail and then works only
 * through these helpers.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lorrera.recruit.view.ResumeHomeTest.login;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.CommonDialog;

import org.junit.BeforeClass;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** A candidate's resume on the recruiter side and what the recruiter does with it. */
@RunWith(RobolectricTestRunner.class)
public class ResumeDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class; every request and wait below goes to this
        // backend.
        TestBackend.start();
    }

    /** The seeker 林晓 applies to the company's Android position; returns the application id. */
    static String apply() throws Exception {
        // The deliver_resume request below goes out under this seeker's token; callers then call
        // open(), which logs the recruiter in again.
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000002").getString("token"));
        // If the reply has no data.apply_id, getString throws JSONException, so the test fails
        // here rather than carrying on with an empty id.
        return TestBackend.request("deliver_resume", "job_id", "401").getJSONObject("data").getString("apply_id");
    }

    /** Logs the recruiter in and opens resume 501 as the resume lists do, one row per apply id. */
    private static ResumeDetailSlideActivity open(String... applyIds) {
        login();
        // Each id becomes a pager row for resume 501. An empty id stands for a resume with no
        // application, so open("", id) gives a first page without an application and a second page
        // with one.
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (String applyId : applyIds) {
            HashMap<String, String> row = new HashMap<>();
            row.put("resume_id", "501");
            row.put("apply_id", applyId);
            rows.add(row);
        }
        // The top-level apply_id repeats the first row's id. At least one id must be passed, or
        // applyIds[0] throws.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResumeDetailSlideActivity.class)
                .putExtra("resumeSlideDataList", rows).putExtra("resume_id", "501").putExtra("apply_id", applyIds[0]);
        ResumeDetailSlideActivity detail = Robolectric.buildActivity(ResumeDetailSlideActivity.class, intent).setup().get();
        // Before the pages exist, shown() falls back to the decor view, where the scrollview may
        // be missing. The null check keeps the condition from throwing while the wait goes on.
        assertTrue(TestBackend.waitFor(() -> shown(detail).findViewById(R.id.scrollview) != null
                && shown(detail).findViewById(R.id.scrollview).getVisibility() == View.VISIBLE));
        return detail;
    }

    /** The page of the resume now shown (the whole window before the pages are made). */
    private static View shown(ResumeDetailSlideActivity detail) {
        for (Fragment page : detail.getSupportFragmentManager().getFragments()) {
            // The visible hint marks the page the pager currently shows, and pages without a view
            // yet are skipped. For example, after setCurrentItem(1), the second page's view is
            // returned.
            if (page.getUserVisibleHint() && page.getView() != null) {
                return page.getView();
            }
        }
        return detail.getWindow().getDecorView();
    }

    private static void click(ResumeDetailSlideActivity detail, int id) {
        shown(detail).findViewById(id).performClick();
        // The condition passed to waitFor already holds, and its result is not asserted.
        TestBackend.waitFor(() -> true);
    }

    /** Opens the "more" sheet and picks one of its rows. */
    private static void more(ResumeDetailSlideActivity detail, int row) {
        click(detail, R.id.iv_getMore);
        // The latest dialog is the sheet opened just above. A row id missing from that sheet makes
        // findViewById return null, and performClick then throws.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    private static void confirm() {
        // Presses OK on whatever dialog was shown last, so it must follow the step that opened a
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    private static String toastAfter(Runnable action) {
        // Clears earlier toasts so an old one cannot satisfy the wait. If no toast arrives, null
        // is returned and the caller's assertEquals fails.
        ShadowToast.reset();
        action.run();
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void resumeShowsAndSwipesToTheNextApplication() throws Exception {
        // The first row has an empty apply id and the second has a fresh application, so the two
        // pages differ only in whether an application exists.
        ResumeDetailSlideActivity detail = open("", apply());
        assertEquals("林晓", ((TextView) shown(detail).findViewById(R.id.tv_resume_name)).getText().toString());
        assertEquals("临时号", ((TextView) shown(detail).findViewById(R.id.tv_getContactInfo)).getText().toString());

        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        // After the swipe, shown() returns the second page, where the application turns the
        // contact button into 打电话.
        assertTrue(TestBackend.waitFor(() -> "打电话".equals(((TextView) shown(detail).findViewById(R.id.tv_getContactInfo)).getText().toString())));
    }

    /**
     * A resume written in the app, found by the talent search and opened, shows its years, degree and age, and its
     * intention's positions and areas; kept, it is among the collected resumes with his sex, age, years and degree.
     */
    @Test
    public void appWrittenResumeShowsWhatTheServerWorksOutAndItsIntention() throws Exception {
        // The later line assertion reads these arguments back in a different order: 4 years, the
        // degree, then age 30.
        com.app.lorrera.activity.ResumeBaseInfoActivityTest.writeResume("13900004203", "韩立", 30, "硕士", 4);
        login();
        HashMap<String, String> keyword = new HashMap<>();
        keyword.put("keyword", "韩立");
        FindSearchResumeActivity found = Robolectric.buildActivity(FindSearchResumeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FindSearchResumeActivity.class).putExtra("param_map", keyword)).setup().get();
        ListView list = found.findViewById(R.id.mListView);
        // Waits until the adapter holds at least one row beyond its header and footer views.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        // Clicking the first data row starts the detail activity, whose intent is taken from the
        // search activity's shadow.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        ResumeDetailSlideActivity detail = Robolectric.buildActivity(ResumeDetailSlideActivity.class, shadowOf(found).getNextStartedActivity()).setup().get();
        assertTrue(TestBackend.waitFor(() -> "韩立".contentEquals(((TextView) shown(detail).findViewById(R.id.tv_resume_name)).getText())));
        assertEquals("4年 · 硕士 · 30", ((TextView) shown(detail).findViewById(R.id.tv_userBaseInfo)).getText().toString());
        assertEquals("Android开发工程师", ((TextView) shown(detail).findViewById(R.id.tv_intentionJob)).getText().toString());
        assertEquals("渝中区", ((TextView) shown(detail).findViewById(R.id.tv_hopeAddress)).getText().toString());
        assertEquals("6000及以上 · 不在职，正在找工作", ((TextView) shown(detail).findViewById(R.id.tv_salaryAndState)).getText().toString());

        // 收藏的简历: kept from the detail, he shows as a man
        more(detail, R.id.tv_resumeCollection);
        Dialog tags = ShadowDialog.getLatestDialog();
        // The dialog is captured first because the click happens inside toastAfter; no tag is
        // chosen before saving.
        assertEquals("收藏简历成功", toastAfter(() -> tags.findViewById(R.id.tv_sure).performClick()));
        ListView collected = Robolectric.buildActivity(CollectioResumeActivity.class).setup().get().findViewById(R.id.mListView);
        assertTrue(TestBackend.waitFor(() -> "男 30 4年 硕士 最近职位：()".equals(ResumeInboxTest.shown(collected, "韩立"))));
    }

    @Test
    public void strangersContactAndChatWaitForPayment() {
        // Without an application, the contact and chat actions both lead to payment.
        ResumeDetailSlideActivity detail = open("");
        click(detail, R.id.tv_getContactInfo);
        assertTrue(TestBackend.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast())));

        click(detail, R.id.tv_chat);
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing()));
        // The single-button dialog's OK starts the recharge screen instead of a chat.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_single_ok).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applicantIsCalledInvitedAndChattedWith() throws Exception {
        // With an application the contact button dials directly, using the phone number apply()
        // logged in with.
        ResumeDetailSlideActivity detail = open(apply());
        click(detail, R.id.tv_getContactInfo);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals("tel:13900000002", dial.getDataString());

        click(detail, R.id.tv_invite);
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("url").contains("invite&resume_id=501"));

        click(detail, R.id.tv_chat);
        // The chat intent comes from TestBackend.nextStarted, and its param_map names the chat
        // target.
        Intent chat = TestBackend.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        HashMap<String, String> target = (HashMap<String, String>) chat.getSerializableExtra("param_map");
        assertEquals("p101", target.get("im_targetUserId"));
    }

    @Test
    public void favouriteWithATagIsListedAmongTheCollected() {
        ResumeDetailSlideActivity detail = open("");
        more(detail, R.id.tv_resumeCollection);
        Dialog tags = ShadowDialog.getLatestDialog();
        ViewGroup tagList = tags.findViewById(R.id.autoLineFeedWidget);
        // Every tag child whose text is 待沟通 is clicked; there is no break, so each duplicate would
        // be toggled too.
        for (int i = 0; i < tagList.getChildCount(); i++) {
            TextView tag = tagList.getChildAt(i).findViewById(R.id.tv_resumeCollection);
            if ("待沟通".contentEquals(tag.getText())) {
                tag.performClick();
            }
        }
        assertEquals("收藏简历成功", toastAfter(() -> tags.findViewById(R.id.tv_sure).performClick()));

        CollectioResumeActivity collected = Robolectric.buildActivity(CollectioResumeActivity.class).setup().get();
        ListView list = collected.findViewById(R.id.mListView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        // Only the first data row of the collected list is checked.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("林晓", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    /** A resume found by the talent search is kept under the very tag the recruiter types, an & in it. */
    @Test
    public void favouriteIsKeptUnderTheWholeTypedTag() throws Exception {
        // Gives a seeker an application to job 401 and the name that the search below looks for.
        ResumeInboxTest.applyAs("13900000137", "Liang", "401");
        login();
        HashMap<String, String> keyword = new HashMap<>();
        keyword.put("keyword", "Liang");
        FindSearchResumeActivity found = Robolectric.buildActivity(FindSearchResumeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FindSearchResumeActivity.class).putExtra("param_map", keyword)).setup().get();
        ListView list = found.findViewById(R.id.mListView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent opened = shadowOf(found).getNextStartedActivity();
        ResumeDetailSlideActivity detail = Robolectric.buildActivity(ResumeDetailSlideActivity.class, opened).setup().get();
        assertTrue(TestBackend.waitFor(() -> "Liang".contentEquals(((TextView) shown(detail).findViewById(R.id.tv_resume_name)).getText())));

        more(detail, R.id.tv_resumeCollection);
        Dialog tags = ShadowDialog.getLatestDialog();
        ((TextView) tags.findViewById(R.id.et_editText)).setText("研发&测试");
        assertEquals("收藏简历成功", toastAfter(() -> tags.findViewById(R.id.tv_sure).performClick()));
        // The stored favourite must carry the whole typed tag, so a tag cut at the & fails here.
        assertTrue(TestBackend.stored("resume_favs").stream().anyMatch(fav -> "研发&测试".equals(fav.optString("tag_name"))));
        // taken back on the resume opened again, so that the collected list stays as the other cases leave it
        ResumeDetailSlideActivity again = Robolectric.buildActivity(ResumeDetailSlideActivity.class, opened).setup().get();
        assertTrue(TestBackend.waitFor(() -> "Liang".contentEquals(((TextView) shown(again).findViewById(R.id.tv_resume_name)).getText())));
        more(again, R.id.tv_resumeCollection);
        // Confirming the removal must produce the cancellation toast.
        assertEquals("取消收藏成功", toastAfter(ResumeDetailTest::confirm));
    }

    /** "more" on an applicant's resume offers all the open positions to chat about; the chosen one opens the chat about it and comes back to the resume. */
    @Test
    public void chatPositionListOpensTheChatAboutTheChosenJob() throws Exception {
        ResumeDetailSlideActivity detail = open(apply());
        more(detail, R.id.tv_resumeChatJob);
        Intent intent = TestBackend.nextStarted();
        assertEquals(ResumeDetailChatJobActivity.class.getName(), intent.getComponent().getClassName());
        ResumeDetailChatJobActivity jobs = Robolectric.buildActivity(ResumeDetailChatJobActivity.class, intent).setup().get();
        ListView list = jobs.findViewById(R.id.mListView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        // Becomes true as soon as any listed job id differs from 401.
        boolean others = false;
        // The bounds skip header and footer views, so getItem yields the JSONObject rows.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            assertEquals("1", ((JSONObject) list.getAdapter().getItem(i)).optString("job_state")); // open positions only
            others |= !"401".equals(((JSONObject) list.getAdapter().getItem(i)).optString("job_id"));
        }
        assertTrue(others); // not only the position applied to

        // The job id is read before the click so it can be compared with both the chat card and
        // the screen's result.
        String jobId = ((JSONObject) list.getAdapter().getItem(list.getHeaderViewsCount())).optString("job_id");
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_chat).performClick();
        Intent chat = shadowOf(jobs).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>) chat.getSerializableExtra("param_map");
        assertEquals("p101", params.get("im_targetUserId"));
        assertEquals(jobId, new JSONObject(params.get("cardInfo")).optString("job_id"));
        // The screen hands the chosen job id back to the resume and finishes.
        assertEquals(jobId, shadowOf(jobs).getResultIntent().getStringExtra("job_id"));
        assertTrue(jobs.isFinishing());
    }

    @Test
    public void reportIsSentOnce() {
        ResumeDetailSlideActivity detail = open("");
        more(detail, R.id.tv_resumeReport);
        ViewGroup reasons = ShadowDialog.getLatestDialog().findViewById(R.id.ll_resumeReportArea);
        // Idling the main looper lets the dialog lay out its reasons, so the widths and positions
        // compared next are measured values.
        shadowOf(Looper.getMainLooper()).idle();
        View first = reasons.getChildAt(0), second = reasons.getChildAt(1);
        // the reasons stand one under another, each the full width
        assertTrue(first.getWidth() == reasons.getWidth() && second.getWidth() == reasons.getWidth() && second.getTop() >= first.getBottom());
        first.performClick();
        // Sending the first reason ends in a CommonDialog.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog));

        more(detail, R.id.tv_resumeReport);
        // This is checked without waiting: a second report attempt must show a CommonDialog at
        // once, not the reasons sheet.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
    }

    /** The seeker's application of this id as the server keeps it. */
    private static JSONObject applied(String applyId) throws Exception {
        // Scans the apply_list reply for the matching apply_id. When none matches it returns null,
        // and the caller's optString then throws.
        JSONArray applies = TestBackend.request("apply_list").getJSONArray("data");
        for (int i = 0; i < applies.length(); i++) {
            if (applyId.equals(applies.getJSONObject(i).optString("apply_id"))) {
                return applies.getJSONObject(i);
            }
        }
        return null;
    }

    /** Pending keeps the application unanswered as pending (status 10); unsuitable moves it to the refused list. */
    @Test
    public void applicationIsSetPendingAndUnsuitable() throws Exception {
        String applyId = apply();
        ResumeDetailSlideActivity detail = open(applyId);
        more(detail, R.id.tv_resumeWait);
        assertEquals("设置待定成功", toastAfter(ResumeDetailTest::confirm));
        // extraData, keyed by resume id, holds the status the detail last set: 10 for pending
        // here, -1 after marking the resume unsuitable.
        assertEquals("10", detail.extraData.get("501"));
        assertEquals("10", applied(applyId).optString("status"));

        // Marking the resume unsuitable is a button on the page itself, not a row of the more
        // sheet.
        click(detail, R.id.tv_notMatch);
        assertEquals("已设置为不合适", toastAfter(ResumeDetailTest::confirm));
        assertEquals("-1", detail.extraData.get("501"));
        assertEquals("refuse", applied(applyId).optString("reply_state"));
    }

    @Test
    public void remarkPageAddsTheRemarkToTheHistory() throws Exception {
        ResumeDetailSlideActivity detail = open(apply());
        more(detail, R.id.tv_resumeMark);
        Intent remark = shadowOf(detail).getNextStartedActivity();
        assertTrue(remark.getStringExtra("url").contains("remark&resume_id=501"));
        // Feeds the remark JSON back as if the remark page had returned OK, and the history area
        // must gain exactly one entry.
        shadowOf(detail).receiveResult(remark, Activity.RESULT_OK,
                new Intent().putExtra("mark", "{\"content\":\"沟通顺畅\",\"time\":\"2026-12-16\"}"));
        LinearLayout history = shown(detail).findViewById(R.id.ll_historyTotal);
        assertEquals(1, history.getChildCount());
    }

    @Test
    public void resumeIsForwardedToAnotherHr() {
        ResumeDetailSlideActivity detail = open("");
        click(detail, R.id.iv_sendResume);
        // The send button opens a popup window, taken from the application's shadow once it
        // exists.
        assertTrue(TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_shareHR).performClick();
        Intent forward = shadowOf(detail).getNextStartedActivity();

        ResumeDetailRecommendOtherHrActivity hrs = Robolectric.buildActivity(ResumeDetailRecommendOtherHrActivity.class, forward).setup().get();
        LinearLayout people = hrs.findViewById(R.id.ll_peopleArea);
        assertEquals("李主管", ((TextView) people.getChildAt(0).findViewById(R.id.tv_peopleName)).getText().toString());
        // Picks the first HR, and the title's right button sends the resume; the screen must then
        // finish.
        people.getChildAt(0).performClick();
        hrs.findViewById(R.id.tv_title_right).performClick();
        assertTrue(TestBackend.waitFor(hrs::isFinishing));
    }
}
