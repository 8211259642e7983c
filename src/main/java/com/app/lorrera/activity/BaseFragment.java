/*
 * Gives fragments the same title-bar, loading-panel, loading-dialog and click-routing help as the
 * activity base, but each view lookup searches a root view the subclass passes in, usually the
 * inflated layout. Subclasses call initTitleBar, initLoadingViews and initLoadingFailViews with
 * that root, then switch panels with showLoadingState or setLoadingState. Clicks on the back icon,
 * the failure text and the right-hand title action reach onClick, which routes them to empty
 * hooks. The status bar is set up again on every resume, and the loading dialog is released when
 * the fragment is destroyed.
 */
package com.app.lorrera.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.LoadingDialog;
import com.basic.tools.basic.BasicFragment;
import com.gyf.immersionbar.ImmersionBar;

public class BaseFragment extends BasicFragment {
    private RelativeLayout loadingProgressLayout;
    private TextView loadingText;

    private RelativeLayout loadingFailLayout;
    private TextView loadingFailText;

    private RelativeLayout titleBarLayout;

    private TextView titleBarName;
    private TextView titleBarRight;

    private ImageView backButton;

    private ImageView loadingProgressIcon;

    private InputMethodManager inputMethodManager = null;

    public int pageSize = 15;

    public int pageNo = 1;

    public String updateFlag = "";

    /**
     * Holds at most one loading dialog; null means the next showLoadingDialog builds a new one.
     */
    private LoadingDialog loadingDialog;

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void dismissDialogWithResult(String msg, boolean hideAfterWhile, boolean success) {
        if (loadingDialog != null) {
            // The dialog shows the outcome and handles its own closing; clearing the field makes
            // the next showLoadingDialog create a new dialog.
            loadingDialog.showResult(msg, hideAfterWhile, success);
            loadingDialog = null;
        }

    }

    protected <T extends View> T findViewOf(View parent, int resId) {
        try {
            // Relies on the generic return type of findViewById to reach T, so no cast is written
            // here.
            return parent.findViewById(resId);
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
        // Needs both the input service from onCreate and an attached activity, whose decor view
        // supplies the window token.
        if ((inputMethodManager != null) && (getActivity() != null)) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    protected void showMessageDialog(String message) {
        // getActivity() is used as the dialog's context, so this should be called only while the
        // fragment is attached.
        Dialog messageDialog = new ConfirmDialog(getActivity(), message, true);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.show();
    }

    protected void initLoadingFailViews(View view) {
        try {
            // Runs only once; the failure panel starts hidden and its text is wired to onClick for
            // retries.
            if (loadingFailText == null) {
                loadingFailText = findViewOf(view, R.id.tv_LoadingFail);
                loadingFailLayout = findViewOf(view, R.id.rl_loadingFail);
                // If either view is missing, this line or the next throws; the catch swallows it,
                // and because loadingFailText may already be set, a later call will not retry.
                loadingFailLayout.setVisibility(View.GONE);

                loadingFailText.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    protected void initLoadingViews(View view) {
        try {
            if (loadingProgressLayout == null) {
                loadingProgressLayout = findViewOf(view, R.id.rl_loadingProgress);
                loadingProgressIcon = findViewOf(view, R.id.iv_loadingProgress);
                loadingText = findViewOf(view, R.id.tv_loadingText);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    protected void initTitleBar(View view) {
        try {
            // If any of these views is missing, a later call on it throws and the error is logged;
            // because titleBarName may already be set, a later call will not retry.
            if (titleBarName == null) {
                titleBarLayout = findViewOf(view, R.id.rl_titleBar);

                titleBarName = findViewOf(view, R.id.tv_titleBarName);
                titleBarRight = findViewOf(view, R.id.tv_titleBarRight);
                backButton = findViewOf(view, R.id.iv_back);
                // The right-hand action starts INVISIBLE until a subclass shows it with
                // setTitleBarRight or setTitleBarRightVisible.
                titleBarRight.setVisibility(View.INVISIBLE);
                titleBarRight.setOnClickListener(this);
                backButton.setOnClickListener(this);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    protected void setAnimationPlaying(ImageView animationView, boolean playing) {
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

    protected void setTitleBarBackground(int color) {
        if (titleBarLayout != null) {
            // requireActivity() throws IllegalStateException if the fragment is not attached when
            // a title bar exists.
            titleBarLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(), color));
        }
    }

    protected void initStatusBar(@ColorRes int bgColor) {
        // Uses dark status-bar text by default; call initStatusBarWithDarkFont to choose light
        // text.
        initStatusBarWithDarkFont(bgColor, true);
    }

    protected void initStatusBarWithDarkFont(@ColorRes int bgColor, boolean darkFont) {
        ImmersionBar.with(this).fitsSystemWindows(true)
                .statusBarDarkFont(darkFont)
                .statusBarColor(bgColor)
                .init();
    }

    protected void setBackButtonVisible(boolean visible) {
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setTitleText(String titleText) {
        if (titleBarName != null) {
            titleBarName.setText(titleText);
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

    public void showLoadingState(int state) {
        this.setLoadingState(state, "");
    }

    /**
     * State 1 shows the progress panel and its animation, state 3 shows the failure panel, and any
     * other value hides both. Unlike the activity version, the failure text gets no icon here.
     */
    protected void setLoadingState(int state, String msg) {
        try {
            if (loadingProgressLayout != null && loadingFailText != null && loadingFailLayout != null) {
                loadingProgressLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
                this.setAnimationPlaying(loadingProgressIcon, state == 1);

                loadingFailLayout.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
                if (3 == state) {
                    // With a network, an empty msg falls back to the not-found text; without one,
                    // the network-error text replaces msg.
                    if (CommonUtils.isNetworkAvailable()) {
                        loadingFailText.setText(TextUtils.isEmpty(msg) ? "对不起，没找到您要的信息！" : msg);
                    } else {
                        loadingFailText.setText("网络不给力，请检查后再试！");
                    }
                }
                // Set for every state; an empty msg gives the default loading label, which here
                // has no ellipsis.
                loadingText.setText(TextUtils.isEmpty(msg) ? "努力加载中" : msg);
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    public void showLoadingDialog(String loadingMsg) {
        if (loadingDialog == null) {
            // getActivity() is the dialog's context; a repeat call reshows the existing dialog and
            // ignores the new message.
            loadingDialog = new LoadingDialog(getActivity(), loadingMsg);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } else {
            loadingDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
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

    protected void onBackClick() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            // The input service is fetched only here, so a fragment created while detached never
            // gets one and its keyboard helper does nothing.
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the loading dialog before the fragment goes away; the activity base does this
        // on pause instead.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    protected void onLoadingFailClick() {

    }

    protected void onTitleBarRightClick() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the status bar colour is restored whenever this fragment
        // becomes visible again; subclasses can override initStatusBar to change it.
        this.initStatusBar(R.color.color_f6f7f9);
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
