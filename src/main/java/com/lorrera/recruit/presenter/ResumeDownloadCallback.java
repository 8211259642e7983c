/*
 * Handles replies to a resume download request in two steps. A "check" reply either shows a
 * confirmation dialog built from button_msg and button_info, or goes straight on to a "download"
 * request. A "download" reply stores the phone, marks the resume downloaded, and then continues
 * the action named by source: "invite" opens the invite page, and "phone" dials or fetches a
 * temporary number. Code -7 offers the contact-us page, -22 counts as already downloaded, and
 * anything else goes to MemberTipDialog. The loading indicator is hidden in finally on every path.
 */
package com.lorrera.recruit.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.MemberTipDialog;

import org.json.JSONArray;
import org.json.JSONObject;

class ResumeDownloadCallback implements NetWorkRequestUtils.ResponseCallback {

    final ChatPresenter presenter;
    final String downloadType;
    final String resumeId;
    final String source;
    final boolean fromCard;

    ResumeDownloadCallback(ChatPresenter presenter, String downloadType, String resumeId, String source, boolean fromCard) {
        this.presenter = presenter; this.downloadType = downloadType; this.resumeId = resumeId; this.source = source; this.fromCard = fromCard;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("success")) {
                JSONObject data = json.optJSONObject("data");
                if (downloadType.equals("check")) {
                    // Code "113" makes the dialog's confirm open the recharge screen instead of
                    // downloading.
                    final boolean missMoney = data.optString("code").equals("113");
                    String buttonMsg = data.optString("button_msg");
                    // A missing button_info becomes an empty array, so the length checks below
                    // stay valid.
                    JSONArray infoArray = data.optJSONArray("button_info") != null ? data.optJSONArray("button_info") : new JSONArray();
                    if (!TextUtils.isEmpty(buttonMsg)) {
                        // The number of buttons also sets the dialog mode. Missing first or second
                        // entries get "" as their label.
                        CommonDialog dialog = new CommonDialog(presenter.activity, buttonMsg, infoArray.length());
                        dialog.setButtonTexts(infoArray.length() > 0 ? infoArray.optJSONObject(0).optString("button_name") : "", infoArray.length() > 1 ? infoArray.optJSONObject(1).optString("button_name") : "");
                        dialog.show();
                        dialog.setCallback(new ResumeDownloadDialogListener(this, infoArray, dialog, missMoney));
                    } else {
                        // No message to confirm means the download starts at once, with the same
                        // source and card flag.
                        presenter.downloadResumeWithSource(resumeId, "download", source, fromCard);
                    }
                } else {
                    ToastUtils.showToast("简历下载成功");
                    presenter.phone = data.optString("mobile_phone");
                    presenter.isDownResume = "1";
                    if ("invite".equals(source)) {
                        Intent intent = new Intent(presenter.activity, X5WebViewActivity.class);
                        // This page URL carries resume_id and apply_id only.
                        intent.putExtra("url", UrlConfig.buildAppcomUrl() + "invite&resume_id=" + resumeId + "&apply_id=" + presenter.applyId);
                        presenter.activity.startActivity(intent);
                    } else if ("phone".equals(source)) {
                        // Overwrites the presenter's flag with the download reply, which chooses
                        // between a direct call and a temporary number.
                        presenter.showTruePhone = data.optBoolean("show_true_phone");
                        if (presenter.showTruePhone) {
                            AppUtils.dialPhone(presenter.activity, presenter.phone);
                        } else {
                            presenter.getCallMobilePhone(resumeId);
                        }
                        // The name view shows the call label only when the resume is downloaded
                        // and the real number may be shown; otherwise it shows the
                        // temporary-number label.
                        presenter.view.getNameView().setText(TextUtils.equals("1", presenter.isDownResume) && presenter.showTruePhone ? "打电话" : "临时号");
                    }
                }
            } else if ("-7".equals(json.optString("code"))) {
                CommonDialog dialog = new CommonDialog(presenter.activity, json.optString("msg"), 2);
                dialog.setButtonTexts("立即联系", "取消");
                dialog.setCallback(new CallUsDialogListener(this));
                dialog.show();
            } else if ("-22".equals(json.optString("code"))) {
                presenter.isDownResume = "1";
                if ("invite".equals(source)) {
                    Intent intent = new Intent(presenter.activity, X5WebViewActivity.class);
                    intent.putExtra("url", UrlConfig.buildAppcomUrl() + "invite&resume_id=" + resumeId + "&apply_id=" + presenter.applyId);
                    presenter.activity.startActivity(intent);
                }
            } else {
                MemberTipDialog.showHrManageTip(presenter.activity, json);
            }
        } catch (Exception e) {
            ToastUtils.showToast("下载简历失败");
            e.getLocalizedMessage();
        } finally {
            presenter.view.hideLoading();
        }
    }
}
