/*
 * Shows a static about screen with a title bar, two tappable rows and the app's version name. Taps
 * on the rows reach onClick, which opens a web page in the browser or starts a phone call.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

import java.text.MessageFormat;

/**
 * 关于我们
 */
public class AboutOurActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_our);
        initView();
    }

    private void initView() {
        initTitleBar();
        setTitleText("关于我们");
        findClickableView(R.id.tv_website, true);
        findClickableView(R.id.tv_customerPhone, true);
        TextView appVersionText = (TextView) findViewSafely(R.id.tv_appVersion);
        // MessageFormat puts the version name from CommonUtils into the {0} placeholder of the
        // label.
        appVersionText.setText(MessageFormat.format("软件版本：{0}", CommonUtils.getVersionName()));
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Both rows were registered through findClickableView in initView, which is how their taps
        // reach this switch.
        switch (view.getId()) {
            case R.id.tv_website:
                CommonUtils.openBrowser("http://www.jobsite.example/", this);
                break;
            case R.id.tv_customerPhone:
                CommonUtils.callPhone(this, "4000000000");
                break;
            default:
                break;
        }
    }
}
