/*
 * Changes the account password through three fields: old, new and confirm. The save button in the
 * title bar validates the input locally before sending the request, and a successful response
 * closes the screen. The activity is its own TextWatcher on all three fields, so that each field's
 * clear button shows only while the field holds non-blank text. The title-bar back button and
 * system back share one exit check, which asks for confirmation when any field has content.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.ConfirmDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single TextWatcher instance serves all three inputs, so the callbacks cannot tell which field
 * changed.
 */
public class ModifyPasswordActivity extends BaseActivity implements TextWatcher {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private ImageView oldPasswordClearButton;
    private ImageView newPasswordClearButton;
    private ImageView confirmPasswordClearButton;

    /**
     * Inputs are trimmed before checking, so "  abc123  " is validated and sent as "abc123".
     * Checks run in order and stop at the first failure: old password present, new password 6 to
     * 18 characters inclusive, then a match with the confirmation. For example, a 5-character new
     * password is rejected, and an 18-character one passes on to the match check.
     */
    private void submitPasswordChange() {
        String oldPassword = oldPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        if (TextUtils.isEmpty(oldPassword)) {
            showMessageDialog("旧密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6 || newPassword.length() > 18) {
            showMessageDialog("请输入6-18的新密码");
        } else if (!newPassword.equals(confirmPassword)) {
            showMessageDialog("两次密码输入不一致");
        } else {
            // The dialog is closed in the finally block, so it also goes away when the response is
            // not valid JSON. That case is logged and a failure message is shown.
            showLoadingDialog("");
            // Only the old and new passwords are sent. The confirmation is checked locally only.
            HashMap<String, String> params = new HashMap<>();
            params.put("oldpwd", oldPassword);
            params.put("newpwd", newPassword);

            NetWorkRequest.request(this, "change_password_new", params, new StringCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optBoolean("success")) {
                            ToastUtil.showToast("修改密码成功");
                            finish();
                        } else {
                            // On failure the server's "msg" text is shown as is, and the screen
                            // stays open for another try.
                            showMessageDialog(jsonObject.optString("msg"));
                        }

                    } catch (JSONException exception) {
                        LogUtils.logError(exception.getLocalizedMessage());
                        showMessageDialog("修改密码失败，请重试");
                    } finally {
                        dismissLoadingDialog();
                    }
                }
            });
        }
    }

    private void initView() {
        initTitleBar();
        setTitleText("修改密码");
        setTitleBarRight(true, "保存");

        oldPasswordInput = findViewSafely(R.id.et_oldPassword);
        newPasswordInput = findViewSafely(R.id.et_newPassword);
        confirmPasswordInput = findViewSafely(R.id.et_newPasswordConfirm);

        // These ids are the ones handled in onClick, where each button clears its own field.
        oldPasswordClearButton = findClickableView(R.id.iv_oldPasswordDel, true);
        newPasswordClearButton = findClickableView(R.id.iv_newPasswordDel, true);
        confirmPasswordClearButton = findClickableView(R.id.iv_newPasswordConfirmDel, true);

        oldPasswordInput.addTextChangedListener(this);
        newPasswordInput.addTextChangedListener(this);
        confirmPasswordInput.addTextChangedListener(this);

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Routes the title-bar back button through onBackPressed, so both exits get the
        // unsaved-input check.
        onBackPressed();
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        submitPasswordChange();
    }

    @Override
    public void onBackPressed() {
        // Whitespace-only fields count as empty here, matching the trimming done on submit.
        boolean oldInputNotEmpty = !TextUtils.isEmpty(oldPasswordInput.getText().toString().trim());
        boolean newInputNotEmpty = !TextUtils.isEmpty(newPasswordInput.getText().toString().trim());
        boolean confirmInputNotEmpty = !TextUtils.isEmpty(confirmPasswordInput.getText().toString().trim());

        if (oldInputNotEmpty || newInputNotEmpty || confirmInputNotEmpty) {
            ConfirmDialog dialog = new ConfirmDialog(ModifyPasswordActivity.this, "您正在修改，是否直接退出");
            // The confirm dialog cannot be dismissed by tapping outside it. Leaving the screen
            // requires onConfirm, and cancel keeps the screen open.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_oldPasswordDel:
                // Setting empty text fires onTextChanged, which then hides this clear button.
                oldPasswordInput.setText("");
                break;
            case R.id.iv_newPasswordDel:
                newPasswordInput.setText("");
                break;
            case R.id.iv_newPasswordConfirmDel:
                confirmPasswordInput.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // All three fields are re-checked on every change because the shared watcher does not know
        // which one changed.
        boolean oldInputNotEmpty = !TextUtils.isEmpty(oldPasswordInput.getText().toString().trim());
        boolean newInputNotEmpty = !TextUtils.isEmpty(newPasswordInput.getText().toString().trim());
        boolean confirmInputNotEmpty = !TextUtils.isEmpty(confirmPasswordInput.getText().toString().trim());
        oldPasswordClearButton.setVisibility(oldInputNotEmpty ? View.VISIBLE : View.GONE);
        newPasswordClearButton.setVisibility(newInputNotEmpty ? View.VISIBLE : View.GONE);
        confirmPasswordClearButton.setVisibility(confirmInputNotEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
