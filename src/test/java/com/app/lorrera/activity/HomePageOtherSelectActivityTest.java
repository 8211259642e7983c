/*
 * Runs the home tab's 筛选 round trip. The main screen's filter button starts the filter activity,
 * which is built from that intent, given a degree, a company kind and a salary range, and
 * confirmed. Its result intent is then fed back to the main screen by hand. The test checks that
 * the home list holds only the matching job, that the filter label takes the base colour, and that
 * reopening the filter passes the kept choice back in.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The home tab's 筛选 lists its groups one under another above 确定 (salary in thousands), and 确定 applies the choice
 * to the home list, which then lists only the jobs that meet it and keeps it for the next time the
 * filter opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageOtherSelectActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, returning null
     * if none matches; callers click the match's parent, the row that takes the tap.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void choiceConfirmedOnTheHomeFilterAppliesToTheHomeList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestBackend.waitFor(() -> JobListActivityTest.shows(main.getWindow().getDecorView(), "Android开发工程师")));
        main.findViewById(R.id.rl_recommendSelectOther).performClick();
        Intent open = TestBackend.nextStarted();
        HomePageOtherSelectActivity other = Robolectric.buildActivity(HomePageOtherSelectActivity.class, open).setup().get();
        View ok = other.findViewById(R.id.btn_ok);
        // Waits until 确定 has a visible rectangle, so the groups above it are laid out before any
        // option is tapped.
        assertTrue(TestBackend.waitFor(() -> ok.getGlobalVisibleRect(new Rect())));

        ((View) withText(other.getWindow().getDecorView(), "本科").getParent()).performClick();
        ((View) withText(other.getWindow().getDecorView(), "名企").getParent()).performClick();
        TextView salary = other.findViewById(R.id.tv_itemName);
        assertEquals("薪资 ( 1千-不限 )", salary.getText().toString());
        JobListActivityTest.drag(other.findViewById(R.id.salary_seekBar), true, salary, "8千-不限");
        JobListActivityTest.drag(other.findViewById(R.id.salary_seekBar), false, salary, "8千-15千");
        assertEquals("薪资 ( 8千-15千 )", salary.getText().toString());
        ok.performClick();
        // Robolectric does not deliver activity results itself, so the filter's result intent is
        // handed to the main screen as an OK result for the request that opened it.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(other).getResultIntent());
        // the Android job asks for 本科 at a famous company and pays 8000-12000; the tester 大专, the others other degrees
        assertTrue(TestBackend.waitFor(() -> "Android开发工程师,".equals(HomePageSelectAddressActivityTest.homeJobs(main.getWindow().getDecorView()))));

        TextView filter = main.findViewById(R.id.tv_recommendSelectOther);
        assertEquals(ContextCompat.getColor(main, R.color.base_color), filter.getCurrentTextColor());
        main.findViewById(R.id.rl_recommendSelectOther).performClick();
        // The kept choice comes back as a string list: index 0 holds the salary range as
        // 8000,15000, and index 4 holds the code 06 of a selected option.
        ArrayList<String> kept = TestBackend.nextStarted().getStringArrayListExtra("selectedIndustryAndOtherData");
        assertEquals("06", kept.get(4));
        assertEquals("8000,15000", kept.get(0));
    }
}
