/*
 * Shows a bottom action sheet for a resume. onCreate sizes the window to full screen width with a
 * dimmed background, binds every action, labels the collect and report entries from the
 * constructor flags, and then shows only the sections that the resumeList entries name. Each tap
 * becomes a ResumeDetailListener call. The pending and delete actions first ask for confirmation
 * in a CommonDialog and then report a state through onStatusChange. A non-empty tip set with
 * setTip blocks several actions and shows the tip as a toast instead.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简历详情弹窗
 */
public class ResumeDetailDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private JSONArray resumeList;

    private LinearLayout waitArea;
    private LinearLayout hasInviteArea;
    private LinearLayout auditionArea;
    private LinearLayout deleteArea;
    private LinearLayout markArea;
    private LinearLayout shareArea;
    /**
     * Stays null until setTip receives non-empty text, and cannot be cleared afterwards because
     * setTip ignores empty input.
     */
    private String tipMessage;
    /**
     * Both flags are read only in bindViews to pick labels, so they must be final by the time the
     * dialog is created.
     */
    private boolean collected;
    private boolean reported;

    private ResumeDetailListener listener;

    public interface ResumeDetailListener {
        void onInvite();
        void onAudition();
        /**
         * Receives 1 when the resume is set to pending and 5 when it is deleted.
         */
        void onStatusChange(final int state);
        void onMark();
        void onShare();
        void onReport();
        void onCollection();
        void onChatJob();
    }

    public ResumeDetailDialog(Activity activity, JSONArray resumeList,
                              boolean collected,boolean reported) {
        super(activity, R.style.enp_Alert_Dialog);
        this.activity = activity;
        this.resumeList = resumeList;
        this.collected = collected;
        this.reported = reported;
    }

    private void updateSectionVisibility() {

        // Every section starts hidden so that only those named in resumeList are shown; shareArea
        // is never made visible by this method.
        waitArea.setVisibility(View.GONE);
        hasInviteArea.setVisibility(View.GONE);
        auditionArea.setVisibility(View.GONE);
        deleteArea.setVisibility(View.GONE);
        markArea.setVisibility(View.GONE);
        shareArea.setVisibility(View.GONE);

        if (resumeList != null && resumeList.length() > 0) {

            for (int i = 0; i < resumeList.length(); i++) {
                JSONObject object = resumeList.optJSONObject(i);

                // bottom_id mapping: 1 shows pending, 3 invited, 4 audition result, 5 delete and 6
                // mark, while 2 or any other value shows nothing. Several entries can each switch
                // on a section; for example, ids [1, 5] show pending and delete.
                if (object.optInt("bottom_id") == 1) {
                    waitArea.setVisibility(View.VISIBLE);

                } else if (object.optInt("bottom_id") == 2) {

                } else if (object.optInt("bottom_id") == 3) {
                    hasInviteArea.setVisibility(View.VISIBLE);

                } else if (object.optInt("bottom_id") == 4) {
                    auditionArea.setVisibility(View.VISIBLE);

                } else if (object.optInt("bottom_id") == 5) {
                    deleteArea.setVisibility(View.VISIBLE);

                } else if (object.optInt("bottom_id") == 6) {
                    markArea.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    private void bindViews() {

        waitArea = findViewById(R.id.ll_resumeWait);
        hasInviteArea = findViewById(R.id.ll_resumeHasInvite);
        auditionArea = findViewById(R.id.ll_resumeSetAuditionResult);
        deleteArea = findViewById(R.id.ll_resumeDelete);
        markArea = findViewById(R.id.ll_resumeMark);
        shareArea = findViewById(R.id.ll_resumeShare);
        TextView resumeReport = findViewById(R.id.tv_resumeReport);
        TextView collection = findViewById(R.id.tv_resumeCollection);
        // Example: collected true shows the cancel-collection label, and reported true shows the
        // already-reported label.
        collection.setText(collected ? "取消收藏" : "收藏");
        resumeReport.setText(reported ? "已举报" : "举报");

        findViewById(R.id.tv_resumeWait).setOnClickListener(this);
        findViewById(R.id.tv_resumeHasInvite).setOnClickListener(this);
        findViewById(R.id.tv_resumeSetAuditionResult).setOnClickListener(this);
        findViewById(R.id.tv_resumeDelete).setOnClickListener(this);
        findViewById(R.id.tv_resumeMark).setOnClickListener(this);
        // A tap on the root closes the sheet with no callback, since touch-outside cancel is
        // turned off in onCreate.
        findViewById(R.id.rl_dialogRoot).setOnClickListener(this);
        findViewById(R.id.tv_resumeShare).setOnClickListener(this);
        findViewById(R.id.tv_resumeReport).setOnClickListener(this);
        collection.setOnClickListener(this);
        findViewById(R.id.tv_resumeChatJob).setOnClickListener(this);
        resumeReport.setOnClickListener(this);
    }

    private boolean showTipIfNeeded() {
        // A return value of true tells the caller to stop, because the tip replaces the action.
        if (!TextUtils.isEmpty(tipMessage)) {
            ToastUtils.showToast(tipMessage);
            return true;
        }
        return false;
    }

    public void setListener(ResumeDetailListener listener) {
        this.listener = listener;
    }

    public void setTip(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            this.tipMessage = tip;
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.tv_resumeWait) {
            // A tip blocks the pending, invite, audition, share and report actions; delete, mark,
            // collection and chat-job ignore it.
            if (showTipIfNeeded()) return;

            CommonDialog dialog =
                    new CommonDialog(activity, "确定将该简历设置为待定吗？", 2);
            dialog.setButtonTexts("确定", "取消");
            dialog.show();
            dialog.setCallback(new CommonDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    // Confirming closes this sheet as well, while cancelling leaves it open.
                    if (listener != null) {
                        listener.onStatusChange(1);
                    }
                    dismiss();
                }

                @Override
                public void onCancel() {

                }
            });

        } else if (id == R.id.tv_resumeHasInvite) {
            if (showTipIfNeeded()) return;

            if (listener != null) {
                listener.onInvite();
            }
            dismiss();

        } else if (id == R.id.tv_resumeSetAuditionResult) {
            if (showTipIfNeeded()) return;

            if (listener != null) {
                listener.onAudition();
            }
            dismiss();

        } else if (id == R.id.tv_resumeDelete) {

            CommonDialog dialog =
                    new CommonDialog(activity, "您确定要删除该简历吗？", 2);
            dialog.setButtonTexts("确定", "取消");
            dialog.show();
            dialog.setCallback(new CommonDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    if (listener != null) {
                        // Code 5 matches the bottom_id that shows the delete section.
                        listener.onStatusChange(5);
                    }
                    dismiss();
                }

                @Override
                public void onCancel() {

                }
            });

        } else if (id == R.id.tv_resumeMark) {
            if (listener != null) {
                listener.onMark();
            }
            dismiss();
        } else if (id == R.id.tv_resumeShare) {
            if (showTipIfNeeded()) return;

            if (listener != null) {
                listener.onShare();
            }
            dismiss();
        }else if (id==R.id.tv_resumeReport){
            if (showTipIfNeeded()) return;
            if (listener != null) {
                listener.onReport();
            }
            dismiss();
        }else if (id==R.id.tv_resumeCollection){
            if (listener != null) {
                listener.onCollection();
            }
            dismiss();
        } else if (id == R.id.tv_resumeChatJob) {
            if (listener != null) {
                listener.onChatJob();
            }
            dismiss();
        }  else if (id == R.id.rl_dialogRoot) {
            dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_resume_detail);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sets the dialog to the full display width, for example 1080px on a 1080px-wide screen,
        // and dims the window behind to 0.7.
        params.width = metrics.widthPixels;
        params.dimAmount = 0.7f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Outside touches neither cancel the dialog nor finish the activity, so the dialog closes
        // only through the root view or an action.
        this.setCanceledOnTouchOutside(false);
        activity.setFinishOnTouchOutside(false);
        bindViews();
        // Needs the section views that bindViews has just looked up.
        updateSectionVisibility();
    }
}
