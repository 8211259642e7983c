package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * C6: a job category is found by a word in its name and handed back; a word that names none says so.
 */
@RunWith(RobolectricTestRunner.class)
public class CategorySelectWidgetActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void searchedCategoryIsPicked() {
        CategorySelectWidgetActivity pick = Robolectric.buildActivity(CategorySelectWidgetActivity.class,
                CategorySelectWidgetActivity.createJobCategoryIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        EditText search = pick.findViewById(R.id.et_searchKey);

        search.setText("zzz");
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(pick.getWindow().getDecorView(), "没有找到相关职位，请在类别中选择")));

        search.setText("Android");
        RecyclerView matches = pick.findViewById(R.id.recyclerView_categoryMatching);
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(matches, "Android开发")));
        matches.getChildAt(0).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertTrue(shadowOf(pick).getResultIntent().getStringExtra("selectData").contains("0101"));
    }
}
