/*
 * Shows whether the user's resume is public and toggles it. The switch image starts from the state
 * stored in UserPreferences. A tap asks the server for the opposite mode, and only a successful
 * response flips isOpen, redraws the switch and stores the new state. Leaving the screen always
 * returns RESULT_OK.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简历隐藏公开页
 */
public class ResumePrivacyOrAutoRefreshActivity extends BaseActivity {

    private ImageView switchImg;
    /**
     * Local copy of the public state. It changes only after the server confirms, so it stays in
     * step with the stored preference.
     */
    private boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resume_privacy);

        initViews();

        loadIntentData();
    }

    private void initViews() {
        initTitleBar();
        setTitleBarRight(false, "");

        switchImg = (ImageView) findClickableView(R.id.iv_switch, true);

        setTitleText("公开/隐藏简历");
    }

    /**
     * 读取保存的公开状态并显示开关
     */
    private void loadIntentData() {
        isOpen = UserPreferences.getResumeSwitch();

        if (isOpen) {
            switchImg.setBackgroundResource(R.mipmap.kaix1);
        } else {
            switchImg.setBackgroundResource(R.mipmap.guanx1);
        }
    }

    /**
     * 隐藏/公开简历
     */
    private void toggleResumeOpen() {
        showLoadingDialog("");

        // open_mode is the inverse of the current state: 1 requests public while the resume is
        // hidden, and 0 requests hidden while it is public. The mode is appended to the action
        // string, and no params map is sent.
        NetWorkRequest.request(this, "set_open&open_mode=" + (isOpen ? "0" : "1"), null, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        isOpen = !isOpen;
                        if (isOpen) {
                            switchImg.setBackgroundResource(R.mipmap.kaix1);
                        } else {
                            switchImg.setBackgroundResource(R.mipmap.guanx1);
                        }
                        //保存是否公开的状态
                        UserPreferences.setResumeSwitch(isOpen);
                        ToastUtil.showToast(isOpen ? "简历已公开" : "简历已隐藏");
                    } else {
                        ToastUtil.showToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
                // Runs after the success branch, the failure branch and a parse error alike, so
                // the loading dialog is closed in every case.
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();

        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        dismissLoadingDialog();
        // RESULT_OK is set whether or not the state changed, so the caller reloads each time this
        // screen closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_switch:
                toggleResumeOpen();
                break;
        }
    }
}
