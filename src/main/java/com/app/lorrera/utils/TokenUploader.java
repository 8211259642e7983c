/*
 * Receives a push token from PushManager, posts it with device details to set_notification_token,
 * and saves it in preferences once the server reports success. The request goes through
 * NetWorkRequest in common mode and through NetWorkRequestUtils in company mode. Both responses
 * end in handleUploadResponse, so the result handling is the same.
 */
package com.app.lorrera.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.app.lorrera.NetWorkRequest;
import com.basic.appswitch.AppSwitchHelper;
import com.basic.component.push.PushConstants;
import com.basic.component.push.PushManager;
import com.basic.device.PreferenceUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TokenUploader implements PushManager.PushConfig {
    @Override
    public void onTokenReceived(String token) {
        Log.v("UploadPushTokenUtils", "token: " + token);
        // An empty token sends nothing and leaves the stored token as it was.
        if (TextUtils.isEmpty(token)) return;
        Map<String, String> param = new HashMap<>();
        param.put("notification_token", token);
        param.put("phone_brand_detail", Build.DEVICE);
        param.put("phone_model", Build.MODEL);
        // Combines the build display id with the Android release in parentheses.
        param.put("phone_version", Build.DISPLAY + "(" + Build.VERSION.RELEASE + ")");

        if (!AppSwitchHelper.getInstance().isCompanyAppRunning()) { // 普通版
            NetWorkRequest.request(null, "set_notification_token", param, response -> onCommonTokenResponse(token, response));
        } else {
            NetWorkRequestUtils.request(null, "set_notification_token", param, response -> onRecruitTokenResponse(token, response));
        }
    }

    // 處理普通AppToken上傳響應
    private void onCommonTokenResponse(String token, String response) {
        handleUploadResponse(response, token);
    }

    // 處理招聘版Token上傳響應
    private void onRecruitTokenResponse(String token, String response) {
        handleUploadResponse(response, token);
    }

    // 通用響應處理邏輯
    private void handleUploadResponse(String response, String token) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            // optBoolean gives false for a missing flag, so only an explicit success stores the
            // token.
            if (jsonObj.optBoolean("success")) {
                PreferenceUtils.setPushToken(token);
                Log.v(PushConstants.TAG, PushConstants.LOG_PREFIX + "推送Token上传服务器成功，" + token);
            } else {
                Log.v(PushConstants.TAG, PushConstants.LOG_PREFIX + "推送Token上传服务器失败" + jsonObj.optString("msg"));
            }
        } catch (Exception e) {
            // An unparsable response is logged and the stored token stays unchanged.
            Log.v(PushConstants.TAG, PushConstants.LOG_PREFIX + "推送Token上传服务器失败异常 " + e.getLocalizedMessage());
            e.getLocalizedMessage();
        }
    }
}
