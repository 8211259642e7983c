/*
 * Lets the user choose between creating an attachment resume and an online resume, and passes the
 * originating page on to the attachment route. Both routes are started for a result. On return,
 * this screen closes only if UserPreferences records that the user has a resume, a flag that
 * CreateEnclosureResumeActivity writes after its server check.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;

/**
 * 选择创建简历类型
 */
public class CreateResumeActivity extends BaseActivity {

    private String fromPage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_resume);

        initViews();

        Intent intent = getIntent();
        if (intent != null) {
            // Read after initViews. getStringExtra returns null when the extra is absent, and that
            // null is passed on as it is.
            fromPage = intent.getStringExtra("intent_key_from_original_page");
        }
    }

    private void initViews() {
        initTitleBar();
        initStatusBar(R.color.white);
        setTitleText("");
        findClickableView(R.id.cl_enclosureLayout, true);
        findClickableView(R.id.cl_onlineLayout, true);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored: only the stored resume flag decides whether the user is done
        // here.
        if ((requestCode == 1 || requestCode == 2) && UserPreferences.getResumeFlag()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cl_enclosureLayout:
                CommonUtils.startActivityForResult(this, CreateEnclosureResumeActivity.class,
                        "intent_key_from_original_page", fromPage, 1);
                break;
            case R.id.cl_onlineLayout:
                CommonUtils.startActivityForResult(this, ResumeBaseInfoActivity.class, 2);
                break;
        }
    }

}
