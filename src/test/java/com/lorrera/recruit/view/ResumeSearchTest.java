package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;
import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.CommonDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Finding candidates by keyword, with the search history, and by combined conditions (jobs 3.5, 3.6). */
@RunWith(RobolectricTestRunner.class)
public class ResumeSearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void keywordSearchFindsTheSeekerAndIsKeptInTheHistory() {
        ResumeHomeTest.login();
        SearchResumeActivity search = Robolectric.buildActivity(SearchResumeActivity.class).setup().get();
        assertEquals(View.GONE, search.findViewById(R.id.rl_searchHistoryTitle).getVisibility());
        ((EditText) search.findViewById(R.id.et_titleSearch)).setText("测试");
        search.findViewById(R.id.tv_searchResume).performClick();
        Intent results = TestBackend.nextStarted();
        assertEquals(FindSearchResumeActivity.class.getName(), results.getComponent().getClassName());
        assertTrue(search.isFinishing());

        FindSearchResumeActivity found = Robolectric.buildActivity(FindSearchResumeActivity.class, results).setup().get();
        ListView list = found.findViewById(R.id.mListView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        // the last-job filter's position field starts empty, with its hint
        found.findViewById(R.id.ll_lastJob).performClick();
        TextView lastJob = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_inputJob);
        assertEquals("", lastJob.getText().toString());

        SearchResumeActivity again = Robolectric.buildActivity(SearchResumeActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_searchHistoryTitle).getVisibility());
        assertEquals("测试", ((TextView) again.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void combinedSearchNeedsAConditionAndSendsThePickedCodes() {
        ResumeHomeTest.login();
        FindSearchResumeEditConditionActivity edit = Robolectric.buildActivity(FindSearchResumeEditConditionActivity.class).setup().get();
        edit.findViewById(R.id.btn_search).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertNull(shadowOf(edit).getNextStartedActivity());

        edit.findViewById(R.id.rl_address).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("data", "[{'code':'0501','name':'丰泽区'},{'code':'0502','name':'鲤城区'}]"));
        edit.findViewById(R.id.btn_search).performClick();

        Intent results = shadowOf(edit).getNextStartedActivity();
        assertEquals(FindSearchResumeActivity.class.getName(), results.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>) results.getSerializableExtra("param_map");
        assertEquals("0501,0502", params.get("cur_areas"));
        assertEquals("丰泽区+鲤城区", params.get("str"));
    }

    @Test
    public void historyIsClearedAndAnEmptyKeywordIsNotKept() {
        ResumeHomeTest.login();
        SearchResumeActivity search = Robolectric.buildActivity(SearchResumeActivity.class).setup().get();
        search.findViewById(R.id.iv_clearHistory).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.rl_searchHistoryTitle).getVisibility());

        search.findViewById(R.id.tv_searchResume).performClick();
        assertEquals(FindSearchResumeActivity.class.getName(), TestBackend.nextStartedClass());
        SearchResumeActivity again = Robolectric.buildActivity(SearchResumeActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rl_searchHistoryTitle).getVisibility());
    }

    @Test
    public void resumeTheSeekerHidIsNotFound() throws Exception {
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000002").getString("token"));
        TestBackend.request("set_open&open_mode=0");
        try {
            ResumeHomeTest.login();
            HashMap<String, String> keyword = new HashMap<>();
            keyword.put("keyword", "测试");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindSearchResumeActivity.class).putExtra("param_map", keyword);
            FindSearchResumeActivity found = Robolectric.buildActivity(FindSearchResumeActivity.class, intent).setup().get();
            TextView state = found.findViewById(R.id.tv_loading_first);
            assertTrue(TestBackend.waitFor(() -> "暂无信息".equals(state.getText().toString())));
        } finally {
            TestBackend.request("set_open&open_mode=1");
        }
    }
}
