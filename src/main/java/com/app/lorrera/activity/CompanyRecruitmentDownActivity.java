/*
 * Shows a page with the service phone and a button that opens the download URL in a browser, both
 * taken from static fields of CompanyRecruitmentRegisterActivity. The back icon just finishes.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

/**
 * 企业招聘端下载app页
 */
public class CompanyRecruitmentDownActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_recruitment_dwon);
        TextView phoneNumber=(TextView) findViewSafely(R.id.tv_phoneNumber);
        // The grey label and the number are rendered together as HTML.
        phoneNumber.setText(CommonUtils.fromHtml("<font color=#666666>联系电话：</font>"
                +CompanyRecruitmentRegisterActivity.servicePhone));//服务热线

        findViewSafely(R.id.btn_downApp).setOnClickListener(new View.OnClickListener() {//下载app
            @Override
            public void onClick(View v) {
                String url= CompanyRecruitmentRegisterActivity.downloadUrl;
                CommonUtils.openBrowser(url,CompanyRecruitmentDownActivity.this);
            }
        });
        findViewSafely(R.id.iv_back).setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
