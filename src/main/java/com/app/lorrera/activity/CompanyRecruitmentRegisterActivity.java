/*
 * Collects a company account name, password, company name and contact, checks each trimmed length,
 * and posts them to register_company. On success it opens the download page and closes itself;
 * otherwise it shows the server's message. The back key and the back icon both ask for
 * confirmation before leaving, and the phone line dials the service number.
 */
package com.app.lorrera.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.ConfirmDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 企业招聘端注册页面
 */
public class CompanyRecruitmentRegisterActivity extends BaseActivity {
    /**
     * Public static so the download page shows the same phone number and link.
     */
    public static String servicePhone="400-0000-000";//客服电话
    public static String downloadUrl="http://recruit.example/index/download";//跳转下载app的 url
    private EditText accountNameEdit;//账号name
    private  EditText accountPasswordEdit;//密码
    private EditText companyNameEdit;//公司名
    private EditText companyContactEdit;//联系人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_recruitment_register);
        initViews();
    }
    private void initViews() {
        initTitleBar();
        accountNameEdit=(EditText)findViewSafely(R.id.et_companyAccountName);//公司用户账号name
        accountPasswordEdit=(EditText)findViewSafely(R.id.et_companyAccountPassword);//公司用户账号密码
        companyNameEdit=(EditText)findViewSafely(R.id.et_companyName);//公司名
        companyContactEdit=(EditText)findViewSafely(R.id.et_companyContact);//联系人

        findClickableView(R.id.tv_submit,true);//注册
        TextView tvDownRecruitApp=(TextView) findClickableView(R.id.tv_downRecruitApp,true);//下载app
        TextView phoneNumber=(TextView) findClickableView(R.id.tv_phoneNumber,true);//服务热线

        tvDownRecruitApp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//下滑线
        phoneNumber.setText(CommonUtils.fromHtml("<font color=#666666>联系电话：</font>"+servicePhone));//服务热线
        setTitleText("企业注册");

    }
    private void submitRegister() { //点击注册之后
        String accountName=accountNameEdit.getText().toString().trim();
        String accountPassWord=accountPasswordEdit.getText().toString().trim();
        String companyName=companyNameEdit.getText().toString().trim();
        String companyContact=companyContactEdit.getText().toString().trim();

        // Checks run in field order and stop at the first failure, so only one message shows at a
        // time. Lengths are counted after trim, so "  ab  " counts as 2 and fails the 3-30 rule.
        if (TextUtils.isEmpty(accountName)||accountName.length()<3||accountName.length()>30){
            showMessageDialog("请输入3~30位的企业账号");
            return;
        }
        if (TextUtils.isEmpty(accountPassWord)||accountPassWord.length()<6||accountPassWord.length()>18){
            showMessageDialog("请输入6~18位的登录密码");
            return;
        }
        if (TextUtils.isEmpty(companyName)||companyName.length()<6||companyName.length()>20){
            showMessageDialog("请输入6-20位的公司名称");
            return;
        }
        if (TextUtils.isEmpty(companyContact)||companyContact.length()<1||companyContact.length()>10){
            showMessageDialog("请输入1~10位的联系人");
            return;
        }
        HashMap<String,String>params=new HashMap<>();
        // The server receives these keys: user_id holds the account name and link_man holds the
        // contact.
        params.put("user_id",accountName);
        params.put("password",accountPassWord);
        params.put("company_name",companyName);
        params.put("link_man",companyContact);
        NetWorkRequest.request(this, "register_company", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object =new JSONObject(result);
                    // optBoolean yields false when success is missing, so a parsable reply without
                    // it shows msg. An unparsable reply lands in the catch instead.
                    if (object.optBoolean("success")){
                        ToastUtil.showToast("企业账号注册成功");
                        CommonUtils.startActivity(CompanyRecruitmentRegisterActivity.this,
                                CompanyRecruitmentDownActivity.class);
                        // Finishing removes the form from the back stack, so back from the
                        // download page skips it.
                        finish();
                    }else{
                        ToastUtil.showToast(object.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("企业账号注册失败");
                    LogUtils.logError(e.getLocalizedMessage());
                }

            }
        });


    }

    @Override
    public void onBackPressed() {
        hideKeyBoard();
        // The form closes only on confirm; cancel leaves it as it is.
        ConfirmDialog dialog=new ConfirmDialog(this,"您正在注册企业账号，是否要退出？");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {//点击确定退出
                finish();
            }

            @Override
            public void onCancel() {}//点击取消，不做任何操作

        });
        dialog.show();
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_submit://注册
                submitRegister();
                break;
            case R.id.tv_downRecruitApp://下载app
                String url=CompanyRecruitmentRegisterActivity.downloadUrl;
                CommonUtils.openBrowser(url,this);
                break;
            case R.id.tv_phoneNumber://服务热线
                 CommonUtils.callPhone(this, servicePhone);
                break;
        }

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Sends the title-bar back icon through the same confirmation dialog as the back key.
        onBackPressed();
    }
}
