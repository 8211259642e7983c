/*
 * Offers two choices around a phone number, which it shows masked. Continue calls the listener's
 * onRegister and closes the dialog. Forgot-password opens the reset web page and finishes the host
 * activity.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.ForgetPwdHtmlActivity;
import com.app.lorrera.utils.ApiUrls;

public class RegisterDialog extends BaseDialog implements View.OnClickListener{


    private Button forgetPwdButton, registerButton;
    private Activity activity;
    private String phone;
    private TextView tipText;

    public interface RegisterListener {
        void onRegister();
    }

    private RegisterListener listener;

    public RegisterDialog(Activity activity, String phone) {
        super(activity, R.style.basic_Alert_Dialog);
        this.activity = activity;
        this.phone = phone;
    }

    private void initViews(){
        forgetPwdButton = findViewById(R.id.btn_zhaohuimima);
        registerButton = findViewById(R.id.btn_jixuzhuce);
        forgetPwdButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        tipText = findViewById(R.id.tv_tishi);
        // Only the first character is kept, so "13800138000" is shown as "1**" in quotes. A null
        // or empty phone leaves the layout's text.
        if(!TextUtils.isEmpty(phone)){
            tipText.setText("\""+phone.substring(0,1)+"**\"");
        }
    }


    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_jixuzhuce:
                if(null != listener){
                    listener.onRegister();
                }
                // The dialog is dismissed after the callback, and also when no listener is set.
                dismiss();
                break;

            case R.id.btn_zhaohuimima:
                Intent intent = new Intent(activity, ForgetPwdHtmlActivity.class);
                String forgetPwd = ApiUrls.getAppUrl() + "forgetpassword";
                intent.putExtra("url", forgetPwd);
                activity.startActivity(intent);
                dismiss();
                // Because the host activity finishes after starting the reset page, going back
                // from that page does not return to it.
                activity.finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_register);
        setFullWidth(0.7f);
        initViews();
    }
}
