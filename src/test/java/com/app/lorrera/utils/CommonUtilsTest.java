/*
 * Unit checks for the shared helper class, one group per test. They cover resume and event date
 * formatting, and chat time labels relative to now. Reads from maps, lists and view tags that fall
 * back to empty text are checked too. Other groups cover passing string maps between activities
 * through intent extras, login state based on a token, and adding a scheme to bare links. Only the
 * tests that need views, activities or preferences use Robolectric objects.
 */
package com.app.lorrera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.app.lorrera.net.AppContextHolder;
import com.basic.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void resumeDatesShowYearAndMonth() {
        assertEquals("2019-03", CommonUtils.formatYearMonth("2019-03-01"));
        // A single-digit month is padded to two digits. Text that is not a date, such as the
        // open-ended end marker, gives empty text rather than an error.
        assertEquals("2019-03", CommonUtils.formatYearMonth("2019-3"));
        assertEquals("", CommonUtils.formatYearMonth(""));
        assertEquals("", CommonUtils.formatYearMonth("至今"));
        assertEquals("1990", CommonUtils.extractYear("1990-05-06"));
        assertEquals("", CommonUtils.extractYear(""));
    }

    @Test
    public void eventTimesParseOrGiveZero() {
        Calendar calendar = Calendar.getInstance();
        // clear resets every field, milliseconds included, so the expected millis match a parse of
        // the same wall-clock second in the default time zone.
        calendar.clear();
        calendar.set(2026, Calendar.MARCH, 5, 14, 30, 0);
        assertEquals(calendar.getTimeInMillis(), CommonUtils.parseTimeMillis("yyyy-MM-dd HH:mm:ss", "2026-03-05 14:30:00"));
        // Unparseable and empty text both return 0 instead of throwing.
        assertEquals(0, CommonUtils.parseTimeMillis("yyyy-MM-dd HH:mm:ss", "tomorrow"));
        assertEquals(0, CommonUtils.parseTimeMillis("yyyy-MM-dd HH:mm:ss", ""));
    }

    @Test
    public void chatTimesDependOnTheDay() {
        long now = System.currentTimeMillis();
        long day = 24L * 3600 * 1000;
        // The expected strings come from the same formatter, so the checks hold for any clock
        // time. Today shows the time, one day back shows the yesterday word, and 800 days back
        // shows the full date.
        assertEquals(CommonUtils.formatDate("HH:mm", now), CommonUtils.formatChatTime(now));
        assertEquals("昨天", CommonUtils.formatChatTime(now - day));
        long longAgo = now - 800 * day;
        assertEquals(CommonUtils.formatDate("yyyy-MM-dd", longAgo), CommonUtils.formatChatTime(longAgo));
        assertTrue(CommonUtils.isSameDay(now, now));
        assertFalse(CommonUtils.isSameDay(now, now - day));
    }

    @Test
    public void missingValuesReadAsEmptyText() {
        HashMap<String, String> map = new HashMap<>();
        map.put("job_flag", "88");
        map.put("empty", null);
        assertEquals("88", CommonUtils.getMapValue(map, "job_flag"));
        assertEquals("", CommonUtils.getMapValue(map, "empty"));
        // A null map, a null value and an index past the end all read as empty text.
        assertEquals("", CommonUtils.getMapValue(null, "job_flag"));
        assertEquals("b", CommonUtils.getListItem(Arrays.asList("a", "b"), 1));
        assertEquals("", CommonUtils.getListItem(Arrays.asList("a", "b"), 2));
        // A view with no tag reads as empty; an Integer tag is turned into its text and also into
        // the position.
        View view = new View(Robolectric.buildActivity(Activity.class).get());
        assertEquals("", CommonUtils.getViewTag(view));
        view.setTag(3);
        assertEquals("3", CommonUtils.getViewTag(view));
        assertEquals(3, CommonUtils.getViewPosition(view));
    }

    @Test
    public void parametersReachTheStartedScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", "42");
        // The shadow records the started intent instead of launching it, and each map entry is
        // read back from it as a string extra.
        CommonUtils.startActivity(activity, Activity.class, params);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("42", started.getStringExtra("company_id"));

        // getIntentParams reads both the map form and a plain string extra, and returns an empty
        // map, not null, when the intent carries neither.
        Activity receiver = Robolectric.buildActivity(Activity.class, started).get();
        assertEquals("42", CommonUtils.getIntentParams(receiver).get("company_id"));
        Intent plain = new Intent().putExtra("invite_id", "7");
        assertEquals("7", CommonUtils.getIntentParams(Robolectric.buildActivity(Activity.class, plain).get()).get("invite_id"));
        assertTrue(CommonUtils.getIntentParams(Robolectric.buildActivity(Activity.class).get()).isEmpty());
    }

    @Test
    public void logoutForgetsTheToken() {
        Context context = RuntimeEnvironment.getApplication();
        // Both holders get the application context before the token is written to the default
        // shared preferences under tokens, the key the login check reads in this test.
        AppContextHolder.setContext(context);
        AppContext.init(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("tokens", "t-1").commit();
        assertTrue(CommonUtils.isLoggedIn());
        // The user cache key is the stored token itself.
        assertEquals("t-1", CommonUtils.getUserCacheKey());
        CommonUtils.clearUserData();
        assertFalse(CommonUtils.isLoggedIn());
    }

    @Test
    public void linksWithoutSchemeGetHttp() {
        // Only a link without a scheme gets http prepended. An https link is left as given, and so
        // is the result of buildUrl with false.
        assertEquals("http://www.example.com/a", CommonUtils.toFullUrl("www.example.com/a"));
        assertEquals("https://x.com", CommonUtils.toFullUrl("https://x.com"));
        assertEquals("https://x.com", CommonUtils.buildUrl("https://x.com", false));
    }
}
