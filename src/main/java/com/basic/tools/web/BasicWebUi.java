package com.basic.tools.web;

/**
 * 标题栏UI回调
 */
public interface BasicWebUi {
    /**
     * 是否显示标题栏
     *
     * @return  true:显示,false:隐藏
     */
    boolean shouldShowTitleBar();

    /**
     * 添加webView
     *
     * @param activityWebView WebView
     */
    void attachWebView(BasicWebView activityWebView);

    /**
     * back
     */
    void onBackClick();

    /**
     * close
     */
    void onCloseClick();

    /**
     * right
     */
    void onRightClick();
}
