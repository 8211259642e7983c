/*
 * Extends WebView with an optional title bar, progress bar and upload helper taken from the
 * activity's default layout, and holds the two callback objects that the controller and click
 * handling read. The activity first binds the bar views, then sets the event listener and the
 * title bar callback; title bar clicks are forwarded to that callback by view id. The UI getters
 * return null until bindViews has run, which happens only when the default layout is inflated.
 */
package com.basic.tools.web;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.basic.R;

import java.util.Objects;

/**
 * Web页面的顶部和标题栏UI
 */
public class BasicWebView extends WebView implements View.OnClickListener  {

    private TextView titleRightButton, titleName, closeButton;
    private ImageView backButton;
    private RelativeLayout titleBar;
    private ProgressBar progressBar;
    /**
     * Created lazily on the first file chooser request and then reused for every later one.
     */
    private FileChooser fileChooser;
    
    private BasicWebListener basicWeb;
    private BasicWebUi webUi;

    public BasicWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 上传文件回调
     *
     * @param uploadCallback 文件选择结果回调
     * @return FileChooser
     */
    protected synchronized FileChooser obtainUploadFile(ValueCallback<Uri[]> uploadCallback) {

        // Synchronized together with this null check so concurrent requests share a single
        // FileChooser; each call replaces the stored callback with the newest one, so only the
        // latest chooser request receives the result.
        if (fileChooser == null) {
            fileChooser = new FileChooser();
        }

        fileChooser.setUploadCallback(uploadCallback);

        return fileChooser;
    }

    /**
     * WebView 事件回调
     *
     * @return IBasicWeb
     */
    public BasicWebListener getBasicWeb() {
        return basicWeb;
    }

    /**
     * 标题栏UI回调
     *
     * @return IBasicWebUI BasicWebUI
     */
    public BasicWebUi getBasicWebUi() {
        return webUi;
    }

    /**
     * Must run after the activity's content view contains these ids, because the lookups go
     * through the activity rather than this view; it clears both texts and registers this view as
     * the click listener for the back, close and right buttons.
     */
    protected void bindViews(BasicWebViewActivity activity) {
        titleBar = activity.findViewById(R.id.rl_titleBar);
        progressBar = activity.findViewById(R.id.progressbar);
        backButton = activity.findViewById(R.id.iv_back);
        closeButton = activity.findViewById(R.id.tv_close);
        titleName = activity.findViewById(R.id.tv_titleName);
        titleRightButton = activity.findViewById(R.id.tv_titleBarRight);


        titleName.setText("");
        titleRightButton.setText("");
        titleRightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

    }

    /**
     * 获取上传的文件,可以单独处理
     *
     * @return FileChooser
     */
    public FileChooser getBasicUploadFile() {
        return fileChooser;
    }

    /**
     * 关闭按钮
     *
     * @return TextView
     */
    public TextView getUIAllClose() {
        return closeButton;
    }

    /**
     * 后退按钮
     */
    public ImageView getUIBack() {
        return backButton;
    }

    /**
     * 进度条
     */
    public ProgressBar getUIProgressbar() {
        return progressBar;
    }

    /**
     * 获取标题栏
     */
    public RelativeLayout getUITitleBar() {
        return titleBar;
    }

    /**
     * 标题的title TextView
     */
    public TextView getUITitleName() {
        return titleName;
    }

    /**
     * 标题的右侧点击
     */
    public TextView getUITitleRight() {
        return titleRightButton;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Clicks are dropped when no title bar callback is set; the view id picks the callback,
        // and any other id does nothing.
        if (webUi != null) {
            if (id == R.id.iv_back) {
                webUi.onBackClick();
            } else if (id == R.id.tv_titleBarRight) {
                webUi.onRightClick();
            } else if (id == R.id.tv_close) {
                webUi.onCloseClick();
            }
        }
    }

    /**
     * 设置IBasicWeb
     */
    public void setIBasicWeb(BasicWebListener basicWeb) {
        // The field is assigned before the check, so passing null leaves it null and then throws
        // NullPointerException.
        this.basicWeb = basicWeb;
        Objects.requireNonNull(this.basicWeb, "IBasicWeb is null");
    }

    /**
     * 设置IBasicWebUI
     */
    public void setIBasicWebUI(BasicWebUi basicWebUI) {
        webUi = basicWebUI;
        // A null callback is accepted and simply turns off click forwarding and title bar
        // visibility handling.
        if (webUi != null) {
            webUi.attachWebView(this);
        }
    }

    /**
     * title
     */
    public void setUITitleName(String text) {
        // Guarded because the text views stay null when the default layout was not used.
        if (titleName != null) {
            titleName.setText(text);
        }
    }

    /**
     * title Right
     */
    public void setUITitleRightName(String text) {
        if (titleRightButton != null) {
            titleRightButton.setText(text);
        }
    }

}
