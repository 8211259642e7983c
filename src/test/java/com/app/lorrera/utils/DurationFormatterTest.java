/*
 * Checks the duration and day helpers: seconds shown as hours and minutes, today and yesterday
 * tests on date-time text, and the comma-separated record of the days a tip was shown.
 */
package com.app.lorrera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DurationFormatterTest {
    /**
     * One day in milliseconds, used to step back to yesterday.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    @Test
    public void routeDurationsInHoursAndMinutes() {
        // Minutes round up. 20 seconds gives 1 minute and 61 gives 2. 3725 seconds is 1 hour plus
        // 125 seconds, shown as 3 minutes.
        assertEquals("1分钟", DurationFormatter.formatDuration(20));
        assertEquals("2分钟", DurationFormatter.formatDuration(61));
        assertEquals("1小时", DurationFormatter.formatDuration(3600));
        assertEquals("1小时3分钟", DurationFormatter.formatDuration(3725));
    }

    @Test
    public void noticeTimesAreTodayOrYesterday() {
        long now = System.currentTimeMillis();
        assertTrue(DurationFormatter.isToday(day(now) + " 09:30"));
        assertFalse(DurationFormatter.isToday(day(now - DAY) + " 09:30"));
        assertTrue(DurationFormatter.isYesterday(day(now - DAY) + " 09:30"));
        assertFalse(DurationFormatter.isYesterday(""));
    }

    @Test
    public void filterTipShowsOncePerDayThreeTimesInAll() {
        String today = day(System.currentTimeMillis());
        // An empty record, or one holding only an older day, gets today appended. A record that
        // already holds today, or already holds three days, returns empty text, and the tip is not
        // shown.
        assertEquals(today, DurationFormatter.nextShowTimes("", 1, 3));
        assertEquals("2020-01-01," + today, DurationFormatter.nextShowTimes("2020-01-01", 1, 3));
        assertEquals("", DurationFormatter.nextShowTimes(today, 1, 3));
        assertEquals("", DurationFormatter.nextShowTimes("2020-01-01,2020-01-02,2020-01-03", 1, 3));
    }
}
