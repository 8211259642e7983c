package com.basic.tools.web;

import android.webkit.WebResourceRequest;

/**
 * WebView 事件
 */

public interface BasicWebListener {
    /**
     * 下载事件
     */
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

    /**
     * 拦截请求
     */
    void onInterceptRequest(BasicWebView view, WebResourceRequest request);

    /**
     * 进度
     */
    void onProgressChanged(BasicWebView view, int newProgress);

    /**
     * 本地方法
     */
    JavascriptBridge getJavascriptBridge();

    /**
     * 页面加载完成
     */
    void onPageFinished(BasicWebView view, String url);

    /**
     * Title
     */
    void onTitleChanged(BasicWebView view, String title);

    /**
     * onFileChooser
     */
    void onShowFileChooser(BasicWebView view, FileChooser fileChooser);
}
