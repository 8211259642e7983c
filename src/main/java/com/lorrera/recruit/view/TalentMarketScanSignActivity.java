/*
 * Displays the outcome of a scan sign-in at a fair, read from a JSON string passed in the intent
 * extra named "TalentMarketScanSignActivity". onCreate looks up the views first, then bindSignInfo
 * fills them from the JSON and lets showResultState choose which top and bottom sections are
 * visible from result_type. The counselor's mobile and a call number are kept in fields so the two
 * contact rows can open the dialer. A missing extra or JSON that fails to parse closes the screen.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import org.json.JSONObject;

/**
 * 展会扫一扫签到
 */
public class TalentMarketScanSignActivity extends BaseActivity {
    private TextView companyNameView, signTimeView, signTipView, counselorNameView,
            counselorPhoneView, counselorTelView, placeNumberView, payMoneyView,
            emptyMsgView, standNumberView;
    private RelativeLayout signSuccessTopLayout, scanFailTopLayout, scanEmptyTopLayout,
            signFailBottomLayout, counselorPhoneLayout;

    /**
     * Both numbers stay empty until bindSignInfo reads them, and onClick ignores a row whose
     * number is empty.
     */
    private String mobile = "";
    private String callPhone = "";

    /**
     * Worked cases: "1" shows the success top and the two booth rules; "2" shows the fail top with
     * the mobile-payment tip; "0" shows the empty top and the fail bottom and hides the tip. Any
     * other value hides all three top sections, the tip and the fail bottom.
     */
    private void showResultState(String result_type) {
        signSuccessTopLayout.setVisibility(result_type.equals("1") ? View.VISIBLE : View.GONE);
        scanFailTopLayout.setVisibility(result_type.equals("2") ? View.VISIBLE : View.GONE);
        scanEmptyTopLayout.setVisibility(result_type.equals("0") ? View.VISIBLE : View.GONE);
        signTipView.setText(result_type.equals("1") ? "温馨提示:\n" +
                        " 1.请在自己的展位上进行招聘。\n 2.请不要在场内通道,入口拉人发传单" :
                "温馨提示:\n 如果使用手机支付,请提前打开手机客户端,可以提高签到效率");
        signTipView.setVisibility((result_type.equals("1") || result_type.equals("2")) ? View.VISIBLE : View.GONE);
        signFailBottomLayout.setVisibility(result_type.equals("0") ? View.VISIBLE : View.GONE);
    }

    private void bindSignInfo() {
        try {
            String resultInfo = getIntent().getStringExtra("TalentMarketScanSignActivity");
            // An empty or absent extra ends the activity, since there is nothing to show.
            if (TextUtils.isEmpty(resultInfo)) {
                finish();
            } else {
                JSONObject data = new JSONObject(resultInfo);
                // optString returns an empty string for a missing key, so absent fields render as
                // bare labels such as 展位: rather than failing.
                String result_type = data.optString("result_type");
                companyNameView.setText(data.optString("company_name"));
                signTimeView.setText("签到时间:" + data.optString("sign_time"));
                placeNumberView.setText("展位:" + data.optString("booth_ids"));

                String needPayMoney = data.optString("need_pay_money");
                payMoneyView.setText(needPayMoney + "元");

                counselorNameView.setText(data.optString("user_name"));
                counselorTelView.setText("座机 : " + data.optString("tel_phone"));

                mobile = data.optString("mobile");
                counselorPhoneView.setText("手机 : " + mobile);
                // The mobile row is hidden when no mobile is given, so it cannot be tapped.
                counselorPhoneLayout.setVisibility(TextUtils.isEmpty(mobile) ? View.GONE : View.VISIBLE);

                emptyMsgView.setText(data.optString("sign_msg"));

                standNumberView.setVisibility(View.GONE);
                standNumberView.setText("您的特展剩余定展次数 " + data.optString("booth_last_count") + " 次");

                showResultState(result_type);

                // The tel row displays tel_phone, but onClick dials this call_phone value instead.
                callPhone = data.optString("call_phone");
            }
        } catch (Exception e) {
            // JSON that fails to parse lands here and closes the screen; finish does not stop
            // onCreate, which has no steps left after bindSignInfo.
            finish();
            e.getLocalizedMessage();
        }
    }

    private void initViews() {
        initTitleBar("签到", "", true, false, "#ffffff");
        companyNameView = findView(R.id.tv_company_name);
        signTimeView = findView(R.id.tv_sign_time);
        signTipView = findView(R.id.tv_signSuccessBottom);
        counselorNameView = findView(R.id.tv_counselor_name);
        counselorPhoneView = findView(R.id.tv_counselor_phone);
        counselorTelView = findView(R.id.tv_counselor_tel);
        placeNumberView = findView(R.id.tv_placeNumber);
        payMoneyView = findView(R.id.tv_scan_pay_money);
        emptyMsgView = findView(R.id.tv_scanEmptyMsg);
        signFailBottomLayout = findView(R.id.rl_signFailBottom);
        scanFailTopLayout = findView(R.id.rl_scanFailTop);
        scanEmptyTopLayout = findView(R.id.rl_scanEmptyTop);
        signSuccessTopLayout = findView(R.id.rl_signSuccessTop);
        counselorPhoneLayout = findView(R.id.rl_counselor_phone);
        standNumberView = findView(R.id.tv_standNumber);

        // Both contact rows route to this activity's onClick.
        findView(R.id.rl_counselor_phone).setOnClickListener(this);
        findView(R.id.rl_counselor_tel).setOnClickListener(this);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.rl_counselor_phone) {
            // 拨打顾问的手机号
            if (!TextUtils.isEmpty(mobile)) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Uri data = Uri.parse("tel:" + mobile);
                startActivity(new Intent(Intent.ACTION_DIAL, data));
            }
        } else if (id == R.id.rl_counselor_tel) {
            // 拨打联系电话
            if (!TextUtils.isEmpty(callPhone)) {
                Uri data = Uri.parse("tel:" + callPhone);
                startActivity(new Intent(Intent.ACTION_DIAL, data));
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_talent_market_scan_sign);
        // Views must be looked up before bindSignInfo writes into them.
        initViews();

        bindSignInfo();
    }
}
