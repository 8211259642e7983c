/*
 * Builds the one-key-login authorization page configuration from views and sizes supplied through
 * its Builder. On each call it sizes and stacks the caller's title bar, logo area and body area
 * from the top of the screen and centres the login view. It then passes those views, the two
 * background drawables and the dp heights to the page config builder and returns the built config.
 * The factory keeps references to the views, so every call resets layout params on the same
 * instances.
 */
package com.basic.onekeylogin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.basic.device.DeviceUtils;
import com.chuanglan.shanyan_sdk.g.b_2;
import com.lorrera.basic.R;

public class DefaultAuthPageFactory implements LoginController.AuthPageFactory {
    private View loginView;
    private Drawable navBackground;
    private Drawable pageBackground;
    private ViewGroup titleBar;
    private ViewGroup logoContainer;
    private int logoHeight;
    private int bottomOffset;
    private ViewGroup bodyContainer;
    private int titleBarHeight;
    private int footerHeight;
    /**
     * titleBar, logoContainer, bodyContainer and loginView must all be set, because
     * createAuthPageConfig calls setLayoutParams on each one.
     */
    public DefaultAuthPageFactory(Builder builder) {
        this.pageBackground = builder.pageBackground;
        this.navBackground = builder.navBackground;
        this.titleBar = builder.titleBar;
        this.titleBarHeight = builder.titleBarHeight;
        this.logoContainer = builder.logoContainer;
        this.logoHeight = builder.logoHeight;
        this.bottomOffset = builder.bottomOffset;
        this.footerHeight = builder.footerHeight;
        this.bodyContainer = builder.bodyContainer;
        this.loginView = builder.loginView;
    }

    @Override
    public b_2 createAuthPageConfig(Activity activity, boolean isPortrait, int lastPartAreaY) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // Raw pixel size of the display: the height sizes the body area, and the width, converted
        // to dp, sets one width below.
        int height = displayMetrics.heightPixels;

        // Heights are stored in dp and converted only here. The title bar is pinned to the top at
        // titleBarHeight dp.
        LayoutParams bar = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(activity, this.titleBarHeight));
        bar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleBar.setLayoutParams(bar);

        LayoutParams logo = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(activity, this.logoHeight));
        logo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The logo area starts right where the title bar ends.
        logo.topMargin = DeviceUtils.dpToPx(activity, titleBarHeight);
        logoContainer.setLayoutParams(logo);

        // 内容区域从标题栏、LOGO区域和footerHeight之后开始，占满剩余高度
        int bodyContainerStart = DeviceUtils.dpToPx(activity, titleBarHeight + this.logoHeight + footerHeight);
        // The three dp heights are summed before a single conversion. Example: title 44, logo 50
        // and footer 0 give 94 dp. If that converts to 282 px on a 2340 px tall display, the body
        // is 2058 px tall with a 282 px top margin.
        LayoutParams body = new LayoutParams(LayoutParams.MATCH_PARENT, height-bodyContainerStart);
        body.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        body.topMargin = bodyContainerStart;
        bodyContainer.setLayoutParams(body);

        // The login view is a fixed 140 by 140 dp square centred in its parent.
        LayoutParams viewLayoutParams = new LayoutParams(DeviceUtils.dpToPx(activity, 140.0F), DeviceUtils.dpToPx(activity, 140.0F));
        viewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loginView.setLayoutParams(viewLayoutParams);

        // 授权页样式配置
        b_2.b_3 builder = new b_2.b_3();
        builder.J1("shanyan_demo_fade_in_anim", "shanyan_dmeo_fade_out_anim");
        builder.b2(Color.parseColor("#ffffff"));
        builder.g2("");
        builder.e2(16);
        builder.c2(16);
        builder.d2(6);
        builder.f2(true);
        builder.N1(pageBackground);
        builder.a2(true);
        builder.Q1(0);
        builder.R1(false);
        builder.t2(false);
        builder.O1(true);
        builder.k2(Color.parseColor("#333333"));
        builder.j2(titleBarHeight);
        builder.l2(15);
        builder.h2(this.logoHeight);
        builder.i2(this.bottomOffset);
        //标题内容
        builder.W1("一键登录");
        builder.X1(Color.WHITE);
        builder.U1(navBackground);

        builder.Y1(15);
        builder.T1(44);
        // Receives the summed dp height of the title bar and logo area, the same offset where the
        // body begins when footerHeight is 0.
        builder.V1(titleBarHeight + logoHeight);
        // Screen width in dp minus 80; for example, a 360 dp wide screen gives 280.
        builder.Z1(DeviceUtils.pxToDp(activity, width) - 80);
        builder.L1("", "");
        builder.M1("", "");
        builder.K1(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
        // The last text piece embeds the app name from the string resources.
        builder.p2("同意", "和", "、", "、", "并授权" + activity.getString(R.string.app_name) + "获取手机号");
        builder.m2(20);
        builder.o2(true);
        builder.q2(10);
        builder.n2(26);
        builder.s2(true);
        builder.P1(true);
        builder.r2(Color.parseColor("#ffffff"));
        // The three containers are added in the order title bar, logo, body, after their layout
        // params were set above; the login view is passed separately.
        builder.H1(titleBar, false, false, null);
        builder.H1(logoContainer, false, false, null);
        builder.H1(bodyContainer, false, false, null);
        builder.S1(loginView);
        return  builder.I1();
    }

    public static class Builder {
        private View loginView;
        private Drawable navBackground;
        private Drawable pageBackground;
        private ViewGroup titleBar;
        private ViewGroup logoContainer;
        /**
         * Defaults in dp: logo 50 and bottom offset 120, while title bar and footer heights stay 0
         * unless set.
         */
        private int logoHeight = 50;
        private int bottomOffset = 120;
        private ViewGroup bodyContainer;
        private int titleBarHeight;
        private int footerHeight;

        public Builder setPageBackground(Drawable pageBackground) {
            this.pageBackground = pageBackground;
            return this;
        }

        public Builder setBodyContainer(ViewGroup bodyContainer) {
            this.bodyContainer = bodyContainer;
            return this;
        }

        public Builder setLoginView(View loginView) {
            this.loginView = loginView;
            return this;
        }

        public Builder setNavBackground(Drawable navBackground) {
            this.navBackground = navBackground;
            return this;
        }


        public Builder setFooterHeight(int footerHeight) {
            this.footerHeight = footerHeight;
            return this;
        }

        public Builder setLogoHeight(int logoHeight) {
            this.logoHeight = logoHeight;
            return this;
        }

        public Builder setLogoContainer(ViewGroup logoLayout) {
            this.logoContainer = logoLayout;
            return this;
        }

        public Builder setBottomOffset(int offset) {
            this.bottomOffset = offset;
            return this;
        }

        public Builder setTitleBar(ViewGroup titleBar) {
            this.titleBar = titleBar;
            return this;
        }

        public Builder setTitleBarHeight(int titleBarHeight) {
            this.titleBarHeight = titleBarHeight;
            return this;
        }

        /**
         * Builds without checking anything; views never set stay null.
         */
        public DefaultAuthPageFactory build() {
            return  new DefaultAuthPageFactory(this);
        }
    }

    /**
     * The replacement view gets its layout params on the next createAuthPageConfig call.
     */
    public void setLoginView(View loginView) {
        this.loginView = loginView;
    }
}
