/*
 * Confirms a login identified by an ssid taken from the intent. Pressing the login button posts
 * the ssid with handle "login" to the API name also taken from the intent. A true success flag
 * closes the screen; otherwise the server's msg, or a generic failure text, is toasted.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ScanLoginActivity extends BaseActivity {


    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_scan_login_web);
        initTitleBar("扫码登录", "", true, true, "#ffffff");
        String ssid = getIntent().getStringExtra("ssid");
        String apiName = getIntent().getStringExtra("apiName");


        // Built once in onCreate and reused by every button press, so repeated taps resend the
        // same ssid.
        final HashMap<String, String> params = new HashMap<>();
        params.put("ssid", ssid);
        params.put("handle", "login");
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(ScanLoginActivity.this, "登录中...");

                NetWorkRequestUtils.request(ScanLoginActivity.this, apiName, params, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        // A response that fails to parse lands in the catch and shows the generic
                        // failure. The finally removes the loading dialog shown before the request
                        // on every path, success included.
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optBoolean("success")) {
                                ToastUtils.showToast("登录成功");
                                finish();
                            } else {
                                ToastUtils.showToast(json.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast("登录失败");
                        } finally {
                            dismissLoadingDialog();
                        }
                    }
                });

            }
        });


    }
}
