/*
 * Screen for marking a job as urgent hiring for a chosen period. onCreate creates the presenter
 * and attaches this activity as its view, binds the widgets, and then reads the intent: job id,
 * current urgent end time, day and price values, and the job title. An end time, when present,
 * turns on a notice offering to extend, and the title fills the tip text. Tapping one of three
 * option rows records a code in selectedDays and redraws the selection; the confirm button passes
 * the job id and that code to the presenter.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.UrgentPromotePresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.contract.ToastView;

public class SalesPromotionActivity extends BaseActivity implements ToastView {

    private String endTime = "";//截止时间
    private String price = "";//费用
    private String day = "";
    private String jobId = "";//职位id
    private String selectedDays = "";//几天
    /**
     * Created and attached in onCreate before loadIntentData, which calls it, so it is null until
     * then.
     */
    private UrgentPromotePresenter presenter = null;
    private TextView sevenDayTv;
    private TextView fourteenDayTv;
    private TextView twentyOneDayTv;
    private TextView endTimeTv;
    private TextView tipTv;

    /**
     * Must run after initViews, because it writes into endTimeTv and tipTv, and after the
     * presenter exists, because it ends by handing the intent values and the three option views to
     * it. A missing or empty end time leaves endTimeTv hidden, as initViews set it.
     */
    private void loadIntentData() {
        this.jobId = getIntent().getStringExtra("job_id");
        this.day = getIntent().getStringExtra("salesPromotionDay");
        this.price = getIntent().getStringExtra("salesPromotionPrice");
        this.endTime = getIntent().getStringExtra("salesPromotionEndTime");
        String station = getIntent().getStringExtra("station");
        if (!TextUtils.isEmpty(endTime)) {
            endTimeTv.setVisibility(View.VISIBLE);
            String string = "职位当前已是<font color=#ff5105>急聘</font>,有效期至" + endTime + ",是否需要延期";
            endTimeTv.setText(Html.fromHtml(string));
        }
        tipTv.setText(Html.fromHtml("将『" + station + "』设为<font color=#ff5105>『急聘』</font>,会展示特有标识,并在急聘专区展示,有助于提升招聘效果"));
        presenter.showUrgentFees(this.day, this.endTime, this.price, sevenDayTv, fourteenDayTv, twentyOneDayTv);
    }

    private void initViews() {
        sevenDayTv = (TextView) findViewById(R.id.tv_sales_promotion_seven);
        fourteenDayTv = (TextView) findViewById(R.id.tv_sales_promotion_fourteen);
        twentyOneDayTv = (TextView) findViewById(R.id.tv_sales_promotion_twentyOne);
        endTimeTv = (TextView) findViewById(R.id.tv_sales_promotion_end_time);
        endTimeTv.setVisibility(View.GONE);
        tipTv = (TextView) findViewById(R.id.tv_tishi);
        initTitleBar("急聘推广", "", true, false, "#ffffff");
        sevenDayTv.setOnClickListener(this);
        fourteenDayTv.setOnClickListener(this);
        twentyOneDayTv.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * Keeps the three rows in step with selectedDays: codes "1", "2" and "3" belong to the seven,
     * fourteen and twenty-one day rows in that order. The matching row gets the code as its tag
     * and the success icon on its right, and the others get an empty tag and the unselected icon.
     * Example: tapping the fourteen row sets "2", so fourteenDayTv is tagged "2" and the other two
     * "".
     */
    private void updateSelection() {
        sevenDayTv.setTag(selectedDays.equals("1") ? selectedDays : "");
        fourteenDayTv.setTag(selectedDays.equals("2") ? selectedDays : "");
        twentyOneDayTv.setTag(selectedDays.equals("3") ? selectedDays : "");

        sevenDayTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, selectedDays.equals("1") ? R.mipmap.enp_pop_icon_success : R.mipmap.enp_top_marketing_btn_unselected, 0);
        fourteenDayTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, selectedDays.equals("2") ? R.mipmap.enp_pop_icon_success : R.mipmap.enp_top_marketing_btn_unselected, 0);
        twentyOneDayTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, selectedDays.equals("3") ? R.mipmap.enp_pop_icon_success : R.mipmap.enp_top_marketing_btn_unselected, 0);
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }

    @Override
    public void showToast(String msg) {
        dismissLoadingDialog();
    }

    @Override
    public void showError(String errMsg) {
        showLoadingDialog(this, errMsg);
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == R.id.tv_sales_promotion_seven) {
            selectedDays = "1";
            updateSelection();
        } else if (clickId == R.id.tv_sales_promotion_fourteen) {
            selectedDays = "2";
            updateSelection();
        } else if (clickId == R.id.tv_sales_promotion_twentyOne) {
            selectedDays = "3";
            updateSelection();
        } else if (clickId == R.id.btn_ok) {
            // Sends whatever code is current; if no row was tapped, this is still the initial
            // empty string.
            presenter.confirmUrgent(this.jobId, selectedDays);
        }
        super.onClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_sales_promotion);
        presenter = DataFactory.getInstance().createUrgentPromotePresenter();
        presenter.attach(this, this);
        // initViews has to come before loadIntentData, which uses the views it looks up.
        initViews();
        loadIntentData();
    }
}
