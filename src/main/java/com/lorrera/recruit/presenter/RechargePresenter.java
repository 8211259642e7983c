/*
 * Posts a recharge with an amount and a pay_type, which is 1 from alipayRecharge and 2 from
 * wechatRecharge. Answers are judged by data.pay_status. With a handler, the raw answer is handed
 * on as a message; without one, handlePayResult runs at once. handlePayResult and requestVerify
 * report and finish through the attached activity and view, so attach must come first.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.BaseActionView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Recharge and course payment. The server answers with the payment's state: only a paid answer
 * (pay_status "9000", as the pay result codes go) counts as done.
 */
public class RechargePresenter {

    private Activity activity;
    private BaseActionView view;

    public void attach(Activity activity, BaseActionView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * The answer goes to the handler as message 257, as the screen's handler expects.
     */
    public void alipayRecharge(String amount, final Handler handler) {
        recharge(amount, "1", handler);
    }

    public void wechatRecharge(String amount, String orderId) {
        recharge(amount, "2", null);
    }

    private void recharge(String amount, String payType, final Handler handler) {
        HashMap<String, String> params = new HashMap<>();
        params.put("money", amount);
        params.put("pay_type", payType);
        view.showLoading("提交中...");
        NetWorkRequestUtils.request(activity, "recharge", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                view.hideLoading();
                if (handler != null) {
                    // Message.obtain sets what to 257 and obj to the raw answer string; nothing is
                    // parsed here.
                    handler.sendMessage(Message.obtain(handler, 257, response));
                } else {
                    // The amount is empty on this path, so the success toast shows no figure.
                    handlePayResult(response, "", null);
                }
            }
        });
    }

    public void handlePayResult(String result, String amount, Handler handler) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.optJSONObject("data");
            // All three must hold: success is true, data is an object, and pay_status is the
            // string 9000. Any other pay_status, even with success true, goes to the dialog.
            if (jsonObject.optBoolean("success") && data != null && "9000".equals(data.optString("pay_status"))) {
                ToastUtils.showToast("充值成功" + amount);
                // RESULT_OK tells the opening screen the recharge went through before this one
                // closes.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                // Shows the server's msg in a dialog, or 支付未完成 when msg is absent. The screen
                // stays open.
                new CommonDialog(activity, jsonObject.optString("msg", "支付未完成"), 1).show();
            }
        } catch (Exception e) {
            // An answer that cannot be parsed only shows a toast, and the screen stays open.
            ToastUtils.showToast("支付未完成");
        }
    }

    /**
     * Sends the course order (apiName carries the order id) and tells the outcome.
     */
    public void requestVerify(String orderId, String apiName) {
        view.showLoading("提交中...");
        NetWorkRequestUtils.request(activity, apiName, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                view.hideLoading();
                try {
                    JSONObject data = new JSONObject(response).optJSONObject("data");
                    // Unlike handlePayResult, this checks only pay_status, not success, and never
                    // closes the screen.
                    ToastUtils.showToast(data != null && "9000".equals(data.optString("pay_status")) ? "支付成功" : "支付未完成");
                } catch (Exception e) {
                    ToastUtils.showToast("支付未完成");
                }
            }
        });
    }
}
