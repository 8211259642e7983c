/*
 * Exercises the three-level job category picker, reached directly through createJobCategoryIntent
 * or from MainActivity's category icon. The helpers wait for a list to show a text and then tap
 * the matching row or view, so three taps stand for one pick. Results are read from the picker's
 * shadow, namely its result code and the selectData extra. MainActivity is then handed that result
 * to check that it starts JobListActivity with the chosen code. Other tests add to or rebind the
 * first list's header row and check that the hot entry stays shown.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.adapter.BaseRecyclerViewAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A job category is found by a word in its name and handed back; a word that names none says so.
 * From the home tab, a category is picked by tapping its three levels, and another from the hot list.
 */
@RunWith(RobolectricTestRunner.class)
public class CategorySelectWidgetActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** Opens the picker that was asked for and taps 计算机, Android开发, Android开发工程师 in its three lists. */
    static CategorySelectWidgetActivity pickAndroidEngineer(Intent asked) {
        // Built from the intent the caller received, so any extras that intent carries reach the
        // picker.
        CategorySelectWidgetActivity pick = Robolectric.buildActivity(CategorySelectWidgetActivity.class, asked).setup().get();
        // tapRow waits on each list in turn, since a level's rows may load only after the level
        // above it is tapped.
        tapRow(pick.findViewById(R.id.recyclerView_categoryOne), "计算机");
        tapRow(pick.findViewById(R.id.recyclerView_categoryTwo), "Android开发");
        tapRow(pick.findViewById(R.id.recyclerView_categoryThree), "Android开发工程师");
        return pick;
    }

    /** Taps the row of the list that shows the text. */
    static void tapRow(RecyclerView list, String text) {
        // Once the assert passes, one of the attached child rows holds the text, so the loop finds
        // it; only the first matching row is tapped.
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(list, text)));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (JobListActivityTest.shows(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
    }

    /** Taps the view of the tree that shows the text. */
    static void tapText(View root, String text) {
        // Every TextView whose text equals the string exactly is tapped, not just the first, and
        // the search keeps descending afterwards.
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            root.performClick();
        }
        // The instanceof test in the loop condition ends the recursion at leaf views before any
        // cast is made.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            tapText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    @Test
    public void searchedCategoryIsPicked() {
        CategorySelectWidgetActivity pick = Robolectric.buildActivity(CategorySelectWidgetActivity.class,
                CategorySelectWidgetActivity.createJobCategoryIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        EditText search = pick.findViewById(R.id.et_searchKey);

        // A word that matches no category must bring up the empty message; the same search box is
        // then reused for a matching word.
        search.setText("zzz");
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(pick.getWindow().getDecorView(), "没有找到相关职位，请在类别中选择")));

        search.setText("Android");
        RecyclerView matches = pick.findViewById(R.id.recyclerView_categoryMatching);
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(matches, "Android开发")));
        // Tapping the first match must finish the picker with RESULT_OK and a selectData string
        // containing "0101".
        matches.getChildAt(0).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertTrue(shadowOf(pick).getResultIntent().getStringExtra("selectData").contains("0101"));
    }

    /** A second view added to the first list's header shows in its header row, with the categories below it. */
    @Test
    public void aSecondHeaderViewJoinsTheHeaderRow() {
        CategorySelectWidgetActivity pick = Robolectric.buildActivity(CategorySelectWidgetActivity.class,
                CategorySelectWidgetActivity.createJobCategoryIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        RecyclerView first = pick.findViewById(R.id.recyclerView_categoryOne);
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(first, "计算机")));
        TextView second = new TextView(pick);
        second.setText("第二个头");

        ((BaseRecyclerViewAdapter) first.getAdapter()).addHeaderView(second);
        // addHeaderView changes the adapter; idling the main looper lets the RecyclerView rebind
        // so the header row's children can be checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Child 0 is the header row; it must hold both the built-in hot entry (tv_hotJob) and the
        // added view.
        View header = first.getChildAt(0);
        assertTrue(header.findViewById(R.id.tv_hotJob) != null && JobListActivityTest.shows(header, "第二个头"));
        assertTrue(JobListActivityTest.shows(first, "计算机"));
    }

    /** A change to the header row moves the header views into another header holder and back, each time shown. */
    @Test
    public void changedHeaderRowKeepsTheHotEntry() {
        CategorySelectWidgetActivity pick = Robolectric.buildActivity(CategorySelectWidgetActivity.class,
                CategorySelectWidgetActivity.createJobCategoryIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        RecyclerView first = pick.findViewById(R.id.recyclerView_categoryOne);
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(first, "计算机")));
        for (int i = 0; i < 2; i++) {
            // Notifying position 0 rebinds the header row; the two rounds cover the header views
            // moving to another holder and back.
            first.getAdapter().notifyItemChanged(0);
            // Idling a second of clock time runs the queued layout and any timed work before
            // isShown is checked.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertTrue(pick.findViewById(R.id.tv_hotJob).isShown());
        }
    }

    @Test
    public void homeTabPicksByLevelsAndFromTheHotList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the category icon starts the picker; the intent is kept so that receiveResult
        // can match it to MainActivity's request.
        main.findViewById(R.id.iv_jobCategory).performClick();
        Intent asked = TestBackend.nextStarted();
        CategorySelectWidgetActivity pick = pickAndroidEngineer(asked);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // receiveResult hands the picker's result to MainActivity as if the picker had finished,
        // and MainActivity must then start the job list.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        Intent list = TestBackend.nextStarted();
        assertEquals(JobListActivity.class.getName(), list.getComponent().getClassName());
        // After the three level taps, the job list must be asked for with jobsort "010101".
        assertEquals("010101", list.getStringExtra("jobsort"));

        main.findViewById(R.id.iv_jobCategory).performClick();
        CategorySelectWidgetActivity hot = Robolectric.buildActivity(CategorySelectWidgetActivity.class, TestBackend.nextStarted()).setup().get();
        View hotEntry = hot.findViewById(R.id.tv_hotJob);
        // The hot entry appears only after the picker has loaded, so its visibility is polled.
        assertTrue(TestBackend.waitFor(hotEntry::isShown));
        hotEntry.performClick();
        // The hot list opens as a dialog, so its text views are searched from the dialog window's
        // decor view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapText(dialog.getWindow().getDecorView(), "测试工程师");
        // The result extra is a JSON string, and the check looks for the exact sub_jobsort pair in
        // it without parsing.
        assertTrue(shadowOf(hot).getResultIntent().getStringExtra("selectData").contains("\"sub_jobsort\":\"0102\""));
    }
}
