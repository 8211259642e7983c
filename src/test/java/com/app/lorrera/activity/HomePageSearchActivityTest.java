package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * C3: the search screen hands the typed keyword, or none, to the job list.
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
}
