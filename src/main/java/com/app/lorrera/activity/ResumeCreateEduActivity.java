/*
 * Hosts the education form of the resume-creation wizard and of the yearly update prompt, then
 * routes to the next step. Update mode is on when the oneYearLoginLaterUpdateData extra contains
 * 更新教育经历; in that mode a skip button is shown and back is blocked. The embedded fragment does the
 * saving and calls goNextStep through its save listener, and the skip button calls goNextStep
 * directly.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

/**
 * 描述：    创建简历或一年后更新教育经历时 填写教育经历（创建向导的教育步骤）
 */
public class ResumeCreateEduActivity extends BaseActivity {

    private ResumeEduFragment eduFragment;
    private String laterUpdateData;
    private boolean isUpdateMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_edu);
        initTitleBar();
        setTitleBarRightVisible(false);
        setTitleText("教育经历");
        initStatusBar(R.color.white);
        laterUpdateData = getIntent().getStringExtra("oneYearLoginLaterUpdateData");
        // A null or empty extra means plain creation mode.
        isUpdateMode = !TextUtils.isEmpty(laterUpdateData) && laterUpdateData.contains("更新教育经历");
        TextView cancelButton = (TextView) findClickableView(R.id.tv_cancel, true);
        cancelButton.setText("跳过");
        cancelButton.setVisibility(isUpdateMode ? View.VISIBLE : View.GONE);
        ((TextView) findClickableView(R.id.tv_save, true)).setText("下一步");
        ((TextView) findViewSafely(R.id.tv_titleName)).setText(isUpdateMode ? "请完善您的教育经历" : "教育经历");
        // After a recreation the restored fragment is taken rather than adding a second one.
        eduFragment = (ResumeEduFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_edu);
        if (eduFragment == null) {
            eduFragment = ResumeEduFragment.newInstance("", ResumeCreateEduActivity.class.getSimpleName(), "");
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_edu, eduFragment).commit();
        }
        // The listener is set after both branches, so a fragment restored by the manager also
        // reports to this activity instance.
        eduFragment.setOnSaveListener(educationName -> goNextStep());
    }

    /**
     * 教育经历保存（或跳过）后：有工作经验或需更新工作经历时进入工作经历，否则创建完成进入简历编辑
     */
    private void goNextStep() {
        if (isUpdateMode) {
            // In update mode, the work step opens only if the same extra also contains 更新工作经历.
            // Otherwise this screen just closes.
            if (laterUpdateData.contains("更新工作经历"))
                CommonUtils.startActivity(this, ResumeCreateWorkActivity.class, "oneYearLoginLaterUpdateData", laterUpdateData);
        } else if (ResumeBaseInfoActivity.workTimeValid) {
            CommonUtils.startActivity(this, ResumeCreateWorkActivity.class);
        } else {
            CommonUtils.startActivity(this, ResumeEditActivity.class, "resumeCreateSuccess", "1");
        }
        // Both branches and the skip path end here, so the starting screen always gets RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        hideKeyBoard();
        // In update mode back does nothing, so the user must either save or skip.
        if (!isUpdateMode) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyBoard();
        switch (v.getId()) {
            case R.id.tv_save:
                eduFragment.save();
                break;
            case R.id.tv_cancel:
                // This request is fire-and-forget: it passes no activity, params or callback.
                // goNextStep runs at once without waiting for the reply.
                NetWorkRequest.request(null, "skip_resume_update&type=1", null, null);
                goNextStep();
                break;
        }
    }
}
