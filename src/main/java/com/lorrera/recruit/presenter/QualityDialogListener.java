/*
 * Acts on the confirm button of the quality dialog built by QualityCallback. Code "2" opens the
 * contact page in X5WebViewActivity. Codes "1" and "-2" repeat setJobQuality for the button's
 * job_id with that code, reusing the original cancel flag and callback. Other codes and cancel do
 * nothing.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.CommonDialog;

import org.json.JSONObject;

class QualityDialogListener implements CommonDialog.ButtonCallback {
    final String buttonCode;
    final JSONObject button;
    final QualityCallback qualityCallback;

    QualityDialogListener(QualityCallback qualityCallback, String buttonCode, JSONObject button) {
        this.qualityCallback = qualityCallback;
        this.buttonCode = buttonCode;
        this.button = button;
    }

    @Override
    public void onConfirm() {
        if ("2".equals(buttonCode)) {
            // 跳转联系我们页面
            Activity act = qualityCallback.presenter.activity;
            String baseUrl = UrlConfig.buildH5Url();
            // The page path is appended to the base URL from UrlConfig.buildH5Url.
            AppUtils.startActivityWithExtra(act, X5WebViewActivity.class, "url", baseUrl + "callus");
        } else if ("1".equals(buttonCode) || "-2".equals(buttonCode)) {
            // "-2" reaches here only when the original callback was null, because otherwise
            // QualityCallback shows a notice instead. This starts a new request that may open
            // another dialog.
            qualityCallback.presenter.setJobQuality(button.optString("job_id"), qualityCallback.cancel, buttonCode, qualityCallback.callback);
        }
    }

    @Override
    public void onCancel() {
    }
}
