/*
 * Shows three notification switches and keeps them in step with what is stored. On create it
 * builds the views, binds one shared checked-change listener, then asks the server for the current
 * state. The chat switch is kept only on the device through UserPreferences. The interview and
 * system switches are sent to the server as push types 1 and 5. Whenever the code itself sets a
 * switch, it unbinds the listeners first and rebinds them after, so the change is not taken as a
 * user action and sent again. A refused or failed update flips the switch back through
 * restoreSwitch.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single checked-change listener for all three switches; onCheckedChanged tells them
 * apart by view id.
 */
public class PushSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch interviewSwitch;
    private Switch chatSwitch;
    private Switch systemSwitch;

    private void initView() {
        initTitleBar();
        initStatusBar(R.color.white);
        setTitleText("推送设置");
        interviewSwitch = (Switch) findViewSafely(R.id.switch_interviewNotificationSwitch);
        chatSwitch = (Switch) findViewSafely(R.id.switch_chatNotificationSwitch);
        systemSwitch = (Switch) findViewSafely(R.id.switch_systemNotificationSwitch);
        findClickableView(R.id.tv_pushDoc, true);
        // The stored chat value is applied before bindListeners runs, so restoring it does not
        // write it back.
        chatSwitch.setChecked(UserPreferences.getChatNotify());
        bindListeners();
    }

    /**
     * Must be paired with unbindListeners around every setChecked the code performs; otherwise
     * onCheckedChanged fires and sends a server update or opens the confirm dialog.
     */
    private void bindListeners() {
        interviewSwitch.setOnCheckedChangeListener(this);
        chatSwitch.setOnCheckedChangeListener(this);
        systemSwitch.setOnCheckedChangeListener(this);
    }

    private void unbindListeners() {
        interviewSwitch.setOnCheckedChangeListener(null);
        chatSwitch.setOnCheckedChangeListener(null);
        systemSwitch.setOnCheckedChangeListener(null);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_chatNotificationSwitch: // 消息通知设置
                // Chat notifications are a local setting only, so no request is made.
                UserPreferences.setChatNotify(isChecked);
                break;

            case R.id.switch_interviewNotificationSwitch: // 企业邀请面试
                // Turning interview notices on is sent at once; turning them off asks for
                // confirmation first.
                if (isChecked) {
                    updatePushSetting(1, true);
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(this, "关闭后企业邀请面试将不会通知，确定要关闭？");
                    // Outside taps do not dismiss the dialog, so the user answers through its
                    // buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onCancel() {
                            // Cancel puts the switch back on: restoreSwitch with false checks it
                            // (!false), with listeners unbound so no request is sent.
                            restoreSwitch(1, false);
                        }

                        @Override
                        public void onConfirm() {
                            updatePushSetting(1, false);
                        }
                    });
                }
                break;

            case R.id.switch_systemNotificationSwitch: // 系统消息通知设置
                // The system switch sends each change directly, with no confirmation step.
                updatePushSetting(5, isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pushDoc)
            CommonUtils.openUrl(this, ApiUrls.buildBaseUrl() + "not_information", "0");
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message_switch);
        initView();
        // Runs after initView, so the switches exist when the response sets them.
        loadPushSetting();
    }

    public void loadPushSetting() {
        NetWorkRequest.request(this, "get_device_token", null, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.getJSONObject("data");
                        unbindListeners();
                        // A flag counts as on only when it is exactly "1"; any other value,
                        // including a missing key (optString gives ""), shows the switch as off.
                        interviewSwitch.setChecked(TextUtils.equals("1", data.optString("jobmsg_effect")));
                        chatSwitch.setChecked(UserPreferences.getChatNotify());
                        systemSwitch.setChecked(TextUtils.equals("1", data.optString("recommend_effect")));
                        bindListeners();
                    } else {
                        // On a failed answer the switches keep their layout defaults; a JSON error
                        // is only logged.
                        ToastUtil.showToast(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 更新推送设置
     *
     * @param type      设置类型
     * @param isEnabled 开关状态
     */
    private void updatePushSetting(final int type, final boolean isEnabled) {
        // When offline, the switch is put back to its state before the tap and no request is made.
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtil.showToast("网络不给力，请检查后重试");
            restoreSwitch(type, isEnabled);
            return;
        }

        // The server takes "1" for on and "2" for off, passed in the API name. Example: turning
        // the system switch off gives "set_device_token&is_effect=2&type=5".
        final String effect = isEnabled ? "1" : "2";
        String apiName = "set_device_token&is_effect=" + effect + "&type=" + type;
        NetWorkRequest.request(this, apiName, null, new StringCallback() {

            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        // On success the switch is left as the user set it.
                        ToastUtil.showToast(effect.equals("1") ? "开启成功" : "关闭成功");
                    } else {
                        // A refused change reverts the switch so it matches the server again.
                        restoreSwitch(type, isEnabled);
                        ToastUtil.showToast(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                    restoreSwitch(type, isEnabled);
                }
            }
        });
    }

    /**
     * isEnabled is the state being undone, so the target is set to its opposite. Type 1 maps to
     * the interview switch and type 5 to the system switch. Any other type matches no switch, and
     * only the listeners are cycled. The chat switch never comes here.
     */
    private void restoreSwitch(int type, boolean isEnabled) {
        unbindListeners();
        Switch target = null;
        if (type == 1) {
            target = interviewSwitch;
        } else if (type == 5) {
            target = systemSwitch;
        }
        if (target != null) target.setChecked(!isEnabled);
        bindListeners();
    }

}
