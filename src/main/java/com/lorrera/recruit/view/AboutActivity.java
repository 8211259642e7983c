package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

/**
 * 关于我们: version, website and the customer service line, opened from SettingActivity.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_about);
        initTitleBar("关于我们", "", true, true, "#ffffff");
        findClickableView(R.id.tv_website, true);
        findClickableView(R.id.tv_customerPhone, true);
        TextView versionText = findView(R.id.tv_appVersion);
        versionText.setText("软件版本：" + AppUtils.getVersionName());
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_website) {
            AppUtils.openFile("http://www.jobsite.example/", this);
        } else if (v.getId() == R.id.tv_customerPhone) {
            AppUtils.dialPhone(this, "4000000000");
        }
    }
}
