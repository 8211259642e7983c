/*
 * Exercises the advanced search form. One test fills the keyword and drags both salary thumbs,
 * then checks the started JobListActivity intent's extras, with the salary converted from
 * thousands to plain amounts. The other runs two searches through the job list and reopens the
 * form to check the history rows' order, widths and counts. It also checks that clearing hides the
 * history on this and later forms. The drag and visibility helpers come from JobListActivityTest.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.lorrera.component.weight.DoubleSideSeekBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The advanced search form hands its conditions (keyword, salary in thousands) to the job list and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    @Test
    public void formConditionsOpenTheJobList() {
        GroupSearchActivity form = Robolectric.buildActivity(GroupSearchActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_station)).setText("测试");
        // the salary bar stands under its 薪资 line and is picked in thousands
        TextView salary = form.findViewById(R.id.tv_salary);
        DoubleSideSeekBar bar = form.findViewById(R.id.salary_seekBar);
        // Going by the expected labels, the first drag sets the lower end to 8千 with the upper end
        // still 不限, and the second sets the upper end to 15千.
        JobListActivityTest.drag(bar, true, salary, "8千-不限");
        JobListActivityTest.drag(bar, false, salary, "8千-15千");
        assertEquals("薪资 ( 8千-15千 )", salary.getText().toString());
        assertEquals(salary.getBottom(), bar.getTop());

        form.findViewById(R.id.btn_search).performClick();

        assertTrue(form.isFinishing());
        Intent next = TestBackend.nextStarted();
        assertEquals(JobListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("测试", next.getStringExtra("keyword"));
        // The picked 8千 and 15千 reach the list as the string extras 8000 and 15000, each thousands
        // value times 1000.
        assertEquals("8000", next.getStringExtra("salary_min"));
        assertEquals("15000", next.getStringExtra("salary_max"));
        assertEquals(GroupSearchActivity.class.getSimpleName(), next.getStringExtra("comeFromThatActivity"));
    }

    /**
     * The form lists the searches made from it with the count of positions each found (晋江鞋业: its company's two), each on its
     * own row the full width, newest on top.
     */
    @Test
    public void searchHistoryStandsOneUnderTheOther() {
        // Each pair is a keyword and a position title the resulting list must show before the next
        // search starts, so both searches are complete and recorded in this order.
        String[][] searches = {{"Android", "Android开发工程师"}, {"晋江鞋业", "车间主任"}};
        for (String[] search : searches) {
            GroupSearchActivity form = Robolectric.buildActivity(GroupSearchActivity.class).setup().get();
            ((EditText) form.findViewById(R.id.et_station)).setText(search[0]);
            form.findViewById(R.id.btn_search).performClick();
            // The intent the form started is replayed to build the job list, since Robolectric
            // records started activities without launching them.
            JobListActivity list = Robolectric.buildActivity(JobListActivity.class, TestBackend.nextStarted()).setup().get();
            assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(list.getWindow().getDecorView(), search[1])));
        }

        GroupSearchActivity form = Robolectric.buildActivity(GroupSearchActivity.class).setup().get();
        LinearLayout history = form.findViewById(R.id.ll_addHistorySearch);
        // History rows get their size only after a layout pass, so the test waits for a non-zero
        // width before comparing sizes and positions.
        assertTrue(TestBackend.waitFor(() -> history.getWidth() > 0));
        View newest = history.getChildAt(0);
        View before = history.getChildAt(1);
        assertTrue(((TextView) newest.findViewById(R.id.tv_historySearch)).getText().toString().startsWith("晋江鞋业,"));
        assertTrue(((TextView) before.findViewById(R.id.tv_historySearch)).getText().toString().startsWith("Android,"));
        assertEquals("约2个职位", ((TextView) newest.findViewById(R.id.tv_jobCount)).getText().toString());
        assertEquals(history.getWidth(), newest.getWidth());
        assertEquals(history.getWidth(), before.getWidth());
        assertTrue(before.getTop() >= newest.getBottom());

        form.findViewById(R.id.tv_clearHistorySearch).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.rl_historySearch).getVisibility());
        // A freshly built form also keeps the history hidden, so clearing removes the stored
        // history and not just the rows on screen.
        GroupSearchActivity again = Robolectric.buildActivity(GroupSearchActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rl_historySearch).getVisibility());
    }
}
