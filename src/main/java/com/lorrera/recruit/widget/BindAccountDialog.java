/*
 * Dialog that links a personal account by phone number and verification code. The get-code view
 * checks the number, starts a 60-second countdown on a Timer and sends a signed code request. The
 * login button checks the number and code, shows a loading dialog and sends the bind request.
 * Timer ticks are moved onto the UI thread, where the countdown updates the get-code view; at zero
 * it cancels and clears timer, and only then is a new code request let through. A successful bind
 * closes the dialog and starts the login screen.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.basic.util.DigestEncoder;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.LoginStarter;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountDialog extends BaseDialog implements View.OnClickListener {

    private LoadingDialog loadingDialog = null;
    private EditText codeEdit, phoneEdit;
    private Activity activity;
    private TextView getCodeView;
    /**
     * Seconds shown by the countdown; reset to 60 when it ends so the next countdown starts from
     * the top.
     */
    private int secondsLeft = 60;
    /**
     * Non-null only while a countdown runs; requestVerifyCode uses it to refuse a second request
     * during that time.
     */
    private Timer timer;

    public BindAccountDialog(@NonNull Activity context) {
        super(context);
        activity = context;
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showMessage(String message){
        new CommonDialog(activity,message, 1).show();
    }

    private void requestVerifyCode(EditText editText) {
        String phone = editText.getText().toString();
        if (!TextUtils.isEmpty(phone)) {
            // Accepts exactly 11 digits beginning with 1: 12345678901 passes, while 1234567890 (10
            // digits) and 22345678901 (starts with 2) are refused.
            if (!phone.matches("^\\d+$") || phone.length() != 11 || !phone.startsWith("1")) {
                showMessage("请输入正确的手机号码");
                return;
            }
        } else {
            showMessage("请输入正确的手机号码");
            return;
        }

        // A running countdown means a code was requested less than 60 seconds ago, so the tap is
        // ignored.
        if (timer != null) {
            return;
        }
        // The countdown starts before the request is sent and keeps running whatever the server
        // answers.
        startCountdown();
        Map<String, String> params = new HashMap<>();
        params.clear();
        params.put("mobile", phone);
        String signTime = String.valueOf(System.currentTimeMillis());
        // The same sign_time value goes both into the parameters and into the signed input built
        // below.
        params.put("sign_time", signTime);
        DigestEncoder encoder = new DigestEncoder();
        String signInput = phone + params.get("sign_time") + "YOUR_SIGN_SALT";
        String sign = encoder.encode(signInput);//生成签名
        // Only the 16 characters at indexes 8 to 23 of the encoded string are sent; encode must
        // return at least 24 characters or substring throws.
        params.put("sign", sign.substring(8, 24));
        params.put("code_type", "1");
        NetWorkRequestUtils.request(activity, "get_v_code", params, new NetWorkRequestUtils.ResponseCallback() {//发送验证码
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws if success is missing or not a boolean; that ends in the
                    // catch below, with no message shown to the user.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        ToastUtils.showToast("获取验证码成功");
                    } else {
                        String message = jsonObject.optString("msg");
                        showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindAccount() {
        String phone = phoneEdit.getText().toString();
        String verifyCode = codeEdit.getText().toString();
        if (!TextUtils.isEmpty(phone)) {
            if (!phone.matches("^\\d+$") || phone.length() != 11 || !phone.startsWith("1")) {
                showMessage("请输入正确的手机号码");
                return;
            }
        } else {
            showMessage("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            showMessage("请输入验证码");
            return;
        }
        try {
            // The loading dialog is dismissed in the callback's finally block, or in the outer
            // catch if building or sending the request throws.
            showLoading("绑定中...");
            Map<String, String> params = new HashMap<>();
            params.put("mobile_phone", phone);
            params.put("login_type", "VcodeLogin");
            params.put("validate_code", verifyCode);

            NetWorkRequestUtils.request(activity, "related_person", params, new NetWorkRequestUtils.ResponseCallback() {//关联个人会员
                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.optBoolean("success");
                        if (success) {
                            dismiss();
                            // The dialog is dismissed first, then the login screen is launched
                            // with key BindPersonalAccount and this class's simple name as the
                            // value.
                            LoginStarter.launchWithKeyValue(activity,"BindPersonalAccount",BindAccountDialog.class.getSimpleName());
                        } else {
                            String message = jsonObject.optString("msg");
                            showMessage(message);
                        }
                    } catch (Exception e) {
                    e.getLocalizedMessage();
                    ToastUtils.showToast("绑定失败");
                    } finally {
                        dismissLoading();
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
            dismissLoading();
        }

    }

    /**
     * Ticks every second after a one-second delay. Each tick shows secondsLeft and then decrements it. The
     * tick that shows 1 brings secondsLeft to 0, so the same pass re-enables the button; 60 ticks take about
     * 60 s.
     */
    private void startCountdown() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //倒计时界面怎么去变化
                        if (secondsLeft > 0) {
                            getCodeView.setText(MessageFormat.format("{0}秒后可重新获取", secondsLeft--));
                            getCodeView.setEnabled(false);
                            getCodeView.setTextColor(ContextCompat.getColor(activity, R.color.enp_color_base_font));
                        }
                        // Checked after the decrement in the same pass. The timer is cancelled
                        // from inside its own task, and the field is cleared so that the next
                        // requestVerifyCode builds a new Timer.
                        if (secondsLeft == 0) {
                            getCodeView.setEnabled(true);
                            getCodeView.setText("重新获取");
                            getCodeView.setTextColor(ContextCompat.getColor(activity, R.color.enp_color_base_font_secondary));
                            secondsLeft = 60;
                            timer.cancel();
                            timer = null;
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_getCode) {
            requestVerifyCode(phoneEdit);
        } else if (id == R.id.btn_login) {
            bindAccount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_bind_personal_account);
        applyFullWidth();
        phoneEdit = findViewById(R.id.et_userName);
        codeEdit = findViewById(R.id.et_userPwd);
        getCodeView = (TextView) findViewById(R.id.tv_getCode);
        getCodeView.setOnClickListener(this);
        Button loginBtn = (Button) findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(this);
    }

    /**
     * Creates the loading dialog on first use and reuses it afterwards, so the message from the
     * first call stays for later calls; with a null activity nothing is shown.
     */
    public void showLoading(String message) {
        if (loadingDialog == null) {
            if (activity != null) {
                loadingDialog = new LoadingDialog(activity, message);
                loadingDialog.show();
            }
        } else {
            loadingDialog.show();
        }
    }

}
