/*
 * Keeps the app's login, account and one-off prompt state in one private SharedPreferences file.
 * Static getters and setters each look up the application context from AppContextHolder and read
 * or write a single key. Every setter commits with apply(), so later reads in this process see the
 * new value at once while the disk write finishes in the background. The IM user id and signature
 * are the exception: they go through PreferenceUtils and are not kept in this file. logout sends a
 * logout request, then clearLoginState resets in-memory chat and notice state and the stored
 * account fields, and finally the last login token is blanked.
 */
package com.lorrera.recruit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.basic.device.PreferenceUtils;
import com.lorrera.recruit.support.AppContextHolder;
import com.lorrera.recruit.view.HomePageFragment;

public class AppPrefs {

    /**
     * The file name comes from the package, so package "a.b" gives "enp_a.b_preferences", and
     * MODE_PRIVATE limits it to this app. Every accessor below calls this again. Android returns
     * the same SharedPreferences instance for the same name, so all of those calls share one
     * in-memory copy.
     */
    public static SharedPreferences getPreferences(Context context) {
        String fileName = "enp_" + context.getPackageName() + "_preferences";
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static long getShowNotificationTime() {
        SharedPreferences preferences = getPreferences(AppContextHolder.getContext());
        // Returns 0 when nothing has been stored, so a stored 0 and a missing value read the same.
        return preferences.getLong("showNotificationTime", 0);
    }

    public static int getSoftKeyboardHeight() {
        SharedPreferences preferences = getPreferences(AppContextHolder.getContext());
        // 0 means setSoftKeyboardHeight has not stored a height yet.
        return preferences.getInt("softKeyboardHeight", 0);
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // No context, parameters or callback are passed, so nothing here reacts to the server's
        // reply and the local clearing below does not depend on it.
        NetWorkRequestUtils.request(null, "logout", null, null);
        AppPrefs.clearLoginState();
        // The last login token is blanked here rather than in clearLoginState, so code that calls
        // clearLoginState directly keeps it.
        AppPrefs.setLastLoginToken("");
    }

    public static void setAccountId(String accountId) {
        // The key "account_id" uses an underscore, unlike most keys here. getAccountId reads the
        // identical string, and keys must match exactly, so both must change together.
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString("account_id", accountId);
        editor.apply();
    }

    public static void setAccountPhoto(String image) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString("accountPhoto", image);
        editor.apply();
    }

    public static void setAccountToken(String token) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        // clearLoginState writes "" here, which is also the default returned by getAccountToken,
        // so a cleared token reads the same as one that was never set.
        edt.putString("accountToken", token);
        edt.apply();
    }

    public static void setAccountUserName(String userName) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putString("accountUserName", userName);
        edt.apply();
    }

    public static void setAdvertisementIndex(int index) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putInt("advertisementIndex", index);
        edt.apply();
    }

    public static void setAutoPhrasesFlag(boolean flag) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putBoolean("autoPhrasesFlag", flag);
        edt.apply();
    }

    public static void setBindAccount(boolean flag) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putBoolean("bindAccount", flag);
        edt.apply();
    }

    public static void setChatContactWayKeepAfter(boolean flag) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        // The key starts with a capital C, and getChatContactWayKeepAfter uses the identical
        // spelling.
        edt.putBoolean("ChatContactWayKeepAfter", flag);
        edt.apply();
    }

    public static void setChatGuideFlag(boolean flag) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putBoolean("chatGuideFlag", flag);
        edt.apply();
    }

    public static void setCompanyAuditShowTime(long time) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        // The show-time setters store whatever long the caller passes. Their getters return 0 when
        // nothing is stored, except getMessageCameraAndMicShowTime.
        edt.putLong("companyAuditShowTime", time);
        edt.apply();
    }

    public static void setCompanyInfoFullFlagShowTime(long time) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putLong("companyInfoFullFlagShowTime", time);
        edt.apply();
    }

    public static void setCompanyName(String companyName) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putString("companyName", companyName);
        edt.apply();
    }

    public static void setEnterpriseEnvironmentShowTime(long time) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putLong("enterpriseEnvironmentShowTime", time);
        edt.apply();
    }

    public static void setFindGuideFlag(boolean flag) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putBoolean("findGuideFlag", flag);
        edt.apply();
    }

    public static void setFirstStart259LoginOut(boolean flag) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        // getFirstStart259LoginOut defaults to true, so this flag reads as set until false is
        // written here.
        edt.putBoolean("firstStart259LoginOut", flag);
        edt.apply();
    }

    public static void setGuideFlag(boolean flag) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putBoolean("guideFlag", flag);
        edt.apply();
    }

    public static void setLastLoginTimeFlag(long time) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putLong("lastLoginTimeFlag", time);
        edt.apply();
    }

    public static void setLastLoginToken(String token) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        // Key "LastLoginToken" starts with a capital letter, unlike "accountToken"; logout writes
        // "" here after calling clearLoginState.
        edt.putString("LastLoginToken", token);
        edt.apply();
    }

    /**
     * 清除登录状态信息
     */
    public static void clearLoginState() {
        // Empties the static job list held by HomePageFragment so it starts empty for the next
        // login.
        HomePageFragment.sReleasedJobs.clear();
        // Ends the IM session through ImManager.
        ImManager.getInstance().logout();
        // Entry 5 of viewCache may be absent, so it is checked before being hidden; the view is
        // looked up twice, once for the check and once for the call.
        if (UrlConfig.viewCache.get(5) != null)
            UrlConfig.viewCache.get(5).setVisibility(View.GONE);
        // These UrlConfig counters and flags live only in memory, so they are reset here
        // separately from the stored keys below.
        UrlConfig.noticeUnreadCount = 0;
        UrlConfig.chatUnreadCount = 0;
        UrlConfig.unreadApplyCount = 0;
        UrlConfig.hasNewInterviewMsg = false;
        UrlConfig.isAppInForeground = false;
        // Each value written matches its getter's default, so afterwards these getters return what
        // they return when nothing was ever stored. Keys not written here keep their values, such
        // as the guide flags, show times, loginUserName, loginUserInfo and the IM id and
        // signature.
        AppPrefs.setAccountToken("");
        AppPrefs.setReleasePosition(false);
        AppPrefs.setBindAccount(false);
        AppPrefs.setCompanyName("");
        AppPrefs.setAccountUserName("");
        AppPrefs.setAccountPhoto("");
        AppPrefs.setAccountId("");
        AppPrefs.setPersonId("");
    }

    public static void setLoginUserInfo(String userInfo) {
        // Stored as an opaque string; nothing in this class parses it, and clearLoginState leaves
        // it in place.
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putString("loginUserInfo", userInfo);
        edt.apply();
    }

    public static void setLoginUserName(String userName) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putString("loginUserName", userName);
        edt.apply();
    }

    public static void setMessageCameraAndMicShowTime(long time) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        // Its getter defaults to -1 rather than 0, so for this key alone a stored 0 and "never
        // stored" can be told apart.
        edt.putLong("messageCameraAndMicShowTime", time);
        edt.apply();
    }

    public static String getAccountId() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getString("account_id", "");
    }

    public static void setImUserId(String token) {
        // Written through PreferenceUtils into its own storage, not the file from getPreferences,
        // so clearLoginState does not clear it.
        PreferenceUtils.setNeteaseImUserId(token);
    }

    public static String getAccountPhoto() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getString("accountPhoto", "");
    }

    public static void setImUserSig(String token) {
        // Kept in the same PreferenceUtils storage as setImUserId and read back by getImUserSig.
        PreferenceUtils.setNeteaseImUserSig(token);
    }

    public static String getAccountToken() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getString("accountToken", "");
    }

    public static void setPersonId(String id) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        // Key "person_id" uses an underscore like "account_id"; getPersonId reads the same key.
        edt.putString("person_id", id);
        edt.apply();
    }

    public static String getAccountUserName() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getString("accountUserName", "");
    }

    public static void setPersonalCertificationShowTime(long time) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putLong("personalCertificationShowTime", time);
        edt.apply();
    }

    public static int getAdvertisementIndex() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        // 0 when no index has been stored.
        return prefer.getInt("advertisementIndex", 0);
    }

    public static void setPrivacyPolicy(boolean flag) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putBoolean("privacyPolicy", flag);
        edt.apply();
    }

    public static boolean getAutoPhrasesFlag() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        // false until setAutoPhrasesFlag(true) has been stored.
        return prefer.getBoolean("autoPhrasesFlag", false);
    }

    public static void setReleasePosition(boolean flag) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putBoolean("releasePosition", flag);
        edt.apply();
    }

    public static boolean getBindAccount() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getBoolean("bindAccount", false);
    }

    public static void setResumeReceiveResumeGuide(boolean flag) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putBoolean("resumeReceiveResumeGuide", flag);
        edt.apply();
    }

    public static boolean getChatContactWayKeepAfter() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getBoolean("ChatContactWayKeepAfter", false);
    }

    public static void setResumeSlideDetailGuideFlag(boolean flag) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putBoolean("resumeSlideDetailGuideFlag", flag);
        edt.apply();
    }

    public static long getCompanyAuditShowTime() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getLong("companyAuditShowTime", 0);
    }

    public static void setShowNotificationTime(long time) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putLong("showNotificationTime", time);
        edt.apply();
    }

    public static long getCompanyInfoFullFlagShowTime() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getLong("companyInfoFullFlagShowTime", 0);
    }

    public static void setSoftKeyboardHeight(int height) {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor edt = prefer.edit();
        edt.putInt("softKeyboardHeight", height);
        edt.apply();
    }

    public static String getCompanyName() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getString("companyName", "");
    }

    public static long getEnterpriseEnvironmentShowTime() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getLong("enterpriseEnvironmentShowTime", 0);
    }

    public static boolean getFirstStart259LoginOut() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        // Defaults to true, unlike every other boolean getter in this class, which defaults to
        // false.
        return prefer.getBoolean("firstStart259LoginOut", true);
    }

    public static long getLastLoginTimeFlag() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getLong("lastLoginTimeFlag", 0);
    }

    public static String getLastLoginToken() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getString("LastLoginToken", "");
    }

    public static String getLoginUserInfo() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getString("loginUserInfo", "");
    }

    public static String getLoginUserName() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getString("loginUserName", "");
    }

    public static long getMessageCameraAndMicShowTime() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        // Returns -1 when nothing is stored; the other long getters in this class return 0.
        return prefer.getLong("messageCameraAndMicShowTime", -1);
    }

    public static String getImUserId() {
        // Read from PreferenceUtils to match setImUserId. RecentChatManager uses this value as the
        // current user's IM account.
        return PreferenceUtils.getNeteaseImUserId();
    }

    public static String getImUserSig() {
        return PreferenceUtils.getNeteaseImUserSig();
    }

    public static String getPersonId() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getString("person_id", "");
    }

    public static long getPersonalCertificationShowTime() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getLong("personalCertificationShowTime", 0);
    }

    public static boolean getPrivacyPolicy() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        // false until setPrivacyPolicy(true) has been stored.
        return prefer.getBoolean("privacyPolicy", false);
    }

    public static boolean getReleasePosition() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getBoolean("releasePosition", false);
    }

    public static boolean getResumeReceiveResumeGuide() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getBoolean("resumeReceiveResumeGuide", false);
    }

    public static boolean getResumeSlideDetailGuideFlag() {
        SharedPreferences prefer = getPreferences(AppContextHolder.getContext());
        return prefer.getBoolean("resumeSlideDetailGuideFlag", false);
    }
}
