/*
 * Base for the app's activities, supplying a shared loading/failure layout, a title bar, a loading
 * dialog and status-bar setup. Subclasses call initLoadingLayout and initTitleBar after setting
 * their content view, then drive the layout with setLoadingState. onClick routes clicks on the
 * back icon, right title and failure layout to the empty hooks onBackClick, onTitleRightClick and
 * onLoadRetryClick, which subclasses override. Lookups and view updates swallow exceptions, so a
 * layout without these ids leaves the features inactive instead of crashing. onCreate also
 * restarts the app from its launch intent when the activity is restored without a retained
 * instance.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.basic.tools.basic.BasicActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.LoadingDialog;

public class BaseActivity extends BasicActivity {
    /**
     * Stays null until initLoadingLayout finds it; setLoadingState does nothing while it is null.
     */
    private RelativeLayout loadingLayout;
    private ImageView loadingAnim;
    private ImageView loadingFailIcon;
    private TextView loadingText;

    private RelativeLayout titleLayout;
    private TextView titleSearchText;
    private TextView titleRight;
    private ImageView backIcon;
    private View titleBottomLine;

    /**
     * Created on the first showLoadingDialog with an activity and reused afterwards; dismissed in
     * onDestroy.
     */
    private LoadingDialog loadingDialog = null;
    private InputMethodManager inputMethodManager = null;

    /**
     * 设置加载动画显示效果
     */
    private void setLoadingAnimation(boolean status) {
        // Needs the loading image's drawable to be an AnimationDrawable. Starting shows the
        // animation and hides the failure icon; stopping does the reverse.
        AnimationDrawable drawable = (AnimationDrawable) loadingAnim.getDrawable();
        if (status) {
            drawable.start();
        } else {
            drawable.stop();
        }
        loadingAnim.setVisibility(status ? View.VISIBLE : View.GONE);
        loadingFailIcon.setVisibility(status ? View.GONE : View.VISIBLE);
    }

    /**
     * 加载失败
     */
    private void showLoadFailure(String msg) {
        // Acts only while the loading layout is visible. Network-error substrings get the network
        // text and icon, "NODATA" gets "暂无信息", and empty or null gets the default text.
        try {
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                // The icon is reset to the no-information image first, so a no-network icon from
                // an earlier failure does not stay.
                loadingFailIcon.setImageResource(R.mipmap.enp_img_no_information);
                setLoadingAnimation(false);
                if (msg != null && (msg.contains("网络不给力呀") || msg.contains("网络不给力，请稍后再试"))) {
                    loadingText.setText(getResources().getString(R.string.enp_loading_failed_network_error02));
                    loadingFailIcon.setImageResource(R.mipmap.enp_img_no_network);
                } else if ("NODATA".equals(msg)) {
                    loadingText.setText("暂无信息");
                } else {
                    loadingText.setText(TextUtils.isEmpty(msg) ? "对不起没找到你想要的信息" : msg);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public TextView getTitleRight() {
        return titleRight;
    }

    /**
     * 移除正在加载的提示框
     */
    public void dismissLoadingDialog() {
        // Same effect as hideLoading; the dialog is kept for reuse, not cleared.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading(String msg) {
        showLoadingDialog(this, msg);
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The generic cast is unchecked, so a wrong view type throws ClassCastException at the
     * caller's assignment, outside this catch.
     */
    public <T extends View> T findView(int resId) {
        try {
            return (T) findViewById(resId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Registers this activity as the click listener, so the click reaches onClick and then the
     * subclass's override.
     */
    public <T extends View> T findClickableView(int resId, boolean isOnClickListener) {
        try {
            T t = findView(resId);
            if (isOnClickListener && t != null) {
                t.setOnClickListener(this);
            }
            return t;
        } catch (Exception e) {
            return null;
        }
    }

    public void hideKeyboard() {
        // inputMethodManager is set in onCreate; before that, the call does nothing.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public void showConfirmDialog(String tips) {
        // Single-button "确定" dialog that does not close when the user touches outside it.
        CommonDialog dialog = new CommonDialog(BaseActivity.this, tips, 1);
        dialog.setButtonTexts("确定", "");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 初始化加载失败提示布局
     */
    public void initLoadingLayout() {
        // Binds the views only once; later calls keep the first binding. Needs setContentView to
        // have run with a layout containing rl_loading_or_fail.
        try {
            if (loadingLayout == null) {
                loadingLayout = findView(R.id.rl_loading_or_fail);
                loadingAnim = findView(R.id.iv_loading_anima);
                loadingFailIcon = findView(R.id.iv_loading_fail);
                loadingText = findView(R.id.tv_loading_first);
                loadingLayout.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 初始化标题布局
     */
    public void initTitleBar(String title, String rightTitle, boolean isImage, boolean isLine, String color) {
        // Views are looked up only on the first call, but every call resets visibility and text,
        // so it can be called again to change the title. The right title shows only when
        // rightTitle is non-empty. A non-empty color goes through Color.parseColor, for example
        // "#FFFFFF"; an unparsable value throws after the earlier fields are already set, and the
        // exception is swallowed.
        try {
            if (titleLayout == null) {
                titleLayout = findViewById(R.id.rl_title_bgm);
                backIcon = findViewById(R.id.iv_back);
                titleSearchText = findViewById(R.id.tv_titleSearchMoreResume);
                titleRight = findViewById(R.id.tv_title_right);
                titleBottomLine = findViewById(R.id.view_title_bottom_line);
                backIcon.setOnClickListener(this);
                titleRight.setOnClickListener(this);
            }
            backIcon.setVisibility(isImage ? View.VISIBLE : View.GONE);
            titleRight.setVisibility(TextUtils.isEmpty(rightTitle) ? View.GONE : View.VISIBLE);
            titleSearchText.setText(title);
            titleRight.setText(rightTitle);
            titleBottomLine.setVisibility(isLine ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(color)) {
                titleLayout.setBackgroundColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    /**
     * Both status-bar helpers use ImmersionBar with dark status text and fitsSystemWindows; the
     * keyboard variant also sets keyboardEnable.
     */
    protected void setStatusBarColor(@ColorRes int color) {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(color)
                .init();
    }

    /**
     * 设置状态栏颜色，并指定是否启用键盘适配
     */
    protected void setStatusBarColorKeyboard(@ColorRes int color, boolean keyboardEnable) {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .keyboardEnable(keyboardEnable)
                .statusBarColor(color)
                .init();
    }

    /**
     * listView数据加载成功,失败,正在加载
     *
     * @param tag        2:加载成功,1:正在加载,其他:加载失败
     * @param listView   当前页面的主列表
     * @param failureMsg 失败原因
     */
    public void setLoadingState(int tag, View listView, String failureMsg) {
        // Needs both a list and the bound layout, or nothing changes. Tag 2 shows the list and
        // hides the layout. Tag 1 shows the layout with dark text, the animation, and failureMsg
        // or the default loading string. Any other tag shows lighter text and passes failureMsg to
        // showLoadFailure.
        try {
            if (listView != null && loadingLayout != null) {
                listView.setVisibility(tag == 2 ? View.VISIBLE : View.GONE);
                loadingLayout.setVisibility(tag == 2 ? View.GONE : View.VISIBLE);
                if (tag == 1) {
                    loadingText.setTextColor(Color.parseColor("#333333"));
                    setLoadingAnimation(true);
                    loadingText.setText(TextUtils.isEmpty(failureMsg) ? getResources().getString(R.string.enp_loading_text) : failureMsg);
                } else {
                    loadingText.setTextColor(Color.parseColor("#999999"));
                    showLoadFailure(failureMsg);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 加载dialog
     */
    public void showLoadingDialog(Activity activity, String msg) {
        // An empty or null message becomes "加载中..." before reaching the dialog.
        if (TextUtils.isEmpty(msg)) {
            msg = "加载中...";
        }
        // A null activity on the first call creates nothing; a later call with an activity will
        // create the dialog.
        if (loadingDialog == null) {
            if (activity != null) {
                loadingDialog = new LoadingDialog(activity, msg);
                loadingDialog.show();
            }
        } else {
            loadingDialog.updateMessage(msg);
            loadingDialog.show();
        }
    }

    /**
     * 设置标题右边字的显示和隐藏
     */
    public void setTitleRightVisible(boolean isShow) {
        if (titleRight != null) {
            titleRight.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Empty hooks called from onClick; subclasses override the ones they need.
     */
    public void onBackClick() {

    }

    public void onTitleRightClick() {

    }

    public void onLoadRetryClick() {

    }

    @Override
    public void onClick(View v) {
        // Base handling runs first, then the view id decides which hook runs.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackClick();
        } else if (id == R.id.tv_title_right) {
            onTitleRightClick();
        } else if (id == R.id.rl_loading_or_fail) {
            onLoadRetryClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Cached for hideKeyboard.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // When recreated from saved state in a new process, the app restarts from its launch intent
        // with CLEAR_TOP and this instance finishes instead of restoring. A configuration change
        // keeps the process and its retained instance, and restores.
        if (savedInstanceState != null && getLastNonConfigurationInstance() == null) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
            finish();
        }

        // Runs before super.onCreate, and also runs when this instance is finishing after the
        // restart above.
        setStatusBarColor(R.color.white);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving its window.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }
}
