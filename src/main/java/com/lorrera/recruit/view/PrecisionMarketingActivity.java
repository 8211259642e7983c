/*
 * Shows and edits one job's paid promotion. A JSON string passed in the starting Intent fills the
 * form, and saving posts bid, daily budget, end time and on/off state through the
 * "save_job_spread" request. An empty spread_id means a new promotion: the switch, state and spend
 * rows are hidden and the request always sends is_effect "1". The parsed JSON is kept in one
 * field, the inputs are validated before submitting, and on success the saved values are written
 * back into that JSON and returned to the caller under "data" with RESULT_OK. The views must exist
 * before the data is loaded, so onCreate runs setup first, then loading, then the date picker.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ExceptionLogger;
import com.lorrera.recruit.utils.LinkSpan;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.DatePickerDialog;
import com.lorrera.recruit.widget.MemberTipDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class PrecisionMarketingActivity extends BaseActivity {

    /**
     * The three description texts start hidden and are toggled by their "show" views in onClick.
     */
    private TextView switchText, positionText, dailyBudgetDescText, stopDescText, stateText, stateDescText,
            averagePriceText, consumeText, stopTimeText, sortText, tipsText;
    private Button saveButton;
    private EditText bidInput, budgetInput;
    private LinearLayout myPriceDescLayout;
    /**
     * Parsed copy of the Intent extra. It is read when submitting for spread_id and job_id, and
     * updated in place after a successful save before being returned as the result.
     */
    private JSONObject marketingData = null;
    /**
     * defaultStopTime is the current minute, set in initDatePicker, and seeds the picker when no
     * end time is shown yet.
     */
    private String avgBid = "", defaultStopTime;
    /**
     * isEffect mirrors the on/off switch and is flipped by taps. isCreating is true when the
     * incoming data has no spread_id, and then the request always sends is_effect "1" whatever the
     * switch shows.
     */
    private boolean isEffect = false, isCreating = false;
    private DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_precision_marketing);
        // initViews must run first because loadMarketingData writes into the views it looks up.
        initViews();
        loadMarketingData();
        initDatePicker();
    }

    private void initViews() {
        initTitleBar("精准推广", "", true, true, "");
        switchText = (TextView) findClickableView(R.id.tv_marketingSwitch, true);
        positionText = (TextView) findView(R.id.tv_marketingPosition);
        dailyBudgetDescText = (TextView) findView(R.id.tv_dailyBudgetDescription);
        stopDescText = (TextView) findView(R.id.tv_marketingStopDescription);
        stateText = (TextView) findView(R.id.tv_marketingState);
        stateDescText = (TextView) findView(R.id.tv_marketingStateDescription);
        averagePriceText = (TextView) findView(R.id.tv_averagePrice);
        consumeText = (TextView) findView(R.id.tv_consumeDailyBudget);
        stopTimeText = (TextView) findClickableView(R.id.tv_selectMarketingStopTime, true);
        sortText = (TextView) findView(R.id.tv_placeOfSort);
        bidInput = (EditText) findView(R.id.et_inputMyPrice);
        budgetInput = (EditText) findView(R.id.et_inputDailyBudget);
        myPriceDescLayout = (LinearLayout) findView(R.id.ll_myPriceDescription);
        saveButton = (Button) findClickableView(R.id.btn_save, true);
        // These three views are not kept in fields; their taps are handled in onClick, which
        // toggles the matching description.
        findClickableView(R.id.tv_showMyPriceDescription, true);
        findClickableView(R.id.tv_showDailyBudgetDescription, true);
        findClickableView(R.id.tv_showMarketingStopDescription, true);
        tipsText = (TextView) findView(R.id.tv_tips);
        setupTipsLink();
        sortText.setText(AppUtils.fromHtml("展示位置排名=<font color=#426fe6>出价*用户点击率</font>"));
        dailyBudgetDescText.setText(AppUtils.fromHtml("每日预算为当天最大消费金额，<font color=#426fe6>消费金额大于每日预算</font>，广告自动下线，第二天再自动开启(截止时间前)"));
        stopDescText.setText(AppUtils.fromHtml("到达<font color=#426fe6>截止时间</font>后，广告将自动下线"));
        bidInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Turns the last four characters of the tip text set in the layout into a tappable span that
     * opens the promotion example screen. The text must have at least four characters for the
     * start offset to stay non-negative.
     */
    private void setupTipsLink() {
        String tipsTextContent = tipsText.getText().toString();
        SpannableString spannableString = new SpannableString(tipsTextContent);
        LinkSpan linkSpan = new LinkSpan(ContextCompat.getColor(this, R.color.enp_base_color));
        linkSpan.setClickListener(new LinkSpan.LinkClickListener() {
            @Override
            public void onLinkClicked() {
                AppUtils.startActivity(PrecisionMarketingActivity.this, PromotionExampleActivity.class);
            }
        });
        // 最后4个字符作为链接
        int start = tipsTextContent.length() - 4;
        int end = tipsTextContent.length();
        spannableString.setSpan(linkSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tipsText.setText(spannableString);
        // LinkMovementMethod is what lets the TextView pass taps to the span; without it the link
        // is drawn but does not respond.
        tipsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Fills the form from the "precisionMarketingData" extra, and an empty or missing extra closes
     * the screen at once. Any exception, such as malformed JSON or an unparsable end_time, is
     * logged and skips the remaining steps, leaving those views at their layout defaults.
     */
    private void loadMarketingData() {
        try {
            String dataJson = getIntent().getStringExtra("precisionMarketingData");
            if (TextUtils.isEmpty(dataJson)) {
                finish();
                return;
            }

            marketingData = new JSONObject(dataJson);
            // optString returns an empty string for a missing key, so a missing or empty spread_id
            // both mean creating.
            isCreating = TextUtils.isEmpty(marketingData.optString("spread_id"));
            // 设置UI
            positionText.setText("推广职位:" + marketingData.optString("position"));
            // All three descriptions start collapsed regardless of the layout.
            myPriceDescLayout.setVisibility(View.GONE);
            dailyBudgetDescText.setVisibility(View.GONE);
            stopDescText.setVisibility(View.GONE);
            saveButton.setText(isCreating ? "立即开启" : "确认修改");
            switchText.setVisibility(isCreating ? TextView.GONE : TextView.VISIBLE);

            // Only the exact string "1" counts as on; any other value, including a missing key,
            // shows the switch off.
            isEffect = marketingData.optString("is_effect").equals("1");
            switchText.setCompoundDrawablesRelativeWithIntrinsicBounds(isEffect ? R.mipmap.enp_butten_on : R.mipmap.enp_butten_off, 0, 0, 0);
            switchText.setText(isEffect ? "已开启" : "已关闭");

            boolean status = marketingData.optString("status").equals("1"); // 1是上线
            stateText.setVisibility(isCreating ? TextView.GONE : TextView.VISIBLE);
            stateText.setText(status ? "推广状态：已上线" : "推广状态：已下线");
            stateDescText.setVisibility(isCreating ? TextView.GONE : TextView.VISIBLE);
            String downlineCourse = marketingData.optString("downline_course");
            // The offline reason is shown in brackets only when the promotion is offline and a
            // reason exists; otherwise the text is blank.
            stateDescText.setText(status || TextUtils.isEmpty(downlineCourse) ? "" : ("(" + downlineCourse + ")"));

            avgBid = marketingData.optString("avg_bid");
            averagePriceText.setText(TextUtils.isEmpty(avgBid) ? "" : ("(平均出价" + avgBid + "元)"));
            // Example: avg_bid "0.12" shows "(平均出价0.12元)", while "0" or an empty value hides the
            // row.
            averagePriceText.setVisibility(TextUtils.isEmpty(avgBid) || "0".equals(avgBid) ? View.GONE : View.VISIBLE);

            String bidConsum = marketingData.optString("bid_consum");
            // An empty bid_consum is shown as "(已消费0元)".
            consumeText.setText("(已消费" + (TextUtils.isEmpty(bidConsum) ? 0 : bidConsum) + "元)");
            consumeText.setVisibility(isCreating ? View.GONE : View.VISIBLE);

            bidInput.setText(marketingData.optString("bid"));
            budgetInput.setText(marketingData.optString("budget"));

            // 设置截止时间
            String endTime = marketingData.optString("end_time");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            if (!TextUtils.isEmpty(endTime)) {
                // Parsing and then formatting with the same pattern normalizes the value to minute
                // precision. Trailing text such as seconds is ignored by parse, and a value that
                // does not start with this pattern throws into the catch below.
                stopTimeText.setText(sdf.format(sdf.parse(endTime)));
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Builds the end-time picker once, bounded from the current minute to the same moment ten
     * years later. The picked string is written straight into stopTimeText, which submitSpread
     * later parses with yyyy-MM-dd HH:mm.
     */
    private void initDatePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 10); // 设置为10年后
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        defaultStopTime = sdf.format(new Date()); // 默认结束时间为当前时间
        String tenYearsLater = sdf.format(calendar.getTimeInMillis());

        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String dateTime) {
                stopTimeText.setText(dateTime);
            }
        }, defaultStopTime, tenYearsLater); // 传递默认结束时间和十年后的时间
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Routes the title-bar back action through the same exit confirmation as the system back
        // key.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every back press asks for confirmation before leaving, whether or not anything was edited;
     * cancelling keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        CommonDialog dialog = new CommonDialog(this, "您正在修改，是否直接退出", 2);
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base class sees every tap before this screen handles its
        // own ids.
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.btn_save) {
            onSaveClicked();
        } else if (viewId == R.id.tv_showMyPriceDescription) {
            myPriceDescLayout.setVisibility(myPriceDescLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (viewId == R.id.tv_showDailyBudgetDescription) {
            dailyBudgetDescText.setVisibility(dailyBudgetDescText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (viewId == R.id.tv_showMarketingStopDescription) {
            stopDescText.setVisibility(stopDescText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (viewId == R.id.tv_marketingSwitch) {
            // Toggling only changes local state and the icon; nothing is sent until save.
            isEffect = !isEffect;
            switchText.setCompoundDrawablesRelativeWithIntrinsicBounds(isEffect ? R.mipmap.enp_butten_on : R.mipmap.enp_butten_off, 0, 0, 0);
            switchText.setText(isEffect ? "已开启" : "已关闭");
        } else if (viewId == R.id.tv_selectMarketingStopTime) {
            // 获取当前文本框的内容
            String currentText = stopTimeText.getText().toString();

            // 如果当前文本框为空，则使用默认结束时间，否则使用当前内容
            String initialDateTime = TextUtils.isEmpty(currentText) ? defaultStopTime : currentText;

            // 显示日期选择对话框
            datePickerDialog.setSelectedDate(initialDateTime);
        }
    }

    /**
     * Validation may stop the save with a dialog; otherwise confirmSave decides whether to ask
     * about enabling before submitting.
     */
    private void onSaveClicked() {
        if (!validateInput()) {
            return;
        }
        confirmSave();
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false. The end time
     * is not checked, so an empty value passes and is simply left out of the request.
     */
    private boolean validateInput() {
        String bid = bidInput.getText().toString();
        String budget = budgetInput.getText().toString();
        String stopTime = stopTimeText.getText().toString();

        if (TextUtils.isEmpty(bid)) {
            showConfirmDialog("请输入单次曝光出价");
            return false;
        } else {
            try {
                // Bids from 0.01 to 0.5 inclusive pass; for example 0.6 fails the upper bound and
                // 0.005 fails the lower one.
                float bidValue = Float.parseFloat(bid);
                if (bidValue < 0.01f) {
                    showConfirmDialog("单次曝光最低出价0.01元");
                    return false;
                }
                if (bidValue > 0.5f) {
                    showConfirmDialog("单次曝光最多出价0.5元");
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(budget)) {
            showConfirmDialog("请输入每日预算");
            return false;
        } else {
            try {
                float budgetValue = Float.parseFloat(budget);
                float bidValue = Float.parseFloat(bid);
                // The budget must be at least the bid: a bid of 0.3 with a budget of 0.2 fails,
                // and a budget of 0.3 passes.
                if (budgetValue < bidValue) {
                    showConfirmDialog("每日消费上限不能低于单次曝光出价");
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * The values are read once here and captured as finals, so the dialog callbacks submit what
     * was on screen when save was tapped.
     */
    private void confirmSave() {
        final String bid = bidInput.getText().toString();
        final String budget = budgetInput.getText().toString();
        final String stopTime = stopTimeText.getText().toString();

        // 判断是否需要弹窗提示
        String isEffectStr = isCreating || isEffect ? "1" : "0";

        // The prompt appears only when editing an existing promotion whose switch is off; new
        // promotions and enabled ones are submitted at once.
        if (isEffectStr.equals("0")) {
            // 弹出对话框并提交数据
            CommonDialog dialog = new CommonDialog(this, "当前推广未开启，推广无法生效，是否同时开启此推广？", 2);
            dialog.setButtonTexts("立即开启", "取消");
            dialog.setCallback(new CommonDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    // This branch is reached only with isEffect false, so the flip always turns it
                    // on, and the request then sends is_effect "1".
                    isEffect = !isEffect; // 设置 isEffect 为 1
                    switchText.setCompoundDrawablesRelativeWithIntrinsicBounds(isEffect ? R.mipmap.enp_butten_on : R.mipmap.enp_butten_off, 0, 0, 0);
                    switchText.setText(isEffect ? "已开启" : "已关闭");
                    submitSpread(bid, budget, stopTime);
                }

                @Override
                public void onCancel() {
                    // Cancelling still submits, with is_effect "0", so the edits are saved while
                    // the promotion stays off.
                    submitSpread(bid, budget, stopTime);
                }
            });
            dialog.show();
        } else {
            // 直接提交数据
            submitSpread(bid, budget, stopTime);
        }
    }

    /**
     * Builds the request map, shows a loading dialog and posts the request. The response callback
     * closes the dialog in finally on every outcome.
     */
    private void submitSpread(final String bid, final String budget, final String stopTime) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("spread_id", marketingData.optString("spread_id"));
        params.put("job_id", marketingData.optString("job_id"));
        // Same rule as in confirmSave: a new promotion is always sent as enabled.
        params.put("is_effect", isCreating || isEffect ? "1" : "0");
        params.put("bid", bid);
        params.put("budget", budget);
        // 处理 end_time
        if (!TextUtils.isEmpty(stopTime)) {
            SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            Date endTimeDate = new Date(); // 默认为当前时间
            try {
                // If parsing fails, the current time is sent instead. The output pattern adds
                // seconds, so a picked yyyy-MM-dd HH:mm value goes out with ":00" appended.
                endTimeDate = sdfInput.parse(stopTime); // 解析输入的时间字符串
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formattedEndTime = sdfOutput.format(endTimeDate); // 格式化为所需格式
            params.put("end_time", formattedEndTime);
        }

        showLoadingDialog(this, "保存中...");

        // 调用网络请求
        NetWorkRequestUtils.request(this, "save_job_spread", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    JSONObject data = responseJson.optJSONObject("data");

                    if (responseJson.optBoolean("success")) {
                        // 更新本地 marketingData
                        marketingData.put("spread_id", data.optString("spread_id"));
                        marketingData.put("bid", bid);
                        marketingData.put("budget", budget);
                        // The minute-format value shown on screen is stored, not the form with
                        // seconds that was sent to the server.
                        marketingData.put("end_time", stopTime);
                        marketingData.put("is_effect", params.get("is_effect")); // 更新 is_effect
                        // status is set to online whenever the is_effect that was sent is "1".
                        marketingData.put("status", isCreating || isEffect ? "1" : "0"); // 更新 status
                        marketingData.put("spread_string", data.optString("spread_string")); // 更新 spread_string

                        // 弹出成功提示
                        ToastUtils.showToast("保存成功");

                        // 使用 Intent 传递数据
                        Intent intent = new Intent();
                        intent.putExtra("data", marketingData.toString()); // 将 JSONObject 转换为字符串
                        setResult(RESULT_OK, intent); // 设置结果码为 RESULT_OK，并传递数据
                        finish(); // 结束当前 Activity
                    } else {
                        // When success is false, the whole response goes to MemberTipDialog and
                        // the screen stays open for another try.
                        MemberTipDialog.showHrManageTip(PrecisionMarketingActivity.this, responseJson);
                    }
                } catch (Exception e) {
                    ExceptionLogger.logException(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }
}
