/*
 * Lets the user switch to the company app. A click on the switch button reads the stored token,
 * shows a loading dialog and asks the company app for authorization through AppSwitchHelper. The
 * callback ends the switch: on success it sends a logout request, and in every case it dismisses
 * the dialog and closes this screen.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.UserPreferences;
import com.basic.appswitch.AppSwitchHelper;

public class SwitchToCompanyActivity extends BaseActivity {

    private void startSwitch() {
        final String token = UserPreferences.getTokens();
        showLoadingDialog("正在切换...");
        AppSwitchHelper.getInstance().getCompanyApp().requestAuthorization(this, token, true, success -> finishSwitch(success));
    }

    private void finishSwitch(boolean success) {
        if (success) {
            // The logout request has no context and no callback, so its result is never checked
            // before the activity finishes.
            NetWorkRequest.request(null, "logout", null, null);
        }
        dismissLoadingDialog();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_to_company);
        findClickableView(R.id.btn_switchToCompany, true);
        initStatusBar(R.color.white);
        initTitleBar();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_switchToCompany) {
            startSwitch();
        }
    }
}
