/*
 * Logs a seeker in through the backend's SMS code path, stores the token, opens the first campus
 * talk from the list and taps its reminder row. The row turning disabled shows that the request
 * finished. Opening the same talk again from a fresh list screen must show the added label and a
 * disabled row, so that state is not carried over from the first activity's views.
 */
package com.app.lorrera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.TestBackend;
import com.app.lorrera.utils.UserPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A campus talk's SMS reminder is added once and kept: the talk opened again shows it added,
 * its button disabled.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusTalkDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.start();
    }

    /** Opens the first talk of the list. */
    private static CampusTalkDetailActivity openTalk() {
        CampusTalkActivity talks = Robolectric.buildActivity(CampusTalkActivity.class).setup().get();
        ListView list = talks.findViewById(R.id.listView);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        // Tapping the built row starts the detail screen; nextStarted then picks up the intent
        // that tap sent.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent started = TestBackend.nextStarted();
        CampusTalkDetailActivity detail = Robolectric.buildActivity(CampusTalkDetailActivity.class, started).setup().get();
        TextView content = detail.findViewById(R.id.tv_campusTalkContent);
        // Waiting for the content means the detail has loaded, so the reminder label read
        // afterwards reflects that answer.
        assertTrue(TestBackend.waitFor(() -> content.getText().length() > 0));
        return detail;
    }

    @Test
    public void reminderIsAddedOnceAndKept() throws Exception {
        // The token is set before any screen is built, so every request the talk screens send
        // already carries this seeker's login.
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000065").getString("token"));
        CampusTalkDetailActivity detail = openTalk();
        assertEquals("添加短信提醒", ((TextView) detail.findViewById(R.id.tv_notice)).getText().toString());

        detail.findViewById(R.id.rl_notice).performClick();
        // The disabled row is the sign that the reminder request has answered; the activity must
        // also stay open afterwards.
        assertTrue(TestBackend.waitFor(() -> !detail.findViewById(R.id.rl_notice).isEnabled()));
        assertFalse(detail.isFinishing());

        CampusTalkDetailActivity again = openTalk();
        assertEquals("已添加提醒", ((TextView) again.findViewById(R.id.tv_notice)).getText().toString());
        assertFalse(again.findViewById(R.id.rl_notice).isEnabled());
    }
}
