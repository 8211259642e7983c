/*
 * Shows a bundled HTML page chosen by the "privacy_type" extra: "service" loads the service
 * agreement and "privacy" loads the privacy policy, each with its own title. Any other value
 * leaves the WebView blank and the title bar not set up.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lorrera.recruit.R;

/**
 * 隐私政策、服务协议
 */
public class PrivacyContentActivity extends BaseActivity {

    @Override
    public void onBackClick() {
        // Closes directly, without the confirmation other screens use.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_privacy_content);
        WebView webView = (WebView) findViewById(R.id.webView);
        String privacy_type = getIntent().getStringExtra("privacy_type");
        if (TextUtils.equals(privacy_type, "service")) {
            initTitleBar("服务协议", "", true, true, "#ffffff");
            //打开本地的H5文件
            webView.loadUrl("file:///android_asset/service_agreement.htm");
        } else if (TextUtils.equals(privacy_type, "privacy")) {
            initTitleBar("隐私政策", "", true, true, "#ffffff");
            //打开本地的H5文件
            webView.loadUrl("file:///android_asset/enp_privacy_policy.htm");
        }
    }
}
