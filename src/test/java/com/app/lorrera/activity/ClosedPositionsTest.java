package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/**
 * C3, C4, D3: the ended 404 is not in the seeker's search; the failed-review 405, kept among the
 * favourites, is refused by the batch delivery, with the reason.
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
        UserPreferences.setResumeFlag(true);
        HashMap<String, String> search = new HashMap<>();
        search.put("keyword", "设计"); // the ended UI设计师 alone holds it
        View root = Robolectric.buildActivity(JobListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                JobListActivity.class).putExtra(CommonUtils.PARAM_MAP, search)).setup().get().getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(root, "哎呀，没有搜到职位，修改关键字或筛选条件重新试试！")));

        TestBackend.request("save_resume", "user_name", "郑航");
        TestBackend.request("do_job_favour", "job_flag", "405"); // kept before its review failed
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        Fragment kept = favourites.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof MyCollectionJobFragment).findFirst().get();
        ListView rows = kept.getView().findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount()));
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.iv_selectedPosition).performClick();
        kept.getView().findViewById(R.id.ll_batchDelivery).performClick();
        assertTrue(TestBackend.waitFor(() -> {
            TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
            return message != null && "你已成功投递0个职位，有1个职位投递失败".contentEquals(message.getText());
        }));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent failed = TestBackend.nextStarted();
        assertEquals(BatchDeliveryFailActivity.class.getName(), failed.getComponent().getClassName());
        BatchDeliveryFailActivity reasons = Robolectric.buildActivity(BatchDeliveryFailActivity.class, failed).setup().get();
        assertTrue(JobListActivityTest.shows(reasons.getWindow().getDecorView(), "该职位已停止招聘"));
    }
}
