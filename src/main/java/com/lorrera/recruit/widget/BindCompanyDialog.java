/*
 * Binds a company account: the user enters a name and a password, which are length-checked and
 * sent to the server with the password digested. A loading dialog is shown while the request runs.
 * On success the dialog stores a login string in AppPrefs, closes and hands off through
 * LoginStarter. A server failure or a parse error shows a message in a CommonDialog instead. The
 * cancel button opens the registration page in a web view, and an eye icon switches the password
 * field between masked and plain text.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.basic.util.DigestEncoder;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.LoginStarter;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.X5WebViewActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class BindCompanyDialog extends BaseDialog implements View.OnClickListener {

    public interface CompanyListener {
    }

    public interface ResultListener {
    }

    private Activity activity;

    private EditText companyNameInput;
    private EditText passwordInput;
    /**
     * Tracks the eye toggle; it starts false, matching the masked field.
     */
    private boolean passwordVisible = false;
    private ImageView eyeIcon;

    /**
     * Created on the first showLoading call and reused on later calls.
     */
    private LoadingDialog loadingDialog = null;

    public BindCompanyDialog(Activity activity) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity = activity;
    }

    public void setCompanyListener(CompanyListener listener) {
    }

    public void setResultListener(ResultListener listener) {
    }

    /**
     * Every call opens a new CommonDialog, so repeated failures stack separate message dialogs.
     */
    private void showMessage(String message) {
        CommonDialog dialog = new CommonDialog(activity, message, 1);
        dialog.show();
    }

    private void bindAccount() {
        String username = companyNameInput.getText().toString();
        String password = passwordInput.getText().toString();
        // The username must be 2 to 30 characters and the password 6 to 18, counted without
        // trimming, so spaces count. The username is checked first, so at most one message
        // appears.
        if (TextUtils.isEmpty(username) || username.length() < 2 || username.length() > 30) {
            showMessage("请输入长度为2-30位的用户名");
            return;
        }
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 18) {
            showMessage("请输入长度为6-18的密码");
            return;
        }
        showLoading("绑定中...");
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        // Only 16 characters of the encoder's output are sent, those at indices 8 through 23, not
        // the whole digest and not the typed text.
        params.put("password", new DigestEncoder().encode(password).substring(8, 8 + 16));

        NetWorkRequestUtils.request(activity, "related_company", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        // The order matters: AppPrefs is written before the dialog closes and
                        // before LoginStarter runs. LoginStarter receives this class's simple name
                        // under the key "BindCompanyAccount".
                        AppPrefs.setLoginUserInfo("sda" + username + "#" + System.currentTimeMillis() + password);
                        dismiss();
                        LoginStarter.launchWithKeyValue(activity, "BindCompanyAccount", BindCompanyDialog.class.getSimpleName());
                    } else {
                        showMessage(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    showMessage("绑定失败，请稍后重试");
                } finally {
                    // Running in finally hides the loading dialog after a success, a server
                    // failure and a parse error alike.
                    dismissLoading();
                }
            }
        });

    }

    private void initViews() {
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        eyeIcon = findViewById(R.id.iv_eyes);
        eyeIcon.setOnClickListener(this);
        passwordInput = findViewById(R.id.et_company_pwd);
        companyNameInput = findViewById(R.id.et_company_name);
    }

    public void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading(String txt) {
        // When activity is null, no loading dialog is created and nothing is shown.
        if (loadingDialog == null) {
            if (activity != null) {
                loadingDialog = new LoadingDialog(activity, txt);
                loadingDialog.show();
            }
        } else {
            loadingDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            bindAccount();
        } else if (v.getId() == R.id.btn_cancel) {
            // Cancel does more than close: it opens the registration page, built by appending
            // "register" to the base URL, and then dismisses.
            String url = UrlConfig.buildAppcomUrl();
            AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", url + "register");
            dismiss();
        } else if (v.getId() == R.id.iv_eyes) {
            // Each tap flips the flag and swaps both the icon and the transformation.
            // HideReturnsTransformationMethod displays the characters as typed.
            if (passwordVisible) {
                passwordVisible = false;
                eyeIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.enp_eye_off));
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                passwordVisible = true;
                eyeIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.enp_eye_on));
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.enp_dialog_bind_company_account_dialog);
        // Widened to full screen after the content is set; tapping outside the dialog cancels it.
        applyFullWidth();
        this.setCanceledOnTouchOutside(true);
        initViews();
    }

}
