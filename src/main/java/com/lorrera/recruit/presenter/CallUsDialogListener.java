/*
 * Confirm handler for the contact-us dialog shown when a resume download answers with code -7. It
 * opens the H5 "callus" page in the web view activity, using the activity of the presenter behind
 * the owning download callback. Cancel does nothing.
 */
package com.lorrera.recruit.presenter;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.CommonDialog;

class CallUsDialogListener implements CommonDialog.ButtonCallback {

    final ResumeDownloadCallback callback;

    CallUsDialogListener(ResumeDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConfirm() {
        AppUtils.startActivityWithExtra(callback.presenter.activity, X5WebViewActivity.class, "url", UrlConfig.buildH5Url() + "callus");
    }

    @Override
    public void onCancel() {}
}
