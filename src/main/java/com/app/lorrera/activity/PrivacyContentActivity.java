/*
 * Shows either the service agreement or the privacy policy from bundled HTML assets in a WebView,
 * chosen by the privacy_type intent extra.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.app.lorrera.R;
import com.app.lorrera.utils.UserPreferences;

public class PrivacyContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_content);
        // Swipe-back is enabled only when the stored privacy-policy preference is true.
        setSwipeBackEnabled(UserPreferences.getPrivacyPolicy());
        initTitleBar();
        WebView webView = (WebView) findViewById(R.id.webView);
        String type = getIntent().getStringExtra("privacy_type");
        // Any other privacy_type leaves the title unset and the page blank.
        if (TextUtils.equals(type, "service")) {
            setTitleText("服务协议");
            webView.loadUrl("file:///android_asset/service_agreement.htm");
        } else if (TextUtils.equals(type, "privacy")) {
            setTitleText("隐私政策");
            webView.loadUrl("file:///android_asset/privacy_policy.htm");
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
