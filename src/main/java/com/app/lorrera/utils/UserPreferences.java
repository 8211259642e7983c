/*
 * Stores the job seeker's login, profile, resume, location, prompt-timing and chat settings as
 * static get/set pairs over the app's default SharedPreferences, taking the Context from
 * AppContextHolder on every call. Each getter returns a fixed default when its key was never
 * written, and each setter commits with apply(), which updates the in-memory values at once and
 * writes to disk in the background. saveLoginInfo and updateUserInfo spread one login result or
 * one server user JSON across many setters. The login token and phone are also written to
 * PreferenceUtils, the IM credentials live in PreferenceUtils, and the IM getters move older
 * values from the default preferences into that store on first read.
 */
package com.app.lorrera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.app.lorrera.activity.RentalHouseActivity;
import com.app.lorrera.net.AppContextHolder;
import com.basic.notification.NotificationSwitch;
import com.basic.device.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each getter and setter pair must use exactly the same key string; keys are case-sensitive and
 * mix styles such as RentalSourceStatus, resumeFlag and zufang_phone, so a typo silently reads the
 * default.
 */
public class UserPreferences {

    /**
     * Writes each login field through its own setter, each with a separate apply(). The same
     * tokens value is stored both as the current token and as LastLoginToken. For a key in the
     * default preferences, passing null for a string removes that key, so its getter falls back to
     * its default.
     */
    public static void saveLoginInfo(
            String tokens,
            boolean resumeFlag,
            @SuppressWarnings("SameParameterValue") boolean resumeSwitch,
            String phone,
            String email,
            String neteaseIMUserId,
            String neteaseIMUserSig) {
        setTokens(tokens);
        setResumeFlag(resumeFlag);
        setResumeSwitch(resumeSwitch);
        setPhone(phone);
        setEmail(email);
        setNeteaseImUserId(neteaseIMUserId);
        setNeteaseImUserSig(neteaseIMUserSig);
        setLastLoginToken(tokens);
    }

    /**
     * Every field is read with optString, which yields an empty string for a missing key. A user
     * JSON without a field therefore overwrites the stored value with empty text rather than
     * keeping the old one.
     */
    public static void updateUserInfo(JSONObject userInfoJson) {
        if (userInfoJson == null) {
            return;
        }
        String resumeName = userInfoJson.optString("user_name");
        setResumeUserName(resumeName);
        String userHead = userInfoJson.optString("photo_display");
        setUserHead(userHead);
        String personalOrIntermediary = userInfoJson.optString("recruit_type");
        setPersonalOrIntermediary(personalOrIntermediary);
        // optJSONArray returns null when mobile_phones is absent or not an array, and the value is
        // then saved as empty. Otherwise the whole array is saved as its JSON text, so
        // getZufangPhone returns array text, not a single number.
        JSONArray mobilePhones = userInfoJson.optJSONArray("mobile_phones");
        String zufangPhone = "";
        if (mobilePhones != null) {
            zufangPhone = mobilePhones.toString();
        }
        setZufangPhone(zufangPhone);
        setRentalSourceStatus(userInfoJson.optString("idcard_status"));//房源认证状态
        // A missing can_update_agent stores empty text, which differs from the "0" that
        // getCanUpdateAgent returns when the key was never written.
        setCanUpdateAgent(userInfoJson.optString("can_update_agent"));//隐藏房源权限
        // This goes into a static field of RentalHouseActivity, not into preferences, so it lives
        // only in memory until the process ends.
        RentalHouseActivity.rejectReason = userInfoJson.optString("idcard_fail_reason");//认证失败原因

        // Two values joined by a comma; e.g. can_pub_num 3 and house_out 1 give "3,1". If both
        // fields are missing, the stored text is a lone comma.
        setReleaseCount(userInfoJson.optString("can_pub_num") + "," + userInfoJson.optString("house_out"));//房源上架信息
    }

    /**
     * Holds the idcard_status text copied by updateUserInfo; empty until a user JSON has been
     * applied.
     */
    public static String getRentalSourceStatus() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("RentalSourceStatus", "");
    }

    /**
     * Private, so this value only changes through updateUserInfo.
     */
    private static void setRentalSourceStatus(String status) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("RentalSourceStatus", status);
        e.apply();
    }

    /**
     * Reads false on a fresh install until setPrivacyPolicy stores a value.
     */
    public static boolean getPrivacyPolicy() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getBoolean("privacyPolicy", false);
    }


    public static void setPrivacyPolicy(boolean show) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("privacyPolicy", show);
        e.apply();
    }

    /**
     * Written by saveLoginInfo on each login; false before any login.
     */
    public static boolean getResumeFlag() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getBoolean("resumeFlag", false);
    }

    public static void setResumeFlag(boolean resumeFlag) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("resumeFlag", resumeFlag);
        e.apply();
    }

    public static boolean getResumeSwitch() {//普通简历公开
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getBoolean("resumeSwitch", false);
    }

    public static void setResumeSwitch(boolean resumeSwitch) {//普通简历公开开关
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("resumeSwitch", resumeSwitch);
        e.apply();
    }

    public static boolean getResumeSubstituteDelivery() {//普通简历代投
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getBoolean("ResumeSubstituteDelivery", false);
    }

    public static void setResumeSubstituteDelivery(boolean enabled) {//普通简历代投开关
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("ResumeSubstituteDelivery", enabled);
        e.apply();
    }

    /**
     * Filled from user_name in updateUserInfo. It is separate from the username key read by
     * getUsername.
     */
    public static String getResumeUserName() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("resumeUserName", "");
    }

    public static void setResumeUserName(String userName) {//简历名称
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("resumeUserName", userName);
        e.apply();
    }

    /**
     * The current city code and name sit under separate keys, and nothing here ties them together,
     * so setting only one can leave a code and a name for different cities.
     */
    public static String getSearchLocationCityCode() {//定位城市代码
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("SearchLocationCityCode", "");
    }

    public static void setSearchLocationCityCode(String cityCode) {//定位城市代码
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("SearchLocationCityCode", cityCode);
        e.apply();
    }

    public static String getSearchLocationCityName() {//定位城市名称
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("SearchLocationCityName", "");
    }

    public static void setSearchLocationCityName(String cityName) {//定位城市名称
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("SearchLocationCityName", cityName);
        e.apply();
    }

    public static String getShowHouseSource() {//隐藏、展示房源
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        // The default is the string "0", not empty, before any value is saved.
        return p.getString("showHouseSource", "0");
    }

    public static void setShowHouseSource(String showHouseSource) {//隐藏、展示房源
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("showHouseSource", showHouseSource);
        e.apply();
    }

    /**
     * Returns 0 until a height has been saved, so 0 means no height is recorded.
     */
    public static int getSoftKeyboardHeight() {//软键盘自适应高度
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getInt("softKeyboardHeight", 0);
    }

    public static void setSoftKeyboardHeight(int height) {//软键盘自适应高度
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putInt("softKeyboardHeight", height);
        e.apply();
    }

    /**
     * Stored as one opaque string; nothing here parses or checks it.
     */
    public static String getGuideRecommendData() {//猜你喜欢
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("guideRecommendData", "");
    }

    public static void setGuideRecommendData(String data) {//猜你喜欢
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("guideRecommendData", data);
        e.apply();
    }

    /**
     * Reads only the local tokens key; the copy that setTokens passes to PreferenceUtils is not
     * consulted here.
     */
    public static String getTokens() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("tokens", "");
    }

    public static void setTokens(String tokens) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("tokens", tokens);
        e.apply();
        // Both stores receive the value on each call to this method. Writing the tokens key by any
        // other means would update only the local copy.
        PreferenceUtils.setJobSeekerToken(tokens);
    }

    /**
     * The logged-in seeker's token: empty means not logged in.
     */
    public static String getUserToken() {
        return getTokens();
    }

    /**
     * Identifies the logged-in seeker by the token too; empty means not logged in.
     */
    public static String getUserId() {
        return getTokens();
    }

    /**
     * getUserToken, getUserId, getToken, getLoginToken, getLoginId and getUserCode all return the
     * same stored tokens value, so each change made through setTokens shows up in every one of
     * them.
     */
    public static String getToken() {
        return getTokens();
    }

    public static String getLoginToken() {
        return getTokens();
    }

    public static String getLoginId() {
        return getTokens();
    }

    public static String getUserCode() {
        return getTokens();
    }

    /**
     * Requests that need the seeker's account are allowed only while logged in.
     */
    public static boolean canRequest() {
        // Empty also covers the state after setTokens(null), because a null string removes the key
        // and getTokens then returns its default "".
        return !TextUtils.isEmpty(getTokens());
    }

    /**
     * Filled from photo_display in updateUserInfo; empty when that field was missing or never
     * applied.
     */
    public static String getUserHead() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("userHead", "");
    }

    public static void setUserHead(String userHead) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("userHead", userHead);
        e.apply();
    }

    /**
     * false until setVisitorModels stores a value.
     */
    public static boolean getVisitorModels() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getBoolean("visitorModels", false);
    }

    public static void setVisitorModels(boolean visitorModels) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("visitorModels", visitorModels);
        e.apply();
    }

    public static String getZufangPhone() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("zufang_phone", "");
    }

    public static void setZufangPhone(String phone) {//出租方手机号
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("zufang_phone", phone);
        e.apply();
    }

    /**
     * Default true: a fresh install reads as a first apply until setFirstApply(false) is stored.
     */
    public static boolean getFirstApply() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getBoolean("first_apply", true);//第一次投递
    }

    public static void setFirstApply(boolean first) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("first_apply", first);
        e.apply();
    }

    /**
     * false until a value is saved.
     */
    public static boolean getFirstEnterShotVideoFlag() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getBoolean("firstEnterShotVideoFlag", false);
    }

    public static void setFirstEnterShotVideoFlag(boolean flag) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("firstEnterShotVideoFlag", flag);
        e.apply();
    }

    /**
     * 0 when never saved. The long is stored exactly as the caller passes it, with no unit
     * enforced here; the same holds for the other time getters below.
     */
    public static long getGossipRuleShowTime() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getLong("GossipRuleShowTime", 0);
    }

    public static void setGossipRuleShowTime(long showTime) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putLong("GossipRuleShowTime", showTime);
        e.apply();
    }

    public static long getHomePageOldUserNoResumeHintTime() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getLong("homePageOldUserNoResumeHintTime", 0);
    }

    public static void setHomePageOldUserNoResumeHintTime(long showTime) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putLong("homePageOldUserNoResumeHintTime", showTime);
        e.apply();
    }

    /**
     * Kept apart from the SearchLocationCity keys, so writing this pair never changes the current
     * location pair, and the reverse.
     */
    public static String getHistoryLocationCityCode() {//历史定位城市代码
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("historyLocationCityCode", "");
    }

    public static void setHistoryLocationCityCode(String cityCode) {//历史定位城市代码
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("historyLocationCityCode", cityCode);
        e.apply();
    }

    public static String getHistoryLocationCityName() {//历史定位城市名称
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("historyLocationCityName", "");
    }

    public static void setHistoryLocationCityName(String cityName) {//历史定位城市名称
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("historyLocationCityName", cityName);
        e.apply();
    }

    public static boolean getGuideFlag() {//前台切换后台（是否是客户端引导）
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getBoolean("guideFlag", false);
    }

    public static void setGuideFlag(boolean flag) {//前台切换后台（是否是客户端引导）
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("guideFlag", flag);
        e.apply();
    }

    /**
     * Uses the same ChatTipsWeChat key as the getter below; any long is accepted as is.
     */
    public static void setChatTipsWeChat(long showTime) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putLong("ChatTipsWeChat", showTime);
        e.apply();
    }

    public static long getChatTipsWeChat() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        // 0 when the tip was never closed.
        return p.getLong("ChatTipsWeChat", 0);
    }

    /**
     * 0 until a time has been stored under ChatPermissionNoticeGreet.
     */
    public static long getChatPermissionNoticeGreet() {//首次打开通知权限的时间记录
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getLong("ChatPermissionNoticeGreet", 0);
    }

    public static void setChatPermissionNoticeGreet(long showTime) {//首次打开通知权限的时间记录
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putLong("ChatPermissionNoticeGreet", showTime);
        e.apply();
    }

    public static long getChatPermissionNoticeUnreadSend() {//退出聊天接口未开推送时打开通知权限的时间记录
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getLong("ChatPermissionNoticeUnreadSend", 0);
    }

    public static void setChatPermissionNoticeUnreadSend(long showTime) {//退出聊天接口未开推送时打开通知权限的时间记录
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putLong("ChatPermissionNoticeUnreadSend", showTime);
        e.apply();
    }

    /**
     * The default is the literal text "0-0", not empty, so a read before any save returns that
     * text.
     */
    public static String getChatPermissionNoticeTime() {//聊天最近打开通知权限提醒的时间
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("chatPermissionNoticeTime", "0-0");
    }

    public static void setChatPermissionNoticeTime(String showTime) {//聊天最近打开通知权限提醒的时间
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("chatPermissionNoticeTime", showTime);
        e.apply();
    }

    /**
     * Same "0-0" default as the chat value, but under its own key, so the two are saved and read
     * independently.
     */
    public static String getMessagePermissionNoticeTime() {//动态消息最近打开通知权限提醒的时间
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("messagePermissionNoticeTime", "0-0");
    }

    public static void setMessagePermissionNoticeTime(String showTime) {//动态消息最近打开通知权限提醒的时间
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("messagePermissionNoticeTime", showTime);
        e.apply();
    }

    /**
     * The default is -1 rather than 0, so a stored 0 can be told apart from a value that was never
     * saved.
     */
    public static long getMessageCameraAndMicShowTime() {//动态麦克风相机权限提醒的时间
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getLong("messageCameraAndMicShowTime", -1);
    }

    public static void setMessageCameraAndMicShowTime(long showTime) {//动态麦克风相机权限提醒的时间
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putLong("messageCameraAndMicShowTime", showTime);
        e.apply();
    }

    /**
     * Empty string until saved; the value is kept as text, not as a number.
     */
    public static String getMessageFilterShowTimes() {//动态筛选出现的时间
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("MessageFilterShowTimes", "");
    }

    public static void setMessageFilterShowTimes(String showTime) {//动态筛选出现的时间
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("MessageFilterShowTimes", showTime);
        e.apply();
    }

    /**
     * The flag reads false until setJobDetailResumeNoFullPrompt stores a value.
     */
    public static boolean getJobDetailResumeNoFullPrompt() {//初始化详情页是否显示简历不完善弹框控制状态
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getBoolean("jobDetailResumeNoFullPrompt", false);//false-不显示简历不完善弹框，true - 显示
    }

    public static void setJobDetailResumeNoFullPrompt(boolean flag) {//初始化详情页是否显示简历不完善弹框控制状态
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("jobDetailResumeNoFullPrompt", flag);
        e.apply();
    }

    /**
     * 0 until setMyCenterHideResumeTime stores a time.
     */
    public static long getMyCenterHideResumeTime() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getLong("myCenterHideResumeTime", 0);
    }

    public static void setMyCenterHideResumeTime(long myCenterHideResumeTime) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putLong("myCenterHideResumeTime", myCenterHideResumeTime);
        e.apply();
    }

    /**
     * username is a key of its own; neither saveLoginInfo nor updateUserInfo writes it.
     */
    public static String getUsername() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("username", "");
    }

    public static void setUsername(String username) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("username", username);
        e.apply();
    }

    public static String getPhone() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("phone", "");
    }

    public static void setPhone(String phone) {//求职者手机
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("phone", phone);
        e.apply();
        // The phone is copied into PreferenceUtils like the token; setEmail below writes only to
        // the default preferences.
        PreferenceUtils.setJobSeekerPhone(phone);
    }

    public static String getEmail() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("email", "");
    }

    public static void setEmail(String email) {//邮箱
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("email", email);
        e.apply();
    }

    public static boolean getInstallOpenedApp() {//首次安装或更新是否保存打开第三方app
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getBoolean("InstallOpenedApp", false);
    }

    public static void setInstallOpenedApp(boolean openedApp) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("InstallOpenedApp", openedApp);
        e.apply();
    }

    /**
     * Empty until first saved, so an empty value means no code table version is recorded.
     */
    public static String getCodeTableVersion() {//码表版本
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("CodeTableVersion", "");
    }

    public static void setCodeTableVersion(String version) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("CodeTableVersion", version);
        e.apply();
    }

    /**
     * Stored as an int; 0 until a version is saved.
     */
    public static int getLastMessageVersion() {//上次更新版本
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getInt("LastMessageVersion", 0);
    }

    public static void setLastMessageVersion(int version) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putInt("LastMessageVersion", version);
        e.apply();
    }

    //上次登录的Token
    public static String getLastLoginToken() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.getString("LastLoginToken", "");
    }

    public static void setLastLoginToken(String token) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("LastLoginToken", token);
        e.apply();
    }

    /**
     * Filled from recruit_type in updateUserInfo; empty when that field was missing.
     */
    public static String getPersonalOrIntermediary() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("personalOrIntermediary", "");
    }

    public static void setPersonalOrIntermediary(String type) {//个人发布中介发布
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("personalOrIntermediary", type);
        e.apply();
    }

    /**
     * Each push token goes to its own key, and the two setters never touch each other's value.
     */
    public static void setPushToken(String token) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("push_token", token);
        e.apply();
    }

    public static void setPushOriginalToken(String orgToken) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("push_original_token", orgToken);
        e.apply();
    }

    //仅在已登录时读取以当前用户为键保存的数据
    public static String getTokenKeyedValue() {
        // When not logged in, the read is skipped and empty text is returned, the same as for a
        // missing key.
        String token = getTokens();
        if (!TextUtils.isEmpty(token)) {
            // The key comes from CommonUtils.getUserCacheKey at the time of the call, so the value
            // read depends on what that method returns then.
            String key = CommonUtils.getUserCacheKey();

            Context context = AppContextHolder.getContext();
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

            return p.getString(key, "");
        }

        return "";
    }

    public static void setTokenKeyedValue(String data) {
        String token = getTokens();
        // With no token the data is dropped, with no write and no error.
        if (!TextUtils.isEmpty(token)) {
            String key = CommonUtils.getUserCacheKey();

            Context context = AppContextHolder.getContext();
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor e = p.edit();
            e.putString(key, data);
            e.apply();
        }

    }

    //优先取新存储，旧存储中有值时迁移过去并清空旧值
    public static String getNeteaseImUserId() {
        // Trace: PreferenceUtils is empty and the old key holds abc, so abc is copied to
        // PreferenceUtils, the old key is set to empty (not removed), and abc is returned. Later
        // calls find abc in PreferenceUtils and skip the old key.
        String accid = PreferenceUtils.getNeteaseImUserId();
        if (TextUtils.isEmpty(accid)) {

            Context context = AppContextHolder.getContext();
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            String oldAccid = p.getString("neteaseIMUserId", "");
            if (!TextUtils.isEmpty(oldAccid)) {
                setNeteaseImUserId(oldAccid);
                SharedPreferences.Editor e = p.edit();
                e.putString("neteaseIMUserId", "");
                e.apply();
                accid = oldAccid;
            }
        }
        return accid;
    }

    public static void setNeteaseImUserId(String userId) {
        // Writes only to PreferenceUtils; the older key in the default preferences is not touched
        // here.
        PreferenceUtils.setNeteaseImUserId(userId);
    }

    /**
     * The same one-time move as the user id, for the signature under its own keys. The two values
     * move independently, so one may have moved while the other has not.
     */
    public static String getNeteaseImUserSig() {
        String userSig = PreferenceUtils.getNeteaseImUserSig();
        if (TextUtils.isEmpty(userSig)) {

            Context context = AppContextHolder.getContext();
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            String oldUserSig = p.getString("neteaseIMUserSig", "");
            if (!TextUtils.isEmpty(oldUserSig)) {
                setNeteaseImUserSig(oldUserSig);
                SharedPreferences.Editor e = p.edit();
                e.putString("neteaseIMUserSig", "");
                e.apply();
                userSig = oldUserSig;
            }
        }
        return userSig;
    }

    public static void setNeteaseImUserSig(String userSig) {
        PreferenceUtils.setNeteaseImUserSig(userSig);
    }

    /**
     * Holds the comma-joined pair built in updateUserInfo; getReleaseCount returns that text as
     * is.
     */
    public static void setReleaseCount(String count) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("release_count", count);
        e.apply();
    }

    public static String getReleaseCount() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        return p.getString("release_count", "");
    }

    public static void setFlag442Clear(boolean flag) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("flag_442_clear", flag);
        e.apply();
    }

    public static boolean getFlag442Clear() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.getBoolean("flag_442_clear", false);
    }

    /**
     * autoPhrasesFlag reads false until this stores a value.
     */
    public static void setAutoPhrasesFlag(boolean flag) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("autoPhrasesFlag", flag);
        e.apply();
    }

    public static boolean getAutoPhrasesFlag() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.getBoolean("autoPhrasesFlag", false);
    }

    public static void setCanUpdateAgent(String flag) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString("can_update_agent", flag);
        e.apply();
    }

    /**
     * The default is "0"; updateUserInfo can store empty text here instead when can_update_agent
     * is missing.
     */
    public static String getCanUpdateAgent() {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.getString("can_update_agent", "0");
    }

    public static void setOneKeyLoginEnable(boolean enable) {
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("OneKeyLoginEnable", enable);
        e.apply();
    }

    public static void setChatNotify(boolean chatNotify) {
        // NotificationSwitch is updated before the preference write, so the in-memory switch holds
        // the new value before the background disk write completes.
        NotificationSwitch.getInstance().setDefaultSwitch(chatNotify);
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("chatNotify", chatNotify);
        e.apply();
    }

    public static boolean getChatNotify(){
        Context context = AppContextHolder.getContext();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // Default true: chat notifications read as on until setChatNotify(false) is saved. Reading
        // this value does not update NotificationSwitch.
        return p.getBoolean("chatNotify", true);
    }
}
