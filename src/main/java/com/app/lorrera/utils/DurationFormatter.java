package com.app.lorrera.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Route durations as text, and the day checks of "yyyy-MM-dd HH:mm" times.
 */
public class DurationFormatter {
    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    /** Seconds as "X小时Y分钟" or "Y分钟", counting a begun minute as a whole one. */
    public static String formatDuration(int seconds) {
        int minutes = (Math.max(seconds, 0) + 59) / 60;
        if (minutes < 60) {
            return Math.max(minutes, 1) + "分钟";
        }
        int rest = minutes % 60;
        return minutes / 60 + "小时" + (rest > 0 ? rest + "分钟" : "");
    }

    /** Whether the date part (first 10 characters) of the time is today. */
    public static boolean isToday(String time) {
        return isDay(time, System.currentTimeMillis());
    }

    public static boolean isYesterday(String time) {
        return isDay(time, System.currentTimeMillis() - DAY_MILLIS);
    }

    private static boolean isDay(String time, long dayMillis) {
        return time != null && time.length() >= 10 && time.substring(0, 10).equals(day(dayMillis));
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * shownDays holds the days a tip was shown, comma separated. When it may show again today
     * (fewer than perDay times today and fewer than maxTimes in all) the list with today added is
     * returned, else "".
     */
    public static String nextShowTimes(String shownDays, int perDay, int maxTimes) {
        String today = day(System.currentTimeMillis());
        int total = 0;
        int todayCount = 0;
        if (!TextUtils.isEmpty(shownDays)) {
            for (String shown : shownDays.split(",")) {
                total++;
                if (today.equals(shown)) {
                    todayCount++;
                }
            }
        }
        if (total >= maxTimes || todayCount >= perDay) {
            return "";
        }
        return TextUtils.isEmpty(shownDays) ? today : shownDays + "," + today;
    }
}
