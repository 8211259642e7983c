/*
 * Sets up the top-placement screen for one job and hands keyword rows and submission to a
 * PromotionPresenter. onCreate creates the presenter and initialises it with this activity as both
 * context and view, then binds the views, then reads the extras. The "top_list" JSON array decides
 * the initial rows: showKeywords when it has entries, otherwise a single addKeyword row.
 * Unreadable JSON falls back to that single row. Later taps on the add button add more rows, and
 * OK submits the job id with the price.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.PromotionPresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.contract.BaseActionView;

import org.json.JSONArray;

public class TopPromotionActivity extends com.lorrera.recruit.view.BaseActivity implements BaseActionView {

    private LinearLayout timeLayout;
    private TextView moneyView, tipView;
    private ImageView addKeywordsButton;
    /**
     * All three are filled from extras in loadIntentData. The price is shown in the label and also
     * passed on to submit.
     */
    private String topPromotionPrice = "", jobId = "", topListJson = "";
    private PromotionPresenter presenter;

    private void loadIntentData() {

        //获取intent传递过来的值
        topPromotionPrice = getIntent().getStringExtra("topPromotionPrice");
        jobId = getIntent().getStringExtra("job_id");
        topListJson = getIntent().getStringExtra("top_list");
        String jobName = getIntent().getStringExtra("station");

        //显示数据
        moneyView.setText("(一个关键词1天花费" + topPromotionPrice + "元)");
        // Html.fromHtml is used so the font tag renders the highlighted word in colour inside the
        // tip text.
        tipView.setText(Html.fromHtml("将『" + jobName + "』设为<font color=#ff5105>『置顶』</font>,搜索特定关键词或该职位所属的职位类别时,会展示在列表顶端,有助于提升招聘效果"));

        if (!TextUtils.isEmpty(topListJson)) {
            try {

                JSONArray topList = new JSONArray(topListJson);

                //如果返回的置顶关键词数组的条数大于等于3条则隐藏添加按钮
                if (topList.length() >= 3) {
                    addKeywordsButton.setVisibility(View.GONE);
                }
                //如果返回的置顶关键词数组的条数大于0条则使用数组装载数据,否则装载一条空数据
                if (topList.length() > 0) {
                    presenter.showKeywords(timeLayout, topList, jobId);
                } else {
                    presenter.addKeyword(timeLayout, addKeywordsButton, jobId);
                }
            } catch (Exception e) {
                // An unreadable extra is logged and treated like an empty one, so the screen still
                // starts with one blank keyword row.
                Log.e("TopPromotionActivity", "Invalid top_list extra", e);
                presenter.addKeyword(timeLayout, addKeywordsButton, jobId);
            }
        } else {
            presenter.addKeyword(timeLayout, addKeywordsButton, jobId);
        }
    }

    private void initViews() {

        //初始化titlebar
        initTitleBar("置顶推广", "", true, false, "#ffffff");

        moneyView = (TextView) findViewById(R.id.tv_top_money);//显示置顶价格
        timeLayout = (LinearLayout) findViewById(R.id.ll_top_marketing_slect_time);//容置用户设置的置顶关键词容器
        // Clears the container before loadIntentData adds rows, so the rows it shows come only
        // from this screen's extras.
        timeLayout.removeAllViews();
        addKeywordsButton = (ImageView) findViewById(R.id.iv_add_top_keywords);
        tipView = (TextView) findView(R.id.tv_tishi);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        addKeywordsButton.setOnClickListener(this);
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showLoading(String message) {
        showLoadingDialog(this, message);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_ok) {
            // Hands over only the job id and price; the keyword rows stay in timeLayout, which the
            // presenter was given earlier.
            presenter.submit(jobId, topPromotionPrice);
        } else if (id == R.id.iv_add_top_keywords) {
            // Passes the add button too, the same as the initial blank row.
            presenter.addKeyword(timeLayout, addKeywordsButton, jobId);
        }
        super.onClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activit_top_marketing);

        //初始化presenter
        presenter = DataFactory.getInstance().createPromotionPresenter();
        // Must run before initViews and loadIntentData, because loadIntentData calls the
        // presenter.
        presenter.init(this, this);

        //初始化视图
        initViews();

        //加载数据
        loadIntentData();
    }

}
