/*
 * Gives each screen a shared base: it looks up views by id, optionally registering itself as their
 * click listener, and drives a standard title bar, an inline loading or failed panel and a modal
 * loading dialog. Subclasses call initTitleBar, initLoadingViews and initLoadingFailViews after
 * setting their layout, then switch panels with showLoadingState or setLoadingState. Clicks on the
 * back icon, the failure text and the right-hand title action reach onClick, which routes them to
 * the empty onBackClick, onLoadingFailClick and onTitleBarRightClick hooks. The loading dialog
 * lives in one field, is created on demand, and the field is cleared on dismiss, on result and on
 * pause.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.LoadingDialog;
import com.basic.tools.basic.BasicActivity;
import com.gyf.immersionbar.ImmersionBar;

@SuppressLint("Registered")
public class BaseActivity extends BasicActivity {
    private RelativeLayout loadingProgressLayout;
    private TextView loadingText;

    private RelativeLayout loadingFailLayout;
    private TextView loadingFailText;

    private RelativeLayout titleBarLayout;
    private TextView titleBarName;
    private TextView titleBarRight;

    private ImageView backButton;

    private ImageView loadingProgressIcon;

    /**
     * Holds at most one loading dialog; null means the next showLoadingDialog builds a new one.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Fetched in onCreate; while it is null, hideKeyBoard and showKeyBoard do nothing.
     */
    private InputMethodManager inputMethodManager = null;

    /**
     * Paging state that subclasses read and change around their list requests; pageNo counts from
     * 1.
     */
    public int pageSize = 15;

    public int pageNo = 1;

    /**
     * Empty until a subclass stores a value from a first-page response and sends it back with
     * later page requests.
     */
    public String updateFlag = "";

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void dismissDialogWithResult(String msg, boolean hideAfterWhile, boolean success) {
        if (loadingDialog != null) {
            // The dialog shows the outcome itself, and showResult decides whether and when it
            // closes. Dropping the reference here means a later showLoadingDialog creates a fresh
            // dialog instead of reusing this one.
            loadingDialog.showResult(msg, hideAfterWhile, success);
            loadingDialog = null;
        }

    }

    public ImageView getBackButton() {
        return backButton;
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public TextView getTitleBarRight() {
        return titleBarRight;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewSafely(int resId) {
        try {
            // The cast is unchecked, so a wrong target type fails at the caller's assignment,
            // outside this try.
            return (T) findViewById(resId);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findClickableView(int resId, boolean clickable) {
        try {
            View view = findViewSafely(resId);
            if (clickable && view != null) {
                // Routes the click to this activity's onClick, which dispatches by view id to the
                // hooks below.
                view.setOnClickListener(this);
            }
            return (T) view;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewOf(View parent, int resId) {
        try {
            return (T) parent.findViewById(resId);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findClickableViewOf(View parent, int resId, boolean clickable) {
        try {
            View view = parent.findViewById(resId);
            if (clickable && view != null) {
                view.setOnClickListener(this);
            }
            return (T) view;
        } catch (Exception e) {
            return null;
        }
    }

    public void hideKeyBoard() {
        if (inputMethodManager != null) {
            // Uses the decor view's window token, so the keyboard closes whichever view in the
            // window holds focus.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public void initLoadingFailViews() {
        try {
            // Runs its lookups only once; after the first call that finds the failure text, later
            // calls change nothing.
            if (loadingFailText == null) {
                loadingFailText = findClickableView(R.id.tv_LoadingFail, true);
                loadingFailLayout = findViewSafely(R.id.rl_loadingFail);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void initLoadingViews() {
        try {
            // Runs its lookups only once, after the progress layout has been found.
            if (loadingProgressLayout == null) {
                loadingProgressLayout = findViewSafely(R.id.rl_loadingProgress);
                loadingProgressIcon = findViewSafely(R.id.iv_loadingProgress);
                loadingText = findViewSafely(R.id.tv_loadingText);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * The right-hand action starts INVISIBLE until a subclass shows it. If tv_titleBarRight is
     * missing, it is skipped and backButton is still set. Because titleBarName may already be
     * assigned, a later call will not retry.
     */
    public void initTitleBar() {
        try {
            if (titleBarName == null) {
                titleBarLayout = findViewSafely(R.id.rl_titleBar);
                titleBarName = findViewSafely(R.id.tv_titleBarName);
                titleBarRight = findViewSafely(R.id.tv_titleBarRight);
                if (titleBarRight != null) {
                    titleBarRight.setVisibility(View.INVISIBLE);
                    titleBarRight.setOnClickListener(this);
                }
                backButton = findClickableView(R.id.iv_back, true);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void setAnimationPlaying(ImageView animationView, boolean playing) {
        if (animationView != null) {
            // The image view's drawable must be an AnimationDrawable or null; any other drawable
            // type throws ClassCastException here.
            AnimationDrawable animationDrawable = (AnimationDrawable) animationView.getDrawable();
            if (animationDrawable != null) {
                if (playing) {
                    animationDrawable.start();
                } else {
                    animationDrawable.stop();
                }
            }

        }
    }

    public void setBackButtonVisible(boolean visible) {
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setTitleBarBackground(@ColorRes int color) {
        if (titleBarLayout != null) {
            titleBarLayout.setBackgroundColor(ContextCompat.getColor(this, color));
        }
    }

    protected void initStatusBar(@ColorRes int bgColor) {
        ImmersionBar.with(this).fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(bgColor)
                .init();
    }

    protected void initStatusBarWithKeyboard(@ColorRes int bgColor, boolean isKeyBoardEnable) {
        ImmersionBar.with(this).fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .keyboardEnable(isKeyBoardEnable)
                .statusBarColor(bgColor)
                .init();
    }

    protected void setTitleBarRightText(String text) {
        if (titleBarRight != null) {
            titleBarRight.setText(text);
        }
    }

    protected void setTitleBarRightVisible(boolean visible) {
        if (titleBarRight != null) {
            titleBarRight.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setTitleBarRight(boolean visible, String text) {
        if (titleBarRight != null) {
            titleBarRight.setText(text);
            titleBarRight.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setTitleText(String titleText) {
        if (titleBarName != null) {
            titleBarName.setText(titleText);
        }
    }

    protected void setTitleVisible(boolean visible) {
        if (titleBarName != null) {
            titleBarName.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showLoadingState(int state) {
        // Calls through this.setLoadingState, so a subclass override of that method also runs for
        // this shortcut.
        this.setLoadingState(state, "");
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the keyboard is closed as the screen goes away.
        hideKeyBoard();
    }

    /**
     * State 1 shows the progress panel and runs its animation, state 3 shows the failure panel,
     * and any other value, such as 2, hides both. Nothing changes unless initLoadingViews and
     * initLoadingFailViews have found their views.
     */
    public void setLoadingState(int state, String msg) {
        try {
            if (loadingProgressLayout != null && loadingFailText != null && loadingFailLayout != null) {
                loadingProgressLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
                this.setAnimationPlaying(loadingProgressIcon, state == 1);

                loadingFailLayout.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
                if (3 == state) {
                    // With a network, an empty msg falls back to the not-found text and the
                    // no-data icon; without one, the network-error text and failed icon are shown
                    // whatever msg holds.
                    if (CommonUtils.isNetworkAvailable()) {
                        loadingFailText.setText(TextUtils.isEmpty(msg) ? "对不起，没找到您要的信息！" : msg);
                        loadingFailText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.company_load_no_data, 0, 0);
                    } else {
                        loadingFailText.setText("网络不给力，请检查后再试！");
                        loadingFailText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.company_load_failed, 0, 0);
                    }
                }
                // Runs for every state, so the progress label is already set the next time state 1
                // is shown; an empty msg gives the default loading text.
                loadingText.setText(TextUtils.isEmpty(msg) ? "努力加载中..." : msg);
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void setSwipeBackEnabled(boolean isEnable) {

    }

    //禁止系统字体切换影响app
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // A new Configuration set to defaults is applied on every call, so each resource lookup
        // uses the default values, the font scale included, and not the device setting.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public void showLoadingDialog(String loadingMsg) {
        // The first call builds a dialog that touches outside cannot cancel; later calls reshow
        // the same dialog, and loadingMsg is ignored.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, loadingMsg);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } else {
            loadingDialog.show();
        }
    }

    public void showKeyBoard(View view) {
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void showMessageDialog(String message) {
        // Each call builds a new dialog; nothing keeps a reference to it.
        Dialog messageDialog = new ConfirmDialog(this, message, true);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.show();
    }

    @Override
    public void onClick(View view) {
        // The parent class handles the click first; then ids from the shared title bar and loading
        // panel are forwarded to their hooks.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                //返回按钮监听
                this.onBackClick();
                break;
            case R.id.tv_LoadingFail:
                //重新加载监听
                this.onLoadingFailClick();
                break;
            case R.id.tv_titleBarRight:
                this.onTitleBarRightClick();
                break;
            default:
                break;
        }
    }

    public void onBackClick() {

    }

    public void onLoadingFailClick() {

    }

    public void onTitleBarRightClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Hides the framework action bar, since screens use the rl_titleBar layout as their title
        // bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        //应用如果已经被回收，则重新启动欢迎页面 (a configuration change keeps the process and restores the screen)
        if (savedInstanceState != null && getLastNonConfigurationInstance() == null) {
            // CLEAR_TOP removes activities above an existing welcome screen; finish() does not
            // return early, so the status bar setup and super.onCreate below still run.
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        // Runs before super.onCreate; subclasses may call initStatusBar again to use a different
        // colour.
        this.initStatusBar(R.color.color_f6f7f9);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Closes and releases the loading dialog whenever the screen leaves the foreground, so a
        // dialog shown before a pause is not reshown afterward.
        this.dismissLoadingDialog();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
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
