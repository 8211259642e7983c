/*
 * Asks the user to confirm their identity by typing their name, after telling them that the phone
 * number was registered before, with the number highlighted in colour. Confirm trims the input and
 * passes it to CheckNameListener.onConfirm only when it is non-empty. Cancel calls onCancel and
 * then dismisses.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtil;

/**
 * 验证姓名
 */

public class CheckNameDialog extends BaseDialog implements View.OnClickListener{
    private String phoneNumber;
    private CheckNameListener listener;
    private EditText nameInput;

    public CheckNameDialog(Context context, String phoneNumber) {
        super(context, R.style.basic_Alert_Dialog);
        this.phoneNumber = phoneNumber;
    }

    private void initViews() {
        setFullWidthWithGravity(0.7f, Gravity.CENTER);
        TextView tip = (TextView) findViewById(R.id.tv_name);
        nameInput = (EditText) findViewById(R.id.et_name);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        // Wraps the number in a font tag so that fromHtml renders it in colour inside the message.
        String phoneNum = "<font color=#0ddfce>" + phoneNumber + "</font>";
        tip.setText(CommonUtils.fromHtml("该手机号之前由" + phoneNum + "注册，如确认是本人请输入姓名验证后登录"));
    }

    public void setListener(CheckNameListener l) {
        listener = l;
    }

    public interface CheckNameListener {
        void onCancel();//cancel

        void onConfirm(String nameStr);//sure
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_name);
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            if (null != listener) {
                listener.onCancel();
            }
            // Dismiss runs after onCancel whether or not a listener is set.
            dismiss();
        } else if (id == R.id.tv_sure) {
            // Because the input is trimmed, input of only spaces counts as empty and is rejected
            // with a toast. Confirming never dismisses the dialog; that is left to the listener.
            String nameStr = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(nameStr)) {
                ToastUtil.showToast("请输入姓名");
                return;
            }
            if (null != listener) {
                listener.onConfirm(nameStr);
            }
        }
    }

}
