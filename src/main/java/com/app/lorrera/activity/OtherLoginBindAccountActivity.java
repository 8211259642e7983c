/*
 * Binds a third-party login (QQ or WeChat) to a phone account using an SMS code. onCreate reads
 * the login parameters from the intent and sets the hint. The code button sends an SMS, and the
 * login button posts the phone number and code with those parameters to "loginnew". If the server
 * replies with code "4", a name-check dialog appears and its answer re-sends the same request with
 * extra check fields. A success without that code saves the login data, restarts MainActivity and
 * closes the login screens.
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

import com.basic.util.DigestEncoder;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.LoginManager;
import com.app.lorrera.utils.SmsCodeCountdown;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.CheckNameDialog;
import com.app.lorrera.widget.ConfirmDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定账号
 */
public class OtherLoginBindAccountActivity extends BaseActivity implements TextWatcher {

    /**
     * Holds every field posted to "loginnew". It starts as the intent parameters, and bindAccount
     * adds or overwrites six keys on each call, so a retry from the name dialog reuses everything
     * from the first attempt.
     */
    private HashMap<String, String> loginParams = new HashMap<>();
    private EditText usernameEdit;
    private EditText verificationCodeEdit;
    private TextView topHintView;
    private ImageView clearUsernameView;
    private ImageView clearPasswordView;
    private Button loginButton;
    private SmsCodeCountdown verifyCodeHelper;
    /**
     * Replaced by the intent's "thirdtype" in initBindHint. "3" gives the QQ wording and any other
     * non-empty value gives WeChat.
     */
    private String thirdType = "3"; // 3为QQ，其他为微信

    //初始化提示内容
    private void initBindHint() {
        // Without a third-party type there is nothing to bind to, so the screen closes.
        thirdType = CommonUtils.getMapValue(loginParams, "thirdtype");
        if (TextUtils.isEmpty(thirdType)) {
            finish();
            return;
        }
        setTitleText("绑定账号");
        setTitleBarRightVisible(false);

        topHintView.setText("绑定后，下次直接使用" + (thirdType.equals("3") ? "QQ" : "微信") + "登录");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper exists only once the code button has been tapped, hence the null check before
        // resetting its countdown.
        if (verifyCodeHelper != null) verifyCodeHelper.resetCountdown();
    }

    ///////////////////////////////////////// 初始化开始 /////////////////////////////////////////

    private void initViews() {
        // An absent or empty parameter map closes the screen, because the bind request needs these
        // values.
        loginParams = CommonUtils.getIntentParams(this);
        if (loginParams == null || loginParams.size() == 0) {
            finish();
            return;
        }

        initTitleBar();
        usernameEdit = findViewSafely(R.id.et_username);
        verificationCodeEdit = findViewSafely(R.id.et_verificationCode);
        // The send-code view is not stored; onClick receives it and passes it to SmsCodeCountdown.
        findClickableView(R.id.tv_getVerificationCode, true);
        topHintView = findViewSafely(R.id.tv_topHint);
        clearUsernameView = findClickableView(R.id.iv_clearUsername, true);
        clearPasswordView = findClickableView(R.id.iv_clearPassword, true);
        loginButton = findClickableView(R.id.btn_login, true);

        // Both fields share this activity as their watcher, but onTextChanged only looks at the
        // username field.
        usernameEdit.addTextChangedListener(this);
        verificationCodeEdit.addTextChangedListener(this);
        // The second clear icon starts hidden and nothing shown here makes it visible again.
        clearPasswordView.setVisibility(View.GONE);
    }

    /**
     * 绑定账号点击
     */
    private void onLoginClick() {
        // The first attempt sends empty check fields. Only the name-check dialog's callbacks call
        // bindAccount with real values.
        bindAccount("","","");
    }

    //绑定账号
    private void bindAccount(final String checkType,final String checkUserName,final String checkToken){
        // Both fields must be filled before anything is sent. Otherwise a dialog names the missing
        // one and no request is made.
        final String username = usernameEdit.getText().toString();
        String verificationCode = verificationCodeEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            showMessageDialog("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            showMessageDialog("请输入验证码");
            return;
        }

        loginParams.put("username", username);
        // The password sent is characters 8 to 23 of the digest of the phone number, so it is
        // derived from the username rather than typed.
        loginParams.put("pwd", new DigestEncoder().encode(username).substring(8, 24));
        loginParams.put("vcode", verificationCode);
        loginParams.put("checkType",checkType);
        loginParams.put("check_user_name",checkUserName);
        loginParams.put("check_token",checkToken);
        // The button is disabled while the request runs, and the finally block re-enables it on
        // every outcome.
        loginButton.setEnabled(false);
        showLoadingDialog("登录中...");
        NetWorkRequest.request(this, "loginnew", loginParams, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A false or missing "success" shows the server's "msg" text. A JSON parse
                    // error is only logged.
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        String userName = dataObj.optString("user_name");
                        boolean isRegister = dataObj.optString("is_register").equals("1");
                        final String token = dataObj.optString("token");

                        if("1".equals(checkType)){
                            AppPaths.writeLogFile("");
                        }

                        //code为4时需先确认用户名
                        if("4".equals(jsonObject.optString("code"))){
                            // Masks the first character of the returned user name, so "alice"
                            // shows as "*lice".
                            String showname = "*"+userName.substring(1,userName.length());
                            CheckNameDialog checkNameDialog = new CheckNameDialog(OtherLoginBindAccountActivity.this,showname);
                            checkNameDialog.setListener(new CheckNameDialog.CheckNameListener() {
                                @Override
                                public void onCancel() {
                                    // Cancelling re-sends the bind with check type "1" and the
                                    // token from this response, but no name.
                                    bindAccount("1","",token);
                                }

                                @Override
                                public void onConfirm(String name) {
                                    // Confirming re-sends with check type "2", the name typed in
                                    // the dialog and the same token.
                                    bindAccount("2",name,token);
                                }
                            });
                            checkNameDialog.show();

                            // Returns before saving any login data. The finally block still
                            // re-enables the button and hides the loader while the dialog waits.
                            return;
                        }

                        //保存数据
                        LoginActivity.saveLoginData(dataObj);//保存登录数据
                        //配置跳转
                        navigateToMain(isRegister);
                        // Reads the field again after navigateToMain has called finish(). The
                        // activity object still exists, so the typed number is stored.
                        UserPreferences.setUsername(usernameEdit.getText().toString());
                        ToastUtil.showToast("绑定成功!");
                    }else{
                        showMessageDialog(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }finally {
                    // Runs after every parsed, failed or name-check response, so the loader never
                    // stays on screen.
                    loginButton.setEnabled(true);
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void navigateToMain(boolean isRegister) {
        // Any running MainActivity is closed first, so the new one starts with the freshly saved
        // login state.
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
        Intent intent = new Intent(OtherLoginBindAccountActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if(LoginActivity.currentActivity!=null){
            LoginActivity.currentActivity.finish();
        }
        // Closing the login activity and cancelling the pending login keeps the user from landing
        // back on a login screen after binding.
        LoginManager.getInstance().cancelLogin();
        finish();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // The title-bar back button goes through the same confirm dialog as the system back key.
        onBackPressed();
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
    }

    @Override
    public void onBackPressed() {
        hideKeyBoard();
        // Back never closes the screen directly. Only confirming finishes it, and cancel leaves
        // the user on the form.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "你正在绑定账号，是否直接退出？");
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_clearUsername:
                usernameEdit.setText("");
                break;
            case R.id.iv_clearPassword:
                verificationCodeEdit.setText("");
                break;
            case R.id.btn_login:
                onLoginClick();
                break;
            case R.id.tv_getVerificationCode:
                String phoneNumber = usernameEdit.getText().toString();
                // Created once and bound to the tapped view, so later taps reuse the same
                // countdown instead of starting a second one.
                if (verifyCodeHelper == null) verifyCodeHelper = new SmsCodeCountdown(this, (TextView) v);
                // Set before every send, with the value "1".
                verifyCodeHelper.setForceRegistered("1");
                verifyCodeHelper.sendCode(phoneNumber);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_login_bind_account);
        initViews();
        initBindHint();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear icon shows only while the username field has text, whichever field fired the
        // change.
        clearUsernameView.setVisibility(TextUtils.isEmpty(usernameEdit.getText().toString()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
