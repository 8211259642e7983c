/*
 * Checks AppUtils' chat time labels, its date-time comparison and day arithmetic, and the round
 * trip of a string map through an intent.
 */
package com.lorrera.recruit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void chatTimesReadAsTodayYesterdayThisYearOrFullDate() {
        Calendar now = Calendar.getInstance();
        // Expected values are built with formatDate from the same instant, so the check does not
        // depend on the clock or the time zone.
        assertEquals(AppUtils.formatDate("HH:mm", now.getTimeInMillis()), AppUtils.formatChatTime(now.getTimeInMillis()));
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("昨天", AppUtils.formatChatTime(yesterday.getTimeInMillis()));
        Calendar lastYear = (Calendar) now.clone();
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(AppUtils.formatDate("yyyy-MM-dd", lastYear.getTimeInMillis()), AppUtils.formatChatTime(lastYear.getTimeInMillis()));
        // Zero milliseconds gives an empty label rather than a date.
        assertEquals("", AppUtils.formatChatTime(0));
    }

    @Test
    public void interviewTimeMustBeLaterThanNow() {
        // compareDateTimes gives 3 when the first time is earlier, 2 when the times are equal and
        // 1 when the first is later, as the three cases show.
        assertEquals(3, AppUtils.compareDateTimes("2026-03-05 14:30", "2026-03-05 15:00"));
        assertEquals(2, AppUtils.compareDateTimes("2026-03-05 14:30", "2026-03-05 14:30"));
        assertEquals(1, AppUtils.compareDateTimes("2026-03-06 09:00", "2026-03-05 15:00"));
        // Adding seven days to the parsed day moves day 5 to day 12 of the same month.
        assertEquals("2026-03-12", AppUtils.formatDateAfterDays(AppUtils.dateToMillis("yyyy-MM-dd", "2026-03-05"), 7, "yyyy-MM-dd"));
    }

    @Test
    public void paramsReachTheStartedScreenWhole() {
        Activity scan = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        params.put("apiname", "class_sign");
        params.put("id", "42");
        AppUtils.startActivityWithParams(scan, Activity.class, params);
        Intent started = shadowOf(scan).getNextStartedActivity();

        // Building the next activity from the recorded intent lets getIntentParams read the map
        // the way the started screen would.
        Activity signIn = Robolectric.buildActivity(Activity.class, started).setup().get();
        HashMap<String, String> received = AppUtils.getIntentParams(signIn);
        assertEquals("class_sign", AppUtils.getValue(received, "apiname"));
        assertEquals("42", AppUtils.getValue(received, "id"));
        // An activity started without params gives null, and getValue on a null map gives an empty
        // string.
        assertNull(AppUtils.getIntentParams(scan));
        assertEquals("", AppUtils.getValue(null, "id"));
    }
}
