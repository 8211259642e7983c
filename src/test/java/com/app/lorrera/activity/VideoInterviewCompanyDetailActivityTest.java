package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * I5: a company of the online job fair, opened as the fair's web hall opens it, shows its details and
 * its positions, each with its own detail;
 * the seeker's list of video interview applications says when there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInterviewCompanyDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void fairCompanyIsShown() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_flag", "302");
        params.put("sid", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoInterviewCompanyDetailActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, params);
        VideoInterviewCompanyDetailActivity detail = Robolectric.buildActivity(VideoInterviewCompanyDetailActivity.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.tv_companyName);
        assertTrue(TestBackend.waitFor(() -> "晋江鞋业制造有限公司".contentEquals(name.getText())));

        // its positions tab: a position opens its detail
        detail.findViewById(R.id.rl_positionListTitle).performClick();
        RecyclerView positions = detail.findViewById(R.id.viewpager).findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> {
            positions.measure(0, 0);
            positions.layout(0, 0, 480, 800);
            return positions.getChildCount() > 0;
        }));
        positions.getChildAt(0).performClick();
        VideoInterviewPositionDetailActivity job = Robolectric.buildActivity(VideoInterviewPositionDetailActivity.class,
                TestBackend.nextStarted()).setup().get();
        TextView duties = job.findViewById(R.id.tv_positionContent);
        assertTrue(TestBackend.waitFor(() -> "车间生产管理。".contentEquals(duties.getText())));
        assertEquals("生产主管", ((TextView) job.findViewById(R.id.tv_positionName)).getText().toString());

        UserPreferences.setTokens(TestBackend.seekerLogin("13900000114").getString("token"));
        VideoInterviewResultListActivity results = Robolectric.buildActivity(VideoInterviewResultListActivity.class).setup().get();
        TextView empty = results.findViewById(R.id.tv_LoadingFail);
        assertTrue(TestBackend.waitFor(() -> "没有视频申请记录，去找找自己心仪的职位申请吧！".contentEquals(empty.getText())));
    }

    /** I5: the seeker's own online-fair application is listed and opens its fair company. */
    @Test
    public void myApplicationIsListedAndOpensItsCompany() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000002").getString("token"));
        VideoInterviewResultListActivity results = Robolectric.buildActivity(VideoInterviewResultListActivity.class).setup().get();
        android.widget.ListView list = results.findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("晋江鞋业制造有限公司", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        row.performClick();
        Intent company = TestBackend.nextStarted();
        assertEquals(VideoInterviewCompanyDetailActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("302", company.getStringExtra("company_flag"));
    }
}
