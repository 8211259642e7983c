/*
 * Acts as the auth page factory for LoginController: the first createAuthPageConfig inflates the
 * title, logo and bottom layouts, hooks their clicks to this object and builds a
 * DefaultAuthPageFactory from them, while later calls reuse those views and only swap in a new
 * progress view. Clicks on the back icon go to the BackListener, and clicks on every other hooked
 * view go to the SwitchClickListener with the view itself. Two modes, company and job seeker,
 * change the header text and which bottom block is visible, then report the change to the state
 * listener. The mode flag outlives page builds, so the first build applies whatever mode was
 * chosen before it.
 */
package com.lorrera.component.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.basic.onekeylogin.DefaultAuthPageFactory;
import com.basic.onekeylogin.LoginController;
import com.chuanglan.shanyan_sdk.g.b_2;
import com.lorrera.component.R;

public class LoginPageView implements LoginController.AuthPageFactory, View.OnClickListener {

    /**
     * Starts in job-seeker mode; the switch methods may change it before any page exists.
     */
    private boolean companyMode = false;

    private LoginViewStateListener stateListener;

    private BackListener backListener;

    private SwitchClickListener switchListener;

    /**
     * These public view fields stay null until initViews runs on the first createAuthPageConfig.
     */
    public TextView weiXinLoginView;

    public TextView qqLoginView;

    public TextView visitorEnterView;

    public TextView userProtocolView;

    public ConstraintLayout jobSeekerBottom;

    public TextView switchPhoneView;

    public TextView titleView;

    public TextView switchAppLoginView;

    public ImageView backButton;

    public TextView switchLoginTypeView;

    public TextView registerCompanyView;

    public ConstraintLayout companyBottom;

    /**
     * Also serves as the built-page marker: null means initViews has not run, which
     * createAuthPageConfig and both switch methods check.
     */
    public DefaultAuthPageFactory uiConfig;

    public interface SwitchClickListener {

        void onSwitchClick(View view);
    }

    public interface BackListener {

        void onBack();
    }

    public interface LoginViewStateListener {

        void onPageStateChanged(Context activity, LoginPageView pageView, boolean isCompanyMode);
    }

    private void initViews(final Context context) {
        Drawable normal = context.getResources().getDrawable(R.drawable.cc_btn_fast_login);
        Drawable bg = context.getResources().getDrawable(R.drawable.cc_shanyan_demo_auth_no_bg);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; the builder receives the views and places them in the auth
        // page.
        ViewGroup titleView = (ViewGroup) inflater.inflate(R.layout.cc_fast_login_top_view, null);

        backButton = titleView.findViewById(R.id.iv_back);
        switchAppLoginView = titleView.findViewById(R.id.tv_switchAppLogin);
        this.titleView = titleView.findViewById(R.id.tv_title);

        ViewGroup logoView = (ViewGroup) inflater.inflate(R.layout.cc_fast_login_number_bg_view, null);

        switchPhoneView = logoView.findViewById(R.id.tv_switchPhone);
        ViewGroup bottomView = (ViewGroup) inflater.inflate(R.layout.cc_fast_login_bottom_view, null);

        jobSeekerBottom = bottomView.findViewById(R.id.cl_jobSeekerBottom);
        visitorEnterView = bottomView.findViewById(R.id.tv_visitorEnter);
        qqLoginView = bottomView.findViewById(R.id.tv_loginForQQ);
        weiXinLoginView = bottomView.findViewById(R.id.tv_loginForWeiXin);
        userProtocolView = bottomView.findViewById(R.id.tv_userProtocol);

        companyBottom = bottomView.findViewById(R.id.cl_companyBottom);
        switchLoginTypeView = bottomView.findViewById(R.id.tv_switchLoginType);
        registerCompanyView = bottomView.findViewById(R.id.tv_registerCompany);

        TextView call = bottomView.findViewById(R.id.tv_call);
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call; the
        // context is the activity of the first page build.
        call.setOnClickListener(v -> {
            Uri uri = Uri.parse("tel:4000000000");
            context.startActivity(new Intent(Intent.ACTION_DIAL, uri));
        });

        // The call view is the only one with its own lambda; every view hooked below routes
        // through onClick.
        backButton.setOnClickListener(this);
        switchAppLoginView.setOnClickListener(this);
        switchPhoneView.setOnClickListener(this);
        visitorEnterView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        weiXinLoginView.setOnClickListener(this);
        userProtocolView.setOnClickListener(this);
        switchLoginTypeView.setOnClickListener(this);
        registerCompanyView.setOnClickListener(this);

        View loginView = createProgressView(context);
        DefaultAuthPageFactory.Builder builder = new DefaultAuthPageFactory.Builder();
        builder.setPageBackground(bg);
        builder.setNavBackground(normal);
        builder.setTitleBar(titleView);
        builder.setTitleBarHeight(160);

        builder.setLogoContainer(logoView);
        builder.setLogoHeight(50);
        builder.setBottomOffset(120);
        builder.setFooterHeight(44);
        builder.setBodyContainer(bottomView);
        builder.setLoginView(loginView);
        // uiConfig is assigned before the mode switch so that the switch gets past its null check,
        // updates the fresh views and notifies the state listener.
        uiConfig = builder.build();
        if (companyMode) {
            switchToCompanyMode(context);
        } else {
            switchToJobSeekerMode(context);
        }
    }

    /**
     * Inflated anew on every call, so each page after the first receives its own instance instead
     * of one already placed in an earlier page.
     */
    private View createProgressView(Context context) {
        View loginView = View.inflate(context, R.layout.cc_dialog_custom_progress, null);
        TextView textView = loginView.findViewById(R.id.tv_hintMessage);
        textView.setText("加载中...");
        // An alpha of 110 out of 255 leaves the layout's background about 43 percent opaque.
        loginView.getBackground().setAlpha(110);
        return loginView;
    }

    /**
     * Clicks that arrive before a switch listener is set are dropped.
     */
    private void dispatchSwitchClick(View view) {
        if (switchListener != null) {
            switchListener.onSwitchClick(view);
        }
    }

    @Override
    public b_2 createAuthPageConfig(Activity activity, boolean host, int resultCode) {
        if (uiConfig == null) {
            initViews(activity);
        } else {
            uiConfig.setLoginView(createProgressView(activity));
        }

        return uiConfig.createAuthPageConfig(activity, host, resultCode);
    }

    public boolean isCompanyMode() {
        return companyMode;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public void setSwitchListener(SwitchClickListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setStateListener(LoginViewStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Writes to the inflated views once initViews has run. The flag is set before notifying, so a
     * listener that reads isCompanyMode sees the new value.
     */
    public void switchToCompanyMode(Context context) {
        companyMode = true;
        // Without an auth page built yet (one-key login off) only the flag changes; initViews
        // applies it to the views once the page is built.
        if (uiConfig == null) {
            return;
        }
        switchAppLoginView.setText("我要求职");
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("企业登录");
        jobSeekerBottom.setVisibility(View.GONE);
        companyBottom.setVisibility(View.VISIBLE);
        if (stateListener != null) {
            stateListener.onPageStateChanged(context, this, companyMode);
        }
    }

    /**
     * Same order as switchToCompanyMode: flag first, then views, then the listener.
     */
    public void switchToJobSeekerMode(Context context) {
        companyMode = false;
        // Without an auth page built yet (one-key login off) only the flag changes; initViews
        // applies it to the views once the page is built.
        if (uiConfig == null) {
            return;
        }
        switchAppLoginView.setText("我要招人");
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("登陆示例，发现好工作");
        jobSeekerBottom.setVisibility(View.VISIBLE);
        companyBottom.setVisibility(View.GONE);
        if (stateListener != null) {
            stateListener.onPageStateChanged(context, this, companyMode);
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch except the back icon forwards the same way, so a switch listener tells the
        // buttons apart by the clicked view's id.
        int id = v.getId();
        if (id == R.id.iv_back) {
            backListener.onBack();
        } else if (id == R.id.tv_switchAppLogin) {
            dispatchSwitchClick(v);
        } else if (id == R.id.tv_switchPhone) {
            dispatchSwitchClick(v);
        } else if (id == R.id.tv_visitorEnter) {
            dispatchSwitchClick(v);
        } else if (id == R.id.tv_loginForQQ) {
            dispatchSwitchClick(v);
        } else if (id == R.id.tv_loginForWeiXin) {
            dispatchSwitchClick(v);
        } else if (id == R.id.tv_userProtocol) {
            dispatchSwitchClick(v);
        } else if (id == R.id.tv_switchLoginType) {
            dispatchSwitchClick(v);
        } else if (id == R.id.tv_registerCompany) {
            dispatchSwitchClick(v);
        }
    }
}
