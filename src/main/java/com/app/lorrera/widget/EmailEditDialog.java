/*
 * Lets the user edit one email address. The field is prefilled from the constructor value and
 * Cancel closes the dialog. OK passes the text to an EmailConfirmListener only when it is
 * non-empty and passes CommonUtils.isValidEmail. setCallback must be called before OK is pressed.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

/**
 * @description:简历 - 邮箱填写弹窗
 */
public class EmailEditDialog extends BaseDialog implements View.OnClickListener {
    private String email;
    private EmailConfirmListener callback;
    private Activity activity;
    private EditText emailInput;

    public EmailEditDialog(Activity activity, String email) {
        super(activity, R.style.basic_Alert_Dialog);
        this.activity = activity;
        this.email = email;
    }

    private void initViews() {
        emailInput = findViewById(R.id.et_email);
        // A stored value equal to the placeholder label counts as no address, so the field starts
        // empty; the email passed in must not be null, because equals is called on it.
        emailInput.setText(email.equals("邮箱") ? "" : email);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    public void setCallback(EmailConfirmListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.ok:
                // All three conditions must hold. If no callback is set, even a valid address gets
                // the error toast and the dialog stays open.
                if (!TextUtils.isEmpty(emailInput.getText().toString()) && callback != null && CommonUtils.isValidEmail(emailInput.getText().toString())) {
                    callback.onConfirm(emailInput.getText().toString());
                    dismiss();
                } else {
                    Toast.makeText(activity, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_resume_email);
        setFullWidth(0.7f);
        initViews();
    }

    public interface EmailConfirmListener {
        /**
         * 邮箱信息填写完成回调
         *
         * @param email
         */
        void onConfirm(String email);

    }
}
