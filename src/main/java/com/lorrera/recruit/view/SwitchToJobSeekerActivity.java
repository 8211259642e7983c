/*
 * Screen with a single button that hands the user over to the job-seeker app. The click shows a
 * loading dialog and asks AppSwitchHelper's job-seeker app to check its login state. The
 * callback's boolean then decides, in onSwitchResult, whether a logout request is sent before the
 * dialog closes.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.View;

import com.basic.appswitch.AppSwitchHelper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;

/**
 * 引导切换至求职版App的页面
 */
public class SwitchToJobSeekerActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_switch_to_job_seeker);
        findClickableView(R.id.btn_switchToJobSeeker, true);
        setStatusBarColor(R.color.white);
        initTitleBar("", "", true, false, "#ffffff");
    }

    /**
     * 切换至求职者版App
     */
    private void switchToJobSeeker(){
        showLoadingDialog(this, "正在切换...");
        // The dialog opened above stays visible until this callback reaches onSwitchResult.
        AppSwitchHelper.getInstance().getJobSeekerApp().checkLoginState(this, success -> onSwitchResult(success));
    }

    /**
     * 切换结果
     */
    private void onSwitchResult(boolean success){
        // A logout request is sent only after a successful switch. dismissLoadingDialog runs on both success
        // and failure.
        if (success){
            // 退出登录
            NetWorkRequestUtils.request(null,"logout", null, null);
        }
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The base handler runs first, then only the switch button starts the hand-over.
        if (view.getId() == R.id.btn_switchToJobSeeker) {
            switchToJobSeeker();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }
}
