/*
 * Abstract activity that takes its WebView either from the default layout or from the subclass,
 * then wires the callbacks and a WebViewController. onCreate inflates the layout only when
 * getWebUi returns non-null, and onResume does the wiring once, guarded by needsInit.
 */
package com.basic.tools.web;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.basic.tools.basic.BasicActivity;
import com.lorrera.basic.R;

import java.util.Objects;

public abstract class BasicWebViewActivity extends BasicActivity {

    /**
     * WebViewUi,返回null时不加载默认布局
     */
    public abstract BasicWebUi getWebUi();

    /**
     * BasicWeb
     *
     * @return 返回不能为null
     */
    public abstract BasicWebListener getBasicWeb();

    /**
     * createWebView
     */
    public abstract BasicWebView createWebView();

    private BasicWebView webView;
    private boolean needsInit = true;

    private void initWebView() {
        // When the default layout already supplied a view, a different view from createWebView is
        // rejected; createWebView is called up to three times here, so returning a new instance on
        // each call triggers this exception.
        if (webView != null && createWebView() != null && !webView.equals(createWebView())) {
            throw new NullPointerException("has two webView,please choose one of them");
        }
        if (webView == null) {
            webView = createWebView();
        }

        Objects.requireNonNull(webView, "WebView is null");


        // The listener is set before the controller is built because the controller's setup reads
        // its JavascriptBridge at once.
        webView.setIBasicWeb(getBasicWeb());
        webView.setIBasicWebUI(getWebUi());


        new WebViewController(this);
    }


    private void inflateWebView(){
        if (getWebUi() != null) {
            setContentView(R.layout.basic_activity_webview);
            webView = findViewById(R.id.webView);
            webView.bindViews(this);
        }
    }
    public BasicWebView getWebView() {
        return webView;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateWebView();
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (needsInit) {
            initWebView();
            needsInit = false;
        }
    }


}
