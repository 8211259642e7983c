/*
 * Logs a user in by phone number with either an SMS code or a password. Every static launch method
 * ends in startLogin, which records the callback and hands the launch to LoginManager. On the
 * screen, setLoginMode switches the second field between code and password, and login validates
 * the input and builds the parameters for LoginPresenter. The remaining clicks open registration,
 * password recovery, the recruiter app or the actions LoginManager shares. Static fields keep the
 * open screen and the latest callback across instances.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.lorrera.R;
import com.app.lorrera.presenter.LoginPresenter;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.LoginManager;
import com.app.lorrera.utils.SmsCodeCountdown;
import com.app.lorrera.utils.UserPreferences;
import com.basic.appswitch.AppSwitchHelper;
import com.basic.util.DigestEncoder;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 手机号登录：验证码登录或密码登录。
 * Every launch goes through LoginManager.startLogin, which tries the one-key login page first and
 * opens this screen when that page is not available.
 */
public class LoginActivity extends BaseActivity implements TextWatcher {

    /**
     * The open login screen, finished by the screens that complete a login elsewhere.
     */
    public static LoginActivity currentActivity;
    /**
     * The callback of the latest launch, used when the login is done on this screen.
     */
    private static LoginPresenter.LoginCallback pendingCallback;

    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView getCodeView;
    private TextView switchTypeView;
    private ImageView clearUsernameView;
    private ImageView clearPasswordView;
    /**
     * Created on the first code request and reused; onDestroy resets it.
     */
    private SmsCodeCountdown smsCodeCountdown;
    private LoginPresenter presenter;
    /**
     * Starts in code mode. setLoginMode is its only writer and also clears the second field.
     */
    private boolean codeMode = true;

    /**
     * Same as launch(activity, false): request code 0, no callback, the caller stays.
     */
    public static void launch(Activity activity) {
        launch(activity, false);
    }

    /**
     * finish closes the caller once the login screen is on its way.
     */
    public static void launch(Activity activity, boolean finish) {
        // A null callback also clears any callback left by an earlier launch.
        startLogin(activity, new Intent(activity, LoginActivity.class), 0, finish, null);
    }

    /**
     * Behaves exactly like launch(activity, finish).
     */
    public static void launchWithFlag(Activity activity, boolean finish) {
        launch(activity, finish);
    }

    public static void launchForResult(Activity activity, int requestCode) {
        startLogin(activity, new Intent(activity, LoginActivity.class), requestCode, false, null);
    }

    public static void launchForResult(Fragment fragment, int requestCode) {
        // Builds the intent from the fragment's activity but passes the fragment itself as host to
        // LoginManager.
        startLogin(fragment, new Intent(fragment.getActivity(), LoginActivity.class), requestCode, false, null);
    }

    public static void launchForResultWithCallback(Activity activity, int requestCode, LoginPresenter.LoginCallback callback) {
        startLogin(activity, new Intent(activity, LoginActivity.class), requestCode, false, callback);
    }

    public static void launchForResultWithCallback(Fragment fragment, int requestCode, LoginPresenter.LoginCallback callback) {
        startLogin(fragment, new Intent(fragment.getActivity(), LoginActivity.class), requestCode, false, callback);
    }

    /**
     * The caller supplies the whole intent, so its target and extras are used as given.
     */
    public static void launchWithCallback(Activity activity, Intent intent, int requestCode, boolean finish, LoginPresenter.LoginCallback callback) {
        startLogin(activity, intent, requestCode, finish, callback);
    }

    /**
     * For example launchWithExtra(a, "url", link, 5) puts "url" in the intent; onCreate of this
     * screen reads it and hands it to the presenter together with comeFromThatActivity.
     */
    public static void launchWithExtra(Activity activity, String key, String value, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(key, value);
        startLogin(activity, intent, requestCode, false, null);
    }

    public static void launchWithIntent(Activity activity, Intent intent, int requestCode) {
        startLogin(activity, intent, requestCode, false, null);
    }

    private static void startLogin(Object host, Intent intent, int requestCode, boolean finish, LoginPresenter.LoginCallback callback) {
        // Overwritten on each launch, so login() uses the callback of the most recent launch, or
        // null when that launch gave none.
        pendingCallback = callback;
        LoginManager.getInstance().startLogin(host, intent, requestCode, finish, callback);
    }

    /**
     * Stores what a successful login, registration or binding returns.
     */
    public static void saveLoginData(JSONObject data) {
        // has_resume counts only when it equals "1", and the third value is always true. Missing
        // keys are stored as "", since optString returns "" for them.
        UserPreferences.saveLoginInfo(data.optString("token"),
                TextUtils.equals("1", data.optString("has_resume")),
                true,
                data.optString("mobile_phone"),
                data.optString("email"),
                data.optString("im_accid"),
                data.optString("im_token"));
    }

    private void initViews() {
        initTitleBar();
        usernameEdit = findViewSafely(R.id.et_username);
        passwordEdit = findViewSafely(R.id.et_password);
        getCodeView = findClickableView(R.id.tv_getVerificationCode, true);
        switchTypeView = findClickableView(R.id.tv_switchLoginType, true);
        clearUsernameView = findClickableView(R.id.iv_clearUsername, true);
        clearPasswordView = findClickableView(R.id.iv_clearPassword, true);
        findClickableView(R.id.btn_login, true);
        findClickableView(R.id.tv_register, true);
        findClickableView(R.id.tv_forgetPassword, true);
        findClickableView(R.id.tv_loginForQQ, true);
        findClickableView(R.id.tv_loginForWeiXin, true);
        findClickableView(R.id.tv_visitorEnter, true);
        findClickableView(R.id.tv_switchAppLogin, true);
        findClickableView(R.id.tv_userProtocol, true);
        usernameEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        // Prefilled after the watchers are attached, so the clear icon matches the stored
        // username.
        usernameEdit.setText(UserPreferences.getUsername());
        // Clearing the password here triggers onTextChanged, which hides the password's clear
        // icon.
        setLoginMode(true);
    }

    /**
     * Code mode asks for the SMS code, password mode for the password; the typed text is cleared.
     */
    private void setLoginMode(boolean codeMode) {
        this.codeMode = codeMode;
        setTitleText(codeMode ? "验证码登录" : "密码登录");
        switchTypeView.setText(codeMode ? "密码登录" : "验证码登录");
        getCodeView.setVisibility(codeMode ? View.VISIBLE : View.GONE);
        // Switching modes throws away what was typed, since a code and a password are not
        // interchangeable.
        passwordEdit.setText("");
        passwordEdit.setHint(codeMode ? "请输入验证码" : "请输入密码");
        // Code mode opens a numeric keyboard; password mode masks the input.
        passwordEdit.setInputType(codeMode ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * A code login sends the code with the phone-derived pwd, as the binding screen does; a
     * password login sends the password.
     */
    private void login() {
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // The phone is checked before the second field, and each empty case stops with a dialog
        // and sends no request.
        if (TextUtils.isEmpty(username)) {
            showMessageDialog("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showMessageDialog(codeMode ? "请输入验证码" : "请输入密码");
            return;
        }
        hideKeyBoard();
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        if (codeMode) {
            // substring(8, 24) keeps 16 characters of the encoded phone number, so the encoder's
            // output must be at least 24 characters long or this throws.
            params.put("pwd", new DigestEncoder().encode(username).substring(8, 24));
            params.put("vcode", password);
        } else {
            params.put("pwd", password);
        }
        // The presenter receives the static callback from the latest launch, not one tied to this
        // instance.
        presenter.login(params, pendingCallback);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Routed through onBackPressed, so the title bar arrow and the system Back key behave
        // alike.
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_login) {
            login();
        } else if (id == R.id.tv_getVerificationCode) {
            if (smsCodeCountdown == null) smsCodeCountdown = new SmsCodeCountdown(this, getCodeView);
            // The number is passed trimmed, with no check on it before sendCode.
            smsCodeCountdown.sendCode(usernameEdit.getText().toString().trim());
        } else if (id == R.id.tv_switchLoginType) {
            setLoginMode(!codeMode);
        } else if (id == R.id.iv_clearUsername) {
            usernameEdit.setText("");
        } else if (id == R.id.iv_clearPassword) {
            passwordEdit.setText("");
        } else if (id == R.id.tv_register) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (id == R.id.tv_forgetPassword) {
            Intent intent = new Intent(this, ForgetPwdHtmlActivity.class);
            // The recovery page is the app url with "forgetpassword" appended.
            intent.putExtra("url", ApiUrls.getAppUrl() + "forgetpassword");
            startActivity(intent);
        } else if (id == R.id.tv_switchAppLogin) {
            // The recruiter side logs in with its stored token, or opens its own login.
            AppSwitchHelper.getInstance().getCompanyApp().requestLogin(this, UserPreferences.getUserId(), true, null);
        } else if (id == R.id.tv_loginForQQ || id == R.id.tv_loginForWeiXin || id == R.id.tv_visitorEnter
                || id == R.id.tv_userProtocol) {
            // The same actions as on the one-key login page.
            LoginManager.getInstance().onViewClick(this, v, false, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so other screens can find this one and finish it.
        currentActivity = this;
        setContentView(R.layout.activity_login);
        presenter = new LoginPresenter(this);
        // Both extras are read from the launch intent and may be absent.
        presenter.setFromInfo(getIntent().getStringExtra("comeFromThatActivity"), getIntent().getStringExtra("url"));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets any running countdown when the screen goes.
        if (smsCodeCountdown != null) smsCodeCountdown.resetCountdown();
        // Cleared only while it still points here, so a late destroy of an older instance leaves a
        // newer screen's reference in place.
        if (currentActivity == this) currentActivity = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One watcher serves both fields, so each change refreshes both clear icons.
        clearUsernameView.setVisibility(TextUtils.isEmpty(usernameEdit.getText()) ? View.GONE : View.VISIBLE);
        clearPasswordView.setVisibility(TextUtils.isEmpty(passwordEdit.getText()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
