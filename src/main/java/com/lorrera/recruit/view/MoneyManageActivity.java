/*
 * Shows three record pages in a ViewPager (recharge, promotion fund and consumption), together
 * with a matching row of tab labels and one action button. The button's behavior follows the
 * current page. Tab clicks and page swipes both go through selectTab, which restyles the labels,
 * retags the button and moves the pager. The three amounts and the phone number used by the dialog
 * come in through the public setters setMoneyValues and setDialogMessage.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.widget.DialPhoneDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金管理: 充值记录、推广金、消费记录
 */
public class MoneyManageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TextView titleText;
    private TextView money01Text;
    private TextView money02Text;
    private TextView money03Text;
    private TextView rechargeRecordTab;
    private TextView promotionTab;
    private TextView consumeRecordTab;
    private ViewPager viewPager;
    private RecordPagerAdapter pagerAdapter;
    private Button confirmButton;
    /**
     * Filled once in initViews. Positions 0 to 2 must line up with the tab indexes used by
     * selectTab.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Stays empty until setDialogMessage is called, and while it is empty the promotion-page
     * button does nothing.
     */
    private String dialogMessage = "";

    /**
     * Expects 0 to 2. For example, index 1 highlights the promotion tab, tags the button "2" and
     * labels it "购买\n推广金". Any other index tags it "1" with "充 值". When the page changes, the
     * pager's onPageSelected calls back into this method with the same index.
     */
    private void selectTab(int index) {
        int selectColor = getResources().getColor(R.color.color_4e74d9);
        int normalColor = getResources().getColor(R.color.color_333333);
        rechargeRecordTab.setBackground(index == 0 ? getResources().getDrawable(R.drawable.enp_shape_fragment_recive_resume_select_condition) : null);
        promotionTab.setBackground(index == 1 ? getResources().getDrawable(R.drawable.enp_shape_fragment_recive_resume_select_condition) : null);
        consumeRecordTab.setBackground(index == 2 ? getResources().getDrawable(R.drawable.enp_shape_fragment_recive_resume_select_condition) : null);
        rechargeRecordTab.setTextColor(index == 0 ? selectColor : normalColor);
        promotionTab.setTextColor(index == 1 ? selectColor : normalColor);
        consumeRecordTab.setTextColor(index == 2 ? selectColor : normalColor);
        confirmButton.setTag(index == 1 ? "2" : "1");
        confirmButton.setText(index == 1 ? "购买\n推广金" : "充 值");
        viewPager.setCurrentItem(index);
    }

    private void initViews() {
        money01Text = findViewById(R.id.tv_money01);
        money02Text = findViewById(R.id.tv_money02);
        money03Text = findViewById(R.id.tv_money03);
        titleText = findViewById(R.id.tv_titleSearchMoreResume);
        rechargeRecordTab = findViewById(R.id.tv_recharge_record);
        promotionTab = findViewById(R.id.tv_tui_guang_jin);
        consumeRecordTab = findViewById(R.id.tv_consume_record);
        confirmButton = findViewById(R.id.btn_ok);
        // The initial tag "1" matches page 0, so the button opens recharge until the promotion
        // page is selected.
        confirmButton.setTag("1");
        fragments.add(new RechargeRecordFragment());
        fragments.add(new TuiGuangjinRecordFragment());
        fragments.add(new ConsumeRecordFragment());
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager());
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        titleText.setText("资金管理");
        findViewById(R.id.iv_back).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rechargeRecordTab.setOnClickListener(this);
        promotionTab.setOnClickListener(this);
        consumeRecordTab.setOnClickListener(this);
        findViewById(R.id.iv_back);
    }

    // 设置拨打电话的电话号
    public void setDialogMessage(String msg) {
        this.dialogMessage = msg;
    }

    public void setMoneyValues(String m1, String m2, String m3) {
        money01Text.setText(m1);
        money02Text.setText(m2);
        money03Text.setText(m3);
    }

    /**
     * Serves the prebuilt fragments by position, so the page count always equals the size of the
     * fragments list.
     */
    private class RecordPagerAdapter extends FragmentStatePagerAdapter {
        public RecordPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_money_manager);
        initViews();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab labels and the button in step when the user swipes instead of tapping a
        // tab.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_recharge_record) {
            selectTab(0);
        } else if (id == R.id.tv_tui_guang_jin) {
            selectTab(1);
        } else if (id == R.id.tv_consume_record) {
            selectTab(2);
        } else if (id == R.id.btn_ok) {
            // Tag "1" opens the recharge screen. Any other tag shows the dial dialog, but only
            // once a phone number has been set.
            if (confirmButton.getTag() == null) return;
            if (confirmButton.getTag().equals("1")) {
                AppUtils.startActivity(this, RechargeActivity.class);
            } else if (!TextUtils.isEmpty(dialogMessage)) {
                new DialPhoneDialog(this, dialogMessage).show();
            }
        }
    }
}
