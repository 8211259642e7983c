package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import android.view.View;
import android.view.ViewGroup;

import com.app.lorrera.KeywordFilterPopup;
import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.adapter.JobListActivityAdapter;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.widget.CustomTextImageMix;
import com.lorrera.component.weight.DoubleSideSeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The job result list loads the positions the backend holds for the keyword, and its area and
 * industry filters narrow the search to the business circle and the industry picked.
 */
@RunWith(RobolectricTestRunner.class)
public class JobListActivityTest {

    /** Whether a shown text view under root reads text. */
    public static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())
                || root instanceof CustomTextImageMix && text.equals(((CustomTextImageMix) root).getText())) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drags a range bar's low or high thumb as a finger does, from the end of the bar where it stands
     * (the widget insets its track by its 20dp thumb), until the label reads the text.
     */
    public static void drag(DoubleSideSeekBar bar, boolean low, TextView label, String reads) {
        assertTrue(TestBackend.waitFor(() -> bar.getWidth() > 0));
        float thumb = 20 * bar.getResources().getDisplayMetrics().density, y = bar.getHeight() - thumb / 2;
        float x = low ? thumb : bar.getWidth() - thumb;
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < bar.getWidth() && !label.getText().toString().contains(reads); i++) {
            x += low ? 1 : -1;
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** The result list for the keyword, opened as the search opens it. */
    private static JobListActivity search(String keyword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobListActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, params).putExtra("keyword", keyword);
        return Robolectric.buildActivity(JobListActivity.class, intent).setup().get();
    }

    @Test
    public void keywordSearchListsThePostedPositions() {
        JobListActivity list = search("Android");

        assertEquals("Android", ((TextView) list.findViewById(R.id.tv_searchKeyword)).getText().toString());
        assertTrue(TestBackend.waitFor(() -> shows(list.getWindow().getDecorView(), "Android开发工程师")));
        assertNotNull(((TextView) list.findViewById(R.id.tv_salaryAndWelfare)).getCompoundDrawablesRelative()[2]);

        list.findViewById(R.id.ll_selectAddress).performClick();
        View areas = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView circles = areas.findViewById(R.id.lv_left);
        circles.performItemClick(null, 1, 1);
        circles = areas.findViewById(R.id.lv_right);
        circles.performItemClick(null, 0, 0);
        assertEquals("030201", list.getSearchParams().get("area"));
        // the Android job is in 丰泽区, not at 观音桥
        assertTrue(TestBackend.waitFor(() -> shows(list.getWindow().getDecorView(), "哎呀，没有搜到职位，修改关键字或筛选条件重新试试！")));

        // the 更多条件 popup's groups scroll, its 确定 stays whole on screen
        list.findViewById(R.id.tv_moreCondition).performClick();
        View ok = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok);
        int[] okAt = new int[2];
        assertTrue(TestBackend.waitFor(() -> ok.getHeight() > 0));
        ok.getLocationOnScreen(okAt);
        assertTrue(ok.isShown() && okAt[1] + ok.getHeight() <= list.getResources().getDisplayMetrics().heightPixels);
    }

    @Test
    public void industryFilterKeepsThatIndustrysPositions() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobListActivity.class)
                .putExtra(CommonUtils.PARAM_MAP, new HashMap<String, String>());
        JobListActivity list = Robolectric.buildActivity(JobListActivity.class, intent).setup().get();
        View root = list.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> shows(root, "Android开发工程师")));
        // the filter bar stands above the results, and more than one result shows under it
        View bar = list.findViewById(R.id.ll_industry);
        View results = list.findViewById(R.id.listView);
        int[] barAt = new int[2], resultsAt = new int[2];
        bar.getLocationInWindow(barAt);
        results.getLocationInWindow(resultsAt);
        assertTrue(barAt[1] + bar.getHeight() <= resultsAt[1] && TestBackend.waitFor(() -> shows(results, "测试工程师")));
        // a company's name shows once, closing its positions: under its last position's salary, not inside that row
        // (scrolled to, as earlier tests may have published more positions to the first company)
        boolean companyShown = false;
        for (int step = 0; !companyShown && step < 30; step++) {
            for (int i = 0; i < ((ViewGroup) results).getChildCount(); i++) {
                View row = ((ViewGroup) results).getChildAt(i), company = row.findViewById(R.id.rl_companyLayout);
                if (company != null && company.isShown()) {
                    companyShown = true;
                    assertTrue(company.getTop() > ((View) row.findViewById(R.id.tv_salary).getParent()).getBottom());
                }
            }
            results.scrollBy(0, results.getHeight() / 2);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(companyShown);
        ((RecyclerView) results).scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        list.findViewById(R.id.ll_industry).performClick();
        View industries = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // its choices stand on an opaque background, not over the results
        assertTrue(industries.getBackground() != null && industries.getBackground().getOpacity() == PixelFormat.OPAQUE);
        View shoes = HomePageSelectAddressActivityTest.withText(industries, "鞋服");
        while (!shoes.hasOnClickListeners()) {
            shoes = (View) shoes.getParent();
        }
        shoes.performClick();
        industries.findViewById(R.id.btn_ok).performClick();
        assertTrue(TestBackend.waitFor(() -> shows(root, "生产主管") && !shows(root, "Android开发工程师")));
    }

    /** 薪资福利's bar reads in thousands from 1千 to 不限; 8千-15千 picked on it is searched, 清空 searches any salary. */
    @Test
    public void salaryPickedOnTheBarIsSearched() {
        JobListActivity list = search("Android");
        assertTrue(TestBackend.waitFor(() -> shows(list.getWindow().getDecorView(), "Android开发工程师")));
        list.findViewById(R.id.ll_salaryAndWelfare).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView salary = popup.findViewById(R.id.tv_salary);
        assertEquals("薪资 ( 1千-不限 )", salary.getText().toString());

        drag(popup.findViewById(R.id.salary_seekBar), true, salary, "8千-不限");
        drag(popup.findViewById(R.id.salary_seekBar), false, salary, "8千-15千");
        assertEquals("薪资 ( 8千-15千 )", salary.getText().toString());
        popup.findViewById(R.id.btn_ok).performClick();
        assertEquals("8000", list.getSearchParams().get("salary_min"));
        assertEquals("15000", list.getSearchParams().get("salary_max"));

        list.findViewById(R.id.ll_salaryAndWelfare).performClick();
        popup.findViewById(R.id.btn_clear).performClick();
        assertEquals("薪资 ( 1千-不限 )", salary.getText().toString());
        popup.findViewById(R.id.btn_ok).performClick();
        assertEquals("", list.getSearchParams().get("salary_min") + list.getSearchParams().get("salary_max"));
    }

    /** The rows put between results (an advert, similar and related words, the advert banner) bind their own views. */
    @Test
    public void advertAndWordRowsShowBetweenTheResults() throws Exception {
        RecyclerView rows = search("Android").findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> shows(rows, "Android开发工程师")));
        JobListActivityAdapter adapter = (JobListActivityAdapter) rows.getAdapter();
        adapter.addItemOfType(0, 1000, new JSONObject().put("banner", ""));
        adapter.addItemOfType(0, 1001, new JSONArray().put("测试工程师"));
        adapter.addItemOfType(0, 1002, new JSONArray().put("软件测试"));
        adapter.addItemOfType(0, 1004, new JSONArray().put(new JSONObject().put("advert_id", "11")));
        adapter.refreshData(false);

        assertTrue(TestBackend.waitFor(() -> shows(rows, "测试工程师") && shows(rows, "Android开发工程师")));
        assertTrue(HomePageFragmentTest.banner(rows).isShown());
    }

    /** The category popup, handed a tab's saved choices, shows them chosen, so 确定 keeps them. */
    @Test
    public void keywordPopupKeepsTheSavedChoicesOfTheTab() throws Exception {
        JobListActivity list = search("Android");
        HashMap<String, String> codes = new HashMap<>();
        codes.put("开发", "0101");
        KeywordFilterPopup popup = new KeywordFilterPopup(list, codes);
        HashMap<String, List<String>> saved = new HashMap<>();
        saved.put("开发", new ArrayList<>(Arrays.asList("Java")));
        popup.updateData(new JSONArray("[\"Java\",\"Android\"]"), "开发", saved);
        String[] pushed = new String[1];
        popup.setListener(new KeywordFilterPopup.FilterCallback() {
            @Override
            public void onConfirm(HashMap<String, List<String>> selected, String json) {
                pushed[0] = json;
            }

            @Override
            public void dismiss() {
            }
        });
        popup.getContentView().findViewById(R.id.btn_ok).performClick();
        assertEquals("[{\"code\":\"0101\",\"station_category_tag\":[\"Java\"]}]", pushed[0]);
    }
}
