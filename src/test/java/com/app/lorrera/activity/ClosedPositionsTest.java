/*
 * Covers positions that are no longer open, seen from the seeker's side. The first test uses the
 * backend's positions 404 and 405. A search whose keyword matches only the ended one must show the
 * empty-result text. The failed-review one is favoured through the API, selected in the favourites
 * list and sent in a batch, which must report none sent and one failed and then open
 * BatchDeliveryFailActivity with the reason. The second test registers a new company through the
 * recruiter module's login and web form, publishes two positions and stops one. It then checks the
 * search hints, the HR page and the company page as a seeker.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.PositionsTest;
import com.lorrera.recruit.view.X5WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * The ended 404 is not in the seeker's search; the failed-review 405, kept among the
 * favourites, is refused by the batch delivery, with the reason; a position stopped in the app is
 * neither suggested, listed on its HR's page nor counted on its company's page.
 */
@RunWith(RobolectricTestRunner.class)
public class ClosedPositionsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void closedPositionsAreNotListedAndABatchDeliveryRefusesThem() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13907330001").getString("token"));
        // Only the local flag is set here; the server-side resume is saved later, just before the
        // delivery.
        UserPreferences.setResumeFlag(true);
        HashMap<String, String> search = new HashMap<>();
        search.put("keyword", "设计"); // the ended UI设计师 alone holds it
        View root = Robolectric.buildActivity(JobListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                JobListActivity.class).putExtra(CommonUtils.PARAM_MAP, search)).setup().get().getWindow().getDecorView();
        // shows searches the decor view for the text; it is polled because the list fills only
        // after the request answers.
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(root, "哎呀，没有搜到职位，修改关键字或筛选条件重新试试！")));

        TestBackend.request("save_resume", "user_name", "郑航");
        TestBackend.request("do_job_favour", "job_flag", "405"); // kept before its review failed
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // The favourites screen holds several fragments; the job one is picked by its type, and
        // get() throws if none is present.
        Fragment kept = favourites.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof MyCollectionJobFragment).findFirst().get();
        ListView rows = kept.getView().findViewById(R.id.listView);
        // The adapter can be null before the first load, and getCount includes header and footer
        // views, so only a count above them means a real row exists.
        assertTrue(TestBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount()));
        // The row index is shifted by the header count; clicking the built row's select box
        // chooses that position for the batch.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.iv_selectedPosition).performClick();
        kept.getView().findViewById(R.id.ll_batchDelivery).performClick();
        // The result dialog may not exist yet, or the latest dialog may be another one, so both
        // null cases are handled while polling for its message.
        assertTrue(TestBackend.waitFor(() -> {
            TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
            return message != null && "你已成功投递0个职位，有1个职位投递失败".contentEquals(message.getText());
        }));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The Intent fired by the confirm button is used to build the reasons screen with its
        // extras.
        Intent failed = TestBackend.nextStarted();
        assertEquals(BatchDeliveryFailActivity.class.getName(), failed.getComponent().getClassName());
        BatchDeliveryFailActivity reasons = Robolectric.buildActivity(BatchDeliveryFailActivity.class, failed).setup().get();
        assertTrue(JobListActivityTest.shows(reasons.getWindow().getDecorView(), "该职位已停止招聘"));
    }

    /**
     * A position its company stopped in the app is no longer suggested in the search box, listed on its
     * HR's page or counted on its company's page.
     */
    @Test
    public void aPositionStoppedInTheAppIsNotSuggestedListedOrCounted() throws Exception {
        // a company of its own (the demo company's ended list is counted elsewhere) publishes two positions and stops one
        com.lorrera.recruit.view.LoginActivity login = Robolectric.buildActivity(com.lorrera.recruit.view.LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.lorrera.recruit.view.LoginActivity.class)
                        .putExtra("intent_key_login_type", 1)).setup().get();
        // The notice starts X5WebViewActivity, taken from nextStarted, where
        // PositionsTest.submitPage submits the given field pairs.
        login.findViewById(com.lorrera.recruit.R.id.tv_notice).performClick();
        PositionsTest.submitPage(Robolectric.buildActivity(X5WebViewActivity.class, TestBackend.nextStarted()).setup().get(),
                "company_name", "Storage 37 Co", "account_user_name", "hr_storage37", "password", "abc123", "user_name", "Tang");
        Robolectric.buildActivity(com.lorrera.recruit.view.LoginActivity.class, TestBackend.nextStarted()).setup().get()
                .findViewById(com.lorrera.recruit.R.id.btn_login).performClick();
        // Drops the Intent the login started, so later nextStarted calls see only what the
        // following clicks start.
        TestBackend.nextStarted();
        PositionsTest.publish("station", "仓储主管");
        PositionsTest.publish("station", "仓储文员");
        PositionManagementActivity manage = Robolectric.buildActivity(PositionManagementActivity.class).setup().get();
        // rowNamed finds the management row by its title; the stop takes effect only after the
        // confirm dialog's OK.
        PositionsTest.rowNamed(manage, "仓储文员").findViewById(com.lorrera.recruit.R.id.rl_stop).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.lorrera.recruit.R.id.btn_ok).performClick();
        // The toast confirms the server accepted the stop before the seeker side looks.
        assertTrue(TestBackend.waitFor(() -> "职位停招成功".equals(ShadowToast.getTextOfLatestToast())));

        HomePageSearchActivity search = Robolectric.buildActivity(HomePageSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_searchKey)).setText("仓储");
        ListView hints = search.findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(hints, "仓储主管")));
        // Checked only after the open position's hint appears, so the hints are already loaded.
        assertFalse(JobListActivityTest.shows(hints, "仓储文员"));

        // Switches to a seeker; every step before this ran under the recruiter module's own login.
        UserPreferences.setTokens(TestBackend.seekerLogin("13907370001").getString("token"));
        // The new position's id is not known in advance, so it is read from the first job_list_new
        // result for its exact title.
        String open = TestBackend.request("job_list_new", "keyword", "仓储主管").getJSONArray("data").getJSONObject(0).getString("job_flag");
        JobDetailSlideActivity job = JobDetailSlideActivityTest.openJob(open);
        // Waiting for the HR name given at registration shows the detail has loaded before its HR
        // and company links are used.
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(job.getWindow().getDecorView(), "Tang")));
        job.findViewById(R.id.rl_hrInfo).performClick();
        View hr = Robolectric.buildActivity(HRInfoPageActivity.class, TestBackend.nextStarted()).setup().get().getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(hr, "仓储主管")));
        assertFalse(JobListActivityTest.shows(hr, "仓储文员"));
        job.findViewById(R.id.rl_companyInfo).performClick();
        View company = Robolectric.buildActivity(CompanyDetailActivity.class, TestBackend.nextStarted()).setup().get().getWindow().getDecorView();
        // The count of one is the open position alone.
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(company, "职位(1)")));
    }
}
