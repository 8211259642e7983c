/*
 * Offers two actions: resync, which closes the screen with RESULT_OK, and opening
 * ResumeBaseInfoActivity on top. Back, from the system or from the title bar, closes with result
 * code 449, so the caller can tell the exits apart.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

public class EnclosureResumeSyncFailedActivity extends BaseActivity{

    private void initViews() {
        this.initTitleBar();
        this.initStatusBar(R.color.white);
        this.setTitleText("");
        this.findClickableView(R.id.tv_resync, true);
        this.findClickableView(R.id.tv_createResumeOnline, true);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        setResult(449);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_resync:
                // RESULT_OK, which the caller can tell apart from the 449 set on back.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_createResumeOnline:
                // Opens the online resume form without finishing, so back from it returns here.
                CommonUtils.startActivity(this, ResumeBaseInfoActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enclosure_resume_sync_failed);
        initViews();
    }
}
