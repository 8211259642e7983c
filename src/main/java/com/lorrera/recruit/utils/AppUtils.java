package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.app.lorrera.utils.CommonUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers of the recruiter side: starting screens, view tags and maps, dp/px, dates,
 * screen, network, notifications, web pages, app information and the resumes viewed this session.
 */
public class AppUtils {
    /** Intent extra that carries a whole HashMap of parameters; getIntentParams reads it back. */
    public static final String PARAM_MAP = "param_map";

    /** The web page screen (view.X5WebViewActivity), named so these helpers don't pull in its code. */
    private static final String WEB_PAGE = "com.lorrera.recruit.view.X5WebViewActivity";

    /** Resume ids opened in this process; their rows are drawn in the "viewed" colour. */
    public static final Map<String, String> viewedResumeIds = new HashMap<>();

    ///////////////////////////////////////// starting screens /////////////////////////////////////////

    public static void startActivity(Context context, Class<?> cls) {
        if (context != null) {
            context.startActivity(new Intent(context, cls));
        }
    }

    public static void startActivityWithExtra(Context context, Class<?> cls, String key, String value) {
        if (context != null) {
            context.startActivity(new Intent(context, cls).putExtra(key, value));
        }
    }

    /** The map goes in whole under "param_map", read back by getIntentParams. */
    public static void startActivityWithParams(Context context, Class<?> cls, HashMap<String, String> params) {
        if (context != null) {
            context.startActivity(new Intent(context, cls).putExtra(PARAM_MAP, params));
        }
    }

    public static void openActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void openActivityForResult(Activity activity, Class<?> cls, String key, String value, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls).putExtra(key, value), requestCode);
    }

    public static void openActivityForResult(Activity activity, Class<?> cls, HashMap<String, String> params, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls).putExtra(PARAM_MAP, params), requestCode);
    }

    /** The "param_map" the screen was started with, or null when there is none. */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> getIntentParams(Activity activity) {
        Serializable params = activity.getIntent() == null ? null : activity.getIntent().getSerializableExtra(PARAM_MAP);
        return params instanceof HashMap ? (HashMap<String, String>) params : null;
    }

    /** Opens the url in the web page screen; showTop shows its own title bar. */
    public static void openUrl(Activity activity, String url, boolean showTop) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        activity.startActivity(new Intent().setClassName(activity, WEB_PAGE)
                .putExtra("url", url).putExtra("show_top", showTop ? "1" : "0"));
    }

    /** Hands a file or download address to the system (browser, viewer). */
    public static void openFile(String url, Context context) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public static void dialPhone(Activity activity, String phone) {
        if (activity != null && !TextUtils.isEmpty(phone)) {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        }
    }

    ///////////////////////////////////////// views, maps, text /////////////////////////////////////////

    /** The view's tag as text; "" when it has none. */
    public static String getTagString(View view) {
        return view == null || view.getTag() == null ? "" : view.getTag().toString();
    }

    /** The value under key as text; "" for a missing map, key or value. */
    public static String getValue(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : value.toString();
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html);
    }

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static void copyToClipboard(String text) {
        CommonUtils.copyToClipboard(text);
    }

    public static boolean isResumeViewed(String resumeId) {
        return viewedResumeIds.containsKey(resumeId);
    }

    ///////////////////////////////////////// dates /////////////////////////////////////////

    public static String formatDate(String pattern, long timeMillis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    /** The date days after timeMillis, in the pattern. */
    public static String formatDateAfterDays(long timeMillis, int days, String pattern) {
        return formatDate(pattern, timeMillis + days * 24L * 3600 * 1000);
    }

    /** The time of a date written in the pattern; 0 when it can't be read. */
    public static long dateToMillis(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return formatDate("yyyy-MM-dd", System.currentTimeMillis());
    }

    public static boolean isSameDay(long first, long second) {
        return CommonUtils.isSameDay(first, second);
    }

    /**
     * Compares two "yyyy-MM-dd HH:mm" times: 1 when the first is later, 2 when they are equal,
     * 3 when the second is later.
     */
    public static int compareDateTimes(String first, String second) {
        long a = dateToMillis("yyyy-MM-dd HH:mm", first);
        long b = dateToMillis("yyyy-MM-dd HH:mm", second);
        return a > b ? 1 : a == b ? 2 : 3;
    }

    /** Chat list time: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else "yyyy-MM-dd". */
    public static String formatChatTime(long timeMillis) {
        return CommonUtils.formatChatTime(timeMillis);
    }

    ///////////////////////////////////////// screen /////////////////////////////////////////

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** The full height of the display, system bars included. */
    public static int getRealScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        return CommonUtils.getNavigationBarHeight(context);
    }

    ///////////////////////////////////////// network, notifications, app /////////////////////////////////////////

    public static boolean isNetworkAvailable() {
        return CommonUtils.isNetworkAvailable();
    }

    public static boolean isNotificationEnabled() {
        return CommonUtils.isNotificationEnabled();
    }

    public static void openNotificationSettings() {
        CommonUtils.openNotificationSettings();
    }

    public static boolean isAppInstalled(String packageName) {
        return CommonUtils.isAppInstalled(packageName);
    }


    public static String getVersionName() {
        return CommonUtils.getVersionName();
    }

    public static int getVersionCode() {
        return CommonUtils.getVersionCode();
    }
}
