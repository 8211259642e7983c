/*
 * Asks for a phone number and an SMS verification code, and hands both to a listener on confirm.
 * Taps on cancel, confirm and the get-code label all go through onClick. The get-code path checks
 * the number and sends a code through a lazily created SmsCodeCountdown. The confirm path
 * validates both fields and calls onSubmit, and cancel calls onCancel and closes. Back presses and
 * outside taps do not close the dialog, so the caller relies on the listener or the cancel button.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.SmsCodeCountdown;
import com.app.lorrera.utils.ToastUtil;

public class PhoneBindDialog extends BaseDialog implements View.OnClickListener {
    private EditText etPhone;//手机号
    private EditText etVerificationCode;//验证码
    private TextView tvGetVerificationCode;//获取验证码
    /**
     * Created on the first valid get-code tap and reused afterwards, so one countdown object
     * drives the label for the dialog's life.
     */
    private SmsCodeCountdown smsSender;
    private Activity activity;

    /**
     * onSubmit receives the trimmed phone and code only after both pass validation; onCancel fires
     * just before the cancel button dismisses.
     */
    public interface PhoneDialogListener {
        void onCancel();

        void onSubmit(String phone, String verificationCode);
    }

    private PhoneDialogListener listener;

    public PhoneBindDialog(Activity activity) {
        super(activity, R.style.basic_Alert_Dialog);
        this.activity = activity;
    }

    private void initViews() {
        this.setFullWidth(0.7f);
        this.setCanceledOnTouchOutside(false);
        etPhone = findViewById(R.id.et_phone);
        etVerificationCode = findViewById(R.id.et_verificationCode);
        tvGetVerificationCode = findViewById(R.id.tv_getVerificationCode);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        tvGetVerificationCode.setOnClickListener(this);
        // Consumes the first back press so the dialog can only be left through its buttons;
        // repeated key events with a count above zero fall through to default handling.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

    }


    /**
     * 校验手机号
     */
    private boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {//手机号为空
            ToastUtil.showToast("请输入手机号码");
            return false;
        }
        //判断手机号是否是11位
        if (phone.length() != 11) {
            ToastUtil.showToast("请输入正确手机号码");
            return false;
        }
        // Only emptiness and length are checked, so any 11-character string passes while a
        // 10-digit entry is rejected.
        return true;
    }


    public void setListener(PhoneDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //点击确认
            case R.id.tv_ok:
                String verificationCode = etVerificationCode.getText().toString().trim();//验证码
                String bindPhone = etPhone.getText().toString().trim();//手机号
                // Both the phone and the code are checked here, after trimming.
                if (!checkPhone(bindPhone)) {
                    return;
                }
                if (TextUtils.isEmpty(verificationCode)) {
                    ToastUtil.showToast("请输入验证码");
                    return;
                }
                // The dialog stays open after a submit; closing it is left to the listener.
                if (null != listener) {
                    listener.onSubmit(bindPhone, verificationCode);
                }
                break;
            //点击获取验证码
            case R.id.tv_getVerificationCode:
                // Unlike the confirm path, this text is not trimmed, so a number typed with a
                // trailing space is 12 characters long and fails the length check.
                String phone = etPhone.getText().toString();//手机号
                if (checkPhone(phone)) {//校验手机号
                    if (null == smsSender) {
                        smsSender = new SmsCodeCountdown(activity, tvGetVerificationCode, R.color.color_ffffff);
                    }
                    smsSender.setForceRegistered("1");
                    smsSender.sendCode(phone);
                }
                break;
            //点击取消
            case R.id.tv_cancel:
                if (null != listener) {
                    listener.onCancel();
                }
                // Cancel is the only path in this handler that closes the dialog itself.
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_complete_phone);
        initViews();
    }
}
