/*
 * Holds process-wide mutable flags and counters shared by other classes, and builds the base
 * request URLs for the server's endpoints. Each builder reads the server root, version, channel,
 * brand and account token at call time, so results change after login or a token update. Each URL
 * ends with an open parameter, apiname= or type=, for the caller to complete. getMessageFilePath
 * picks a per-account message file by platform type.
 */
package com.lorrera.recruit.utils;

import android.util.SparseArray;
import android.view.View;

import com.app.lorrera.utils.ApiUrls;
import com.basic.component.push.PushConfig;
import com.basic.app.EnvironmentUtils;
import com.basic.device.DeviceUtils;
import com.basic.device.PreferenceUtils;

public class UrlConfig {

    /**
     * "2" and "3" are the only values getMessageFilePath maps to a file.
     */
    public static String platformType = "2";//2：企业，3：猎头

    public static boolean hasNewInterviewMsg;

    public static boolean isAppInForeground;
    public static int noticeUnreadCount;
    public static int chatUnreadCount;
    public static int unreadApplyCount;
    public static boolean isFirstLaunch;
    /**
     * Set by UpdateDialogUtils after a successful version check, and cleared when a forced update
     * is cancelled.
     */
    public static boolean updateChecked;
    public static boolean isNetworkAvailable;


    public static SparseArray<View> viewCache = new SparseArray<>();
    public static int lastSelectedIndex = -1;


    public static boolean isBetaEnvironment() {
        return EnvironmentUtils.isBeta();
    }

    public static String getMessageFilePath(String platformType) {
        if ("2".equals(platformType)) {
            // The id is joined straight to the file name with no separator; for example, account
            // id 42 gives baseDir/42enp_company_message.txt.
            return FilePaths.baseDir + "/" + AppPrefs.getAccountId() + "enp_company_message.txt";
        } else if ("3".equals(platformType)) {
            return FilePaths.baseDir + "/" + AppPrefs.getPersonId() + "enp_hr_message.txt";
        } else {
            // Any other type gives an empty path.
            return "";
        }
    }

    public static String buildApiUrl() {
        // Values are joined exactly as the getters return them, and a null result appears as the
        // text null.
        String baseUrl = ApiUrls.serverUrl() + "/?";
        baseUrl += "ver=v" + AppUtils.getVersionName();          // App版本名
        baseUrl += "&mobilesys=android";
        baseUrl += "&debugmode=1";
        baseUrl += "&token=" + AppPrefs.getAccountToken();
        baseUrl += "&phone_brand=" + PushConfig.phoneBrand;
        baseUrl += "&channel=" + PreferenceUtils.getChannelName();
        baseUrl += "&device_token=" + DeviceUtils.getDeviceId();
        baseUrl += "&IMEI=" + DeviceUtils.getImei();
        baseUrl += "&OAID=" + DeviceUtils.getPlaceholder();
        baseUrl += "&ANDROID_ID=" + DeviceUtils.getAndroidId();
        baseUrl += "&MAC=" + DeviceUtils.getMacAddress();
        // Callers append the API name right after this trailing key.
        baseUrl += "&apiname=";
        return baseUrl;
    }


    public static String buildUploadImagesUrl() {

        // Carries the same device parameters as buildApiUrl, without device_token, but points at
        // the image upload path and is left open at type=.
        String baseUrl = ApiUrls.serverUrl() + "/activity/UploadImages?";
        baseUrl += "ver=v" + AppUtils.getVersionName();          // App版本名
        baseUrl += "&mobilesys=android";
        baseUrl += "&channel=" + PreferenceUtils.getChannelName();
        baseUrl += "&phone_brand=" + PushConfig.phoneBrand;
        baseUrl += "&debugmode=1";
        baseUrl += "&token=" + AppPrefs.getAccountToken();
        baseUrl += "&IMEI=" + DeviceUtils.getImei();
        baseUrl += "&OAID=" + DeviceUtils.getPlaceholder();
        baseUrl += "&ANDROID_ID=" + DeviceUtils.getAndroidId();
        baseUrl += "&MAC=" + DeviceUtils.getMacAddress();
        baseUrl += "&type=";
        return baseUrl;
    }

    public static String buildAppcomUrl() {

        // The appcom and h5 URLs carry only version, system, channel, brand and token, and none of
        // the device identifiers.
        String baseUrl = ApiUrls.serverUrl() + "/appcom/?";
        baseUrl += "ver=v" + AppUtils.getVersionName();          // App版本名
        baseUrl += "&mobilesys=android";
        baseUrl += "&channel=" + PreferenceUtils.getChannelName();//渠道
        baseUrl += "&phone_brand=" + PushConfig.phoneBrand;
        baseUrl += "&token=" + AppPrefs.getAccountToken();
        baseUrl += "&apiname=";
        return baseUrl;
    }

    public static String buildH5Url() {
        String baseUrl = ApiUrls.serverUrl() + "/h5/?";
        baseUrl += "ver=v" + AppUtils.getVersionName();          // App版本名
        baseUrl += "&mobilesys=android";
        baseUrl += "&channel=" + PreferenceUtils.getChannelName();//渠道
        baseUrl += "&phone_brand=" + PushConfig.phoneBrand;
        baseUrl += "&token=" + AppPrefs.getAccountToken();
        baseUrl += "&apiname=";
        return baseUrl;
    }


}
