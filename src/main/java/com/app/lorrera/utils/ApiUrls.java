package com.app.lorrera.utils;

import android.content.Context;

import com.app.lorrera.net.AppContextHolder;
import com.basic.config.AppIds;

import java.util.HashMap;
import java.util.Map;

/**
 * Server addresses and a few process-wide values of the job-seeker side.
 */
public class ApiUrls {

    /**
     * The one setting that names the server's scheme, host and port; the recruiter side's
     * UrlConfig reads it too. The system property lorrera.server overrides the default.
     */
    public static final String SERVER_PROPERTY = "lorrera.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8600";

    public static final String WECHAT_APP_ID = AppIds.wxAppId;
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public static final int requestCode = 9001;

    /** Set by NetworkBroadcastReceiver: true while some network is connected. */
    public static boolean networkConnected = true;

    /** Unread counts shown on the message and find tabs. */
    public static int chatUnreadCount;
    public static int noticeUnreadCount;
    public static int gossipUnwatchedCount;
    public static int newGossipCount;
    public static int pageMax;

    /** Small string caches keyed by gossip, comment or draft id. */
    public static final Map<String, String> cityCache = new HashMap<>();
    public static final Map<String, String> industryCache = new HashMap<>();
    public static final Map<String, String> positionCache = new HashMap<>();
    public static final Map<String, String> replyCache = new HashMap<>();
    public static final Map<String, String> likeCache = new HashMap<>();
    public static final Map<String, String> commentCountCache = new HashMap<>();
    public static final Map<String, String> draftCache = new HashMap<>();

    public static String serverUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /**
     * Type 1 is the app's API; type 3 is the statistics channel (set_foot_statis).
     */
    public static String buildUrl(int type) {
        return build(type == 3 ? "/statis/" : "/app/");
    }

    /** Web pages opened in X5WebView. */
    public static String buildBaseUrl() {
        return build("/appweb/");
    }

    /** Uploads and pages of the app channel. */
    public static String getAppUrl() {
        return build("/app/");
    }

    private static String build(String path) {
        String url = serverUrl() + path + "?ver=v" + versionName();
        url += "&mobilesys=android";
        url += "&token=" + UserPreferences.getTokens();
        url += "&apiname=";
        return url;
    }

    private static String versionName() {
        Context context = AppContextHolder.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
