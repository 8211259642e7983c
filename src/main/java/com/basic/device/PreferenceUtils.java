/*
 * Keeps app strings (channel name, device token, push token, job-seeker token and phone, IM user
 * id and signature) in one private SharedPreferences file named after the package. Each setter
 * writes one key with apply(), and each getter reads the same key with "" as its default, so an
 * absent value reads as "" rather than null.
 */
package com.basic.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.basic.app.AppContext;

/**
 * SharedPreferences工具类
 */
public class PreferenceUtils {

    /**
     * 获取preferences
     */
    private static SharedPreferences getPreferences() {
        Context context = AppContext.getContext();
        // The file name embeds the package name, so apps sharing this code keep separate files;
        // Android returns the same SharedPreferences instance for the same name, so repeated
        // lookups share one in-memory copy.
        return context.getSharedPreferences("basic_" + context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * 保存推送token
     */
    public static void setPushToken(String token) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("basic_push_token", token);
        // apply() updates the in-memory copy at once and writes to disk in the background without
        // reporting failure, so a get right after returns the new value.
        editor.apply();
    }

    /**
     * 保存Android渠道名称（应用市场）
     */
    public static void setChannelName(String channelName) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // This key must match the one read in getChannelName exactly; DeviceUtils.getChannelName
        // depends on that pair to cache the channel.
        editor.putString("basicAppChannelName", channelName);
        editor.apply();
    }

    /**
     * 保存设备唯一标识token
     */
    public static void setDeviceToken(String deviceToken) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Same key as getDeviceToken; the generated fallback id in DeviceUtils.getDeviceId stays
        // stable only through this pair.
        editor.putString("deviceToken", deviceToken);
        editor.apply();
    }

    /**
     * 更新 求职者token数据
     */
    public static void setJobSeekerToken(String token) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("JobSeekerToken", token);
        editor.apply();
    }

    /**
     * 更新 求职者phone数据
     */
    public static void setJobSeekerPhone(String phone) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("JobSeekerPhone", phone);
        editor.apply();
    }

    /**
     * 保存网易云信 userId
     */
    public static void setNeteaseImUserId(String neteaseImUserId) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("neteaseIMUserId", neteaseImUserId);
        editor.apply();
    }

    /**
     * 保存网易云信 userSig
     */
    public static void setNeteaseImUserSig(String neteaseImUserSig) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("neteaseIMUserSig", neteaseImUserSig);
        editor.apply();
    }

    public static String getChannelName() {
        return getPreferences().getString("basicAppChannelName", "");
    }

    public static String getDeviceToken() {
        return getPreferences().getString("deviceToken", "");
    }

    public static String getJobSeekerToken() {
        return getPreferences().getString("JobSeekerToken", "");
    }

    public static String getJobSeekerPhone() {
        return getPreferences().getString("JobSeekerPhone", "");
    }

    public static String getNeteaseImUserId() {
        return getPreferences().getString("neteaseIMUserId", "");
    }

    public static String getNeteaseImUserSig() {
        return getPreferences().getString("neteaseIMUserSig", "");
    }
}
