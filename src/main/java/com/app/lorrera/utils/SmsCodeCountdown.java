/*
 * Drives an SMS verification-code button shown as a TextView. sendCode first checks that the
 * button is enabled and that the number has 11 characters. It then posts a "getvcode" request
 * signed from the mobile number, a timestamp and a constant suffix. On success a Timer ticks once
 * a second and shows a countdown while the view is disabled. resetCountdown or the end of the
 * countdown re-enables the view with the "重新获取" label in the idle colour.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.basic.util.DigestEncoder;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SmsCodeCountdown {
    /**
     * Holds the seconds still to show. Both the end of a countdown and resetCountdown put it back
     * to 60.
     */
    private int countdownSeconds = 60;
    private Timer timer;
    private Activity activity;
    private TextView codeView;
    private int idleColorRes = R.color.base_color;
    private String forceRegistered;

    public interface SendCodeCallback {
        void onResult(boolean isCodeNull, String result);
    }

    public SmsCodeCountdown(Activity activity, TextView codeView) {
        this.activity = activity;
        this.codeView = codeView;
    }

    public SmsCodeCountdown(Activity activity, TextView codeView, int idleColorRes) {
        this.activity = activity;
        this.codeView = codeView;
        this.idleColorRes = idleColorRes;
    }

    private boolean isValidPhone(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast("请输入手机号码");
            return false;
        } else if (mobile.length() != 11) {
            ToastUtil.showToast("请输入正确手机号码");
            return false;
        }

        return true;
    }

    private void startCountdown() {
        if (timer == null) {
            timer = new Timer();
        }
        // The first tick runs at once and later ticks follow every 1000 ms, all switched to the UI
        // thread. The tick that shows 1 drops the count to 0 and resets the view in the same run,
        // so the view becomes enabled again about 59 seconds after start.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countdownSeconds > 0) {
                            codeView.setText(countdownSeconds + "秒后可重新获取");
                            codeView.setEnabled(false);
                            codeView.setTextColor(ContextCompat.getColor(activity, R.color.color_999999));
                            countdownSeconds--;
                        }

                        if (countdownSeconds <= 0) {
                            codeView.setEnabled(true);
                            codeView.setText("重新获取");
                            codeView.setTextColor(ContextCompat.getColor(activity, idleColorRes));
                            countdownSeconds = 60;
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * The count is reset only while a timer exists. Without one, the count is already 60 because
     * the last tick restored it.
     */
    public void resetCountdown() {
        if (timer != null) {
            countdownSeconds = 60;
            timer.cancel();
            timer = null;
        }

        if (codeView != null) {
            codeView.setEnabled(true);
            codeView.setText("重新获取");
            codeView.setTextColor(ContextCompat.getColor(activity, idleColorRes));
        }
    }

    public void sendCode(String mobile) {
        sendCode(mobile, null);
    }

    public void sendCode(String mobile, SendCodeCallback callback) {
        // A disabled view means a countdown is running, so no request is sent and the callback
        // gets true with an empty result.
        if (!codeView.isEnabled()) {
            if (callback != null) {
                callback.onResult(true, "");
            }

            return;
        }

        if (!isValidPhone(mobile)) {
            if (callback != null) {
                callback.onResult(false, "");
            }
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        String signTime = String.valueOf(System.currentTimeMillis());
        params.put("sign_time", signTime);
        String mark = "YOUR_SIGN_SALT";
        String digest = new DigestEncoder().encode(mobile + params.get("sign_time") + mark);
        // The sign is 16 characters, indexes 8 to 23, of the digest of mobile, sign_time and the
        // suffix concatenated in that order.
        String sign = digest.substring(8, 24);
        params.put("sign", sign);
        // Any non-empty value set through setForceRegistered sends "1". A null or empty value
        // sends "0".
        params.put("force_registered", TextUtils.isEmpty(forceRegistered) ? "0" : "1");
        NetWorkRequest.request(activity, "getvcode", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject resObj = new JSONObject(result);
                    if (resObj.optBoolean("success")) {
                        if (callback != null) {
                            callback.onResult(true, "");
                        }

                        ToastUtil.showToast("验证码发送成功");
                        startCountdown();
                    } else {
                        // With a callback, the raw response goes to the callback and no toast is
                        // shown. Without one, the server's msg field is shown as a toast.
                        if (callback != null) {
                            callback.onResult(false, result);
                        } else {
                            ToastUtil.showToast(resObj.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is logged and reported as false with an empty
                    // result.
                    LogUtils.logError(e.getLocalizedMessage());
                    if (callback != null) {
                        callback.onResult(false, "");
                    }
                }
            }
        });
    }

    public void setForceRegistered(String forceRegistered) {
        this.forceRegistered = forceRegistered;
    }
}
