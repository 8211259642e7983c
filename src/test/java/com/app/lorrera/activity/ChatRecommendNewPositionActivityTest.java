/*
 * Exercises the message tab's seeker screens ChatRecommendNewPositionActivity,
 * ChatInterestedPositionActivity and WhoLookMyResumeActivity, each built with Robolectric after
 * the @Before login stores a seeker token. The recruiter helper sends requests through the
 * recruiter module's own NetWorkRequestUtils and waits for the callback's answer. The last test
 * acts first as a recruiter, logging in with an SMS code and opening and then favouring resume
 * 501. It then switches to another seeker, checks that the visit and the interest are listed, and
 * finally repeats the favourite call.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.adapter.ChatRecommendNewPositionAdapter;
import com.app.lorrera.utils.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The message tab's entries (started as the tab starts them): newly matched positions are
 * listed and open the job; with no HR interested yet, and without a resume to be visited, those
 * screens say so (the latter offers to create one).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRecommendNewPositionActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Before
    public void login() throws Exception {
        // Runs before every test; the last test replaces this token with another seeker's once its
        // recruiter calls are done.
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000108").getString("token"));
    }

    @Test
    public void newPositionOpensItsJob() {
        ChatRecommendNewPositionActivity news = Robolectric.buildActivity(ChatRecommendNewPositionActivity.class).setup().get();
        RecyclerView list = news.findViewById(R.id.recyclerView);
        // The adapter's data count turns non-zero when the answer arrives, but rows become
        // children only after the RecyclerView lays them out, hence the second wait.
        assertTrue(TestBackend.waitFor(() -> ((ChatRecommendNewPositionAdapter) list.getAdapter()).getDataCount() > 0));
        assertTrue(TestBackend.waitFor(() -> list.getChildCount() > 0));
        View row = null;
        // Walks the children from last to first, so the row that is kept is the first child
        // holding a position layout.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            row = list.getChildAt(i).findViewById(R.id.rl_positionLayout) != null ? list.getChildAt(i) : row;
        }

        // If no child had the position layout, row is still null here and the test fails with a
        // NullPointerException.
        row.findViewById(R.id.rl_positionLayout).performClick();

        assertEquals(JobDetailSlideActivity.class.getName(), TestBackend.nextStartedClass());
    }

    @Test
    public void noInterestAndNoResumeSaySo() {
        ChatInterestedPositionActivity interested = Robolectric.buildActivity(ChatInterestedPositionActivity.class).setup().get();
        TextView text = interested.findViewById(R.id.tv_LoadingFail);
        // The interest screen's empty text appears only after its load, so it is polled.
        assertTrue(TestBackend.waitFor(() -> "还没有HR对你感兴趣，快去主动联系她们吧~".contentEquals(text.getText())));

        WhoLookMyResumeActivity visits = Robolectric.buildActivity(WhoLookMyResumeActivity.class).setup().get();
        TextView visitText = visits.findViewById(R.id.tv_LoadingFail);
        // Checked without waiting, so this text must already be set by the time setup returns.
        assertEquals("您还没有简历呢，企业无法主动发现您！", visitText.getText().toString());
        visits.findViewById(R.id.btn_noDataSearch).performClick();
        assertEquals(CreateResumeActivity.class.getName(), TestBackend.nextStartedClass());
    }

    /** A recruiter's request through the recruiter side's own client. */
    private static org.json.JSONObject recruiter(String apiName, String... pairs) throws Exception {
        // pairs is read as key, value, key, value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        java.util.Map<String, String> params = new java.util.HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        // The AtomicReference carries the callback's answer to the polling lambda, which cannot
        // assign a local variable.
        java.util.concurrent.atomic.AtomicReference<String> result = new java.util.concurrent.atomic.AtomicReference<>();
        com.lorrera.recruit.utils.NetWorkRequestUtils.request(null, apiName, params, result::set);
        // If the request never answers, the assertion fails; otherwise the answer is parsed as a
        // single JSON object.
        assertTrue(TestBackend.waitFor(() -> result.get() != null));
        return new org.json.JSONObject(result.get());
    }

    /** A recruiter who opened the resume is listed as a visitor; one who keeps it shows as interested. */
    @Test
    public void recruiterWhoViewedAndKeptTheResumeIsListed() throws Exception {
        // The code must be sent before company_login; the code the backend issued is then read
        // through TestBackend.start()'s return value and given as the password.
        recruiter("send_auth_code", "mobile_phone", "13800000001");
        com.lorrera.recruit.utils.AppPrefs.setAccountToken(recruiter("company_login", "login_type", "2", "mobile_phone", "13800000001",
                "username", "13800000001", "password", TestBackend.start().smsCode("13800000001")).getJSONObject("data").getString("token"));
        recruiter("get_resume_detail", "resume_id", "501");
        recruiter("fav_resume", "resume_id", "501");
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000002").getString("token"));
        UserPreferences.setResumeFlag(true); // as the login keeps it for a seeker with a resume

        android.widget.ListView visits = Robolectric.buildActivity(WhoLookMyResumeActivity.class).setup().get().findViewById(R.id.listView);
        // The adapter's count includes footer views, so they are subtracted to count the visit
        // rows alone.
        assertTrue(TestBackend.waitFor(() -> visits.getAdapter().getCount() - visits.getFooterViewsCount() == 1));
        View visit = visits.getAdapter().getView(0, null, visits);
        assertEquals("泉州海湾科技有限公司", ((TextView) visit.findViewById(android.R.id.text1)).getText().toString());
        RecyclerView interested = Robolectric.buildActivity(ChatInterestedPositionActivity.class).setup().get().findViewById(R.id.recyclerView);
        assertTrue(TestBackend.waitFor(() -> ((com.app.lorrera.activity.adapter.ChatInterestedPositionAdapter) interested.getAdapter()).getDataCount() == 1));
        recruiter("fav_resume", "resume_id", "501"); // the same call drops it again, for the recruiter side's tests
    }
}
