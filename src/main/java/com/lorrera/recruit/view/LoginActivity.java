/*
 * Runs the employer sign-in screen in two modes: account with password, and phone with SMS code.
 * The mode lives in the tag of loginTypeText ("1" or "2") and is mirrored into the static
 * UrlConfig.platformType. The intent chooses the first mode and may trigger a notice after an
 * account is bound or unbound. Account mode can refill a saved account for 15 days. SMS mode runs
 * a 60-second countdown on the get-code button when showEmpty is called. A Timer drives the
 * countdown, and onDestroy cancels it. Two back presses within 2000 ms send the task to the
 * background instead of closing the screen.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.basic.appswitch.AppSwitchHelper;
import com.basic.device.PreferenceUtils;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.LoginPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.LoginHelper;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.view.contract.EmptyStateView;
import com.lorrera.recruit.widget.BindAccountDialog;
import com.lorrera.recruit.widget.BindCompanyDialog;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements EmptyStateView {
    /**
     * 视图
     **/
    private TextView titleText;     //头部标题
    private EditText phoneInput;      //手机号/账号

    private EditText passwordInput;   //密码/验证码
    private ImageView passwordToggle;    //显示密码

    private TextView loginTypeText;     //切换登录方式
    private TextView getCodeText;   //获取验证码
    private TextView noticeText;    //提示文字


    /**
     * 数据
     **/
    private LoginPresenter presenter = null;

    /**
     * Together with lastBackTime, this tracks the two-press exit in onKeyUp.
     */
    private int backPressCount = 0;
    private long lastBackTime = 0;

    //用于计时
    private Timer countdownTimer;
    /**
     * Seconds left before the get-code button works again. It starts at 60 and is set back to 60
     * when a code is requested and when the countdown ends.
     */
    private int countdownSeconds = 60;
    private boolean passwordVisible = false; // 密码是否可见

    private class AccountTextWatcher implements TextWatcher {
        private EditText input;

        public AccountTextWatcher(EditText input) {
            this.input = input;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (input.getTag() != null && input.getTag().toString().equals("1")) {
                input.getText().length();
            } else if (input.getTag() != null && input.getTag().toString().equals("2")) {
                input.getText().length();
            }
        }
    }

    /**
     * Mode 1 sets up account login. Any other value sets up SMS login.
     */
    private void switchLoginMode(int mode) {
        if (mode == 1) {
            setupAccountMode();
        } else {
            setupSmsMode();
        }
    }

    private void requestCode() {
        if (AppUtils.isNetworkAvailable()) {
            // Resets the counter before sending, so a new countdown always starts from 60.
            countdownSeconds = 60;
            presenter.sendAuthCode(phoneInput);
        } else {
            ToastUtils.showToast("无法获取网络");
        }
    }

    private void handleIntentExtras() {
        Intent intent = getIntent();
        // Account mode is used when the intent is missing or has no login-type extra.
        int loginType = 1;
        if (intent != null) {
            String bindAccount = intent.getStringExtra("BindCompanyAccount");
            String bindPersonal = intent.getStringExtra("BindPersonalAccount");
            if (TextUtils.equals(BindCompanyDialog.class.getSimpleName(), bindAccount)) {
                showConfirmDialog("绑定成功，请重新登录验证身份");
            } else if (TextUtils.equals(BindAccountDialog.class.getSimpleName(), bindPersonal)) {
                showConfirmDialog("绑定成功，请重新登录验证身份");
            } else if (TextUtils.equals("UNBIND_COMPANY", bindAccount)) {
                showConfirmDialog("解绑成功，请重新登录账号");

                //直接退出把存储的账号密码清理
                AppPrefs.setLoginUserInfo("");
            }
            loginType = getIntent().getIntExtra("intent_key_login_type", 1);
        }

        switchLoginMode(loginType);
    }

    private void initViews() {
        initTitleBar("", "我要求职", false, false, "#ffffff");
        if (getTitleRight() != null) {
            getTitleRight().setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.enp_switch_app_icon, 0, 0, 0);
        }

        titleText = findViewById(R.id.tv_titleName);
        phoneInput = findViewById(R.id.et_userName);
        passwordInput = findViewById(R.id.et_userPwd);
        passwordToggle = findViewById(R.id.iv_userPwd_close);
        loginTypeText = findViewById(R.id.tv_loginType);
        getCodeText = findViewById(R.id.tv_getCode);
        noticeText = (TextView) findClickableView(R.id.tv_notice, true);
        // The mode tag starts as the shared platform type. handleIntentExtras then calls
        // switchLoginMode, which sets the tag again.
        loginTypeText.setTag(UrlConfig.platformType);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_fastLogin).setOnClickListener(this);
        phoneInput.addTextChangedListener(new AccountTextWatcher(phoneInput));
        findViewById(R.id.tv_call).setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        loginTypeText.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
    }

    private void openRegister(View view) {
        // The phone parameter is filled only when a job-seeker token is stored. Otherwise it is
        // sent empty.
        String url = UrlConfig.buildAppcomUrl() + "register" +
                "&p_phone=" + (!TextUtils.isEmpty(PreferenceUtils.getJobSeekerToken()) ?
                PreferenceUtils.getJobSeekerPhone() : "");
        AppUtils.startActivityWithExtra(this, X5WebViewActivity.class,
                "url", url);
    }

    /**
     * SMS mode limits the phone to 11 digits and the code to 6, both on a number keypad. It clears
     * both fields and sets the shared platform type to "2".
     */
    private void setupSmsMode() {
        loginTypeText.setTag("2");
        titleText.setText("验证码登录");

        noticeText.setVisibility(View.VISIBLE);
        phoneInput.setHint("请输入手机号");
        passwordInput.setHint("输入验证码");
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        getCodeText.setVisibility(View.VISIBLE);
        phoneInput.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.enp_login_icon_input_phone, 0, 0, 0);
        passwordToggle.setVisibility(View.GONE);

        // 重置输入内容
        phoneInput.setText("");
        passwordInput.setText("");
        loginTypeText.setText("企业账号登录");
        UrlConfig.platformType = "2";
    }

    /**
     * Account mode allows 30 characters for the account and 18 for the password. The password
     * input type masks the text. The saved account is refilled last, after the tag has become "1",
     * because saveOrRestoreLoginInfo only acts in mode "1".
     */
    private void setupAccountMode() {
        loginTypeText.setTag("1");
        titleText.setText("企业账号登录");
        noticeText.setVisibility(View.VISIBLE);
        noticeText.setOnClickListener(v -> openRegister(v));

        phoneInput.setHint("请输入手机号/账号");
        passwordInput.setHint("请输入密码");
        loginTypeText.setText("手机验证码登录");

        passwordInput.setHint("请输入密码");
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});

        phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        getCodeText.setVisibility(View.GONE);
        passwordToggle.setVisibility(View.VISIBLE);
        phoneInput.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.enp_login_icon_user, 0, 0, 0);
        UrlConfig.platformType = "1";
        // 回填保存的账号密码
        saveOrRestoreLoginInfo(false);
    }

    @Override
    public void onTitleRightClick() {
        super.onTitleRightClick();
        // The login state is cleared before control passes to the job-seeker app's login.
        LoginHelper.getInstance().clearLoginState();
        AppSwitchHelper.getInstance().getJobSeekerApp().login(this, true, null);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    public void showLoading(String str) {
        super.showLoadingDialog(this, "登录中...");
    }

    @Override
    public void saveOrRestoreLoginInfo(boolean save) {
        // 根据当前登录形式设置
        if (TextUtils.equals("1", AppUtils.getTagString(loginTypeText))) {
            if (save) {
                // the account alone is kept for refill; the password is not stored
                String userInfo = "sda" + phoneInput.getText().toString() +
                        "#" + System.currentTimeMillis();
                AppPrefs.setLoginUserInfo(userInfo);
            } else {
                phoneInput.setText("");
                passwordInput.setText("");
                // 用户保存了账号吗
                String loginUserInfo = AppPrefs.getLoginUserInfo();
                if (!TextUtils.isEmpty(loginUserInfo)) {
                    int middleIndex = loginUserInfo.indexOf('#');
                    String timeInfo = loginUserInfo.substring(middleIndex + 1, middleIndex + 14);
                    if (!TextUtils.isEmpty(timeInfo)) {
                        try {
                            long lastTime = Long.parseLong(timeInfo);
                            long curTime = System.currentTimeMillis();
                            // 15 days in milliseconds is 15 × 24 × 60 × 60 × 1000 = 1,296,000,000,
                            // which still fits in an int. An older entry is erased instead of
                            // refilled.
                            if (curTime - lastTime < 15 * 24 * 60 * 60 * 1000) {
                                // 15天内回填账号密码
                                String account = loginUserInfo.substring(3, middleIndex);
                                String pass = loginUserInfo.substring(middleIndex + 14, loginUserInfo.length());
                                phoneInput.setText(account);
                                passwordInput.setText(pass);
                            } else {
                                AppPrefs.setLoginUserInfo("");
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            AppPrefs.setLoginUserInfo("");
                        }
                    }
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_login) {
            // The current mode tag goes to the presenter with the inputs, falling back to "1" when
            // there is no tag.
            presenter.submitLogin(phoneInput.getText().toString(), passwordInput.getText().toString(),
                    loginTypeText.getTag() != null ? loginTypeText.getTag().toString() : "1");
        } else if (v.getId() == R.id.iv_userPwd_close) {
            // Switches between masked and plain text and keeps the eye icon in step.
            // HideReturnsTransformationMethod shows the characters in plain text.
            if (passwordVisible) {
                // 隐藏密码
                passwordVisible = false;
                passwordToggle.setImageDrawable(getResources()
                        .getDrawable(R.mipmap.enp_eye_off));
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                // 显示密码
                passwordVisible = true;
                passwordToggle.setImageDrawable(getResources()
                        .getDrawable(R.mipmap.enp_eye_on));
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        } else if (v.getId() == R.id.tv_call) {
            Uri uri = Uri.parse("tel:4000000000");
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_loginType) {
            // Each tap flips between the two modes, and each switch rebuilds the fields.
            if (TextUtils.equals("1", AppUtils.getTagString(loginTypeText))) {
                switchLoginMode(2);
            } else {
                switchLoginMode(1);
            }
        } else if (v.getId() == R.id.tv_getCode) {
            // 请求获取验证码
            requestCode();
        } else if (v.getId() == R.id.tv_notice) {

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 页面设置
        setContentView(R.layout.enp_activity_login);

        Intent intent = getIntent();
        String whoCome = intent != null ? intent.getStringExtra("intent_key_which_come_from") : "";


        presenter = DataFactory.getInstance().createLoginPresenter();
        presenter.attach(this, this);

        // Views must exist before handleIntentExtras, which sets them up for the chosen mode.
        initViews();
        handleIntentExtras();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, so no tick touches the views after the activity is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        presenter = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // While the window's soft-input state is still unspecified, the first back release
            // only sets it to hidden and is consumed.
            if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                return true;
            }
            // 连按两次返回键退到后台
            if (backPressCount == 0) {
                lastBackTime = System.currentTimeMillis();
                backPressCount++;
                ToastUtils.showToast("再按一次退出示例应用");
            } else if (backPressCount > 0 && System.currentTimeMillis() - lastBackTime < 2000) {
                // 2000ms 内 按返回键生效
                backPressCount = 0;
                lastBackTime = 0;
                moveTaskToBack(true);
            } else {
                // 超过2000ms 重新计时
                backPressCount = 0;
                lastBackTime = System.currentTimeMillis();
                backPressCount++;
                ToastUtils.showToast("再按一次退出示例应用");
            }
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the company app as running in the shared switch helper each time this screen
        // resumes.
        AppSwitchHelper.getInstance().setCompanyAppRunning(true);
    }

    @Override
    public void showEmpty() {
        // 获取验证码后的倒计时
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        // Ticks every 1000 ms after a first delay of 1000 ms. Each tick is posted to the UI thread
        // because it changes views.
        countdownTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each tick shows the current value, then lowers it. On
                                        // the tick that shows 1, the counter drops to 0 and the
                                        // same run re-enables the button, shows "重新获取", resets the
                                        // counter to 60 and cancels the timer.
                                        if (countdownSeconds > 0) {
                                            getCodeText.setText( (countdownSeconds--) + "秒后可重新获取");
                                            getCodeText.setEnabled(false);
                                            getCodeText.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.enp_color_base_font_secondary));
                                        }
                                        if (countdownSeconds==0) {
                                            getCodeText.setEnabled(true);
                                            getCodeText.setText("重新获取");
                                            getCodeText.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.enp_color_base_font));
                                            countdownSeconds = 60;
                                            countdownTimer.cancel();
                                            countdownTimer = null;
                                        }
                                    }
                                });
                    }
                },
                1000,
                1000);
    }

    /**
     * Empty on purpose: the back key never closes this screen here, and exiting is left to
     * onKeyUp.
     */
    @Override
    public void onBackPressed() {
        // 不响应返回键
    }
}
