package com.lorrera.recruit.view;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;

/**
 * The example of a precision-marketing promotion, opened from the tips link of
 * PrecisionMarketingActivity.
 */
public class PromotionExampleActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_promotion_example);
        initTitleBar("精准营销示例", "", true, false, "#ffffff");
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }
}
