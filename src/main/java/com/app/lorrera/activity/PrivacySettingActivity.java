/*
 * Lets the user switch whether the resume is public, and opens the company or industry blocking
 * screens. A switch change is sent to the set_open request, and its response decides both the
 * switch's final state and the stored preference; turning the switch off first asks for
 * confirmation. setSwitchChecked is the only way this class sets the switch from code, and it
 * detaches the listener while doing so, so restoring a state never sends a request.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch hideResumeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        setTitleText("隐私设置");
        initStatusBar(R.color.white);
        hideResumeSwitch = (Switch) findViewSafely(R.id.switch_hideResume);
        findClickableView(R.id.tv_shieldCompany, true);
        findClickableView(R.id.tv_shieldIndustry, true);
        // The starting state comes from the caller and is false when the extra is absent.
        boolean originalStatus = getIntent().getBooleanExtra("intent_request_hide_resume", false);
        setSwitchChecked(originalStatus);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    private void updateOpenMode(final boolean checked) {
        showLoadingDialog(checked ? "公开中..." : "隐藏中...");
        // The mode is carried in the request name: 1 for public, 0 for hidden.
        NetWorkRequest.request(this, "set_open&open_mode=" + (checked ? "1" : "0"), null, response -> handleUpdateResult(checked, response));
    }

    private void handleUpdateResult(boolean checked, String response) {
        boolean success = false;
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                success = true;
                UserPreferences.setResumeSwitch(checked);
                ToastUtil.showToast(checked ? "简历已公开" : "简历已隐藏");
            } else {
                success = false;
                ToastUtil.showToast(json.getString("msg"));
            }
        } catch (JSONException e) {
            success = false;
            e.getLocalizedMessage();
        } finally {
            // The switch lands on the requested state on success and on the opposite one on
            // failure: requested true with success gives true, requested false with success gives
            // false, requested true with failure gives false, and requested false with failure
            // gives true.
            setSwitchChecked(success == checked);
            // Re-enables the switch that onCheckedChanged disabled, whatever the outcome.
            hideResumeSwitch.setEnabled(true);
            dismissLoadingDialog();
        }
    }

    private void setSwitchChecked(boolean checked) {
        hideResumeSwitch.setOnCheckedChangeListener(null);
        hideResumeSwitch.setChecked(checked);
        hideResumeSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_shieldCompany:
                CommonUtils.startActivity(this, ShieldCompanyIndustryActivity.class, "intent_request_page", "page_shield_company");
                break;
            case R.id.tv_shieldIndustry:
                CommonUtils.startActivity(this, ShieldCompanyIndustryActivity.class, "intent_request_page", "page_shield_industry");
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Disabled so no second change can start while a request or the dialog is pending.
        hideResumeSwitch.setEnabled(false);
        if (isChecked) {
            updateOpenMode(true);
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, "简历隐藏后，企业将不能搜索到您的简历");
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // onConfirm sends no request; it re-enables the switch and sets it back to
                    // checked.
                    hideResumeSwitch.setEnabled(true);
                    setSwitchChecked(true);
                }

                @Override
                public void onCancel() {
                    // onCancel is the branch that sends the hide request, which later re-enables
                    // the switch through handleUpdateResult.
                    updateOpenMode(false);
                }
            });
            confirmDialog.show();
        }
    }
}
