/*
 * Groups static helpers used across the seeker side; the class holds no mutable state of its own.
 * The start methods wrap an Activity's or a Fragment's startActivity calls, and those taking a
 * HashMap go through putParams, whose param_map extra getIntentParams reads back on the started
 * screen. Helpers without a Context parameter use the application context from AppContextHolder;
 * isNetworkAvailable, isNotificationEnabled and the token reader return a default when it is null.
 * View-tag, map and list readers turn null or missing values into "" or -1 instead of throwing.
 * Login state is the "tokens" string of the default shared preferences: isLoggedIn,
 * getUserCacheKey and getFileNamePrefix derive from it, and clearUserData empties it.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.app.lorrera.activity.WeChatPublicServiceActivity;
import com.app.lorrera.net.AppContextHolder;
import com.basic.device.PreferenceUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Static helpers of the job-seeker side: starting screens, reading view tags and maps, dp/px,
 * dates, screen, network, notification, web and app information.
 */
public class CommonUtils {
    /** Intent extra that carries a whole HashMap of parameters; getIntentParams reads it back. */
    public static final String PARAM_MAP = "param_map";
    /** The app's web page screen (activity.X5WebView), named so these helpers don't pull in its code. */
    private static final String WEB_PAGE = "com.app.lorrera.activity.X5WebView";

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    /**
     * May be null before the holder has been given a context.
     */
    private static Context context() {
        return AppContextHolder.getContext();
    }

    ///////////////////////////////////////// starting screens /////////////////////////////////////////

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void startActivity(Fragment fragment, Class<?> cls) {
        fragment.startActivity(new Intent(fragment.getActivity(), cls));
    }

    public static void startActivity(Context context, Class<?> cls, String key, String value) {
        context.startActivity(new Intent(context, cls).putExtra(key, value));
    }

    public static void startActivity(Fragment fragment, Class<?> cls, String key, String value) {
        fragment.startActivity(new Intent(fragment.getActivity(), cls).putExtra(key, value));
    }

    /**
     * With a null map the screen starts with no extras, since putParams then leaves the intent as
     * it is.
     */
    public static void startActivity(Context context, Class<?> cls, HashMap<String, String> params) {
        context.startActivity(putParams(new Intent(context, cls), params));
    }

    public static void startActivity(Fragment fragment, Class<?> cls, HashMap<String, String> params) {
        fragment.startActivity(putParams(new Intent(fragment.getActivity(), cls), params));
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    /**
     * Starting through the fragment rather than its activity makes the result come back to the
     * fragment's own onActivityResult.
     */
    public static void startActivityForResult(Fragment fragment, Class<?> cls, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), cls), requestCode);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, String key, String value, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls).putExtra(key, value), requestCode);
    }

    public static void startActivityForResult(Fragment fragment, Class<?> cls, String key, String value, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), cls).putExtra(key, value), requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, HashMap<String, String> params, int requestCode) {
        activity.startActivityForResult(putParams(new Intent(activity, cls), params), requestCode);
    }

    public static void startActivityForResult(Fragment fragment, Class<?> cls, HashMap<String, String> params, int requestCode) {
        fragment.startActivityForResult(putParams(new Intent(fragment.getActivity(), cls), params), requestCode);
    }

    /**
     * The map goes in whole under "param_map" (read by getIntentParams) and each entry also as its
     * own string extra, for screens that read single extras.
     */
    private static Intent putParams(Intent intent, HashMap<String, String> params) {
        if (params != null) {
            // A HashMap is Serializable, so it goes in as a single extra; the parameter type is
            // HashMap rather than Map because of this.
            intent.putExtra(PARAM_MAP, params);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A key equal to "param_map" would replace the map extra with a string, and
                // getIntentParams would then fall back to reading single extras.
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        return intent;
    }

    /**
     * The "param_map" the caller sent; without one, the intent's text extras; an empty map when
     * there are none.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> getIntentParams(Activity activity) {
        Intent intent = activity.getIntent();
        // A missing param_map gives null, which fails the instanceof test and leads to the
        // single-extras fallback.
        Serializable params = intent == null ? null : intent.getSerializableExtra(PARAM_MAP);
        if (params instanceof HashMap) {
            // The cast is unchecked: the values are taken to be strings, as putParams writes them.
            return (HashMap<String, String>) params;
        }
        HashMap<String, String> extras = new HashMap<>();
        if (intent != null && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                // Non-string extras such as ints or booleans are left out, so the fallback map
                // holds only text values.
                if (value instanceof String) {
                    extras.put(key, (String) value);
                }
            }
        }
        return extras;
    }

    /** The activity of a Fragment or an Activity; null for anything else. */
    public static Activity getActivity(Object host) {
        if (host instanceof Fragment) {
            // Null while the fragment is not attached to an activity.
            return ((Fragment) host).getActivity();
        }
        return host instanceof Activity ? (Activity) host : null;
    }

    ///////////////////////////////////////// view tags, maps, lists /////////////////////////////////////////

    /** The view's tag as text, "" when it has none. */
    public static String getViewTag(View view) {
        Object tag = view == null ? null : view.getTag();
        return tag == null ? "" : tag.toString();
    }

    /**
     * Reads a tag stored with setTag(key, value), whose key must be a resource id.
     */
    public static String getViewTag(View view, int key) {
        Object tag = view == null ? null : view.getTag(key);
        return tag == null ? "" : tag.toString();
    }

    /** The position stored as the view's tag, -1 when there is none. */
    public static int getViewPosition(View view) {
        String tag = getViewTag(view);
        try {
            // A tag "3" gives 3; a missing tag reads as "" and a tag such as "a" does not parse,
            // and both give -1.
            return Integer.parseInt(tag);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The value under key as text, "" for a null map, a missing key or a null value. */
    public static String getMapValue(Map<?, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : value.toString();
    }

    /** The item at index, "" when the list is null or too short. */
    public static String getListItem(List<?> list, int index) {
        if (list == null || index < 0 || index >= list.size() || list.get(index) == null) {
            return "";
        }
        return list.get(index).toString();
    }

    public static boolean listContains(List<String> list, String value) {
        // A null list counts as containing nothing; a null value is looked up like any other
        // element.
        return list != null && list.contains(value);
    }

    ///////////////////////////////////////// text /////////////////////////////////////////

    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY separates block elements with blank lines, as the older
        // single-argument form did; null renders as empty text.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** The text with everything from start on in the given colour. */
    public static SpannableString setColorSpan(String text, int color, int start) {
        SpannableString span = new SpannableString(text);
        // A start outside the text leaves it uncoloured: for "Salary 8k" a start of 7 colours
        // "8k", while a start of 20 changes nothing.
        if (start >= 0 && start < text.length()) {
            span.setSpan(new ForegroundColorSpan(color), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** An image as a span to append to a text, with marginDp of space before it. */
    public static SpannableString getImageSpan(Context context, int resId, int marginDp) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // The single space is the character the ImageSpan draws over; without a drawable it stays
        // a plain space.
        SpannableString span = new SpannableString(" ");
        if (drawable != null) {
            int margin = dp2px(marginDp);
            // Moving the left bound by the margin draws the image that far from the text before
            // it: marginDp 4 at density 2 shifts it by 8 px.
            drawable.setBounds(margin, 0, margin + drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            span.setSpan(new ImageSpan(drawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** Writes "m2" in the view's text as m with a raised, smaller 2. */
    public static void formatSquareMeter(TextView textView) {
        String text = textView.getText().toString();
        // lastIndexOf takes the final occurrence, so in a text holding "m2" twice only the last 2
        // is raised.
        int index = text.lastIndexOf("m2");
        if (index < 0) {
            return;
        }
        SpannableString span = new SpannableString(text);
        // The range index + 1 to index + 2 covers just the "2": in "120m2" the index is 3 and the
        // span covers the character at 4.
        span.setSpan(new SuperscriptSpan(), index + 1, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(0.6f), index + 1, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    public static void focusView(View view) {
        // In touch mode requestFocus only accepts a view that is focusable in touch mode, so both
        // flags are set first.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /** Disables the view for one second so a second tap does nothing. */
    public static void preventDoubleClick(final View view) {
        view.setEnabled(false);
        // Re-enables the view after the second even if something else disabled it in the meantime.
        view.postDelayed(() -> view.setEnabled(true), 1000);
    }

    ///////////////////////////////////////// sizes and screen /////////////////////////////////////////

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5 and gives 28. The system resources give the device's own display metrics, not those
        // of a particular context.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(float px) {
        // scaledDensity includes the user's font-size setting, so the same pixel count gives a
        // smaller sp value when fonts are enlarged.
        return (int) (px / Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * widthPixels follows the current orientation, so width and height swap when the screen
     * rotates.
     */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        Resources resources = context.getResources();
        // Looks the platform's own dimension up by name; getIdentifier gives 0 when the device has
        // none, and the result is then 0 instead of an exception.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static boolean isPad() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Screens classed large or xlarge count as a pad; small and normal screens do not.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    ///////////////////////////////////////// dates /////////////////////////////////////////

    public static String formatDate(String pattern, long timeMillis) {
        // A new SimpleDateFormat per call, since one instance must not be shared across threads;
        // Locale.CHINA fixes the month and weekday names, and the device's time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    /** Today in "yyyy-MM". */
    public static String getCurrentDate() {
        return getCurrentDate("yyyy-MM");
    }

    public static String getCurrentDate(String pattern) {
        return formatDate(pattern, System.currentTimeMillis());
    }

    /** A server date such as "2019-03-01" shown as "2019-03"; "" for an empty or unreadable one. */
    public static String formatYearMonth(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        // Splits on -, /, ., 年 or 月: year and month as four digits and "3" become the year
        // followed by "-03", while a two-digit year fails the length check and gives "".
        String[] parts = date.trim().split("[-/.年月]");
        if (parts.length < 2 || parts[0].length() != 4) {
            return "";
        }
        // Only a one-digit month is padded; a day part, if present, is dropped.
        String month = parts[1].length() == 1 ? "0" + parts[1] : parts[1];
        return parts[0] + "-" + month;
    }

    /** The year of a date such as "1990-05-06" ("1990"); "" for an empty one. */
    public static String extractYear(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        String trimmed = date.trim();
        // The first four characters are taken without checking that they are digits; a trimmed
        // text of four or fewer characters is returned whole.
        return trimmed.length() > 4 ? trimmed.substring(0, 4) : trimmed;
    }

    /** Milliseconds of a date in the pattern; 0 when it does not parse. */
    public static long parseTimeMillis(String pattern, String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        try {
            // parse reads from the start and ignores text after the pattern, so a date followed by
            // a time, read with "yyyy-MM-dd", gives that day's midnight in the device's time zone.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        // Both year and day of year must match in the device's time zone, so the same calendar
        // date a year apart is a different day.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Monday to Friday, 9:00 to 18:00. */
    public static boolean isWorkTime() {
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY 18 is already outside, so 17:59 counts as work time and 18:00 does not.
        return day != Calendar.SATURDAY && day != Calendar.SUNDAY && hour >= 9 && hour < 18;
    }

    /** Chat list time: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else "yyyy-MM-dd". */
    public static String formatChatTime(long timeMillis) {
        // Zero, which parseTimeMillis returns for an unreadable date, and negative times show as
        // empty text.
        if (timeMillis <= 0) {
            return "";
        }
        long now = System.currentTimeMillis();
        if (isSameDay(timeMillis, now)) {
            return formatDate("HH:mm", timeMillis);
        }
        // Yesterday is the calendar day holding the moment 24 hours before now, so a message from
        // 23:50 viewed at 00:10 shows "昨天".
        if (isSameDay(timeMillis, now - 24L * 3600 * 1000)) {
            return "昨天";
        }
        // The years are compared as their four-digit formatted text, both taken in the device's
        // time zone.
        if (formatDate("yyyy", timeMillis).equals(formatDate("yyyy", now))) {
            return formatDate("MM-dd", timeMillis);
        }
        return formatDate("yyyy-MM-dd", timeMillis);
    }

    ///////////////////////////////////////// network, notifications /////////////////////////////////////////

    public static boolean isNetworkAvailable() {
        Context context = context();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, and then the answer is false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNotificationEnabled() {
        Context context = context();
        // Also false when there is no context, so an unknown state counts as notifications off.
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openNotificationSettings() {
        Context context = context();
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    ///////////////////////////////////////// web /////////////////////////////////////////

    /** Opens the url in the app's web page; showTop "1" shows its title bar. */
    public static void openUrl(Activity activity, String url, String showTop) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Naming the screen by its class-name string resolves it only when started, keeping its
        // class out of these helpers.
        Intent intent = new Intent().setClassName(activity, WEB_PAGE).putExtra("url", url).putExtra("show_top", showTop);
        activity.startActivity(intent);
    }

    /** An advert's link, opened like any other link. */
    public static void openAdvert(Activity activity, String link, String showTop, String advertId, String place) {
        openUrl(activity, link, showTop);
    }

    /** Hands the url to the system (browser, download, WeChat ...). */
    public static void openBrowser(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The system chooses the handling app from the url's scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // A context that is not an Activity can only start an activity in a new task; an
            // Activity keeps the opened page in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openBrowser(String url) {
        openBrowser(url, context());
    }

    /** The WeChat steps page (微信开启步骤) with the bind QR image at url, which it shows and saves. */
    public static void showWeChatBindImage(String url) {
        context().startActivity(new Intent(context(), WeChatPublicServiceActivity.class).putExtra("url", url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A link written without its scheme ("www.x.com/a") gets "http://"; full addresses stay. */
    public static String toFullUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return "http://" + url.trim();
    }

    public static String buildUrl(String url, boolean keepRelative) {
        // With keepRelative true the url comes back unchanged, even without a scheme.
        return keepRelative ? url : toFullUrl(url);
    }

    ///////////////////////////////////////// app, phone /////////////////////////////////////////

    public static boolean isAppInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, which is
            // taken as not installed.
            context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo packageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // Missing package info and a null version name both give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getDefaultChannel() {
        // Gives "official" until ChannelManager.init has stored a channel.
        return ChannelManager.getInstance().getChannel();
    }

    public static void callPhone(Activity activity, String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed; the user still has to press call.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // "text" is the clip's label, a description shown to the system, not part of the
            // copied content.
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void copyToClipboard(String text) {
        copyToClipboard(context(), text);
    }

    ///////////////////////////////////////// user, files, video /////////////////////////////////////////

    /** The login token, read where UserPreferences keeps it (key "tokens" of the default preferences). */
    private static String token() {
        Context context = context();
        // Reads the same key UserPreferences writes, without going through it; "" means no one is
        // logged in.
        return context == null ? "" : PreferenceManager.getDefaultSharedPreferences(context).getString("tokens", "");
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(token());
    }

    /** The key under which the current user's own data is kept: the login token. */
    public static String getUserCacheKey() {
        return token();
    }

    /**
     * Forgets the login: the token goes from both places UserPreferences.setTokens writes it, so
     * every screen (and the recruiter login) sees a logged-out seeker.
     */
    public static void clearUserData() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("tokens", "").apply();
        PreferenceUtils.setJobSeekerToken("");
        clearLocalCache();
    }

    /** Drops what the process cached for the previous user. */
    public static void clearLocalCache() {
        KeyValueCache.recentItems.clear();
    }

    /** A prefix for new file names: a hash of the user key, or "file" without a user. */
    public static String getFileNamePrefix() {
        String key = getUserCacheKey();
        // String.hashCode is fixed for a given token, so the same login always gets the same
        // prefix: a hash of 255 gives "ff", and a negative hash prints as eight hex digits, such
        // as "ffffffff" for -1.
        return TextUtils.isEmpty(key) ? "file" : Integer.toHexString(key.hashCode());
    }

    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A bad path makes setDataSource throw IllegalArgumentException, a RuntimeException,
            // so the method returns 0.
            retriever.setDataSource(path);
            return readDuration(retriever);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // Called in finally so the retriever is released whether the read succeeded or threw.
            release(retriever);
        }
    }

    public static long getVideoDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context(), uri);
            return readDuration(retriever);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    private static long readDuration(MediaMetadataRetriever retriever) {
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The duration is in milliseconds; a non-numeric value makes parseLong throw
        // NumberFormatException, which the callers' RuntimeException catch turns into 0.
        return TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration);
    }

    /** Width / height of the video as text, "-11" when the file can't be read. */
    public static String getVideoRatio(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing width or height makes parseFloat throw, which the catch below turns into
            // "-11".
            float width = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            float height = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // With a rotation of 90 or 270 the stored sides are swapped so the ratio matches what
            // is shown: 1920 by 1080 rotated 90 gives 1080 / 1920 = 0.5625.
            if ("90".equals(rotation) || "270".equals(rotation)) {
                float swap = width;
                width = height;
                height = swap;
            }
            // A height of zero gives "-11" rather than dividing by zero.
            return height > 0 ? String.valueOf(width / height) : "-11";
        } catch (RuntimeException e) {
            return "-11";
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            // Anything release throws is swallowed so that, inside finally, it cannot replace the
            // value or exception of the try block.
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
