package com.basic.tools.web;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * File upload of a web page: holds the page's callback that receives the chosen files.
 */
public class FileChooser {
    private ValueCallback<Uri[]> uploadCallback;

    public void setUploadCallback(ValueCallback<Uri[]> callback) {
        uploadCallback = callback;
    }
}
