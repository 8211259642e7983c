package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ShareDialog;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A job opened the way the lists open it shows the posted position; a logged-in
 * seeker's favourite reaches the backend and a second tap takes it back, and a delivery is kept and leads on to similar jobs; the job
 * is shared (after a login) and reported. The job's address opens on the map and in the route planner.
 */
@RunWith(RobolectricTestRunner.class)
public class JobDetailSlideActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    static JobDetailSlideActivity openJob(String jobFlag) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JobDetailSlideActivity.startJobDetail(host, "test", jobFlag);
        Intent intent = TestBackend.nextStarted();
        assertEquals(JobDetailSlideActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(JobDetailSlideActivity.class, intent).setup().get();
    }

    @Test
    public void detailShowsThePositionKeepsTheFavouriteAndDelivers() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000002").getString("token"));
        JobDetailSlideActivity detail = openJob("401");

        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(detail.getWindow().getDecorView(), "Android开发工程师")));
        // 类似职位: the other open positions of its category (the closed UI designer, a factory job and itself left out)
        View alike = detail.findViewById(R.id.ll_similarPositions);
        assertTrue(JobListActivityTest.shows(alike, "测试工程师"));
        assertFalse(JobListActivityTest.shows(alike, "Android开发工程师") || JobListActivityTest.shows(alike, "UI设计师")
                || JobListActivityTest.shows(alike, "生产主管"));
        // the first screen holds the title, the salary, the company and the deliver button, which works
        View deliver = detail.findViewById(R.id.tv_deliverResume);
        assertTrue(TestBackend.waitFor(() -> inView(detail.findViewById(R.id.tv_station)) && inView(detail.findViewById(R.id.tv_salary))
                && inView(detail.findViewById(R.id.customTextImageMix_companyName)) && inView(deliver)));
        assertTrue(deliver.isEnabled());
        // the resume tip names what the seeker's resume still lacks
        assertTrue(TestBackend.waitFor(() -> LoginActivityTest.texts(detail.getWindow().getDecorView()).contains("林晓，你的简历还缺少工作经历和教育经历")));
        ImageView tipIcon = detail.findViewById(R.id.iv_completeResumeArrow);
        assertTrue(tipIcon.isShown() && tipIcon.getDrawable() != null);

        ImageView star = detail.findViewById(R.id.iv_positionCollection);
        star.performClick();
        // the star turns on once the app has the answer; only then does a tap take the favourite back
        assertTrue(TestBackend.waitFor(() -> favourites() == 1
                && shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.details_collection_on_icon));
        star.performClick();
        assertTrue(TestBackend.waitFor(() -> favourites() == 0));

        UserPreferences.setResumeFlag(true);
        detail.findViewById(R.id.tv_deliverResume).performClick();
        Intent similar = TestBackend.nextStarted();
        assertEquals(DeliverResumeRecommendPositionActivity.class.getName(), similar.getComponent().getClassName());
        assertTrue(TestBackend.request("apply_list").getJSONArray("data").toString().contains("\"job_flag\":\"401\""));
    }

    private static boolean inView(View view) {
        Rect shown = new Rect();
        return view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight();
    }

    /** How often job 401 is among the seeker's favourites (the seeded seeker's other favourites come from other tests). */
    private static int favourites() {
        try {
            org.json.JSONArray all = TestBackend.request("job_favourite").optJSONArray("data");
            int count = 0;
            for (int i = 0; i < all.length(); i++) {
                count += "401".equals(all.getJSONObject(i).optString("job_flag")) ? 1 : 0;
            }
            return count;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The job's chat button talks to the HR who posted it, whose page opens from the job. */
    @Test
    public void chatAndHrPageOpenFromTheJob() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000002").getString("token"));
        UserPreferences.setResumeFlag(true);
        JobDetailSlideActivity detail = openJob("401");
        View chat = detail.findViewById(R.id.tv_chat);
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(detail.getWindow().getDecorView(), "王经理")));
        assertEquals(View.VISIBLE, chat.getVisibility());

        chat.performClick();
        Intent talk = TestBackend.nextStarted();
        assertEquals(ChatActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("c201", ((java.util.Map<?, ?>) talk.getSerializableExtra("param_map")).get("im_targetUserId"));

        detail.findViewById(R.id.rl_hrInfo).performClick();
        HRInfoPageActivity hr = Robolectric.buildActivity(HRInfoPageActivity.class, TestBackend.nextStarted()).setup().get();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(hr.getWindow().getDecorView(), "王经理")));
        assertFalse(hr.isFinishing());
    }

    @Test
    public void unknownJobSaysSo() {
        JobDetailSlideActivity detail = openJob("499");
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(detail.getWindow().getDecorView(), "对不起，没找到您要的信息！")));
    }

    @Test
    public void jobIsSharedReportedAndShownOnMapAndRoute() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        JobDetailSlideActivity detail = openJob("402");
        View root = detail.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(root, "丰泽区东海大街1号")));

        detail.findViewById(R.id.iv_positionShare).performClick();
        assertEquals(LoginActivity.class.getName(), TestBackend.nextStartedClass());
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000002").getString("token"));
        detail.findViewById(R.id.iv_positionShare).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        detail.findViewById(R.id.iv_positionReport).performClick();
        Intent report = TestBackend.nextStarted();
        assertEquals(JobAndCompanyReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("402", report.getStringExtra("job_flag"));

        detail.findViewById(R.id.rl_address).performClick();
        Intent map = TestBackend.nextStarted();
        BaiDuNavigationActivity navigation = Robolectric.buildActivity(BaiDuNavigationActivity.class, map).setup().get();
        assertTrue(JobListActivityTest.shows(navigation.getWindow().getDecorView(), "丰泽区东海大街1号"));

        detail.findViewById(R.id.ll_addressInfo).performClick();
        Intent route = TestBackend.nextStarted();
        AddressRouteActivity routes = Robolectric.buildActivity(AddressRouteActivity.class, route).setup().get();
        assertEquals("24.8890", route.getStringExtra("key_destination_map_x"));
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(routes.getWindow().getDecorView(), "丰泽区东海大街1号")));
    }

    /** The resume tip of a delivery stays open while it shows the position's competition, though no part is to complete. */
    @Test
    public void resumeTipShowsTheCompetition() throws Exception {
        JSONObject data = new JSONObject().put("complete_resume_show", "0").put("is_show_job_apply_count", "1")
                .put("hire_num", "3").put("apply_num", "12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteResumeActivity.class)
                .putExtra("key_complete_resume_type", true).putExtra("key_complete_resume_data", data.toString())
                .putExtra("key_complete_job_flag", "401");
        CompleteResumeActivity tip = Robolectric.buildActivity(CompleteResumeActivity.class, intent).setup().get();
        assertFalse(tip.isFinishing());
        assertTrue(JobListActivityTest.shows(tip.getWindow().getDecorView(), "预计招聘3人,近两周已有12"));
    }
}
