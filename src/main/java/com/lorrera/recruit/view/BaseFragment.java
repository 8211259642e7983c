/*
 * Fragment counterpart of BaseActivity's loading support: a loading/failure layout bound from the
 * fragment's view, a loading dialog created on first use, and click routing to empty hooks that
 * subclasses override. Subclasses call initLoadingLayout with their inflated view, then
 * setLoadingState with tag 1, tag 2 or another tag. Unlike the activity version, the loading text
 * is always the default string, the list may be null, and showLoadingDialog passes an empty
 * message through unchanged. onResume resets the status bar to white every time the fragment
 * resumes.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import com.basic.tools.basic.BasicFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.LoadingDialog;

public class BaseFragment extends BasicFragment {
    /**
     * Null until initLoadingLayout binds it; setLoadingState ignores every call until then.
     */
    private RelativeLayout loadingLayout;
    private ImageView loadingAnim;
    private ImageView loadingFailIcon;
    private TextView loadingText;
    private LoadingDialog loadingDialog = null;

    /**
     * 设置加载动画显示效果
     */
    private void setLoadingAnimation(boolean status) {
        // Needs the loading image's drawable to be an AnimationDrawable; starting shows the
        // animation and hides the failure icon, and stopping does the reverse.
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
        try {
            // Only updates while the layout is visible. Network-error substrings switch to the
            // no-network text and icon, "NODATA" shows "暂无信息", empty or null shows the default
            // not-found text, and any other message is shown as given.
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                setLoadingAnimation(false);
                loadingFailIcon.setImageResource(R.mipmap.enp_img_no_information);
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

    /**
     * 移除正在加载的提示框
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Plain lookup with no click listener.
     */
    public <T extends View> T findView(View contentView, int resId) {
        return findClickableView(contentView, resId, false);
    }

    /**
     * The generic cast is unchecked, so a wrong view type fails at the caller's assignment, not
     * inside this catch.
     */
    public <T extends View> T findClickableView(View contentView, int resId, boolean isOnClickListener) {
        try {
            T t = contentView.findViewById(resId);
            if (isOnClickListener && t != null) {
                t.setOnClickListener(this);
            }
            return t;
        } catch (Exception e) {
            return null;
        }
    }


    public void showConfirmDialog(Activity activity, String tips) {
        CommonDialog dialog = new CommonDialog(activity, tips, 1);
        dialog.setButtonTexts("确定", "");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * 初始化加载失败提示布局
     */
    public void initLoadingLayout(View view) {
        try {
            // Binds only once; a second call with another view keeps the first binding.
            if (view != null && loadingLayout == null) {
                loadingLayout = view.findViewById(R.id.rl_loading_or_fail);
                loadingAnim = view.findViewById(R.id.iv_loading_anima);
                loadingFailIcon = view.findViewById(R.id.iv_loading_fail);
                loadingText = view.findViewById(R.id.tv_loading_first);
                loadingLayout.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    protected void setStatusBarColor(@ColorRes int color) {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(color)
                .init();
    }

    /**
     * listView数据加载成功,失败,正在加载
     *
     * @param tag        2:加载成功,1:列表页面的正在加载,其他:加载失败
     * @param listView   当前页面的主列表
     * @param failureMsg 失败原因
     */
    public void setLoadingState(int tag, View listView, String failureMsg) {
        try {
            // A null listView is allowed, in which case only the layout is toggled. Tag 1 ignores
            // failureMsg and always shows the default loading string.
            if (loadingLayout != null) {
                if (listView != null) {
                    listView.setVisibility(tag == 2 ? View.VISIBLE : View.GONE);
                }
                loadingLayout.setVisibility(tag == 2 ? View.GONE : View.VISIBLE);
                if (tag == 1) {
                    loadingText.setTextColor(Color.parseColor("#333333"));
                    loadingText.setText(getResources().getString(R.string.enp_loading_text));
                    setLoadingAnimation(true);
                } else {
                    loadingText.setTextColor(Color.parseColor("#999999"));
                    showLoadFailure(failureMsg);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void showLoading(String msg) {
        showLoadingDialog(getActivity(), msg);
    }

    /**
     * 加载dialog
     */
    public void showLoadingDialog(Activity activity, String msg) {
        // A null activity on the first call leaves the dialog uncreated; the message is passed
        // through as given, even when empty.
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

    public void onBackClick() {

    }

    public void onTitleRightClick() {

    }

    public void onLoadRetryClick() {

    }

    /**
     * Same routing as BaseActivity; a click on rl_loading_or_fail calls onLoadRetryClick, which
     * AlreadyInvitationFragment overrides to reload.
     */
    @Override
    public void onClick(View v) {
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog before the fragment is destroyed.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied again on every resume.
        setStatusBarColor(R.color.white);
    }

}
