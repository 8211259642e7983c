package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.lorrera.TestBackend;
import com.app.lorrera.widget.CustomTextImageMix;
import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Positions and promotion (jobs 7.2, 7.7 and 7.8). */
@RunWith(RobolectricTestRunner.class)
public class PositionsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    static int rows(ListView list) {
        return list == null || list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void recruitingTabListsTheCompanysPositions() {
        ResumeHomeTest.login();
        PositionManagementActivity manage = Robolectric.buildActivity(PositionManagementActivity.class).setup().get();
        ListView[] list = new ListView[1];
        assertTrue(TestBackend.waitFor(() -> {
            Fragment shown = manage.getSupportFragmentManager().findFragmentById(R.id.fl_position_content);
            list[0] = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.mListView);
            return rows(list[0]) > 0;
        }));
        View row = list[0].getAdapter().getView(list[0].getHeaderViewsCount(), null, list[0]);
        assertTrue(((CustomTextImageMix) row.findViewById(R.id.tv_position)).getText().contains("工程师"));
    }

    /** Picks the state tab (1 ended, 2 failed review) and waits for its list to show positions. */
    private static Fragment showState(PositionManagementActivity manage, int state) {
        manage.findViewById(R.id.tv_positionStateTitle).performClick();
        ViewGroup items = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_addItem);
        items.getChildAt(state).performClick();
        Fragment[] shown = new Fragment[1];
        assertTrue(TestBackend.waitFor(() -> {
            shown[0] = manage.getSupportFragmentManager().findFragmentById(R.id.fl_position_content);
            return shown[0] != null && shown[0].getView() != null && rows(shown[0].getView().findViewById(R.id.mListView)) > 0;
        }));
        return shown[0];
    }

    @Test
    public void endedAndFailedReviewTabsListTheirPositions() {
        ResumeHomeTest.login();
        PositionManagementActivity manage = Robolectric.buildActivity(PositionManagementActivity.class).setup().get();
        assertTrue(showState(manage, 1) instanceof RecuritEndFragment);
        assertTrue(showState(manage, 2) instanceof RecuritNoPassFragment);
    }

    @Test
    public void precisionMarketingPicksTheStopTimeInTheDatePicker() throws Exception {
        ResumeHomeTest.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrecisionMarketingActivity.class)
                .putExtra("precisionMarketingData", new JSONObject().put("position", "Android开发工程师").toString());
        PrecisionMarketingActivity marketing = Robolectric.buildActivity(PrecisionMarketingActivity.class, intent).setup().get();
        assertEquals("推广职位:Android开发工程师", ((TextView) marketing.findViewById(R.id.tv_marketingPosition)).getText().toString());

        marketing.findViewById(R.id.tv_selectMarketingStopTime).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DatePickerDialog && picker.isShowing());
    }

    @Test
    public void topPromotionTakesAtMostThreeKeywordsAndNeedsOne() throws Exception {
        ResumeHomeTest.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopPromotionActivity.class)
                .putExtra("job_id", "401").putExtra("topPromotionPrice", "5").putExtra("station", "Android开发工程师");
        TopPromotionActivity top = Robolectric.buildActivity(TopPromotionActivity.class, intent).setup().get();
        LinearLayout keywords = top.findViewById(R.id.ll_top_marketing_slect_time);
        assertEquals(1, keywords.getChildCount());
        top.findViewById(R.id.iv_add_top_keywords).performClick();
        top.findViewById(R.id.iv_add_top_keywords).performClick();
        assertEquals(3, keywords.getChildCount());
        assertEquals(View.GONE, top.findViewById(R.id.iv_add_top_keywords).getVisibility());

        top.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入置顶关键词", ShadowToast.getTextOfLatestToast());

        JSONArray saved = new JSONArray().put(new JSONObject().put("keyword", "安卓").put("days", "3"));
        intent.putExtra("top_list", saved.toString());
        TopPromotionActivity again = Robolectric.buildActivity(TopPromotionActivity.class, intent).setup().get();
        assertEquals(1, ((LinearLayout) again.findViewById(R.id.ll_top_marketing_slect_time)).getChildCount());
    }
}
