/*
 * Presenter actions for a resume screen: each public method sends one request through
 * NetWorkRequestUtils, parses the JSON reply by its "success" flag and reports back through the
 * attached MainView, toasts and dialogs. attach must run first, because it sets the activity, the
 * view and the picker helper that the other methods use. Most methods call view.showLoading before
 * the request and view.dismissLoadingDialog in a finally block. Some flows chain: the interview
 * picker feeds setBottomStatusWithCancel, a download "check" can lead to a real download, and a
 * chat-pay confirm repeats requestChatPay. The set_more_bottom parameters live in one shared map
 * that is cleared on each call.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.basic.debug.log.Logger;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PickerDialogUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.RechargeActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.view.contract.MainView;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.MemberTipDialog;
import com.lorrera.recruit.widget.ResumeSharePopup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no usable state until attach is called; it keeps no state about requests in flight, so
 * each callback relies only on the values it captured.
 */
public class ResumeActions {
    /**
     * Called by requestChatPay when the server replies with success but with no button_info
     * entries.
     */
    public interface OnDoneListener {
        void onDone();
    }

    /**
     * Set only by attach. Methods that begin with view.showLoading throw NullPointerException if
     * they are called before attach.
     */
    Activity activity;
    MainView view;

    // set_more_bottom 请求参数暂存
    private HashMap<String, String> pendingParams = new HashMap<>();

    /**
     * Created in attach with the activity; showInterviewResultPicker uses it, so that method needs
     * attach to have run first.
     */
    PickerDialogUtils dialogHelper = null;

    /**
     * Favoriting and unfavoriting hit the same fav_resume endpoint; isCancel only picks the
     * loading text and the toast text. Only tagName is URI-encoded, and the ids are joined into
     * the query as they are.
     */
    public void toggleFavorite(final boolean isCancel, String tagId, String tagName, String resumeId) {
        view.showLoading(isCancel ? "取消中..." : "收藏中...");
        NetWorkRequestUtils.request(activity, "fav_resume&resume_id=" + resumeId + "&tag_id=" + tagId + "&tag_name=" + Uri.encode(tagName), null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                String cancelFailMsg = "取消收藏失败";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean result = jsonObject.optBoolean("success");
                    if (result) {
                        ToastUtils.showToast(isCancel ? "取消收藏成功" : "收藏简历成功");
                        // A success asks the view to reload, so the favorite state shown comes
                        // from fresh data and not from a local toggle.
                        view.onRetry();
                    } else {
                        ToastUtils.showToast(isCancel ? "取消收藏失败" : "收藏简历失败");
                    }

                } catch (Exception e) {
                    // A parse failure shows the failure toast that matches the direction, the same
                    // as an explicit failure reply.
                    ToastUtils.showToast(!isCancel ? "收藏简历失败" : cancelFailMsg);
                    e.getLocalizedMessage();
                } finally {
                    view.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Delegates with fromChatPage false, so the request carries no download_source and clickPhone
     * is written as false.
     */
    public void downloadResume(String resumeId, String type, String title, String recommendId) {
        downloadResumeWithSource(resumeId, type, title, recommendId, false);
    }

    /**
     * 下载简历，可指定下载来源
     * @param fromChatPage 为 true 时附带 download_source=2，并写入返回数据的 clickPhone
     */
    public void downloadResumeWithSource(String resumeId, String type, String title, String recommendId, boolean fromChatPage) {
        view.showLoading("下载中...");
        // Appended only for chat-page downloads; otherwise the query ends at recommend_id.
        String downloadSource = fromChatPage ? "&download_source=2" : "";
        NetWorkRequestUtils.request(activity, "download_resume&resume_id=" + resumeId + "&download_type=" + type + "&recommend_id=" + recommendId + downloadSource, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataJsonArray = jsonObject.optJSONObject("data");
                    boolean result = jsonObject.optBoolean("success");
                    if (result) {
                        // Two-phase flow: type "check" asks the server whether to download and may
                        // show a dialog; any other type is treated as the real download and its
                        // data is shown.
                        if (type.equals("check")) {
                            String code = dataJsonArray.optString("code");
                            String msg = dataJsonArray.optString("button_msg");
                            JSONArray infoArray = dataJsonArray.optJSONArray("button_info");
                            // A missing button_info is replaced by an empty array, so the length
                            // checks below work and the dialog is built with zero buttons.
                            JSONArray array = infoArray != null ? infoArray : new JSONArray();
                            boolean is113 = code.equals("113");
                            if (!TextUtils.isEmpty(msg)) {
                                CommonDialog dialog = new CommonDialog(activity, msg, array.length());
                                // Entry 0 names the cancel button and entry 1 the ok button, and a
                                // missing entry gives "". For example, two entries with code "113"
                                // give both labels, and confirm opens RechargeActivity.
                                String cancelText = array.length() > 0 ? array.optJSONObject(0).optString("button_name") : "";
                                String okText = array.length() > 1 ? array.optJSONObject(1).optString("button_name") : "";
                                dialog.setButtonTexts(cancelText, okText);
                                dialog.show();
                                dialog.setCallback(new CommonDialog.ButtonCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // With no buttons, confirm only closes the dialog and
                                        // starts no request.
                                        if (array.length() == 0) {
                                            dialog.dismiss();
                                        } else {
                                            if (is113) {
                                                AppUtils.startActivity(activity, RechargeActivity.class);
                                            } else {
                                                // The follow-up request passes fromChatPage on, so
                                                // a check started from the chat page keeps
                                                // download_source and clickPhone.
                                                downloadResumeWithSource(resumeId, "download", title, recommendId, fromChatPage);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            } else {
                                // An empty button_msg skips the dialog and goes straight to the
                                // real download, keeping the chat-page source.
                                downloadResumeWithSource(resumeId, "download", title, recommendId, fromChatPage);
                            }
                        } else {
                            // Reads the same "data" object as dataJsonArray above; when it is
                            // null, showWithTitle receives null and clickPhone is not set.
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                // clickPhone records whether the download came from the chat page,
                                // for the view to read from the data it receives.
                                data.put("clickPhone", fromChatPage);
                            }
                            view.showWithTitle(data, title);
                            ToastUtils.showToast("简历下载成功");
                        }
                    } else if ("-7".equals(jsonObject.optString("code"))) {
                        CommonDialog dialog = new CommonDialog(activity, jsonObject.optString("msg"), 2);
                        dialog.setButtonTexts("立即联系", "取消");
                        dialog.setCallback(new CommonDialog.ButtonCallback() {
                            @Override
                            public void onConfirm() {
                                AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", UrlConfig.buildH5Url() + "callus");
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.show();
                    } else {
                        // Every other failure reply is handed whole to MemberTipDialog to decide
                        // what to show.
                        MemberTipDialog.showHrManageTip(activity, jsonObject);
                    }

                } catch (Exception e) {
                    // A check reply with success but no "data" object throws NullPointerException
                    // at optString, and it lands here as the generic failure toast.
                    ToastUtils.showToast("下载简历失败");
                    e.getLocalizedMessage();
                } finally {
                    view.dismissLoadingDialog();
                }
            }
        });

    }

    /**
     * 请求 get_chat_pay，返回按钮信息时弹出确认对话框
     * @param resumeId 简历ID
     * @param jobId 职位ID
     * @param resumeSource 简历来源
     * @param button_code 操作码
     * @param onDone 未返回按钮信息时的回调
     */
    public void requestChatPay(final String resumeId, final String jobId, final String resumeSource, final String button_code, final OnDoneListener onDone) {
        // Unlike most methods here, the ids are sent as a parameter map and not joined into the
        // action string.
        HashMap<String, String> params = new HashMap<>();
        params.put("resume_id", resumeId);
        params.put("button_code", button_code);
        params.put("job_id", jobId);
        params.put("resume_source", resumeSource);

        view.showLoading("加载中...");
        NetWorkRequestUtils.request(activity, "get_chat_pay", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {
                        // A success reply without "data" throws NullPointerException here; the
                        // catch below drops it with no toast, and the finally still dismisses
                        // loading.
                        JSONArray dataJsonArray = jsonObject.optJSONObject("data").optJSONArray("button_info");
                        if (dataJsonArray == null || dataJsonArray.length() == 0) {
                            if (onDone != null) {
                                onDone.onDone();
                            }
                            // Returning inside the try still runs the finally block, so dismissLoadingDialog
                            // is also called on this path.
                            return;
                        }
                        if (dataJsonArray.length() > 0) {
                            CommonDialog dialog = new CommonDialog(activity, jsonObject.optString("msg"), dataJsonArray.length());
                            // Only the first button's button_code decides what confirm does; the
                            // second entry only supplies the ok label.
                            JSONObject jsonObj = dataJsonArray.optJSONObject(0);
                            String cancelText = jsonObj.optString("button_name");
                            String okText = dataJsonArray.length() > 1 ? dataJsonArray.optJSONObject(1).optString("button_name") : "";
                            dialog.setButtonTexts(cancelText, okText);
                            dialog.setCallback(new CommonDialog.ButtonCallback() {
                                @Override
                                public void onConfirm() {
                                    // Code "2" opens the recharge screen. Any other code repeats
                                    // the request with button_code "1" and the same onDone, so
                                    // that reply can end in onDone once the server returns no
                                    // buttons.
                                    if ("2".equals(jsonObj.optString("button_code"))) {
                                        AppUtils.startActivity(activity, RechargeActivity.class);
                                    } else {
                                        requestChatPay(resumeId, jobId, resumeSource, "1", onDone);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            dialog.show();
                        } else {
                            ToastUtils.showToast(jsonObject.optString("msg"));
                        }
                    } else {
                        MemberTipDialog.showHrManageTip(activity, jsonObject);
                    }

                } catch (Exception e) {
                    e.getLocalizedMessage();
                } finally {
                    view.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Returns before any loading or request when the phone is empty or card is null, so the caller
     * gets no feedback in that case.
     */
    public void getFreeContact(final TextView card, String resumeId, String jobId, String mobilePhone, boolean fromChatPage) {
        if (TextUtils.isEmpty(mobilePhone) || card == null) {
            return;
        }
        view.showLoading("获取中...");
        // resumeId is sent as person_id and jobId as apply_id.
        NetWorkRequestUtils.request(activity, "set_get_linkway&person_id=" + resumeId + "&apply_id=" + jobId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {
                        // The tag "4" is written on the caller's TextView only on success, before
                        // the data is handed to the view.
                        card.setTag("4");
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            data.put("clickPhone", fromChatPage);
                        }
                        // The literal "getFreeContactInfo" is passed as the title, and clickPhone
                        // is added the same way as in the download flow.
                        view.showWithTitle(data, "getFreeContactInfo");
                    } else {
                        ToastUtils.showToast("免费获取联系方式失败");
                    }
                } catch (Exception e) {
                    ToastUtils.showToast("免费获取联系方式失败");
                    e.getLocalizedMessage();
                } finally {
                    view.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * On failure the server's msg is toasted; parse errors are only logged, with no toast.
     */
    public void callMobilePhone(String resumeId) {
        view.showLoading("获取中...");
        NetWorkRequestUtils.request(activity, "get_call_mobile_phone&resume_id=" + resumeId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean success = json.optBoolean("success");
                    if (success) {
                        JSONObject jsonObject = json.optJSONObject("data");
                        // The data object may be null if the reply has no "data"; showDetail
                        // receives it as it is.
                        view.showDetail(jsonObject);
                    } else {
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    Logger.log(e);
                } finally {
                    view.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Calling attach again replaces the view, the activity and the picker helper; callbacks
     * already in flight read the fields when they run, so they use the new values.
     */
    public void attach(MainView view, Activity activity) {
        this.view = view;
        this.activity = activity;
        dialogHelper = new PickerDialogUtils(activity);
    }

    /**
     * Shows no loading and calls no dismissLoadingDialog. Only JSON errors are caught, and they show an
     * empty error message.
     */
    public void loadResumeDetail(HashMap<String, String> params) {
        // A success hands data to showOptions. A failure whose page object has show_audit set
        // shows a dialog with audit_msg, button_text and link; any other failure shows msg through
        // showErrorMessage.
        NetWorkRequestUtils.request(activity, "get_resume_detail", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        view.showOptions(data);
                    } else {
                        JSONObject pageObj = jsonObject.optJSONObject("page");
                        if (pageObj != null && pageObj.optBoolean("show_audit")) {
                            view.showDialog(3, jsonObject.optString("audit_msg"), pageObj.optString("button_text"), pageObj.optString("link"));
                        } else {
                            view.showErrorMessage(3, jsonObject.optString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    view.showErrorMessage(3, "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Delegates with an empty cancelType, so cancel_type is left out of the request.
     */
    public void setBottomStatus(final int bottomId, final String resumeId, final String applyId, final String inviteId, final String auditionResult, final String auditionTime, final String data) {
        setBottomStatusWithCancel(bottomId, resumeId, applyId, inviteId, auditionResult, auditionTime, data, "");
    }

    public void setBottomStatusWithCancel(final int bottomId, final String resumeId, final String applyId, final String inviteId, final String auditionResult, final String auditionTime, final String data, final String cancelType) {
        pendingParams.clear();
        // bottomId is sent as its decimal string, for example 4 becomes "4".
        pendingParams.put("bottom_id", bottomId + "");
        pendingParams.put("resume_id", resumeId);
        pendingParams.put("apply_id", applyId);
        pendingParams.put("invite_id", inviteId);
        pendingParams.put("audition_result", auditionResult);
        pendingParams.put("audition_time", auditionTime);
        if (!TextUtils.isEmpty(cancelType)) {
            pendingParams.put("cancel_type", cancelType);
        }
        view.showLoading("加载中...");
        NetWorkRequestUtils.request(activity, "set_more_bottom", pendingParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean result = jsonObject.optBoolean("success");
                    if (result) {
                        // On success, the ids are handled as follows: 1 sets pending, 2 sets
                        // unsuitable, 3 sets notified, 4 records the interview result, 5 deletes
                        // and 7 shares. Any other id only gets the dismissLoadingDialog in the finally
                        // block.
                        if (bottomId != 5) {
                            if (bottomId == 1) {
                                view.onTabSelected(bottomId);
                                // The value passed to showMessage differs by action: "10" for
                                // pending, "-1" for unsuitable, notified and delete, and the
                                // audition result string for id 4.
                                view.showMessage("10");
                                ToastUtils.showToast("设置待定成功");
                            } else if (bottomId == 2) {
                                view.onTabSelected(bottomId);
                                view.showMessage("-1");
                                ToastUtils.showToast("设置不合适成功");
                            } else if (bottomId == 3) {
                                view.onTabSelected(bottomId);
                                view.showMessage("-1");
                                ToastUtils.showToast("设置已通知成功");
                            } else if (bottomId == 4) {
                                // Echoes the same audition_result value that was sent, for example
                                // "3" for the third interview result.
                                view.showMessage(auditionResult);
                                // cancel_type 为 2 时额外显示警告提示
                                if (!TextUtils.isEmpty(cancelType) && cancelType.equals("2")) {
                                    view.openPage(activity, "已警告该求职者，后续爽约会影响其求职成功率");
                                }
                                ToastUtils.showToast("设置面试结果成功");
                            } else if (bottomId == 7) {
                                JSONArray jsArr = jsonObject.optJSONArray("data");
                                // The popup opens when either the caller's data string is
                                // non-empty or the server returned a non-empty array, so jsArr may
                                // be null when the popup opens.
                                if (!TextUtils.isEmpty(data) || (jsArr != null && jsArr.length() > 0)) {
                                    ResumeSharePopup popup = new ResumeSharePopup(activity, jsArr, resumeId, data);
                                    popup.showAtBottom();
                                } else {
                                    ToastUtils.showToast("暂无分享数据");
                                }
                            }
                        } else {
                            view.showMessage("-1");
                            ToastUtils.showToast("删除成功");
                            try {
                                // Delete success moves the stored slide position back by one, for
                                // example "3" becomes "2". If the activity is not a
                                // ResumeDetailSlideActivity, or the position is not numeric, the
                                // exception is caught and the step is skipped.
                                HashMap<String, String> extraData = ((ResumeDetailSlideActivity) activity).extraData;
                                String position = AppUtils.getValue(extraData, "position");
                                if (!TextUtils.isEmpty(position)) {
                                    extraData.put("position", String.valueOf(Integer.valueOf(position) - 1));
                                }
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                            }
                            // Leaves the screen after a delete, once the position adjustment has
                            // been tried.
                            view.onBack();
                        }
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here; other runtime exceptions leave the
                    // callback, but the finally block still dismisses loading.
                    e.printStackTrace();
                } finally {
                    view.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 举报简历
     *
     * @param report_id 举报类型
     * @param resumeId  简历id
     */
    public void reportResume(String report_id, String resumeId) {
        // Both ids are joined into the action string without encoding.
        view.showLoading("举报中...");
        NetWorkRequestUtils.request(activity, "report_resume&resume_id=" + resumeId + "&report_id=" + report_id, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean result = jsonObject.optBoolean("success");
                    if (result) {
                        // On success, loading is hidden right away so the one-button result dialog
                        // is not covered. The failure paths rely on dismissLoadingDialog.
                        CommonDialog dialog = new CommonDialog(activity, jsonObject.optString("msg"), 1);
                        dialog.show();
                        view.hideLoading();
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    // Any exception, including a JSON parse error, gives the generic
                    // report-failure toast.
                    ToastUtils.showToast("举报失败");
                    e.getLocalizedMessage();
                } finally {
                    view.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * The View parameter named view shadows the MainView field inside this method and its
     * listeners, so view there is the anchor View; setBottomStatus and setBottomStatusWithCancel
     * still use the field. placeholder is not read.
     */
    public void showInterviewResultPicker(final View view, final int bottomId, final String resumeId, final String applyId,
                                          final String inviteId, String placeholder, final String auditionTime, final String data) {
        dialogHelper.showSinglePicker("面试结果", AppConfig.INTERVIEW_RESULTS, view, new PickerDialogUtils.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final String item, final int index) {
                // An empty selection sends nothing.
                if (!TextUtils.isEmpty(item)) {
                    // Index 2, the third entry, asks for a reason first. The result is sent as
                    // index + 1 and the reason as reasonIndex + 1. For example, the third result
                    // with the second reason sends audition_result "3" and cancel_type "2", which
                    // shows the warning when bottomId is 4.
                    if (index == 2) {
                        // 选择未参加面试，弹出原因选择
                        dialogHelper.showSinglePicker("未参加面试原因", AppConfig.NOT_ATTEND_REASONS, view, new PickerDialogUtils.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(final String reason, final int reasonIndex) {
                                setBottomStatusWithCancel(bottomId, resumeId, applyId, inviteId, (index + 1) + "", auditionTime, data, (reasonIndex + 1) + "");
                            }
                        });
                    } else {
                        setBottomStatus(bottomId, resumeId, applyId, inviteId, (index + 1) + "", auditionTime, data);
                    }
                }
            }
        });
    }

    /**
     * Shows no loading and gives no feedback on failure; a success only asks the view to load
     * again through onLoad.
     */
    public void markApplyRead(String resume_id, String apply_id) {
        Map<String, String> params = new HashMap<>();
        params.put("resume_id", resume_id);
        params.put("apply_id", apply_id);
        NetWorkRequestUtils.request(activity, "set_apply_resume_read", params, response -> {
            handleApplyReadResult(response);
        });
    }

    /**
     * 设置不合适
     *
     * @param person_account_id 求职者id
     */
    public void setUnsuitable(String person_account_id) {
        // The loading shown here is dismissed in handleUnsuitableResult's finally block.
        Map<String, String> params = new HashMap<>();
        params.put("person_account_id", person_account_id);
        view.showLoading("正在设置...");
        NetWorkRequestUtils.request(activity, "chat_set_unsuitable", params, response -> {
            handleUnsuitableResult(response);
        });
    }

    /**
     * Success reports "-1" and a toast but does not change the selected tab, unlike bottom id 2. A
     * failure toasts the server msg, and a parse error is only printed.
     */
    private void handleUnsuitableResult(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean result = jsonObject.optBoolean("success");
            if (result) {
                view.showMessage("-1");
                ToastUtils.showToast("已设置为不合适");
            } else {
                ToastUtils.showToast(jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            view.dismissLoadingDialog();
        }
    }

    /**
     * Non-success replies and parse errors are ignored with no toast, and there is no loading to
     * dismiss because markApplyRead shows none.
     */
    private void handleApplyReadResult(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            boolean result = jsonObj.optBoolean("success");
            if (result) {
                view.onLoad();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
