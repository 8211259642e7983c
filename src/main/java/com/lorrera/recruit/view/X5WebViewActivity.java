/*
 * Hosts a WebView that loads the intent's "url" extra and shows the title bar only when "show_top"
 * is "1". The "AndroidLocalInstance" JavaScript bridge is re-checked before each load, back step
 * and link navigation, and is kept only for pages on the same scheme, host and port as
 * ApiUrls.serverUrl(). Page file choosers are replaced by a native photo picker whose result
 * arrives in onSingleResult. From there the photo is either handed back to the waiting chooser
 * (message 258) or uploaded natively, with the response passed to the page's JS success() (message
 * 257). The Handler runs this work on the activity's thread and also takes progress (513) and a
 * close request (515). Face verification goes through RechargePresenter, and its outcome reaches
 * the page as verifySuccess(1) or verifySuccess(0).
 */
package com.lorrera.recruit.view;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.windvane.util.MimeTypeEnum;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.app.lorrera.utils.ApiUrls;
import com.basic.debug.log.Logger;
import com.basic.tools.glide.BasicPictureHandle;
import com.basic.tools.web.KeyboardHeightFixer;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.RechargePresenter;
import com.lorrera.recruit.utils.DownLoadUtil;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.UploadUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.WebJsInterface;
import com.lorrera.recruit.view.contract.BaseActionView;
import com.lorrera.recruit.widget.CommonDialog;

import java.io.File;

import org.json.JSONObject;

public class X5WebViewActivity extends BaseActivity implements BaseActionView, BasicPictureHandle.SingleResultCallback {
    /**
     * These fields are static, so every instance shares them and they outlive a destroyed
     * activity. While uploadToken is non-empty, onShowFileChooser does not open the picker.
     */
    public static String uploadToken = "";
    public static String uploadSessionId="";
    public static boolean uploading = false;

    private RelativeLayout titleLayout;
    private WebView webView;
    private ProgressBar progressBar;

    private String url;

    /**
     * Pending chooser answers. Each one is answered once and then set to null, so the WebView
     * never gets a second value for the same request.
     */
    private ValueCallback<Uri[]> multiUploadCallback;
    private ValueCallback<Uri> singleUploadCallback;

    // Set while a WebView file chooser waits for the photo picked natively
    private boolean waitingForFileChooser = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // 257 carries the raw upload response. The static upload state is cleared first so
                // that the next file chooser is allowed to open.
                if (msg.what == 257) {
                    uploadToken = "";
                    uploading = false;
                    uploadSessionId = "";
                    String result = (String) msg.obj;
                    if (TextUtils.isEmpty(result)) {
						dismissLoadingDialog();
						ToastUtils.showToast("上传失败");
                    }else{
                    	dismissLoadingDialog();
                        JSONObject json = new JSONObject(result);
                        // Only a response with "success" true passes its "data" object to the
                        // page, inlined as the argument of success(...). Any other response shows
                        // the server's "msg" text.
                        if (json.optBoolean("success")) {
                            JSONObject data = json.optJSONObject("data");
                            webView.loadUrl("javascript:success(" + data.toString() + ")");
                        } else {
							ToastUtils.showToast(json.optString("msg"));
                        }
                    }
                    // Runs after either outcome, answering any chooser still pending with an empty
                    // result so the page's input is not left waiting.
                    cancelFileChooser();
                } else if (msg.what == 258) {
                    // 258 carries the local path of the picked photo. It goes to
                    // multiUploadCallback if one is pending, otherwise to singleUploadCallback.
                    String filePath = (String) msg.obj;
                    Uri uri = Uri.fromFile(new File(filePath));
                    if (uri != null) {
                        if (multiUploadCallback != null) {
                            multiUploadCallback.onReceiveValue(new Uri[]{uri});
                            multiUploadCallback = null;
                        } else if (singleUploadCallback != null) {
                            singleUploadCallback.onReceiveValue(uri);
                            singleUploadCallback = null;
                        }
                    } else {
						ToastUtils.showToast("上传图片失败");
                    }
                } else if(msg.what == 513)  {
                    // 513 carries a percentage in arg1, which matches the bar's maximum of 100.
                    progressBar.setProgress(msg.arg1);
                }else if (msg.what == 515) {
					// 515 shows a message and closes the activity.
					ToastUtils.showToast("暂时无法查看");
                    finish();
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_x5webview);

        // initViews must run first because initWebView and loadUrlFromIntent both use webView,
        // titleLayout and progressBar.
        initViews();
        initWebView();
        loadUrlFromIntent();

        KeyboardHeightFixer.attach(this);
    }

    private void initViews() {
        initTitleBar("示例企业版", "", true, false,"#ffffff");

        FrameLayout frameLayout = findView(R.id.frameLayout);

        titleLayout = findView(R.id.rl_title_bgm);
        webView = findViewById(R.id.mWebView);
        progressBar = findViewById(R.id.progressBar1);

        //设置加载进度条
        progressBar.setMax(100);
        // The range 0 to 100 matches the newProgress values that onProgressChanged receives.
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.enp_x5webview_progress_style));
    }

    private void initWebView() {
        WebSettings webSetting = webView.getSettings();
        // 全面支持 HTML5 和现代 Web 标准 / Comprehensive HTML5 and modern Web standards support
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        // 启用 DOM 存储 / Enable DOM storage
        webSetting.setDomStorageEnabled(true);
        // 启用 JavaScript / Enable JavaScript
        webSetting.setJavaScriptEnabled(true);
        // 启用地理位置 / Enable geolocation
        webSetting.setGeolocationEnabled(true);
        // 应用缓存大小（无限制）/ App cache size (unlimited)
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // 应用缓存路径 / App cache path
        webSetting.setAppCachePath(this.getDir("huiboqiyeh5cache", 0).getPath());
        // 数据库存储路径 / Database storage path
        webSetting.setDatabasePath(this.getDir("huiboqiyeh5databases", 0).getPath());
        // 地理位置数据库路径 / Geolocation database path
        webSetting.setGeolocationDatabasePath(this.getDir("huiboqiyeh5geolocation", 0).getPath());
        // 按需启用插件 / Enable plugins on demand
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 提高渲染优先级
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        //添加js调用Android的WebJsInterface ，以后js调用的方法在Interface中
        webView.addJavascriptInterface(new WebJsInterface(X5WebViewActivity.this), "AndroidLocalInstance");
        //同步 Cookie
        CookieSyncManager.createInstance(this);
        // createInstance has to come before getInstance, which throws IllegalStateException if no
        // instance exists yet.
        CookieSyncManager.getInstance().sync();

        // Each navigation re-checks the bridge against its target URL before it loads.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // 统一处理所有跳转，确保在当前 WebView 中加载 / Unified handling of all navigation, ensure loading in current WebView
                keepBridgeFor(url);
                webView.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            
            // 网页标题不做处理
			@Override
			public void onReceivedTitle(WebView view, String title) {
			}

            // 显示进度条
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // At 100 the bar is hidden, and any lower value shows it again for the next load.
                progressBar.setProgress(newProgress);
                if (progressBar != null) {
                    if (newProgress != 100) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            // 网页选择文件时，改用原生选图
            @Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means the app must answer filePathCallback. The answer comes from
                // onSingleResult through message 258, or from cancelFileChooser with an empty
                // array if the picker is cancelled or fails.
                if (TextUtils.isEmpty(uploadToken)) {
                    multiUploadCallback = filePathCallback;
                    // The picked photo goes back to this file chooser
                    waitingForFileChooser = true;
                    UploadUtils.showPhotoPicker(X5WebViewActivity.this, X5WebViewActivity.this, new UploadUtils.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            cancelFileChooser();
                        }
                    });
                }

                return true;
            }


        });


        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Log.d("dev_web_net", "onDownloadStart: " + downloadUrl);
                // Download links are not fetched by the WebView; the URL goes to
                // AppUtils.openFile.
                AppUtils.openFile(downloadUrl, X5WebViewActivity.this);
            }
        });
        webView.setOnLongClickListener(v -> showSaveImageDialog(v));

    }

    private boolean showSaveImageDialog(View view) {

        // For image hits, getExtra holds the image URL that the confirm button downloads with a
        // PNG MIME type. The long press is consumed (true) even when no image was hit.
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            CommonDialog dialog = new CommonDialog(this, "保存图片到本地?", 2);

            dialog.setCallback(new CommonDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    String extra = result.getExtra();
                    DownLoadUtil.download(X5WebViewActivity.this, extra, "", MimeTypeEnum.PNG.getMimeType());
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        }
        return true;
    }

    /**
     * Resets the static upload identifiers and the waiting flag. It then answers whichever
     * callback is pending, with an empty array for the multi-file one or Uri.EMPTY for the single
     * one.
     */
    private void cancelFileChooser() {
        uploadSessionId="";
        uploadToken = "";
        waitingForFileChooser = false;
        if (multiUploadCallback != null) {
            multiUploadCallback.onReceiveValue(new Uri[]{});
            multiUploadCallback = null;
        } else if (singleUploadCallback != null) {
            singleUploadCallback.onReceiveValue(Uri.EMPTY);
            singleUploadCallback = null;
        }
    }

    private void loadUrlFromIntent() {
        // A missing or empty extra leaves the WebView blank. Otherwise the bridge is re-checked
        // first, so the bridge added in initWebView is kept or removed for this page.
        url = getIntent().getStringExtra("url");
        Logger.log("dev_network_h5", "url: " + url);

        titleLayout.setVisibility("1".equals(getIntent().getStringExtra("show_top")) ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(url)) {
            keepBridgeFor(url);
            webView.loadUrl(url);
        }
    }

    /** The bridge is for the configured server's own pages; any other page loads without it. */
    private void keepBridgeFor(String pageUrl) {
        Uri page = Uri.parse(pageUrl);
        Uri server = Uri.parse(ApiUrls.serverUrl());
        // Uri.getPort returns -1 when a URL has no port. So if the page names port 443 and the
        // server URL names none, -1 and 443 differ and the bridge is removed.
        if (TextUtils.equals(page.getScheme(), server.getScheme()) && TextUtils.equals(page.getHost(), server.getHost())
                && page.getPort() == server.getPort()) {
            webView.addJavascriptInterface(new WebJsInterface(X5WebViewActivity.this), "AndroidLocalInstance");
        } else {
            webView.removeJavascriptInterface("AndroidLocalInstance");
        }
    }




    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }


    @Override
    public void showLoading(String message) {
        super.showLoadingDialog(this,message);
    }

    public void notifyVerifyResult(boolean isSuccess, String unserVerifyToken) {
        // 调 JS 函数通知 H5 人脸核身结果 / Call JS function to notify H5 of face verification result
        int success;
        // The page receives 1 for success and 0 for failure; the token is only written to the log.
        success = isSuccess ? 1 : 0;
        webView.loadUrl("javascript:verifySuccess(" + success + ")");
        Log.d("dev X5WebView", "rpVerifyComplete: " + isSuccess + ", " + unserVerifyToken);
    }

    public void startVerify(String certValidityToken) {
        // Each call builds and attaches a fresh presenter, with this activity as both its context
        // and its view.
        RechargePresenter mPresenter = new RechargePresenter();
        mPresenter.attach(this,this);
        mPresenter.requestVerify("",certValidityToken);
    }


    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            // canGoBack guarantees an entry before the current one, and that entry's URL is the
            // page goBack will show. The bridge is set for it before navigating.
            keepBridgeFor(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared token so the next instance's file chooser is not blocked by a value
        // left from this one.
        uploadToken = "";
        webView.destroy();
    }


    @Override
    public void onSingleResult(boolean currentSuccess, String data) {
		// A failed pick always cancels the chooser. A successful one follows the waiting flag: it
		// goes back to the chooser through the Handler, otherwise it is uploaded with the current
		// static token and session id.
		if(!currentSuccess) {
			cancelFileChooser();
		} else if (waitingForFileChooser) {
            // Hand the picked photo to the waiting WebView file chooser
            waitingForFileChooser = false;
			Message msg = new Message();
			msg.what = 258;
			msg.obj = data;
			handler.sendMessage(msg);

        } else {
			showLoadingDialog(this,"上传中");
			// 直接在原生中上传
			UploadUtils.uploadFile(data, new UploadUtils.OnUploadResultListener() {
				@Override
				public void onResult(String result) {
					Message msg = new Message();
					msg.what = 257;
					msg.obj = result;
					// The upload response is posted as 257 so the Handler handles it on the
					// activity's thread.
					handler.sendMessage(msg);
				}
			}, X5WebViewActivity.uploadToken,X5WebViewActivity.uploadSessionId);
		}
	}
}
