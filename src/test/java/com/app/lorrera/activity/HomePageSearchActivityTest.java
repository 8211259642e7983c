/*
 * Tests the home search screen against the test backend. Typed and empty keywords, the located
 * district's code, history clearing, hot searches built from open positions, and company hints
 * each lead to a started activity whose intent extras are checked. The search helper covers the
 * common path of typing, tapping search, and checking that the job list started and the screen
 * closed. The location test grants both location permissions first so the main screen may locate a
 * district.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The search screen opened from the home tab shows the located district and hands it and
 * the typed keyword, or none, to the job list; a company hint opens the company results.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageSearchActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /**
     * Builds a fresh search screen, types the keyword and taps search. It asserts that the screen
     * closes and that JobListActivity was started, then returns that intent so the caller can
     * check its extras.
     */
    private static Intent search(String keyword) {
        HomePageSearchActivity search = Robolectric.buildActivity(HomePageSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_searchKey)).setText(keyword);
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(search.isFinishing());
        Intent next = TestBackend.nextStarted();
        assertEquals(JobListActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void typedAndEmptyKeywordsOpenTheJobList() {
        assertEquals("安卓开发", search("安卓开发").getStringExtra("keyword"));
        // An empty keyword still opens the list, carrying an empty string rather than a missing
        // extra.
        assertEquals("", search("").getStringExtra("keyword"));
    }

    /** The located district is named on the search screen and its code goes with the search. */
    @Test
    public void homeSearchSearchesInTheLocatedDistrict() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_search).performClick();
        Intent opened = TestBackend.nextStarted();
        assertEquals(HomePageSearchActivity.class.getName(), opened.getComponent().getClassName());
        // The search screen is built from the intent the main screen started, as a tap would
        // launch it, rather than from a bare intent.
        HomePageSearchActivity search = Robolectric.buildActivity(HomePageSearchActivity.class, opened).setup().get();
        TextView city = search.findViewById(R.id.tv_selectLocation);
        assertTrue(TestBackend.waitFor(() -> "渝中区".contentEquals(city.getText())));

        ((EditText) search.findViewById(R.id.et_searchKey)).setText("会计");
        search.findViewById(R.id.tv_search).performClick();
        Intent list = TestBackend.nextStarted();
        assertEquals("会计", list.getStringExtra("keyword"));
        // The district travels as a numeric code kept in the label's tag while the label shows its
        // name; the extra must equal that tag.
        assertTrue(list.getStringExtra("search_city").matches("\\d+"));
        assertEquals(city.getTag(), list.getStringExtra("search_city"));
    }

    /** A cleared history stays cleared when the search box is emptied again. */
    @Test
    public void clearedHistoryDoesNotComeBack() {
        // One search runs first, so the next screen has history to show and then clear.
        search("会计");
        HomePageSearchActivity search = Robolectric.buildActivity(HomePageSearchActivity.class).setup().get();
        View history = search.findViewById(R.id.ll_searchHistory);
        assertEquals(View.VISIBLE, history.getVisibility());
        search.findViewById(R.id.iv_clearHistoryData).performClick();
        EditText key = search.findViewById(R.id.et_searchKey);
        // Typing and then emptying the box runs the empty-box path, where history could reappear;
        // after a clear it must stay hidden.
        key.setText("会");
        key.setText("");
        assertEquals(View.GONE, history.getVisibility());
    }

    @Test
    public void hotSearchesAreTheOpenPositionsAndOpenTheirJobList() {
        HomePageSearchActivity search = Robolectric.buildActivity(HomePageSearchActivity.class).setup().get();
        ViewGroup hot = search.findViewById(R.id.alf_hotPositionOrCompany);
        StringBuilder shown = new StringBuilder();
        // Hot entries load asynchronously, so each poll rebuilds the joined label text from the
        // rows until 测试工程师 appears.
        assertTrue(TestBackend.waitFor(() -> {
            shown.setLength(0);
            for (int i = 0; i < hot.getChildCount(); i++) {
                shown.append(((TextView) hot.getChildAt(i).findViewById(R.id.tv_hotPositionOrCompany)).getText()).append(';');
            }
            return shown.indexOf("测试工程师;") >= 0;
        }));
        assertFalse(shown.toString().contains("UI设计师")); // an ended position is no hot search
        hot.getChildAt(0).performClick();
        // The keyword sent by the first hot row must be the text before the first semicolon, which
        // is that row's label.
        assertEquals(shown.substring(0, shown.indexOf(";")), TestBackend.nextStarted().getStringExtra("keyword"));
    }

    @Test
    public void companyHintOpensTheCompanyResults() {
        HomePageSearchActivity search = Robolectric.buildActivity(HomePageSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_searchKey)).setText("鞋业");
        ListView hints = search.findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> hints.getVisibility() == View.VISIBLE && hints.getAdapter().getCount() > 0));

        // The last hint row is built straight from the adapter and clicked, because the test
        // expects the company hint to come last.
        View company = hints.getAdapter().getView(hints.getAdapter().getCount() - 1, null, hints);
        assertTrue(((TextView) company.findViewById(R.id.tv_searchValue)).getText().toString().contains("相关公司"));
        company.performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(SearchCompanyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("鞋业", next.getStringExtra("keyword"));
    }
}
