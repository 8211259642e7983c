/*
 * Hosts a QR-code camera scanner and routes each decoded text by its content. startScanner
 * attaches a CaptureFragment whose analyze callback checks the text: text wrapped in braces is
 * parsed as JSON and dispatched on its "type" field, where types "1" to "6" each lead to a network
 * request or to another screen, and anything else goes to ScanResultActivity as raw text. Network
 * branches show a loading dialog before the request and dismiss it in the response callback. Most
 * paths finish this activity, either directly or through showMessageDialog, whose buttons both
 * call finish().
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.app.lorrera.activity.ScanResultActivity;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.widget.CommonDialog;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫界面
 */
public class ErWeiMaScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The layout is set before initScanPage because startScanner places the scanner fragment into
     * the fl_my_container view, which must already be in this activity's hierarchy.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_erweimascan);
        initScanPage();
    }

    /**
     * Configures the title bar through the base class, then starts the scanner, so scanning begins
     * as soon as the activity is created.
     */
    private void initScanPage() {
        initTitleBar("扫一扫","",true,false,"#ffffff");
        startScanner();
    }
    /**
     * Builds a new CaptureFragment, gives it the enp_fragment_erweima layout, and attaches the
     * analyze callback before the fragment is committed into the container.
     */
    private void startScanner() {
        CaptureFragment captureFragment = new CaptureFragment();
        CodeUtils.setFragmentArgs(captureFragment, R.layout.enp_fragment_erweima);
        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap bitmap, String text) {
                try {
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    // Only text that starts with { and ends with } is parsed as JSON. A plain web
                    // address or number skips straight to showScanResult. Text that has braces but
                    // is malformed JSON throws and reaches the outer catch.
                    if (text.startsWith("{") && text.endsWith("}")) {
                        JSONObject jsonObject = new JSONObject(text);
                        // optString returns an empty string for a missing key, so type is never
                        // null and type.equals cannot throw. A JSON code without a type matches no
                        // branch and is shown as raw text.
                        String type = jsonObject.optString("type");
                        // Declared final because the type-2 response callback reads it after this
                        // method has returned.
                        final String apiName = jsonObject.optString("apiname");
                        // Sign-in code. It is refused with a closing dialog when its source
                        // matches the fixed value below. Otherwise activity_id is sent to the
                        // endpoint named by apiname.
                        if (type.equals("1")) {//签到码
                            String scanSource = jsonObject.optString("source");
                            // Calling equals on the literal keeps this false when source is
                            // missing, because optString then gives an empty string.
                            if ("kuaimi".equals(scanSource)) {
                                showMessageDialog("扫码失败，请APP和电脑端登陆企业保持一致");
                                return;
                            }
                            final String activity_id = jsonObject.optString("activity_id");
                            // Connectivity is checked before the loading dialog appears, so the
                            // offline path has no dialog to dismiss and only toasts and finishes.
                            if (AppUtils.isNetworkAvailable()) {
                                showLoadingDialog(ErWeiMaScanActivity.this, "签到中...");
                                // the scanned name is sent as one encoded value and the id as a parameter, so a code adds no query parts
                                HashMap<String, String> params = new HashMap<>();
                                params.put("activity_id", activity_id);
                                NetWorkRequestUtils.request(ErWeiMaScanActivity.this, Uri.encode(apiName),
                                        params, new NetWorkRequestUtils.ResponseCallback() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject json = new JSONObject(response);
                                                    boolean success = json.optBoolean("success");
                                                    // On success the scanner stays open behind a confirm
                                                    // dialog and closes only when the user confirms. On
                                                    // failure the server's msg is toasted and the
                                                    // activity finishes at once.
                                                    if (success) {
                                                        String msg = "签到成功";
                                                        CommonDialog commonDialog = new CommonDialog(ErWeiMaScanActivity.this, msg, 1);
                                                        commonDialog.show();
                                                        commonDialog.setCallback(new CommonDialog.ButtonCallback() {
                                                            @Override
                                                            public void onConfirm() {
                                                                //退出
                                                                ErWeiMaScanActivity.this.finish();
                                                            }

                                                            @Override
                                                            public void onCancel() {
                                                            }
                                                        });
                                                    } else {
                                                        String msg = json.optString("msg");
                                                        ToastUtils.showToast(msg);
                                                        ErWeiMaScanActivity.this.finish();
                                                    }
                                                } catch (Exception e) {
                                                    e.getLocalizedMessage();
                                                    showMessageDialog("签到失败");
                                                } finally {
                                                    // Runs on the success, failure and exception paths
                                                    // alike, so the loading dialog shown before the
                                                    // request is always cleared once a response arrives.
                                                    dismissLoadingDialog();
                                                }
                                            }
                                        });
                            } else {
                                ToastUtils.showToast("网络不给力,请检查后重试");
                                ErWeiMaScanActivity.this.finish();
                            }
                        } else if (type.equals("2")) {//登陆码
                            final String ssid = jsonObject.optString("ssid");
                            if (AppUtils.isNetworkAvailable()) {
                                showLoadingDialog(ErWeiMaScanActivity.this, "加载中...");
                                HashMap<String, String> params = new HashMap<>();
                                params.put("ssid", ssid);
                                params.put("handle", "scan");
                                NetWorkRequestUtils.request(ErWeiMaScanActivity.this, apiName, params, new NetWorkRequestUtils.ResponseCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            boolean success = json.optBoolean("success");
                                            if (success) {
                                                Intent intent = new Intent(ErWeiMaScanActivity.this, ScanLoginActivity.class);
                                                intent.putExtra("ssid", ssid);
                                                intent.putExtra("apiName", apiName);
                                                startActivity(intent);
                                            } else {
                                                String msg = json.optString("msg");
                                                ToastUtils.showToast(msg);
                                            }

                                        } catch (Exception e) {
                                            e.getLocalizedMessage();
                                        } finally {
                                            dismissLoadingDialog();
                                            ErWeiMaScanActivity.this.finish();
                                        }
                                    }
                                });

                            } else {
                                ToastUtils.showToast("网络不给力,请检查后重试");
                                ErWeiMaScanActivity.this.finish();
                            }
                        } else if (type.equals("3")) {//签到码
                            if (AppUtils.isNetworkAvailable()) {
                                if (AppPrefs.getBindAccount()) {
                                    showLoadingDialog(ErWeiMaScanActivity.this, "加载中...");
                                    NetWorkRequestUtils.request(ErWeiMaScanActivity.this, apiName, null, new NetWorkRequestUtils.ResponseCallback() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject json = new JSONObject(response);
                                                boolean success = json.optBoolean("success");
                                                if (success) {
                                                    // The response's data object is passed on as a JSON
                                                    // string, under an extra key equal to the target
                                                    // class name.
                                                    Intent intent = new Intent(ErWeiMaScanActivity.this, TalentMarketScanSignActivity.class);
                                                    intent.putExtra("TalentMarketScanSignActivity", json.optJSONObject("data").toString());
                                                    startActivity(intent);
                                                } else {
                                                    String msg = json.optString("msg");
                                                    ToastUtils.showToast(msg);
                                                }
                                            } catch (Exception e) {
                                                e.getLocalizedMessage();
                                            } finally {
                                                // As in type 2, the loading dialog is dismissed and
                                                // the scanner closes whatever the response was.
                                                dismissLoadingDialog();
                                                ErWeiMaScanActivity.this.finish();
                                            }
                                        }
                                    });
                                } else {
                                    ToastUtils.showToast("您还没有绑定企业账号，请绑定后扫码签到");
                                    ErWeiMaScanActivity.this.finish();
                                }
                            } else {
                                ToastUtils.showToast("网络不给力,请检查后重试");
                                ErWeiMaScanActivity.this.finish();
                            }
                        } else if (type.equals("4")) {//扫码查看简历
                            HashMap<String, String> params = new HashMap<>();
                            String resumeId = jsonObject.optString("resume_id");
                            params.put("resume_id", resumeId);
                            params.put("apply_id", jsonObject.optString("apply_id"));
                            params.put("invite_id", jsonObject.optString("invite_id"));
                            params.put("resume_src", jsonObject.optString("resume_src"));
                            ResumeDetailSlideActivity.start(ErWeiMaScanActivity.this, params, resumeId, jsonObject.optString("apply_id"));
                            finish();
                        } else if (type.equals("5")) {//扫一扫课程签到
                            HashMap<String, String> params = new HashMap<>();
                            params.put("apiname", jsonObject.optString("apiname"));
                            params.put("id", jsonObject.optString("id"));
                            AppUtils.startActivityWithParams(ErWeiMaScanActivity.this, ClassScanActivity.class, params);
                            finish();
                        } else if (type.equals("6")) {//面试码
                            requestVideoInterview(jsonObject);
                        } else {
                            showScanResult(text);
                        }
                    } else {
                        showScanResult(text);
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("扫码获取失败");
                    finish();
                    e.getLocalizedMessage();
                }
            }

            // A failed decode is ignored: no message is shown and the activity stays open.
            @Override
            public void onAnalyzeFailed() {
            }
        });
        // replace removes any fragment already in the container, so it ends up holding one
        // scanner.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
    }

    /**
     * Handles the interview response. getBoolean throws JSONException when success is missing or
     * not a boolean, which leads to the failure dialog. On success the rong_data fields are copied
     * three ways: into data under im_* keys, into a userInfo object, and into a cardInfo object.
     * All three travel as JSON strings to VideoInterviewActivity.
     */
    private void openVideoInterview(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean success = jsonObject.getBoolean("success");
            String msg = jsonObject.optString("msg");
            if (success) {
                JSONObject data = jsonObject.optJSONObject("data");
                JSONObject rongData = data.optJSONObject("rong_data");
                String im_targetUserId = rongData.optString("rong_id");
                String im_targetUserName = rongData.optString("rong_name");
                String im_targetUserHead = rongData.optString("rong_image");
                Intent intent = new Intent();
                intent.setClass(ErWeiMaScanActivity.this, VideoInterviewActivity.class);
                // These puts change data before it is serialized on the next line, so the "data"
                // extra already holds the im_* keys.
                data.put("im_targetUserId", im_targetUserId);
                data.put("im_targetUserName", im_targetUserName);
                data.put("im_targetUserHead", im_targetUserHead);
                intent.putExtra("data", data.toString());

                JSONObject userInfo = new JSONObject();
                userInfo.put("name", im_targetUserName);
                userInfo.put("url", im_targetUserHead);
                userInfo.put("id", im_targetUserId);
                intent.putExtra("userInfoSecond", userInfo.toString());

                JSONObject cardInfo = new JSONObject();
                // chatCardType is fixed at "1". The job, resume and apply ids and isDownResume are
                // read from rong_data, not from the top-level data.
                cardInfo.put("chatCardType", "1");
                cardInfo.put("job_id", rongData.optString("job_id"));
                cardInfo.put("resume_id", rongData.optString("resume_id"));
                cardInfo.put("apply_id", rongData.optString("apply_id"));
                cardInfo.put("isDownResume", rongData.optString("isDownResume"));
                intent.putExtra("cardInfo", cardInfo.toString());
                // Passes the simple class name, "ErWeiMaScanActivity", as the caller's identity.
                intent.putExtra("fromActivity", ErWeiMaScanActivity.class.getSimpleName());
                intent.putExtra("canExtend", data.optString("can_extend"));
                startActivity(intent);
                finish();
            } else {
                // A server-side failure shows msg in a dialog that closes the scanner on either
                // button.
                showMessageDialog(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showMessageDialog("扫码获取失败");
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * Shows the loading dialog, then sends the five ids from the scanned code to the endpoint
     * named in its apiname. Missing ids are sent as empty strings. The raw response goes to
     * openVideoInterview, which is responsible for dismissing the dialog.
     */
    private void requestVideoInterview(final JSONObject scanCode) {
        showLoadingDialog(ErWeiMaScanActivity.this, "正在加载...");
        String apiName = scanCode.optString("apiname");
        HashMap<String, String> params = new HashMap<>();
        params.put("resume_id", scanCode.optString("resume_id"));
        params.put("job_id", scanCode.optString("job_id"));
        params.put("net_apply_id", scanCode.optString("net_apply_id"));
        params.put("company_id", scanCode.optString("company_id"));
        params.put("account_id", scanCode.optString("account_id"));
        // 联网开启视频面试
        NetWorkRequestUtils.request(this, apiName, params, response -> openVideoInterview(response));
    }

    /**
     * Hands the decoded text, unchanged, to ScanResultActivity under scan_result and closes the
     * scanner.
     */
    private void showScanResult(String text) {
        Intent intent = new Intent(this, ScanResultActivity.class);
        intent.putExtra("scan_result", text);
        startActivity(intent);
        ErWeiMaScanActivity.this.finish();
    }

    /**
     * Does nothing once the activity is finishing, for example when a response arrives after
     * finish(). Both dialog buttons finish the activity, so every message shown here ends the scan
     * screen.
     */
    private void showMessageDialog(String text) {
        if (!isFinishing()) {
            CommonDialog commonDialog = new CommonDialog(this, text, 1);
            commonDialog.setCallback(new CommonDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            commonDialog.show();
        }
    }

    /**
     * After the base class handles the title-bar back action, the same path as the system back key
     * is taken through onBackPressed.
     */
    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * No view ids are matched, so every click only reaches the base onClick.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }
}
