/*
 * Runs real-person identity verification as a chain of asynchronous steps. It checks the device
 * with RPVerify, fetches a verify token from "get_rpm_token", runs RPVerify.start with that token,
 * and after AUDIT_PASS reports the "bizid" back through "rpm_success". Failure paths report false
 * with a message to the VerifyResultCallback. Only a successful report gives true.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.security.realidentity.RPEventListener;
import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.alibaba.security.realidentity.RPVerifyCheckEnvException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealIdentityUtils {

    /**
     * 开启认证
     *
     * @param activity
     * @param key
     */
    public static void startVerification(final Activity activity, final String key, @NonNull VerifyResultCallback verifyResultCallback) {

        try {
            // A failed environment check stops here with "环境配置错误" (environment configuration
            // error), and no network request is made.
            RPVerify.checkEnvironment(activity);
            Log.v("RPVerifyUtils", "环境监察ok");
        } catch (RPVerifyCheckEnvException e) {
            Log.v("RPVerifyUtils", "环境错误：" + e.getLocalizedMessage());
            verifyResultCallback.onVerifyResult(false, "环境配置错误");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        NetWorkRequestUtils.request(activity, "get_rpm_token", params, result -> {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only "success": true continues. Otherwise the server's msg, or a fallback text
                // when it is empty, is toasted and passed to the callback.
                if (jsonObject.optBoolean("success")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // If "data" is missing, startRpVerify receives null, and the resulting
                    // exception is reported as a failure by the catch below.
                    startRpVerify(activity, data, verifyResultCallback);
                } else {
                    String message = jsonObject.optString("msg");
                    if (TextUtils.isEmpty(message)) {
                        message = "服务器返回异常";
                    }
                    ToastUtils.showToast(message);
                    verifyResultCallback.onVerifyResult(false, message);
                }
            } catch (Exception e) {
                verifyResultCallback.onVerifyResult(false, e.getMessage());
                Log.v("RPVerifyUtils", "请求认证token：" + e.getLocalizedMessage());
            }
        });
    }

    /**
     * 在主线程开启认证
     *
     * @param activity
     * @param key
     */
    public static void postStartVerification(final Activity activity, final String key, @NonNull VerifyResultCallback verifyResultCallback) {
        // Posts to the main looper so it can be called from any thread; verification starts later,
        // not before this returns.
        new Handler(Looper.getMainLooper()).post(() -> startVerification(activity, key, verifyResultCallback));
    }

    /**
     * 开始认证
     *
     * @param activity
     * @param data
     */
    private static void startRpVerify(Activity activity, JSONObject data, VerifyResultCallback verifyResultCallback) {
        String verifyToken = data.optString("verify_token");
        String bizId = data.optString("bizid");
        // The key reported on success comes from the token response, not from the key passed to
        // startVerification.
        String key = data.optString("key");
        //调用认证服务 verifyToken 需要向自己业务服务器请求
        RPVerify.start(activity, verifyToken, new RPEventListener() {
            @Override
            public void onFinish(RPResult auditResult, String code, String msg) {
                // Results other than the three compared here produce no callback.
                if (auditResult == RPResult.AUDIT_PASS) {
                    reportSuccess(activity, key, bizId, verifyResultCallback);
                } else if (auditResult == RPResult.AUDIT_FAIL) {
                    verifyResultCallback.onVerifyResult(false, "认证不通过");
                } else if (auditResult == RPResult.AUDIT_NOT) {
                    verifyResultCallback.onVerifyResult(false, "未认证");
                }
            }
        });
    }

    private static void reportSuccess(Activity activity, String key, String bizId, VerifyResultCallback verifyResultCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("bizid", bizId);
        NetWorkRequestUtils.request(activity, "rpm_success", params, reportResult -> {
            try {
                JSONObject jsonObject = new JSONObject(reportResult);
                if (jsonObject.optBoolean("success")) {
                    // true with an empty message is the only success outcome.
                    verifyResultCallback.onVerifyResult(true, "");
                } else {
                    String message = jsonObject.optString("msg");
                    verifyResultCallback.onVerifyResult(false, message);
                }
            } catch (Exception e) {
                Log.v("RPVerifyUtils", "请求认证token：" + e.getLocalizedMessage());
                verifyResultCallback.onVerifyResult(false, e.getMessage());
            }
        });
    }

    /**
     * msg carries a reason on failure and is empty on success.
     */
    public interface VerifyResultCallback {
        void onVerifyResult(boolean result, String msg);
    }
}
