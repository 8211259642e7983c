/*
 * Recharge screen: the user enters an amount, taps one of two payment rows and confirms. The
 * chosen row is kept in the two icons' view tags rather than in a field; selectPayType writes the
 * tags and onClick reads them to pick alipayRecharge or wechatRecharge on the presenter. The
 * alipay path hands over the handler, whose message 257 carries the payment result back into
 * presenter.handlePayResult together with the amount text.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.RechargePresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.contract.BaseActionView;
import com.lorrera.recruit.widget.CommonDialog;

//充值
public class RechargeActivity extends BaseActivity implements BaseActionView
{
    /**
     * Each icon's tag is its selection flag: "1" on alipayIcon or "2" on wechatIcon means chosen,
     * and "0" means not chosen.
     */
    private ImageView alipayIcon, wechatIcon;
    private EditText amountInput;
    private RechargePresenter rechargePresenter;

    private void initViews() {
        initTitleBar("资金管理", "", true, false, "#ffffff");
        amountInput = (EditText) findViewById(R.id.et_recharge);
        alipayIcon = (ImageView) findViewById(R.id.iv_alipay);
        wechatIcon = (ImageView) findViewById(R.id.iv_wechat);
        // These starting tags make the alipay option the choice before any row is tapped.
        alipayIcon.setTag("1");
        wechatIcon.setTag("0");
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.rl_alipay).setOnClickListener(this);
        findViewById(R.id.rl_wechat).setOnClickListener(this);
    }

    /**
     * Type 1 selects the first row, 2 the second, and any other value clears both; e.g.
     * selectPayType(2) leaves alipayIcon tagged "0" and wechatIcon tagged "2".
     */
    private void selectPayType(int type) {
        alipayIcon.setImageResource(type == 1 ? R.mipmap.enp_pop_icon_success
                : R.mipmap.enp_top_marketing_btn_unselected);
        wechatIcon.setImageResource(type == 2 ? R.mipmap.enp_pop_icon_success
                : R.mipmap.enp_top_marketing_btn_unselected);
        alipayIcon.setTag(type == 1 ? "1" : "0");
        wechatIcon.setTag(type == 2 ? "2" : "0");
    }

    private void initData() {


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_recharge);
        // The presenter is attached before the views exist; it gets this activity as both context
        // and view.
        rechargePresenter = DataFactory.getInstance().createRechargePresenter();
        rechargePresenter.attach(this, this);
        initViews();
        initData();
    }

    @Override
    public void onBackClick() {
        this.finish();
        super.onBackClick();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showLoading(String message) {
        super.showLoadingDialog(this, message);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.rl_alipay) {
            selectPayType(1);
        } else if (id == R.id.rl_wechat) {
            selectPayType(2);
        } else if (id == R.id.btn_ok) {
            try {
                //输入金额判断是否为空
                String amount = amountInput.getText().toString();
                // Empty text fails here. Text such as "abc" makes Double.valueOf throw and lands
                // in the catch, and "0" or "-5" fail the > 0 test; all three end in the same
                // dialog.
                if (!TextUtils.isEmpty(amount) && Double.valueOf(amount) > 0) {
                    // alipayIcon is checked first; if neither tag holds its marker, confirm does
                    // nothing.
                    if (alipayIcon.getTag() != null && alipayIcon.getTag().toString().equals("1")) {
                        rechargePresenter.alipayRecharge(amount, handler);
                    } else if (wechatIcon.getTag() != null && wechatIcon.getTag().toString().equals("2")) {
                        rechargePresenter.wechatRecharge(amount, "");

                    }
                } else {
                    new CommonDialog(this, "请输入正确的充值金额", 1).show();
                }
            } catch (Exception e) {
                // Also catches anything thrown by the presenter calls above and shows the amount
                // dialog for those too.
                new CommonDialog(this, "请输入正确的充值金额", 1).show();
                e.getLocalizedMessage();
            }

        }
        // Runs for every click, after the selection or submit above.
        super.onClick(view);

    }

    /**
     * Handles only what == 257 and expects a String in obj. The amount is re-read from the field
     * at this point, so text edited after confirm is what reaches handlePayResult.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 257) {
                String Result = (String) msg.obj;
                rechargePresenter.handlePayResult(Result,
                        amountInput.getText().toString(),
                        handler);
            }
            super.handleMessage(msg);
        }
    };
}
