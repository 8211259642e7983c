package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lorrera.recruit.view.ResumeHomeTest.login;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.lorrera.TestBackend;
import com.lorrera.recruit.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** The resume inbox screens (jobs 5.1 to 5.7). */
@RunWith(RobolectricTestRunner.class)
public class ResumeInboxTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void recommendedResumesOpenInTheDetailSlider() {
        login();
        ResumeRecommendActivity recommended = Robolectric.buildActivity(ResumeRecommendActivity.class).setup().get();
        ListView list = recommended.findViewById(R.id.mListView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));

        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.rl_content).performClick();
        Intent detail = shadowOf(recommended).getNextStartedActivity();
        assertEquals(ResumeDetailSlideActivity.class.getName(), detail.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<HashMap<String, String>> slides = (List<HashMap<String, String>>) detail.getSerializableExtra("resumeSlideDataList");
        assertEquals("501", slides.get(0).get("resume_id"));
        assertEquals("501", detail.getStringExtra("resume_id"));
    }

    /** "list" when the fragment of this class shows its list, else its loading text; "" before it has one. */
    private static String stateOf(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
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
        ResumeDetailTest.apply();
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab3).performClick();
        assertTrue(TestBackend.waitFor(() -> "list".equals(stateOf(main, WaitReplyFragment.class))));

        main.findViewById(R.id.tv_get_more_resume).performClick();
        String loading = RuntimeEnvironment.getApplication().getString(R.string.enp_loading_text);
        assertTrue(TestBackend.waitFor(() -> !stateOf(main, GetResumeFragment.class).isEmpty()
                && !loading.equals(stateOf(main, GetResumeFragment.class))));
    }

    /** The list, or its empty notice, is shown. */
    private static boolean loaded(MainActivity main, Class<?> type) {
        return "list".equals(stateOf(main, type)) || "暂无信息".equals(stateOf(main, type));
    }

    /** Picks a list in the received-resume popup, opened from the list now shown. */
    private static void switchTo(MainActivity main, int item) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null && f.getView().findViewById(R.id.rl_changeResume) != null) {
                f.getView().findViewById(R.id.rl_changeResume).performClick();
                break;
            }
        }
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
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.mListView);
            }
        }
        return null;
    }

    /** A new application, shown first in the pending list of the Resume tab; returns its row. */
    private static View pendingRow(MainActivity main) {
        main.findViewById(R.id.rl_tab3).performClick();
        assertTrue(TestBackend.waitFor(() -> "list".equals(stateOf(main, WaitReplyFragment.class))));
        ListView list = listOf(main, WaitReplyFragment.class);
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void rejectedApplicationMovesToTheNotMatchingList() throws Exception {
        ResumeDetailTest.apply();
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pendingRow(main).findViewById(R.id.tv_wait_reply_not_match).performClick();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> "设置不合适成功".equals(ShadowToast.getTextOfLatestToast())));

        switchTo(main, R.id.tv_not_match);
        assertTrue(TestBackend.waitFor(() -> "list".equals(stateOf(main, NotMatchFragment.class))));
    }

    @Test
    public void applicationMarkedInvitedMovesToTheInvitedList() throws Exception {
        ResumeDetailTest.apply();
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pendingRow(main).findViewById(R.id.tv_wait_reply_alreay_invitation).performClick();
        Intent mark = shadowOf(main).getNextStartedActivity();
        ResumeDetailInviteInterview invite = Robolectric.buildActivity(ResumeDetailInviteInterview.class, mark).setup().get();
        invite.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(invite::isFinishing));

        switchTo(main, R.id.tv_already_invitation);
        assertTrue(TestBackend.waitFor(() -> "list".equals(stateOf(main, AlreadyInvitationFragment.class))));
    }
}
