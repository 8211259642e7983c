/*
 * Hosts a QR scanning fragment and routes each decoded string by its content and by the scan type
 * read from the intent. JSON payloads whose apiname is person_sqrcode are confirmed through that
 * API. Other payloads are rejected, ignored or posted to scan_sqr_code, depending on the type. The
 * server reply then leads to a toast, a login prompt, the admission ticket screen or the scan
 * result screen. readIntent must run before initViews, because the panel visibility and the
 * capture routing both depend on scanType.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.ConfirmDialog;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码扫描
 */
public class ErWeiMaScanActivity extends BaseActivity implements View.OnClickListener {

    private ConstraintLayout layoutEditResume;

    /**
     * 0 when the intent or extra is missing; types 1 and 2 show the edit-resume panel and narrow
     * what is accepted.
     */
    private int scanType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erweimascan);
        readIntent();
        initViews();
        prepareSubviews();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

        }
    }

    private void prepareSubviews() {

    }

    /**
     * The fragment fills fl_my_container, and each successful decode arrives in onAnalyzeSuccess
     * below.
     */
    private void startCapture() {
        CaptureFragment captureFragment = new CaptureFragment();
        CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_erweima);
        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap bitmap, String s) {
                // An empty result is ignored, with no dialog shown.
                if (!TextUtils.isEmpty(s)) {
                    showLoadingDialog("加载中...");
                    try {
                        JSONObject json = new JSONObject(s);
                        String apiName = json.optString("apiname");
                        // A person_sqrcode payload is confirmed under any type; type 1 with any
                        // other apiname is rejected and the screen closes.
                        if (scanType == 1 || TextUtils.equals("person_sqrcode", apiName)) {
                            if (TextUtils.equals("person_sqrcode", apiName)) {
                                confirmScan(json);
                            } else {
                                ToastUtil.showToast("无效的二维码");
                                finish();
                            }
                            return;
                        } else if (scanType == 2) {
                            // 类型 2 只接受 person_sqrcode，其余不处理
                            dismissLoadingDialog();
                        } else {
                            // Other types post the raw scanned text, not the parsed JSON.
                            submitScanCode(s);
                        }
                    } catch (JSONException e) {
                        // For text that is not JSON, type 1 rejects it; every other type,
                        // including 2, posts it to scan_sqr_code.
                        if (scanType == 1) {
                            ToastUtil.showToast("无效的二维码");
                            finish();
                        } else {
                            submitScanCode(s);
                        }
                    }
                }
            }

            @Override
            public void onAnalyzeFailed() {

            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            scanType = intent.getIntExtra("key_er_wei_ma_type", 0);
        }
    }

    private void initViews() {
        this.initTitleBar();
        this.setTitleText("扫一扫");
        initStatusBar(R.color.color_f6f7f9);
        layoutEditResume = findViewById(R.id.cl_pcEditResume);
        layoutEditResume.setVisibility((scanType == 1 || scanType == 2) ? View.VISIBLE : View.GONE);
        TextView tv_editResumeUrl = findViewById(R.id.tv_editResumeUrl);
        tv_editResumeUrl.setText(scanType == 1 ? "p.portal.example" : (scanType == 2 ? "s.portal.example" : ""));
        startCapture();
    }

    /**
     * 确认扫码结果
     */
    private void confirmScan(JSONObject json) {
        // The confirmation goes to the API named in the payload itself, with the payload's
        // sqrcode_type and ssid and handle fixed to confirm.
        final Map<String, String> params = new HashMap<>();
        final String api = json.optString("apiname");
        params.put("sqrcode_type", json.optString("sqrcode_type"));
        params.put("ssid", json.optString("ssid"));
        params.put("handle", "confirm");
        NetWorkRequest.request(this, api, params, new StringCallback() {
            @Override
            public void onResult(String s) {
                try {
                    dismissLoadingDialog();
                    JSONObject json = new JSONObject(s);
                    // Success returns RESULT_OK to the caller; a failed reply shows the server
                    // message and keeps the screen open.
                    if (json.optBoolean("success")) {
                        ToastUtil.showToast("扫描成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is shown raw on the scan result screen.
                    openScanResult(s);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 提交扫码信息
     */
    private void submitScanCode(final String codeStr) {
        final Map<String, String> params = new HashMap<>();
        params.put("code_string", codeStr);
        params.put("is_simple", 0 + "");
        NetWorkRequest.request(this, "scan_sqr_code", params, new StringCallback() {
            @Override
            public void onResult(String s) {
                try {
                    dismissLoadingDialog();
                    JSONObject json = new JSONObject(s);
                    // Code -3 is checked before success and opens a login prompt. Its confirm
                    // starts login and closes this screen, while cancel does nothing.
                    if (json.optInt("code") == -3) {
                        //未登录
                        ConfirmDialog dialog = new ConfirmDialog(ErWeiMaScanActivity.this, "对不起，请先登录！", "登录", "取消");
                        dialog.show();
                        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                LoginActivity.launch(ErWeiMaScanActivity.this);
                                finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else if (json.optBoolean("success")) {
                        //成功
                        JSONObject result = json.optJSONObject("data");
                        // sqr_type "1" opens the admission ticket screen with the data object as
                        // JSON text; any other type shows the raw reply. A success reply without
                        // data throws here and also ends in openScanResult.
                        if (result.optString("sqr_type").equals("1")) {
                            Intent intent = new Intent(ErWeiMaScanActivity.this, AdmissionTicketActivity.class);
                            intent.putExtra("admissionData", result.toString());
                            startActivity(intent);
                            finish();
                        } else {
                            openScanResult(s);
                        }
                    } else {
                        ToastUtil.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    openScanResult(s);
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Starts the result screen and always finishes this activity.
     */
    private void openScanResult(String s) {
        Intent intent = new Intent(this, ScanResultActivity.class);
        intent.putExtra("scan_result", s);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
