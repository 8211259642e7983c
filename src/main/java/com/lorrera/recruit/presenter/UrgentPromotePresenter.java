/*
 * Shows the price options for urgent job promotion and submits the one the user picks.
 * showUrgentFees reads the option list, fills up to three text views and stores a matching
 * confirmation tip for each option. confirmUrgent later picks the tip for the chosen option, asks
 * the user to confirm, and sends "consume_urgent". The three tip fields are the only state shared
 * between the two methods, so showUrgentFees must run before confirmUrgent for the dialog to carry
 * the fee text; on success the activity hands the job id and new end time to its caller and
 * finishes.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.ToastView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 职位急聘推广的presenter
 */

public class UrgentPromotePresenter {

    private Activity activity;
    private ToastView view;

    /**
     * Tips for options 1, 2 and 3 in turn; each keeps its initial value until showUrgentFees sees
     * an entry with that delay_day.
     */
    private String tipOne = "";
    private String tipTwo = "";
    private String tipThree = "";

    public void attach(Activity activity, ToastView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * 显示急聘的费用
     *
     * @param json        费用数据的JSON格式
     * @param publishDate 计算到期时间的起始日期，为空时取当前时间
     * @param fee         急聘单价
     */
    public void showUrgentFees(String json, String publishDate, String fee, TextView tv1, TextView tv2, TextView tv3) {
        // Returns without change when any view, the fee or the JSON is missing. An option's price
        // is fee times its delay_day, and its end date is days after the start. For example fee 20
        // with an entry of delay_day 2 and days 7 gives tv2 the text 7天(花费40元,到期时间…) with the date
        // 7 days on, and sets tipTwo to 职位急聘7天应付40元.
        try {
            if (tv1 == null || tv2 == null || tv3 == null ||
                    TextUtils.isEmpty(fee) || TextUtils.isEmpty(json)) return;
            JSONArray array = new JSONArray(json);
            int length = array.length();
            if (length > 0) {
                long publishDateMillis;
                // Falls back to the current time when no publish date is given; otherwise the date
                // is parsed with the yyyy-MM-dd pattern.
                if (TextUtils.isEmpty(publishDate)) {
                    publishDateMillis = new Date().getTime();
                } else {
                    publishDateMillis = AppUtils.dateToMillis("yyyy-MM-dd", publishDate);
                }
                // Entries whose delay_day is not 1, 2 or 3 are skipped; a later entry with the
                // same delay_day overwrites the earlier text and tip.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    String delayDay = object.optString("delay_day");
                    String days = object.optString("days");
                    if (delayDay.equals("1")) {
                        tipOne = "职位急聘" + days + "天应付" + Integer.valueOf(fee).intValue() * 1 + "元";
                        // Views are only made visible here; an option absent from the JSON leaves
                        // its view as the layout set it.
                        tv1.setVisibility(View.VISIBLE);
                        tv1.setText(days + "天(花费" + Integer.valueOf(fee).intValue() * 1 + "元,到期时间" +
                                AppUtils.formatDateAfterDays(publishDateMillis, Integer.valueOf(days).intValue(), "yyyy-MM-dd") + ")");
                    } else if (delayDay.equals("2")) {
                        tipTwo = "职位急聘" + days + "天应付" + Integer.valueOf(fee).intValue() * 2 + "元";
                        tv2.setVisibility(View.VISIBLE);
                        tv2.setText(days + "天(花费" + Integer.valueOf(fee).intValue() * 2 + "元,到期时间" +
                                AppUtils.formatDateAfterDays(publishDateMillis, Integer.valueOf(days).intValue(), "yyyy-MM-dd") + ")");
                    } else if (delayDay.equals("3")) {
                        tipThree = "职位急聘" + days + "天应付" + Integer.valueOf(fee).intValue() * 3 + "元";
                        tv3.setVisibility(View.VISIBLE);
                        tv3.setText(days + "天(花费" + Integer.valueOf(fee).intValue() * 3 + "元,到期时间" +
                                AppUtils.formatDateAfterDays(publishDateMillis, Integer.valueOf(days).intValue(), "yyyy-MM-dd") + ")");
                    }
                }
            }
        } catch (Exception e) {
            // A non-numeric fee or days throws NumberFormatException, which ends the loop here and
            // leaves views already filled as they are.
            Log.e("UrgentPromotePresenter", "showUrgentFees failed", e);
        }
    }

    /**
     * 确定急聘推广
     *
     * @param jobId    职位ID
     * @param delayDay 所选的急聘选项（1、2、3）
     */
    public void confirmUrgent(final String jobId, final String delayDay) {
        // An empty job id ends without any dialog; an empty option shows a single-button notice
        // and sends nothing.
        if (TextUtils.isEmpty(jobId)) return;
        if (TextUtils.isEmpty(delayDay)) {
            CommonDialog d = new CommonDialog(activity, "请先选择急聘推广时间", 1);
            d.show();
            return;
        }
        // An option other than 1, 2 or 3 leaves tip unchanged, yet the request below still sends
        // that option.
        String tip = "";
        if (delayDay.equals("1")) {
            tip = tipOne;
        } else if (delayDay.equals("2")) {
            tip = tipTwo;
        } else if (delayDay.equals("3")) {
            tip = tipThree;
        }
        // The request is sent only from onConfirm; cancelling does nothing.
        CommonDialog dialog = new CommonDialog(activity, tip, 2);
        dialog.show();
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                // The view receives the loading text through showError before the request, and
                // each outcome below calls showToast with an empty string before toasting.
                view.showError("加载中...");
                // Job id and option travel in the action string; no extra parameter map is passed.
                NetWorkRequestUtils.request(activity, "consume_urgent&job_id=" + jobId + "&delay_day=" + delayDay,
                        null, new NetWorkRequestUtils.ResponseCallback() {
                            @Override
                            public void onResponse(String result) {
                                try {
                                    JSONObject j = new JSONObject(result);
                                    if (j.optBoolean("success")) {
                                        view.showToast("");
                                        ToastUtils.showToast("设置急聘推广成功");
                                        Intent intent = new Intent();
                                        intent.putExtra("job_id", jobId);
                                        intent.putExtra("urgent_end_time", j.optJSONObject("data").optString("urgent_end_time"));
                                        // The caller receives RESULT_OK with job_id and
                                        // urgent_end_time when this activity finishes.
                                        activity.setResult(Activity.RESULT_OK, intent);
                                        activity.finish();
                                    } else {
                                        // On refusal the screen stays open and the server's msg is
                                        // toasted.
                                        view.showToast("");
                                        ToastUtils.showToast(j.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    view.showToast("");
                                    ToastUtils.showToast("设置急聘推广失败");
                                    e.getLocalizedMessage();
                                }
                            }
                        });
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
