/*
 * Shows a web page in a WebView with a native title bar, a share button, file uploads and
 * full-screen video. onCreate finds the views, configures the WebView and its clients, then reads
 * the URL and display flags from the launching Intent; page events later decide whether the title
 * bar shows and what top margin the page gets. File uploads begin in onShowFileChooser, which
 * stores the page's callback and opens either a photo picker or a system chooser. Every result
 * path ends in onFileChosen or cancelFileChooser, which answer that callback and clear it.
 * showShare sets up the native share dialog, notifyJsPhotoResult sends upload results to page
 * scripts using the static pendingUploadType, and the finish override decides whether to return a
 * result or start WelcomeActivity.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.app.lorrera.R;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.WebJsInterface;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.widget.ShareDialog;
import com.basic.tools.album.ui.BasicMediaFileInfo;
import com.basic.tools.glide.BasicPictureHandle;
import com.basic.util.MediaFileUtils;
import com.basic.tools.web.KeyboardHeightFixer;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UploadUtils;

import java.io.File;

import org.json.JSONObject;

public class X5WebView extends BaseActivity implements View.OnClickListener, BasicPictureHandle.SingleResultCallback {

    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout titleBar;
    private TextView titleName;
    private boolean hideTitleBar;
    private TextView shareButton;
    private String url;
    private ShareDialog shareDialog;
    /**
     * The page's pending upload callback. It is non-null only between onShowFileChooser and its
     * answer, and the WebView expects it to be answered once.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private String comeFromActivity = "";

    /**
     * fullscreenContainer and customView are set together in showCustomView and cleared together
     * in hideCustomView. A non-null customView marks full-screen video mode.
     */
    private FullscreenContainer fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    protected static final FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    // 标记待处理的上传类型（0=不处理，1=头像，2=相册照片）
    public static int pendingUploadType = 0;

    /**
     * Hands the current page URL to the login screen under the extra "url". The finish call then
     * runs the override below, which may also start WelcomeActivity.
     */
    private void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("comeFromThatActivity", "X5WebView-Login");
        intent.putExtra("url", url);
        LoginActivity.launchWithIntent(this, intent, 0);
        finish();
    }

    /**
     * 打开系统文件选择器
     */
    private void openFileChooser() {
        // Request code 0x101 ties this chooser to its branch in onActivityResult. When no app can
        // handle the Intent, only a toast is shown.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(Intent.createChooser(intent, "请选择文件"), 0x101);
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
            ToastUtils.showToast("请安装文件管理器");
        }
    }

    /**
     * Passing true clears FLAG_FULLSCREEN and passing false sets it. showCustomView passes false
     * when a video enters full screen, and hideCustomView passes true when it leaves.
     */
    private void setFullscreen(boolean enabled) {
        int flags;
        if (enabled) {
            flags = 0;
        } else {
            flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Pushes the WebView down 48 dp so it sits below the visible title bar; when the bar is
     * hidden, the margin is left as it is. The cast requires the WebView's parent to be a
     * FrameLayout.
     */
    private void applyTopMargin() {
        if (!hideTitleBar) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.setMargins(0, CommonUtils.dp2px(48f), 0, 0);
            webView.setLayoutParams(layoutParams);
        }
    }

    /**
     * A second request while a video is already full screen is refused by telling the new callback
     * at once that it is hidden. Otherwise the view is wrapped in a black container over the whole
     * decor view, the orientation is forced to landscape and the status bar is hidden.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenContainer(this);
        fullscreenContainer.addView(view, fullscreenLayoutParams);
        decorView.addView(fullscreenContainer, fullscreenLayoutParams);
        customView = view;
        setFullscreen(false);
        customViewCallback = callback;
    }

    /**
     * Returning true from onTouchEvent consumes any touch the video view leaves unhandled, so it
     * does not fall through to the page beneath.
     */
    static class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    /**
     * shouldInterceptRequest runs off the UI thread, so the login redirect is posted to the
     * WebView's thread before an activity is started and this one finishes.
     */
    private void postLoginRedirect() {
        webView.post(() -> navigateToLogin());
    }

    /**
     * After a successful delivery the callback is null, so the closing cancelFileChooser call does
     * nothing. With a null uri it answers with an empty array instead, so the page gets an answer
     * either way.
     */
    private void onFileChosen(Uri uri) {
        if (uri != null) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(new Uri[]{uri});
                filePathCallback = null;
            }
        } else {
            ToastUtils.showToast("上传失败");
        }
        cancelFileChooser();
    }

    /**
     * An empty array tells the page that no file was picked. Nulling the field stops any later
     * result from answering a second time.
     */
    private void cancelFileChooser() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[0]);
            filePathCallback = null;
        }
    }

    /**
     * Restores portrait orientation and the status bar, removes the container, notifies the
     * WebView, then makes the page visible again. It returns at once when no video is full screen,
     * so both onBackPressed and onHideCustomView can call it.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setFullscreen(true);
        ((FrameLayout) getWindow().getDecorView()).removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Loading starts before the title flags are read; the bar's visibility is applied only in
     * onPageFinished. hideTitleBar is true only when show_top is exactly "0", while hide_title "1"
     * hides just the title text and not the bar.
     */
    private void loadIntentData() {
        url = getIntent().getStringExtra("url");
        Log.d("dev_network_h5", "url: " + url);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        comeFromActivity = getIntent().getStringExtra("comeFromThatActivity");
        String showTop = getIntent().getStringExtra("show_top");
        hideTitleBar = !TextUtils.isEmpty(showTop) && showTop.equals("0");
        String hideTitle = getIntent().getStringExtra("hide_title");
        titleName.setVisibility("1".equals(hideTitle) ? View.GONE : View.VISIBLE);
        // A page whose URL contains "publci_recruit" gets an icon-only share button straight away.
        // onClick sends its share taps to the page script rather than to the native dialog.
        if (url != null && url.contains("publci_recruit")) {
            shareButton.setText("");
            shareButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.job_share, 0);
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The share button starts hidden; loadIntentData, onPageFinished and setShareContent may
     * reveal it later.
     */
    private void initViews() {
        webView = findViewById(R.id.webView);
        titleName = findViewById(R.id.title_name);
        progressBar = findViewById(R.id.bar);
        titleBar = findViewById(R.id.title_bar);
        shareButton = findViewById(R.id.tv_titleBarRight);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.GONE);
    }

    private void initWebView() {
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
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(getDir("huiboquanzhih5cache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(getDir("huiboquanzhih5databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(getDir("huiboquanzhih5geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Exposes a WebJsInterface bound to this activity to page scripts under the name
        // androidShare.
        webView.addJavascriptInterface(new WebJsInterface(this), "androidShare");
        // createInstance has to run before getInstance, which throws otherwise.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Any finished page whose URL contains "gongzhao" also reveals the share button,
                // and nothing here hides it again on later pages.
                if (url.contains("gongzhao")) {
                    shareButton.setVisibility(View.VISIBLE);
                } 
                // Title bar visibility and the top margin are settled only when a page finishes,
                // so they follow the flags read from the Intent.
                titleBar.setVisibility(hideTitleBar ? View.GONE : View.VISIBLE);
                applyTopMargin();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error always reveals the title bar, even when the Intent asked to hide
                // it, so the back and close buttons remain usable.
                titleBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every navigation itself rather than
                // handing links to other apps.
                return false;
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.contains("http://m.jobsite.example/login")) {
                }
                // Only an exact match on the login address starts the native login screen. The
                // request itself still goes on to the default handling.
                if (!TextUtils.isEmpty(url) && url.equals("http://m.jobsite.example/login")) {
                    postLoginRedirect();
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // An empty title, or one containing "404", "500" or "Error", forces the bar
                // visible, just as onReceivedError does.
                if (TextUtils.isEmpty(title) || title.contains("404") || title.contains("500") || title.contains("Error")) {
                    titleBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                X5WebView.this.filePathCallback = filePathCallback;
                String[] acceptTypes;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    acceptTypes = fileChooserParams.getAcceptTypes();
                } else {
                    acceptTypes = new String[0];
                }
                boolean isImageType = isImageType(acceptTypes);
                if (isImageType) {
                    UploadUtils.showPhotoPicker(X5WebView.this, X5WebView.this, new UploadUtils.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            cancelFileChooser();
                        }
                    });
                } else {
                    X5WebView.this.openFileChooser();
                }
                return true;
            }

            // This is a substring match: any accept type containing one of the five fragments
            // counts, so "image/png" and ".jpg" both return true. A null or empty array returns
            // false.
            private boolean isImageType(String[] acceptTypes) {
                if (acceptTypes == null) return false;
                String[] imageTypes = {"image", "png", "jpg", "gif", "bmp"};
                for (String type : acceptTypes) {
                    for (String imageType : imageTypes) {
                        if (type.contains(imageType)) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                super.onShowCustomView(view, customViewCallback);
                showCustomView(view, customViewCallback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100; at 100 the bar is hidden, and any other value shows
                // it.
                if (progressBar == null || newProgress == 100) { // 0-100
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                hideCustomView();
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled inside the WebView; the URL is passed to
                // CommonUtils.openBrowser instead.
                CommonUtils.openBrowser(url, X5WebView.this);
            }
        });
    }

    @Override
    public void finish() {
        // This runs on every exit path, including back, close and the login redirect. If
        // MainActivity is alive, or the caller's simple class name is WelcomeActivity or
        // LoginActivity, it only sets RESULT_OK. Otherwise it starts WelcomeActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        if (MainActivity.instance != null && !MainActivity.instance.isFinishing()) {
            setResult(RESULT_OK);
        } else if (!TextUtils.isEmpty(comeFromActivity) && (comeFromActivity.equals(WelcomeActivity.class.getSimpleName())
                || TextUtils.equals(comeFromActivity, LoginActivity.class.getSimpleName()))) {
            setResult(RESULT_OK);
        } else {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //其他文件选择的回调处理
        if (requestCode == 0x101) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                Uri uri = data.getData();
                // Below Android Q the content URI is replaced by a file URI whenever
                // MediaFileUtils can resolve a real path. From Q on, the content URI is passed
                // through unchanged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    BasicMediaFileInfo mediaFileInfo = MediaFileUtils.getMediaFileInfo(uri);
                    if (mediaFileInfo != null && !TextUtils.isEmpty(mediaFileInfo.getPath())) {
                        uri = Uri.fromFile(new File(mediaFileInfo.getPath()));
                    }
                }
                onFileChosen(uri);
            } else {
                // A cancelled or empty result still answers the page, with an empty array.
                cancelFileChooser();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The order of checks: leave full-screen video, then step back in the web history, then
        // close the share dialog and finish, and otherwise just finish.
        if (customView != null) {
            hideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else if (shareDialog != null) {
            shareDialog.dismiss();
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            onBackPressed();
        } else if (id == R.id.close) {
            finish();
        } else if (id == R.id.tv_titleBarRight) {
            // Pages with "publci_recruit" in the URL hand sharing to their own appShare script.
            // Other pages show the native dialog only after showShare has created it and set the
            // button text to "分享", and they call the page's ShareSucceedApp first.
            if (url.contains("publci_recruit")) {
                webView.loadUrl("javascript:appShare()", null);
            } else if (shareDialog != null) {
                if (TextUtils.equals(shareButton.getText().toString(), "分享")) {
                    webView.loadUrl("javascript:ShareSucceedApp()", null);
                    shareDialog.show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_webview);
        setSwipeBackEnabled(UserPreferences.getPrivacyPolicy());
        initViews();
        initWebView();
        loadIntentData();
        KeyboardHeightFixer.attach(this);
    }

    @Override
    protected void onDestroy() {
        // The share dialog is dismissed and the WebView destroyed after the superclass teardown;
        // the WebView can no longer be used after destroy.
        super.onDestroy();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        webView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSingleResult(boolean isSuccess, String filePath) {
        // Handles the photo picker's result. A failure cancels the upload, and a success wraps the
        // file path in a file URI and delivers it the same way the system chooser's result is
        // delivered.
        if (!isSuccess) {
            cancelFileChooser();
        } else {
            Uri uri = Uri.fromFile(new File(filePath));
            onFileChosen(uri);
        }
    }

    /**
     * 通知JS上传结果
     */
    public void notifyJsPhotoResult(String json) {
        // The JSON is parsed to check it, and the re-serialised object is inserted as the script's
        // argument. Invalid JSON or a type other than 1 or 2 sends nothing, and the finally block
        // resets the flag in every case, so each pending upload is reported at most once.
        try {
            JSONObject res = new JSONObject(json);
            if (pendingUploadType == 1) {
                // 通知JS头像上传成功
                webView.loadUrl("javascript:headPhotoSuccess(" + res.toString() +")");
            } else if (pendingUploadType == 2) {
                // 通知JS相册照片上传成功
                webView.loadUrl("javascript:photoSuccess(" + res.toString() +")");
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        } finally {
            pendingUploadType = 0;
        }
    }

    public void showShare(final boolean isShow, final String desc, final String title, final String link, final String icon) {
        // Can be called from a thread other than the UI thread, since the work is posted with
        // runOnUiThread. The arguments are reordered on the way: link becomes the dialog's url,
        // icon its photo and desc its content.
        runOnUiThread(() -> setShareContent(isShow, link, title, icon, desc));
    }

    private void setShareContent(boolean isShow, String url, String title, String photo, String content) {
        // Showing builds a new ShareDialog each time, replacing any earlier one. Hiding drops the
        // dialog, which also turns off the native share branch in onClick.
        if (isShow) {
            shareDialog = new ShareDialog(X5WebView.this, url, title, photo, content);
            if (shareButton != null) {
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setText("分享");
            }
        } else {
            shareDialog = null;
            if (shareButton != null) {
                shareButton.setVisibility(View.GONE);
            }
        }
    }
}
