/*
 * Shows the job seeker's personal center: a profile header, the resume open/hide switch, a refresh
 * control, activity counters, a tip banner and a menu of links to other screens. onCreateView
 * inflates the layout once and initViews binds the widgets. onResume then re-syncs from
 * UserPreferences and calls loadUserInfo, whose "getuser" response feeds updateLoginState,
 * fillResumeData, the share fields, the counters and updateResumeTips. The switch's checked state,
 * the work state text's tag and the refresh icon's tag hold state that later handlers read back,
 * and UserPreferences mirrors the resume flag and open state. The work state, open mode and
 * refresh requests revert or re-sync these widgets in their callbacks.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.OptionPickerHelper;
import com.app.lorrera.utils.PictureEditorHelper;
import com.app.lorrera.utils.TextViewUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.ShareDialog;
import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;
import com.basic.tools.glide.BasicPictureHandle;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 **/

public class MyCenterFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private ImageView userHeadIcon;
    private TextView userNameText, workStateText, resumePerfectionText, hideResumeText, resumeRankText, editResumeText, uploadEnclosureText;
    /**
     * Its tag holds the server's refresh time. An empty tag means a refresh may be requested; a
     * non-empty tag is shown as a toast by onRefreshResumeClick instead of refreshing.
     */
    private ImageView refreshStatusIcon;
    /**
     * Checked means the resume is open. Changes made from code go through setHideResumeSwitch so
     * that onCheckedChanged does not fire and send a request.
     */
    private Switch hideResumeSwitch;
    private TextView updateResumeTitleTips, updateResumeTips, updateResumeButton, updateResumeCloseButton, browseNumText, deliverNumText, interviewNumText, favoriteNumText;
    private LinearLayout resumeInfoLayout, topLayout;
    private ConstraintLayout updateResumeInfoLayout;
    private View openResumeTopLine, interviewEvaluateDot, updateAppDot;
    private RelativeLayout openResumeLayout;
    private View rootView;
    /**
     * Shared by the ResumeEditActivity and CreateResumeActivity launches. onActivityResult reloads
     * user info whenever this code comes back, whatever the resultCode.
     */
    private static int resumeEditRequestCode = 258;
    /**
     * The share fields start empty, so the share dialog receives empty strings until loadUserInfo
     * fills them. The three tip texts are cached by updateResumeTips so updateJobStateTag can
     * rebuild the banner after the work state changes.
     */
    private String shareTitle = "", sharePhoto = "", shareContent = "", shareLink = "", completeWord, completeWordSub, updateResumeWord;
    /**
     * Guards loadUserInfo against overlapping requests, for example when onActivityResult and
     * onResume run close together. It is cleared in the response's finally block.
     */
    private boolean isRequestingUserInfo = false;
    /**
     * Video count from the last resume data. onClick uses it to choose between the short video
     * screen and its demo.
     */
    private int videoCount = 0;

    /**
     * Binds every widget field from rootView, so it must run after inflation and before any method
     * that touches those fields; onCreateView calls it right after the first inflate.
     */
    private void initViews() {
        initTitleBar(rootView);                       //初始化标题栏
        setTitleText("我的");                          //设置标题栏文字
        setBackButtonVisible(false);
        setTitleBarRightVisible(false);
        TextView titleNameText = findViewOf(rootView, R.id.tv_titleBarName);//标题栏名称
        // The ids fetched here with findClickableViewOf are matched by cases in onClick below.
        ConstraintLayout userInfoLayout = findClickableViewOf(rootView, R.id.cl_userInfo, true);  //个人信息
        topLayout = findViewOf(rootView, R.id.ll_topLayout);
        ((AppBarLayout) findViewOf(rootView, R.id.appBarLayout)).addOnOffsetChangedListener((appBarLayout, verticalOffset) -> updateTitleVisibility(titleNameText, appBarLayout, verticalOffset));
        // These two views use the fragment itself as their listener, so they land in the same
        // onClick switch.
        findViewOf(rootView, R.id.iv_scan).setOnClickListener(this);           //扫码
        findViewOf(rootView, R.id.iv_setting).setOnClickListener(this);        //设置
        userNameText = findViewOf(rootView, R.id.tv_userName);            //用户名
        workStateText = findClickableViewOf(rootView, R.id.tv_workState, true);  //工作状态
        resumePerfectionText = findViewOf(rootView, R.id.tv_resumePerfectionDegree);    //简历完善度
        hideResumeText = findViewOf(rootView, R.id.tv_hideResume);       //隐藏简历
        resumeRankText = findClickableViewOf(rootView, R.id.tv_resumeRank, true);    //简历排名
        editResumeText = findViewOf(rootView, R.id.tv_editResume);       //编辑简历
        refreshStatusIcon = findViewOf(rootView, R.id.iv_refreshStatus);              //刷新状态
        findClickableViewOf(rootView, R.id.rl_refreshResume, true);        //刷新
        updateResumeTitleTips = findViewOf(rootView, R.id.tv_updateResumeInfoTitleTips);            //提示
        updateResumeTips = findViewOf(rootView, R.id.tv_updateResumeInfoTips);           //提示内容
        updateResumeButton = findViewOf(rootView, R.id.tv_updateResume);             //更新简历
        updateResumeCloseButton = findViewOf(rootView, R.id.tv_updateResumeClose);             //关闭
        ImageView tipsIcon = findViewOf(rootView, R.id.iv_tipsIcon);
        Glide.with(this).load(R.drawable.my_center_tips_icon).into(tipsIcon);  //提示内容ICON
        userHeadIcon = findClickableViewOf(rootView, R.id.iv_userHead, true);  //用户头像
        hideResumeSwitch = findClickableViewOf(rootView, R.id.switch_hideResume, true);  //隐藏简历
        // Toggling the switch reaches onCheckedChanged, which drives setResumeOpenMode. Code that
        // sets the switch detaches this listener first.
        hideResumeSwitch.setOnCheckedChangeListener(this);                                        //隐藏简历
        resumeInfoLayout = findViewOf(rootView, R.id.ll_resumeInfo);  //简历信息
        updateResumeInfoLayout = findViewOf(rootView, R.id.cl_updateResumeInfo);                  //更新简历提示
        openResumeTopLine = findViewOf(rootView, R.id.view_openResumeTopLine);                                  //隐藏简历上部分割线
        openResumeLayout = findViewOf(rootView, R.id.rl_openResume);                  //隐藏简历
        browseNumText = findViewOf(rootView, R.id.tv_browseNum);                          //浏览数
        deliverNumText = findViewOf(rootView, R.id.tv_deliverNum);                            //投递数
        interviewNumText = findViewOf(rootView, R.id.tv_interviewNum);                          //面试邀请数
        favoriteNumText = findViewOf(rootView, R.id.tv_favoriteNum);                            //收藏数
        findClickableViewOf(rootView, R.id.tv_privacySetting, true);                    //隐私设置
        findClickableViewOf(rootView, R.id.tv_interviewEvaluate, true);                         //面试评价
        findClickableViewOf(rootView, R.id.tv_helpAndFeedBack, true);                   //帮助
        findClickableViewOf(rootView, R.id.tv_recruit, true);                           //我要招聘
        findClickableViewOf(rootView, R.id.tv_previewResume, true);                     //预览简历
        findClickableViewOf(rootView, R.id.tv_uploadPersonPhoto, true);                 //上传个人相册
        findClickableViewOf(rootView, R.id.tv_shareApp, true);                          //分享APP
        findClickableViewOf(rootView, R.id.tv_shortVideo, true);
        findClickableViewOf(rootView, R.id.ll_browse, true);                     //浏览记录
        findClickableViewOf(rootView, R.id.ll_deliver, true);                   //投递记录
        findClickableViewOf(rootView, R.id.ll_interview, true);               //面试笔记
        findClickableViewOf(rootView, R.id.ll_favorite, true);
        uploadEnclosureText = findClickableViewOf(rootView, R.id.tv_uploadEnclosure, true);                        //上传附件简历
        interviewEvaluateDot = findViewOf(rootView, R.id.view_interviewEvaluateDot);     //评价小红点
        updateAppDot = findViewOf(rootView, R.id.view_updateAppDot);                     //App版本小红点
        // The tip banner starts hidden. updateResumeTips makes it visible once loadUserInfo
        // delivers the tip texts.
        updateResumeInfoLayout.setVisibility(View.GONE);
    }

    /**
     * 修改工作状态
     *
     * @param beforeJobStateText 修改前工作状态
     */

    private void updateWorkState(String beforeJobStateText) {
        // Only users with a resume can change their work state; without one this call does
        // nothing.
        if (UserPreferences.getResumeFlag()) {
            // The current state id lives in the text view's tag. The id and the text passed in are
            // captured here so that a failed save can restore both.
            final String beforeJobStateId = CommonUtils.getViewTag(workStateText);
            // The picker is given workStateText as its target. onSelected reads the chosen id back
            // from that view's tag, and the finally block below restores text and tag when saving
            // fails.
            OptionPickerHelper.getInstance().showPickerWithCallback(
                    getActivity(),
                    workStateText,
                    "15",
                    "",
                    new OptionPickerHelper.SimpleCallback() {
                        @Override
                        public void onSelected() {
                            NetWorkRequest.request(getActivity(), "save_job_state&job_state_id=" + CommonUtils.getViewTag(workStateText), null, new StringCallback() {
                                @Override
                                public void onResult(String resultString) {
                                    boolean isOk = false;
                                    try {
                                        JSONObject result = new JSONObject(resultString);
                                        // The assignment inside the condition records success for
                                        // the finally block. A parse error also leaves isOk false.
                                        if (isOk = result.optBoolean("success")) {
                                            // Choosing state "4" also hides the resume locally.
                                            // The switch is turned off without firing
                                            // onCheckedChanged, the preference is cleared and the
                                            // label reads hidden; no open-mode request is sent
                                            // from here.
                                            if ("4".equals(CommonUtils.getViewTag(workStateText))) {
                                                setHideResumeSwitch(false);
                                                UserPreferences.setResumeSwitch(false);
                                                hideResumeText.setText("已隐藏");
                                            }
                                            // Stores the new id and rebuilds the tip banner, whose
                                            // first branch checks for state "4" while the resume
                                            // is open.
                                            updateJobStateTag(CommonUtils.getViewTag(workStateText));
                                            ToastUtil.showToast("修改成功");
                                        } else {
                                            ToastUtil.showToast(result.optString("msg"));
                                        }
                                    } catch (JSONException e) {
                                        ToastUtil.showToast("修改失败");
                                        LogUtils.logError(e.getLocalizedMessage());
                                    } finally {
                                        // A server refusal or an unparsable response puts the
                                        // previous text and id back, so the view does not keep a
                                        // state the server did not save.
                                        if (!isOk) {
                                            workStateText.setText(beforeJobStateText);
                                            workStateText.setTag(beforeJobStateId);
                                        }
                                    }
                                }
                            });
                        }
                    }
            );
        }
    }


    /**
     * 开启或关闭简历
     *
     * @param resumeStatus 开启或关闭
     */

    private void setResumeOpenMode(boolean resumeStatus) {
        // Reached from onCheckedChanged with the switch already moved by the user and disabled.
        // The finally block re-enables the switch and closes this dialog.
        showLoadingDialog(resumeStatus ? "公开中..." : "隐藏中...");
        // open_mode is "1" to open the resume and "0" to hide it.
        NetWorkRequest.request(getActivity(), "set_open&open_mode=" + (resumeStatus ? "1" : "0"), null, new StringCallback() {
            @Override
            public void onResult(String resultString) {
                boolean isOk = false;
                try {
                    JSONObject result = new JSONObject(resultString);
                    if (isOk = result.optBoolean("success")) {
                        hideResumeText.setText(resumeStatus ? "已公开" : "已隐藏");
                        UserPreferences.setResumeSwitch(resumeStatus);
                        // On success the server returns the current job state id and possibly a
                        // refresh time. Both are applied before the code decides which message to
                        // show.
                        String jobStateId = result.optJSONObject("data").optString("job_state_id");
                        updateJobStateTag(jobStateId);
                        String refreshTime = result.optJSONObject("data").optString("refresh_time");
                        // An empty refresh_time leaves the refresh icon and its tag as they were.
                        if (!TextUtils.isEmpty(refreshTime)) {
                            refreshStatusIcon.setImageResource(R.mipmap.my_already_icon);
                            refreshStatusIcon.setTag(refreshTime);
                        }
                        // Opening the resume while the work state is "4" shows a dialog offering
                        // to change the state, in place of the success toast. Confirming reopens
                        // the work state picker, passing the current text for rollback.
                        if ((resumeStatus && jobStateId.equals("4"))) {
                            ConfirmDialog confirm = new ConfirmDialog(getActivity(), "简历已公开，你的简历求职状态为“不考虑换工作”，HR不会主动联系你，是否更换求职状态");
                            confirm.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {
                                    updateWorkState(workStateText.getText().toString());
                                }
                            });
                            confirm.show();
                        } else {
                            ToastUtil.showToast(resumeStatus ? "简历已公开" : "简历已隐藏");
                        }
                    } else {
                        // getString throws when "msg" is absent, which lands in the catch and
                        // shows the generic failure toast.
                        ToastUtil.showToast(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showToast("操作失败");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // resumeStatus == isOk keeps the requested position on success and flips it
                    // back on failure. For example, opening (true) that fails (false) gives false,
                    // so the switch returns to off; hiding (false) that fails gives true, so it
                    // returns to on.
                    setHideResumeSwitch(resumeStatus == isOk);
                    hideResumeSwitch.setEnabled(true);
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Keeps the tag and the tip banner in step. The banner is rebuilt from the cached texts
     * because its first branch depends on this id.
     */
    private void updateJobStateTag(String jobStateId) {
        workStateText.setTag(jobStateId);
        updateResumeTips(completeWord, completeWordSub, updateResumeWord);
    }


    /**
     * 刷新简历
     *
     * @param refreshAndOpen 是否以公开状态刷新
     */

    private void refreshResume(boolean refreshAndOpen) {
        // Every refresh started from onRefreshResumeClick passes true, asking the server to open
        // the resume as part of the refresh.
        showLoadingDialog("刷新中...");
        NetWorkRequest.request(getActivity(), "refresh_resume&refresh_and_open=" + (refreshAndOpen ? "1" : "0"), null, new StringCallback() {
            @Override
            public void onResult(String resultString) {
                try {
                    JSONObject result = new JSONObject(resultString);
                    if (result.optBoolean("success")) {
                        // When the refresh also opens the resume, the preference and the switch
                        // are set to open. The listener is detached around setChecked so
                        // onCheckedChanged does not send a second open request.
                        if (refreshAndOpen) {
                            UserPreferences.setResumeSwitch(true);
                            hideResumeSwitch.setOnCheckedChangeListener(null);
                            hideResumeSwitch.setChecked(true);
                            hideResumeSwitch.setOnCheckedChangeListener(MyCenterFragment.this);
                        }
                        // A returned refresh time marks the resume as already refreshed. A later
                        // tap shows this text instead of refreshing again.
                        String refreshTime = result.optJSONObject("data").optString("refresh_time");
                        if (!TextUtils.isEmpty(refreshTime)) {
                            refreshStatusIcon.setImageResource(R.mipmap.my_already_icon);
                            refreshStatusIcon.setTag(refreshTime);
                        }
                    } else {
                        ToastUtil.showToast(result.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("刷新失败...");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 根据滚动偏移切换标题栏的显示
     *
     * @param titleNameText 标题
     * @param appBarLayout  AppBarLayout
     * @param verticalOffset 偏移距离
     */

    private void updateTitleVisibility(TextView titleNameText, AppBarLayout appBarLayout, int verticalOffset) {
        // Twice the offset divided by the full scroll range gives 0 when expanded and 2 when fully
        // collapsed, so above 1.8 means more than 90% collapsed. For example, a range of 400 and
        // an offset of -380 give 1.9 and show the compact title; an offset of -300 gives 1.5 and
        // keeps the header.
        float absLen = Math.abs(verticalOffset * 2f / appBarLayout.getTotalScrollRange());
        if (absLen > 1.8) {
            // INVISIBLE keeps the header's space in the layout, while the title uses GONE when it
            // is hidden.
            topLayout.setVisibility(View.INVISIBLE);
            titleNameText.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            titleNameText.setVisibility(View.GONE);
        }
    }

    /**
     * 扫码
     */
    private void openScanActivity(boolean allGranted, List deniedList) {
        // Opens the scanner only when every requested permission was granted; otherwise nothing
        // happens.
        if (allGranted) {
            CommonUtils.startActivity(getActivity(), ErWeiMaScanActivity.class);
        }
    }

    /**
     * 关闭更新提示
     *
     * @param view View
     */

    private void dismissUpdateTips(View view) {
        updateResumeInfoLayout.setVisibility(View.GONE);
        // Stores the dismissal time. updateResumeTips shows the state "4" warning again only when
        // isSameDay reports that this time and the current time fall on different days.
        UserPreferences.setMyCenterHideResumeTime(System.currentTimeMillis());
    }

    /**
     * 跳转去更新简历
     *
     * @param view View
     */

    private void goUpdateResume(View view) {
        // The three editor launches share one request code, so returning from any of them reloads
        // user info.
        CommonUtils.startActivityForResult(this, ResumeEditActivity.class, resumeEditRequestCode);
    }

    /**
     * 关闭提示更新简历
     *
     * @param view View
     */

    private void closeUpdateTips(View view) {
        updateResumeInfoLayout.setVisibility(View.GONE);
        // Hides the banner at once and notifies the server without a callback, so the response is
        // ignored.
        NetWorkRequest.request(getActivity(), "close_get_user_year_update", null, null);
    }

    /**
     * 跳转简历编辑页面
     *
     * @param view View
     */

    private void goCompleteResume(View view) {
        CommonUtils.startActivityForResult(this, ResumeEditActivity.class, resumeEditRequestCode);
    }

    /**
     * 简历编辑
     *
     * @param view View
     */

    private void goCompleteResumeInfo(View view) {
        CommonUtils.startActivityForResult(this, ResumeEditActivity.class, resumeEditRequestCode);
    }

    /**
     * 刷新简历
     */

    private void onRefreshResumeClick() {
        // A non-empty tag is the refresh time from an earlier refresh. It is shown as a toast and
        // no request is sent.
        if (!TextUtils.isEmpty(CommonUtils.getViewTag(refreshStatusIcon))) {
            ToastUtil.showToast(CommonUtils.getViewTag(refreshStatusIcon));
        } else if (!hideResumeSwitch.isChecked()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "是否公开并刷新简历？", "刷新简历", "取消");
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    refreshResume(true);
                }
            });
            confirmDialog.show();
        } else {
            refreshResume(true);
        }
    }


    /**
     * 关闭或打开Switch状态
     *
     * @param open 是否打开
     */

    private void setHideResumeSwitch(boolean open) {
        // Detaching the listener before setChecked stops onCheckedChanged from running. Otherwise
        // it would disable the switch and send, or ask to confirm, an open-mode change.
        hideResumeSwitch.setOnCheckedChangeListener(null);
        hideResumeSwitch.setChecked(open);
        hideResumeSwitch.setOnCheckedChangeListener(MyCenterFragment.this);
    }

    /**
     * 根据是否有简历更新显示
     */

    private void updateLoginState() {
        // Without a resume, the header becomes a create-resume prompt and the resume block is
        // hidden. With one, this only restores the block's visibility and the edit label, and
        // fillResumeData fills in the rest.
        if (!UserPreferences.getResumeFlag()) {
            resumeInfoLayout.setVisibility(View.GONE);
            resumePerfectionText.setVisibility(View.GONE);
            userNameText.setText("创建简历");
            setTitleText("创建简历");
            workStateText.setText("获取更多名企推荐职位");
            workStateText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            editResumeText.setText("");
        } else {
            resumeInfoLayout.setVisibility(View.VISIBLE);
            editResumeText.setText("编辑简历");
            resumeRankText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 小红点
     */

    private void updateRedDot() {
        // The tab badge is on if either dot is VISIBLE. interviewEvaluateDot uses INVISIBLE when
        // off, which counts as off here. This reads the static MainActivity.instance.
        MainActivity.instance.setMyCenterBadgeVisible((interviewEvaluateDot.getVisibility() == View.VISIBLE) || (updateAppDot.getVisibility() == View.VISIBLE));
    }

    /**
     * 填充简历数据
     *
     * @param resumeData        简历数据
     * @param resumeCompleteWord 简历完善状态
     */

    private void fillResumeData(JSONObject resumeData, String resumeCompleteWord) {
        // The whole body is in one try. A missing "basic" or "other" object, or a key absent for
        // getString, stops filling at that point, and the later widgets keep their previous
        // values.
        try {
            if (!UserPreferences.getResumeFlag()) return;
            if (resumeData == null) return;
            JSONObject basicInfo = resumeData.optJSONObject("basic"), other = resumeData.optJSONObject("other");
            userNameText.setVisibility(View.VISIBLE);
            workStateText.setVisibility(View.VISIBLE);
            // complete_percent becomes 0 when absent, which hides the percentage text below.
            int percent = other.optInt("complete_percent");
            videoCount = other.optInt("video_count", 0);
            // Only "1" counts as open; any other value, including an absent key, is treated as
            // hidden. The switch is set without triggering an open-mode request.
            boolean isOpen = other.optString("is_open").equals("1");
            UserPreferences.setResumeSwitch(isOpen);
            hideResumeText.setText(isOpen ? "已公开" : "已隐藏");
            setHideResumeSwitch(isOpen);
            String userHeadUrl = basicInfo.getString("photo_display");
            if (!TextUtils.isEmpty(userHeadUrl)) {
                ImageLoader.getInstance().loadImage(getActivity(), userHeadUrl, userHeadIcon, R.mipmap.my_default_head_icon);
            } else {
                userHeadIcon.setImageResource(R.mipmap.my_default_head_icon);
            }
            String userName = basicInfo.getString("user_name");
            userNameText.setText(userName);
            setTitleText(userName);
            UserPreferences.setResumeUserName(userName);
            UserPreferences.setUserHead(userHeadUrl);
            basicInfo.getString("sex");
            basicInfo.getString("age");
            basicInfo.getString("degree_text");
            String jobStateId = basicInfo.optString("job_state_id");
            // Restores the edit icon that updateLoginState clears when there is no resume.
            workStateText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.my_modification_icon, 0);
            // The text is set even while it is hidden, so a percent of 0 still writes "0%".
            resumePerfectionText.setVisibility(percent <= 0 ? View.GONE : View.VISIBLE);
            resumePerfectionText.setText(percent + "%");
            String stateText = basicInfo.optString("job_state_text");
            // An empty state text shows a prompt, while the tag still receives the id, which may
            // be empty.
            workStateText.setText(TextUtils.isEmpty(stateText) ? "请完善求职状态" : stateText);
            workStateText.setTag(jobStateId);
            // can_refresh "1" clears the tag so that a tap refreshes. Otherwise a non-empty
            // refresh_time fills the tag so that a tap shows it. If neither applies, the icon and
            // tag keep their earlier values.
            if (other.optString("can_refresh").equals("1")) {
                refreshStatusIcon.setImageResource(R.mipmap.my_wate_icon);
                refreshStatusIcon.setTag("");
            } else {
                String refreshTime = other.optString("refresh_time");
                if (!TextUtils.isEmpty(refreshTime)) {
                    refreshStatusIcon.setImageResource(R.mipmap.my_already_icon);
                    refreshStatusIcon.setTag(refreshTime);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * 跳转切换身份对应的登录
     */
    private void openSwitchToCompany() {
        // requireContext throws if the fragment is not attached to a context.
        startActivity(new Intent(requireContext(), SwitchToCompanyActivity.class));
    }

    /**
     * 更新简历提示数据
     *
     * @param completeResumeWord    完善提醒文案
     * @param completeResumeWordSub 完善提醒副文案
     * @param updateResumeWord      更新提示内容
     */

    private void updateResumeTips(String completeResumeWord, String completeResumeWordSub, String updateResumeWord) {
        // Caches the texts so updateJobStateTag can rerun this method with the same inputs after
        // the work state changes.
        this.completeWord = completeResumeWord;
        this.completeWordSub = completeResumeWordSub;
        this.updateResumeWord = updateResumeWord;
        // The banner is made visible first; only the last branch hides it again when there is
        // nothing to show.
        updateResumeInfoLayout.setVisibility(View.VISIBLE);
        Log.v("DSADSA", "1:" + UserPreferences.getResumeSwitch() + "2:" + TextUtils.equals("4", CommonUtils.getViewTag(workStateText)) + "3" + CommonUtils.isSameDay(UserPreferences.getMyCenterHideResumeTime(), System.currentTimeMillis()));
        // The order of priority is the state "4" warning (resume open, state "4", not dismissed
        // today), then the update prompt, then the complete prompt. For example, with an open
        // resume, state "4" and a dismissal yesterday, the warning shows with only a close button,
        // even if updateResumeWord is set.
        if (UserPreferences.getResumeSwitch() && TextUtils.equals("4", CommonUtils.getViewTag(workStateText))
                && !CommonUtils.isSameDay(UserPreferences.getMyCenterHideResumeTime(), System.currentTimeMillis())) {
            // Clearing the banner click removes any listener left behind by the complete branch on
            // an earlier call.
            updateResumeInfoLayout.setOnClickListener(null);
            updateResumeTitleTips.setText("当前状态“不考虑换工作“，HR将不会主动联系你");
            updateResumeTips.setVisibility(View.GONE);
            updateResumeButton.setVisibility(View.GONE);
            updateResumeCloseButton.setVisibility(View.VISIBLE);
            updateResumeCloseButton.setOnClickListener(v -> dismissUpdateTips(v));
        } else if (!TextUtils.isEmpty(updateResumeWord)) {
            // The update prompt offers both an update button and a close button, and the banner
            // itself is not clickable.
            updateResumeInfoLayout.setOnClickListener(null);
            updateResumeTitleTips.setText(updateResumeWord);
            updateResumeTips.setVisibility(View.GONE);
            updateResumeButton.setVisibility(View.VISIBLE);
            updateResumeButton.setText("去更新");
            updateResumeButton.setOnClickListener(v -> goUpdateResume(v));
            updateResumeCloseButton.setVisibility(View.VISIBLE);
            updateResumeCloseButton.setOnClickListener(v -> closeUpdateTips(v));
        } else {
            // In this branch both the whole banner and the button open the editor, and there is no
            // close button.
            if (!TextUtils.isEmpty(completeResumeWord)) {
                updateResumeInfoLayout.setOnClickListener(v -> goCompleteResume(v));
                updateResumeTitleTips.setText(completeResumeWord);
                TextViewUtils.setTextOrHide(updateResumeTips, completeResumeWordSub);
                updateResumeButton.setVisibility(View.VISIBLE);
                updateResumeButton.setText("去完善");
                updateResumeButton.setOnClickListener(v -> goCompleteResumeInfo(v));
                updateResumeCloseButton.setVisibility(View.GONE);
            } else {
                updateResumeInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取用户信息
     */

    public void loadUserInfo() {
        // Drops the call while a request is in flight. The flag is reset in the callback's finally
        // block, whatever the outcome.
        if (isRequestingUserInfo) return;
        isRequestingUserInfo = true;
        NetWorkRequest.request(getActivity(), "getuser&is_simple=", null, new StringCallback() {
            @Override
            public void onResult(String resultString) {
                try {
                    JSONObject result = new JSONObject(resultString);
                    if (result.optBoolean("success")) {
                        JSONObject data = result.optJSONObject("data");
                        // has_resume must be exactly "1". The flag is stored before
                        // updateLoginState and fillResumeData, which both read it.
                        UserPreferences.setResumeFlag(TextUtils.equals("1", data.optString("has_resume")));
                        updateLoginState();
                        UserPreferences.setPersonalOrIntermediary(data.optString("agent_type"));  //是否开通中介
                        // INVISIBLE when there are no evaluations, which updateRedDot treats as
                        // off.
                        interviewEvaluateDot.setVisibility(data.optInt("appraise_count") > 0 ? View.VISIBLE : View.INVISIBLE);
                        // Writes static fields of CompanyRecruitmentRegisterActivity, which that
                        // screen can read later.
                        CompanyRecruitmentRegisterActivity.downloadUrl = data.optString("comapp_download_url");   //招聘APP下载地址
                        CompanyRecruitmentRegisterActivity.servicePhone = data.optString("lorrera_tel_phone");         //服务手机号
                        fillResumeData(data.optJSONObject("resume_data"), data.optString("resume_complete_state"));
                        JSONObject shareData = data.optJSONObject("share_data");
                        shareTitle = shareData.optString("share_title");
                        shareContent = shareData.optString("share_content");
                        shareLink = shareData.optString("share_link");
                        sharePhoto = shareData.optString("share_photo");
                        browseNumText.setText(data.optString("job_visit_num"));                              //浏览数
                        deliverNumText.setText(data.optString("apply_num"));                                 //投递数
                        interviewNumText.setText(data.optString("invite_num"));                               //面试数
                        favoriteNumText.setText(data.optString("fav_total_num"));                             //收藏数
                        // Runs after fillResumeData, so the work state tag is already set when the
                        // state "4" check runs.
                        updateResumeTips(data.optString("resume_complete_word"), data.optString("resume_complete_word_sub"), data.optString("update_resume_word"));
                        // show_open_mode hides or shows the open-resume row together with its
                        // divider line.
                        if (data.optBoolean("show_open_mode")) {
                            openResumeTopLine.setVisibility(View.VISIBLE);
                            openResumeLayout.setVisibility(View.VISIBLE);
                        } else {
                            openResumeTopLine.setVisibility(View.GONE);
                            openResumeLayout.setVisibility(View.GONE);
                        }
                        uploadEnclosureText.setVisibility(data.optBoolean("show_attach_resume") ? View.VISIBLE : View.GONE);
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // The badge is recomputed even after a failed or unparsable response.
                    updateRedDot();
                    isRequestingUserInfo = false;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result code, so a cancelled edit also refreshes the screen.
        if (requestCode == resumeEditRequestCode) {
            loadUserInfo();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Disabled until the request finishes or the hide dialog is cancelled, so further toggles
        // cannot stack up requests.
        hideResumeSwitch.setEnabled(false);
        // Opening goes straight to the server; hiding asks for confirmation first.
        if (isChecked) {
            setResumeOpenMode(true);
        } else {
            ConfirmDialog confirm = new ConfirmDialog(getActivity(), "简历隐藏后，企业将不能搜索到您的简历");
            confirm.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                    hideResumeSwitch.setEnabled(true);
                    // Cancel returns the switch to on without firing this listener again, since
                    // the user's tap had already moved it to off.
                    setHideResumeSwitch(true);
                }

                @Override
                public void onConfirm() {
                    setResumeOpenMode(false);
                }
            });
            confirm.show();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.cl_userInfo:
                // Users with a resume edit it and others create one. Both launches share the
                // request code, so user info reloads on return.
                if (UserPreferences.getResumeFlag()) {
                    CommonUtils.startActivityForResult(this, ResumeEditActivity.class, resumeEditRequestCode);
                } else {
                    CommonUtils.startActivityForResult(this, CreateResumeActivity.class, resumeEditRequestCode);
                }
                break;
            case R.id.tv_workState:
                updateWorkState(workStateText.getText().toString());
                break;
            case R.id.tv_resumeRank:
                CommonUtils.startActivity(getActivity(), ResumeRankActivity.class);
                break;
            case R.id.rl_refreshResume:
                onRefreshResumeClick();
                break;
            case R.id.iv_userHead:
                if (UserPreferences.getResumeFlag()) {
                    // The callback only shows the picked image in the header view.
                    PictureEditorHelper.openPictureEditor(this, true, new BasicPictureHandle.SingleResultCallback() {
                        @Override
                        public void onSingleResult(boolean isCrop, String imagePath) {
                            ImageLoader.getInstance().loadImage(getActivity(), imagePath, userHeadIcon, R.mipmap.my_default_head_icon);
                        }
                    });
                } else {
                    CommonUtils.startActivityForResult(this, CreateResumeActivity.class, resumeEditRequestCode);
                }
                break;
            case R.id.iv_scan:
                // Builds a camera permission request whose callback leads to openScanActivity.
                PermissionRequester.Request request = getToolsComponent().newRequest();
                request.setPermissions(PermissionUtils.getCameraPermissions());
                request.setCallback((allGranted, deniedList) -> {
                    openScanActivity(allGranted, deniedList);
                });
                break;
            case R.id.iv_setting:
                CommonUtils.startActivity(getActivity(), SystemSettingActivity.class);
                break;
            case R.id.ll_browse:
                CommonUtils.startActivity(getActivity(), FootPrintActivity.class);
                break;
            case R.id.ll_deliver:
                CommonUtils.startActivity(getActivity(), ResumeDeliveryRecordActivity.class);
                break;
            case R.id.ll_interview:
                CommonUtils.startActivity(getActivity(), InterviewNoteActivity.class);
                break;
            case R.id.ll_favorite:
                CommonUtils.startActivity(getActivity(), FavoriteActivity.class);
                break;
            case R.id.tv_privacySetting:                                           //隐私设置
                    Intent intent = new Intent(getContext(), PrivacySettingActivity.class);
                    // Passes the switch state so the privacy screen starts with the same open or
                    // hidden value.
                    intent.putExtra("intent_request_hide_resume", hideResumeSwitch.isChecked());
                    startActivity(intent);
                break;
            case R.id.tv_interviewEvaluate:
                // Clears the dot locally and recomputes the tab badge before opening the
                // evaluation page.
                interviewEvaluateDot.setVisibility(View.INVISIBLE);
                updateRedDot();
                CommonUtils.startActivity(getActivity(), X5WebView.class, "url", ApiUrls.buildBaseUrl() + "appraise_list");
                break;
            case R.id.tv_helpAndFeedBack:
                CommonUtils.startActivity(getActivity(), X5WebView.class, "url", ApiUrls.buildBaseUrl() + "apphelp");
                break;
            case R.id.tv_recruit:
                openSwitchToCompany();
                break;
            case R.id.tv_previewResume:
                CommonUtils.startActivity(getActivity(), ResumePreviewActivity.class);
                break;
            case R.id.tv_uploadEnclosure:
                CommonUtils.startActivity(getActivity(), CreateEnclosureResumeActivity.class);
                break;
            case R.id.tv_uploadPersonPhoto:
                CommonUtils.startActivity(getActivity(), UploadAlbumActivity.class);
                break;
            case R.id.tv_shareApp:
                new ShareDialog(getActivity(), shareTitle, sharePhoto, shareContent, shareLink, "").show();
                break;

            case R.id.tv_shortVideo:
                // The demo shows until the first-entry flag is set or the resume has videos.
                // Entering the real screen sets the flag, so the demo is skipped afterwards. For
                // example, flag false and videoCount 0 open the demo and leave the flag false.
                if (UserPreferences.getFirstEnterShotVideoFlag() || videoCount != 0) {
                    UserPreferences.setFirstEnterShotVideoFlag(true);
                    CommonUtils.startActivity(getActivity(), ShortVideoActivity.class);
                } else {
                    CommonUtils.startActivity(getActivity(), ShortVideoDemoActivity.class);
                }
                break;
            default:
                break;
        }
        super.onClick(view);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so initViews runs only on the first
        // inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_center, container, false);
            initViews();
        }
        // A reused view may still be attached to its old container. Removing it first avoids the
        // IllegalStateException Android throws when a view that already has a parent is added to
        // another one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        initStatusBarWithDarkFont(R.color.base_color, false);
        // Applies the stored resume flag before loadUserInfo refreshes it, so the layout matches
        // the last known state until the response arrives.
        updateLoginState();
        loadUserInfo();
        // An updateState of 1 shows the app update dot; any other value hides it.
        updateAppDot.setVisibility(MainActivity.updateState == 1 ? View.VISIBLE : View.GONE);  //App版本小红点
        updateRedDot();
        // A static flag asks this screen to open the work state picker. It is reset before use, so
        // the picker opens once per setting.
        if (HomePageFragment.resumeStatusChanged) {
            HomePageFragment.resumeStatusChanged = false;
            updateWorkState(workStateText.getText().toString());
        }
    }
}
