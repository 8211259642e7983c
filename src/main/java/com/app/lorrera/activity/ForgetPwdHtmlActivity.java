/*
 * Shows a password-recovery page in a WebView with JavaScript enabled, loading the URL from the
 * "url" intent extra. Page alerts appear as native dialogs, and a load error replaces the page
 * with a small inline message. onCreate sets up the title bar in initBaseViews before initWebView
 * sets its title.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.lorrera.R;

public class ForgetPwdHtmlActivity extends BaseActivity {
    private WebView webView = null;
    /**
     * Inline HTML loaded with a null base URL in place of a page that fails to load.
     */
    private String errorPageHtml = "<div style=color:#999893;text-align:center;line-height:300px;font-size:20px>Page not find!</div>";

    private void initWebView(){
        setTitleText("找回密码");
        Intent intent = getIntent();
        String link = intent.getStringExtra("url");
        webView = (WebView) findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false); //取消最右侧滚动条显示
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPwdHtmlActivity.this);
                builder.setTitle("提示");
                builder.setMessage(message);

                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        result.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        result.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();

                alertDialog.show();

                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadDataWithBaseURL(null, errorPageHtml, "text/html", "UTF-8", null);
            }
        });
        webView.loadUrl(link);
    }
    private void initBaseViews(){
        initTitleBar();
    }
    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
    /**
     * SuppressLint silences the lint warning for the JavaScript setting made in initWebView.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initBaseViews();
        initWebView();
    }
}
