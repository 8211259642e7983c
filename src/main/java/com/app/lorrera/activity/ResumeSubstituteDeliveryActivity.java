/*
 * Shows and toggles a server-side setting for auto-applying to jobs. The cached value from
 * UserPreferences sets the switch at start. A tap sends the opposite value, and only a successful
 * reply flips the flag, the switch image and the stored preference. Both back paths set RESULT_OK.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeSubstituteDeliveryActivity extends BaseActivity {

    /**
     * 开关按钮
     */
    private ImageView switchImage;
    /**
     * 代投递是否开启
     */
    private boolean autoApplyEnabled = false;

    /**
     * The new value travels in the action string: when enabled it sends "0", otherwise "1". The
     * request has no parameter map.
     */
    private void toggleAutoApply() {
        showLoadingDialog("");
        NetWorkRequest.request(this, "set_auto_apply_job&is_allow_auto_apply=" + (autoApplyEnabled ? "0" : "1"),
                null, new StringCallback() {
                    @Override
                    public void onResult(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getBoolean("success")) {
                                // Flipping only on success keeps the image and the stored
                                // preference in step with the server.
                                autoApplyEnabled = !autoApplyEnabled;
                                updateSwitchImage();
                                UserPreferences.setResumeSubstituteDelivery(autoApplyEnabled);
                                ToastUtil.showToast(autoApplyEnabled ? "代投递简历开启" : "代投递简历关闭");
                            } else {
                                ToastUtil.showToast(json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.getLocalizedMessage();
                        }
                        // Runs after the try, so the loading dialog also closes when parsing
                        // fails.
                        dismissLoadingDialog();
                    }
                });
    }

    private void updateSwitchImage() {
        if (autoApplyEnabled) {
            switchImage.setBackgroundResource(R.mipmap.kaix1);
        } else {
            switchImage.setBackgroundResource(R.mipmap.guanx1);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Handled before super.onClick, since the switch is routed here by its own listener.
        if (v.getId() == R.id.iv_switch) {
            toggleAutoApply();
        }
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_substitute_delivery);
        initTitleBar();
        setTitleText("代投递简历");
        switchImage = (ImageView) findViewSafely(R.id.iv_switch);
        TextView prompt = (TextView) findViewSafely(R.id.tv_prompt);
        prompt.setText(Html.fromHtml("为了避免职位太多无暇处理，优职每天最多会帮您投递<font color=#4e74d9>10个职位</font>。"));
        autoApplyEnabled = UserPreferences.getResumeSubstituteDelivery();
        updateSwitchImage();
        switchImage.setOnClickListener(this);
    }
}
