/*
 * Checks that skipping the education step in the one-year update goes on to the work step and
 * passes the list of pending updates along unchanged. The education screen closes itself as it
 * hands on.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The education step: in the one-year update the education step can be skipped and hands on to the work step. */
@RunWith(RobolectricTestRunner.class)
public class ResumeCreateEduActivityTest {

    @Test
    public void skippedEducationUpdateGoesOnToTheWorkUpdate() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000903").getString("token"));
        // Comma-separated names of the pending update steps, ending in a comma. The same string
        // must come back out on the next screen.
        String later = "更新教育经历,更新工作经历,";
        ResumeCreateEduActivity screen = Robolectric.buildActivity(ResumeCreateEduActivity.class,
                new Intent().putExtra("oneYearLoginLaterUpdateData", later)).setup().get();

        // tv_cancel is the skip action on this step.
        screen.findViewById(R.id.tv_cancel).performClick();

        Intent next = TestBackend.nextStarted();
        assertEquals(ResumeCreateWorkActivity.class.getName(), next.getComponent().getClassName());
        // The string is compared whole, so the work step gets the list without this step removed.
        assertEquals(later, next.getStringExtra("oneYearLoginLaterUpdateData"));
        assertTrue(screen.isFinishing());
    }
}
