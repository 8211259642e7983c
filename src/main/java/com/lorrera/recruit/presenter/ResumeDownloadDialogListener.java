/*
 * Confirm handler for the download check dialog. With no buttons it only dismisses the dialog.
 * When recharge is required it opens RechargeActivity. Otherwise it repeats the request as a
 * "download" with the original resume id, source and card flag, through the callback's presenter.
 * Cancel does nothing.
 */
package com.lorrera.recruit.presenter;

import org.json.JSONArray;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.view.RechargeActivity;
import com.lorrera.recruit.widget.CommonDialog;

class ResumeDownloadDialogListener implements CommonDialog.ButtonCallback {

    final ResumeDownloadCallback callback;
    final JSONArray buttons;
    final CommonDialog dialog;
    final boolean rechargeRequired;

    ResumeDownloadDialogListener(ResumeDownloadCallback callback, JSONArray buttons, CommonDialog dialog, boolean rechargeRequired) {
        this.callback = callback; this.buttons = buttons; this.dialog = dialog; this.rechargeRequired = rechargeRequired;
    }

    @Override
    public void onConfirm() {
        // An empty button list only closes the dialog, even when recharge is required.
        if (buttons.length() == 0) {
            dialog.dismiss();
        } else if (rechargeRequired) {
            AppUtils.startActivity(callback.presenter.activity, RechargeActivity.class);
        } else {
            callback.presenter.downloadResumeWithSource(callback.resumeId, "download", callback.source, callback.fromCard);
        }
    }

    @Override
    public void onCancel() {}
}
