package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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

/**
 * C3: the search screen hands the typed keyword, or none, to the job list; a company hint opens the
 * company results.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageSearchActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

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
        assertEquals("Android", search("Android").getStringExtra("keyword"));
        assertEquals("", search("").getStringExtra("keyword"));
    }

    @Test
    public void companyHintOpensTheCompanyResults() {
        HomePageSearchActivity search = Robolectric.buildActivity(HomePageSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_searchKey)).setText("鞋业");
        ListView hints = search.findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> hints.getVisibility() == View.VISIBLE && hints.getAdapter().getCount() > 0));

        View company = hints.getAdapter().getView(hints.getAdapter().getCount() - 1, null, hints);
        assertTrue(((TextView) company.findViewById(R.id.tv_searchValue)).getText().toString().contains("相关公司"));
        company.performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(SearchCompanyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("鞋业", next.getStringExtra("keyword"));
    }
}
