/*
 * Handles phone sign-up. The user requests an SMS code, then posts phone, password and code to
 * "reg". Code requests go through one SmsCodeCountdown, created on first use and tied to the
 * send-code view. When the server answers a code request with code -2, a RegisterDialog shows the
 * returned name; if the user goes on, the code is requested again with verifyType set to "1".
 * After a successful registration the login data is saved, a local welcome message is written,
 * MainActivity is started, and this screen and any open LoginActivity are finished.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.SmsCodeCountdown;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.RegisterDialog;
import com.basic.file.FileUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the TextWatcher for both the phone and password fields; only onTextChanged does any
 * work.
 */
public class RegisterActivity extends BaseActivity implements TextWatcher {

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button registerButton;
    private ImageView clearPhoneButton;
    private ImageView clearPasswordButton;
    private TextView sendCodeView;

    /**
     * Created on the first code request and reused for later ones; onDestroy resets its countdown.
     */
    private SmsCodeCountdown verifyHelper;

    /**
     * Seeds a welcome message locally, with no network call. It builds a one-entry message list
     * saved through UserPreferences.setTokenKeyedValue, and a one-item conversation written as
     * JSON text to the file at AppPaths.getSecretaryDocPath(1). Both use the same date, formatted
     * as yyyy-MM-dd HH:mm. The preference is saved before the file is written, so a file error
     * leaves the list entry in place. Any exception is only logged.
     */
    public static void sendWelcomeMessage() {
        try {
            JSONArray array = new JSONArray();
            JSONObject messageObject = new JSONObject();
            messageObject.put("title", "");
            messageObject.put("type", "1");
            messageObject.put("content", "新用户指引");
            messageObject.put("date", CommonUtils.formatDate("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
            // Starts at 1 so the entry shows as one unread message.
            messageObject.put("unReadCount", 1);
            array.put(messageObject);
            UserPreferences.setTokenKeyedValue(array.toString());

            JSONArray content = new JSONArray();
            JSONObject contentItem = new JSONObject();
            // The date is copied from the list entry so the list and the conversation show the
            // same time.
            contentItem.put("date", messageObject.optString("date"));
            contentItem.put("msg_type", "text");
            contentItem.put("url_type", "-1");
            contentItem.put("image_url", "");
            contentItem.put("url", "");
            contentItem.put("title", "新用户指引");
            contentItem.put("content", "你好，欢迎来到星桥招聘，成为万千桥友中的一员。星桥是一个靠谱的求职平台，为你推荐最适合的职位，帮助你最快地找到满意的工作~点击可以查看小桥给你的几点提醒，一定要看哦~");
            contentItem.put("other_params", new JSONArray());
            contentItem.put("top_items", new JSONArray());
            contentItem.put("bottom_items", new JSONArray());
            content.put(contentItem);
            FileUtils.writeText(AppPaths.getSecretaryDocPath(1), content.toString());
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Empty until the user accepts the RegisterDialog, then "1" for every later code request from
     * this screen, both from the dialog and from the send-code view.
     */
    private String verifyType = "";

    private void initView() {
        initTitleBar();
        setTitleText("注册");

        phoneEdit = (EditText) findViewSafely(R.id.et_phoneNumber);
        codeEdit = (EditText) findViewSafely(R.id.et_verificationCode);
        passwordEdit = (EditText) findViewSafely(R.id.et_password);
        sendCodeView = (TextView) findClickableView(R.id.tv_getVerificationCode, true);
        registerButton = (Button) findClickableView(R.id.btn_register, true);
        clearPhoneButton = (ImageView) findClickableView(R.id.iv_clearUsername, true);
        clearPasswordButton = (ImageView) findClickableView(R.id.iv_clearPassword, true);
        phoneEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
    }

    /**
     * Called only when a code request fails. A -2 code opens the RegisterDialog with the returned
     * name; any other code shows the server's msg. getInt throws when "code" is missing, and that
     * error is only logged.
     */
    private void handleSendCodeResult(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("code") == -2) {
                JSONObject data = json.optJSONObject("data");
                String username = data.optString("name");
                final RegisterDialog dialog = new RegisterDialog(this, username);
                dialog.setListener(new RegisterDialog.RegisterListener() {
                    @Override
                    public void onRegister() {
                        verifyType = "1";
                        String phone = phoneEdit.getText().toString();
                        // The dialog's callback feeds failures back into this method, so another
                        // -2 answer opens another dialog.
                        if (verifyHelper == null) verifyHelper = new SmsCodeCountdown(RegisterActivity.this, sendCodeView);
                        verifyHelper.setForceRegistered(verifyType);
                        verifyHelper.sendCode(phone, new SmsCodeCountdown.SendCodeCallback() {
                            @Override
                            public void onResult(boolean success, String response) {
                                if (!success)
                                    handleSendCodeResult(response);
                            }
                        });
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                ToastUtil.showToast(json.optString("msg"));
            }
        } catch (JSONException e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    private void doRegister() {
        final String code = codeEdit.getText().toString();
        final String phone = phoneEdit.getText().toString();
        final String password = passwordEdit.getText().toString();

        // Checks run in order and stop at the first failure: phone not empty, password 6 to 18
        // characters inclusive (5 is rejected, 18 accepted), code not empty. The phone format is
        // not checked here.
        if (TextUtils.isEmpty(phone)) {
            showMessageDialog("请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 18) {
            showMessageDialog("请输入6-18位的密码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showMessageDialog("请输入验证码");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.clear();
        params.put("username", phone);
        params.put("pwd", password);
        params.put("vcode", code);
        // The button stays disabled and the loading dialog stays up until the response arrives;
        // the finally block undoes both on every path through onResult.
        registerButton.setEnabled(false);
        showLoadingDialog("注册中...");

        NetWorkRequest.request(this, "reg", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        // onRegisterSuccess finishes this screen; the username is saved
                        // afterwards, in the same callback.
                        onRegisterSuccess(json.optJSONObject("data"));
                        UserPreferences.setUsername(phone);
                    } else {
                        ToastUtil.showToast(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON gets a generic failure toast.
                    ToastUtil.showToast("注册失败！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                    registerButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Login data is saved before MainActivity starts, so the new screen opens with it already
     * stored. FLAG_ACTIVITY_CLEAR_TOP is added to the intent, any open LoginActivity is finished,
     * then this screen. An exception skips every later step; for example, if saveLoginData throws,
     * no welcome message is written and no screen changes. The exception is only logged.
     */
    private void onRegisterSuccess(JSONObject data) {
        try {
            LoginActivity.saveLoginData(data);
            sendWelcomeMessage();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            if (LoginActivity.currentActivity != null)
                LoginActivity.currentActivity.finish();
            finish();
            data.optBoolean("has_resume");
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; this method then handles its own ids.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_clearUsername:
                phoneEdit.setText("");
                break;

            case R.id.iv_clearPassword:
                passwordEdit.setText("");
                break;

            case R.id.tv_getVerificationCode:
                String phone = phoneEdit.getText().toString();
                if (verifyHelper == null) verifyHelper = new SmsCodeCountdown(this, sendCodeView);
                verifyHelper.setForceRegistered(verifyType);
                // The phone number is passed as typed; only a failed result is handled here.
                verifyHelper.sendCode(phone, new SmsCodeCountdown.SendCodeCallback() {
                    @Override
                    public void onResult(boolean success, String response) {
                        if (!success)
                            handleSendCodeResult(response);
                    }
                });
                break;

            case R.id.btn_register:
                doRegister();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the countdown when the screen goes away, but only if a code was ever requested.
        if (verifyHelper != null) verifyHelper.resetCountdown();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The same watcher serves both fields, so both clear buttons are updated on any change; an
        // empty field hides its button with GONE.
        clearPhoneButton.setVisibility(TextUtils.isEmpty(phoneEdit.getText().toString()) ? View.GONE : View.VISIBLE);
        clearPasswordButton.setVisibility(TextUtils.isEmpty(passwordEdit.getText().toString()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
