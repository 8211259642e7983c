package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.TestBackend;
import com.lorrera.recruit.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Finding candidates: keyword search with its history, and who viewed my positions (jobs 3.5, 3.7). */
@RunWith(RobolectricTestRunner.class)
public class ResumeSearchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void keywordSearchFindsTheSeekerAndIsKeptInTheHistory() {
        ResumeDetailTest.login();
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

        SearchResumeActivity again = Robolectric.buildActivity(SearchResumeActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_searchHistoryTitle).getVisibility());
        assertEquals("测试", ((TextView) again.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void whoViewedMyPositionsListsTheVisitors() {
        ResumeDetailTest.login();
        WhoLookMeActivity who = Robolectric.buildActivity(WhoLookMeActivity.class).setup().get();
        ListView list = who.findViewById(R.id.mListView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
    }
}
