/*
 * Handles the set_job_quality response for PositionPresenter.setJobQuality. A successful reply
 * with button_info either shows a notice and reports code "-1" or "-2" to the caller, or opens a
 * dialog built from the first two buttons, whose confirm is handled by QualityDialogListener. Any
 * other reply or parse failure becomes a toast. The finally block dismisses the loading dialog on
 * every path.
 */
package com.lorrera.recruit.presenter;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.widget.CommonDialog;

import org.json.JSONArray;
import org.json.JSONObject;

class QualityCallback implements NetWorkRequestUtils.ResponseCallback {
    /**
     * Supplies the activity for dialogs and the view whose loading dialog is dismissed.
     */
    final PositionPresenter presenter;
    final PositionPresenter.Callback callback;
    /**
     * True when removing quality. It selects the failure toast and is passed on to follow-up
     * requests.
     */
    final boolean cancel;


    QualityCallback(PositionPresenter presenter, PositionPresenter.Callback callback, boolean cancel) {
        this.presenter = presenter;
        this.callback = callback;
        this.cancel = cancel;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.optBoolean("success")) {
                // A missing data object throws, which shows the failure toast.
                JSONObject data = object.optJSONObject("data");
                // 按钮信息
                JSONArray buttonInfo = data.optJSONArray("button_info");
                String msg = object.optString("msg");
                if (buttonInfo != null && buttonInfo.length() > 0) {
                    // 获取第1个按钮的数据
                    JSONObject firstButton = buttonInfo.optJSONObject(0);
                    // 获取button_code
                    String buttonCode = firstButton.optString("button_code");
                    // 处理-1和-2的情况
                    if (("-1".equals(buttonCode) || "-2".equals(buttonCode)) && callback != null) {
                        // 仅提示并回调，不显示按钮
                        CommonDialog dialog = new CommonDialog(presenter.activity, msg, 1);
                        // The notice is shown and the code reported only when a callback exists.
                        // With a null callback, codes "-1" and "-2" fall to the dialog branch
                        // below.
                        dialog.show();
                        callback.onResult(buttonCode);
                    } else {
                        // 弹窗提示
                        CommonDialog dialog = new CommonDialog(presenter.activity, object.optString("msg"), buttonInfo.length());
                        // 设置按钮文案并回调
                        dialog.setButtonTexts(firstButton.optString("button_name"),
                                buttonInfo.length() > 1 ? buttonInfo.optJSONObject(1).optString("button_name") : "");
                        // Only the first button's code and object are given to the listener. The
                        // second button supplies only its name.
                        dialog.setCallback(new QualityDialogListener(this, buttonCode, firstButton));
                        dialog.show();
                    }
                } else {
                    ToastUtils.showToast(object.optString("msg"));
                }
            } else {
                ToastUtils.showToast(object.optString("msg"));
            }
        } catch (Exception e) {
            ToastUtils.showToast(cancel ? "取消失败..." : "设置失败...");
        } finally {
            // 结束加载状态
            presenter.view.dismissLoadingDialog();
        }
    }
}
