/*
 * Shows one campus-recruitment position: the intent extra "station" becomes the screen title and
 * "content" fills the duties text, both read once during onCreate.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;

public class CampusRecruitPositionDetailActivity extends BaseActivity {

    private TextView postDuties;
    /**
     * 显示数据
     */
    private void showDetail() {
        String content = getIntent().getStringExtra("content");
        String name = getIntent().getStringExtra("station");
        setTitleText(name);
        postDuties.setText(content);
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        initTitleBar();
        postDuties = (TextView) findViewById(R.id.tv_postDuties);

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_recruit_position_detail);
        // initViews must run before showDetail, because showDetail writes into postDuties, which
        // stays null until it is bound here.
        initViews();
        showDetail();
    }
}
