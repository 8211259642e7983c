/*
 * Configures a BasicWebView for its hosting activity and routes WebView events to the view's
 * listener and title bar UI. The constructor attaches KeyboardHeightFixer and runs setupWebView,
 * which sets WebSettings, registers the optional JavaScript bridge, clears session cookies and
 * installs a WebViewClient, a WebChromeClient and a download listener. The clients toggle the
 * title bar and progress bar, and handle HTML5 full-screen video by laying a black container over
 * the decor view, forcing landscape and the full-screen window flag, then undoing all of it when
 * the page hides the custom view.
 */
package com.basic.tools.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;

import com.basic.device.DisplayUtils;

/**
 * webView相关处理事件
 */
public class WebViewController {
    private BasicWebViewActivity activity;
    private FullScreenContainer customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private BasicWebView webView;
    private View customView;

    /**
     * Expects the activity's WebView to already have its listener set, since setupWebView
     * dereferences it without a null check.
     */
    public WebViewController(BasicWebViewActivity activity) {
        this.activity = activity;
        this.webView = activity.getWebView();
        KeyboardHeightFixer.attach(activity);
        setupWebView();
    }


    private void exitFullScreen() {

        // With no custom view shown there is nothing to undo, so repeated hide events are ignored.
        if (customView == null) {
            return;
        }

        // Restores portrait and clears the full-screen flag, removes the container, notifies the
        // page through the saved callback and makes the WebView visible.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setFullScreenFlag(true);

        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        rootView.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    private void handleDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        webView.getBasicWeb().onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
    }

    private String getPackagePrefix() {

        String packageName = activity.getPackageName();

        // For example, a package "com.example.app" becomes "com-example-app", which prefixes the
        // private cache and geolocation directory names.
        return packageName.replace(".", "-");
    }

    private static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private void setFullScreenFlag(boolean clear) {
        // setFlags writes only the bits in the mask, so passing 0 clears FLAG_FULLSCREEN and
        // passing the flag sets it.
        int flags = clear ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void adjustTitleBarMargin() {
        if (webView.getUITitleBar() != null) {
            // Casts to FrameLayout's params, so the WebView's parent must be a FrameLayout; when a
            // title bar exists the WebView gets a 48 dp top margin.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
            lp.setMargins(0, DisplayUtils.dpToPx(48.0F), 0, 0);
            webView.setLayoutParams(lp);
        }
    }

    private void enterFullScreen(View customView, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view is shown at a time; a second request is hidden immediately through
        // its own callback.
        if (this.customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        // The container is black and consumes touches, so taps do not reach the page under it.
        customViewContainer = new FullScreenContainer(activity);
        customViewContainer.addView(customView, FULL_SCREEN_PARAMS);
        decor.addView(customViewContainer, FULL_SCREEN_PARAMS);
        this.customView = customView;
        setFullScreenFlag(false);
        this.customViewCallback = callback;
    }

    private void setTitleBarVisible(boolean visible) {
        if (webView.getUITitleBar() != null) {
            webView.getUITitleBar().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void setupWebView() {
        final String cachePathSuffix = "-WebViewAppCachePath";
        final String dbSuffix = "-WebViewGeolocationDatabasePath";
        String appCachePath = getPackagePrefix() + cachePathSuffix;
        String databasePath = getPackagePrefix() + dbSuffix;


        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setAppCachePath(activity.getDir(appCachePath, Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(activity.getDir(databasePath, Context.MODE_PRIVATE).getPath());

        JavascriptBridge javascriptBridge;
        // 增加 JavascriptInterface
        if ((javascriptBridge = webView.getBasicWeb().getJavascriptBridge()) != null) {

            if (TextUtils.isEmpty(javascriptBridge.getInterfaceName())) {
                throw new NullPointerException("javascript interface name is null");
            }

            webView.addJavascriptInterface(javascriptBridge, javascriptBridge.getInterfaceName());
        }

        // 接受网页cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // Session cookies are cleared each time a controller is set up; persistent cookies are
        // kept.
        cookieManager.removeSessionCookies(null);
        cookieManager.setAcceptCookie(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every navigated URL itself instead of
                // handing it to the app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page finishes, the title bar is shown or hidden as the UI callback
                // decides; without a UI callback its visibility is left unchanged.
                adjustTitleBarMargin();
                if (webView.getBasicWebUi() != null) {
                    setTitleBarVisible(webView.getBasicWebUi().shouldShowTitleBar());
                }

                webView.getBasicWeb().onPageFinished(webView, url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                setTitleBarVisible(true);
                // The numeric error code is sent as the title, for example -2 becomes the string
                // "-2", and the title bar is forced visible.
                webView.getBasicWeb().onTitleChanged(webView, String.valueOf(errorCode));
            }

           @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
           @Override
           public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
               // The listener only observes the request; the default response from super is
               // returned, so loading is not altered.
               webView.getBasicWeb().onInterceptRequest(webView, request);
               return super.shouldInterceptRequest(view, request);
           }

       });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                exitFullScreen();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ProgressBar progressBar = webView.getUIProgressbar();
                if (progressBar != null) {
                    // The bar stays visible for any progress below 100 and hides once loading
                    // reaches 100.
                    if (newProgress != 100) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                webView.getBasicWeb().onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that are empty or contain "404", "500" or "Error" force the title bar
                // visible; the title reaches the listener in every case.
                if (TextUtils.isEmpty(title)
                        || title.contains("404")
                        || title.contains("500")
                        || title.contains("Error")) {
                    setTitleBarVisible(true);
                }
                webView.getBasicWeb().onTitleChanged(webView, title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                enterFullScreen(view, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                // On Lollipop and later the listener receives the shared FileChooser holding this
                // callback, and true is returned, so the result must be delivered through that
                // callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getBasicWeb().onShowFileChooser(webView, webView.obtainUploadFile(valueCallback));
                } else {
                    return super.onShowFileChooser(view, valueCallback, fileChooserParams);
                }
                return true;
            }
        });


        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength)
                -> handleDownload(url, userAgent, contentDisposition, mimetype, contentLength));
    }

    static class FullScreenContainer extends FrameLayout {

        public FullScreenContainer(Context context) {
            super(context);
            this.setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true claims every touch on the full-screen container.
            return true;
        }
    }
}
