/*
 * Binds interview records, each a JSONObject, to list rows that show the candidate's photo, name,
 * position, interview time and a colored status badge. Taps on a row are sent elsewhere. The
 * contact area asks the InviteResumePresenter to call the candidate, and the result area asks it
 * to show the result dialog. The row body either offers deletion through the presenter or opens
 * ResumeDetailSlideActivity from the InterviewManagerActivity with request code 340. Records
 * arrive through setItems and are read on every getCount, getItem and getView call.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.InviteResumePresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.InterviewManagerActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InterviewManagerAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Starts empty so getCount returns 0 before setItems runs; a null list passed to setItems
     * would make getCount throw.
     */
    private List<JSONObject> items = new ArrayList<>();
    private InviteResumePresenter callback;
    private InterviewManagerActivity interviewActivity;

    public InterviewManagerAdapter(Activity context, InviteResumePresenter callback, InterviewManagerActivity interviewActivity) {
        this.activity = context;
        this.callback = callback;
        this.interviewActivity = interviewActivity;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list object itself and triggers no redraw, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with a record once rows are removed or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        com.lorrera.recruit.view.adapater.InterviewManagerAdapter.InterviewItemHolder holder = null;

        // A new row looks up its child views once and keeps them in a holder tagged on the view. A
        // recycled row reuses that holder, so each field below must be reset on every bind or it
        // keeps the previous row's values.
        if (convertView == null) {
            holder = new com.lorrera.recruit.view.adapater.InterviewManagerAdapter.InterviewItemHolder();
            convertView = inflater.inflate(R.layout.enp_activity_interview_managment_listview_item, null);
            holder.ivHeader = convertView.findViewById(R.id.iv_header);
            holder.tvPosition = convertView.findViewById(R.id.tv_interview_position);
            holder.tvTime = convertView.findViewById(R.id.tv_time);
            holder.tvInterviewTime = convertView.findViewById(R.id.tv_interview_time);
            holder.tvState = convertView.findViewById(R.id.tv_interview_state);
            holder.rlContact = convertView.findViewById(R.id.rl_interview_contact);
            holder.rlResult = convertView.findViewById(R.id.rl_interview_resulet);
            holder.tvName = convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (com.lorrera.recruit.view.adapater.InterviewManagerAdapter.InterviewItemHolder) convertView.getTag();
        }

        final JSONObject map = items.get(position);
        // The placeholder is set before any load so a recycled row never shows the previous
        // candidate's photo. The tag is overwritten with this row's URL, or with an empty string,
        // so the view never carries the old row's URL.
        holder.ivHeader.setImageResource(R.mipmap.enp_user_img_);
        String header = map.optString("photo");
        if (!TextUtils.isEmpty(header)) {
            holder.ivHeader.setTag(header);
            ImageLoader.getInstance().displayWithFlag(activity, header, holder.ivHeader, R.mipmap.enp_user_img_, true);
        } else {
            holder.ivHeader.setTag("");
        }

        holder.tvName.setText(map.optString("user_name") + " |");
        holder.tvPosition.setText(map.optString("station"));
        holder.tvTime.setText("");
        holder.tvInterviewTime.setText("面试时间：" + map.optString("time"));
        final String status = map.optString("status");//状态 1通过面试,2未通过面试,3面试爽约,4面试结果待定

        // Visibility is restored first because any other status hides the badge, and a recycled
        // row may arrive hidden. This includes the empty string optString returns for a missing
        // key. For example, "2" shows the failed label in color_ff5105, while "0" leaves the badge
        // hidden.
        holder.tvState.setVisibility(View.VISIBLE);
        if (status.equals("1")) {
            holder.tvState.setText("通过面试");
            holder.tvState.setTextColor(activity.getResources().getColor(R.color.color_1c9e6e));
            holder.tvState.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_e6fff6_stroke_1c9e6e_corners2));

        } else if (status.equals("2")) {
            holder.tvState.setText("未通过面试");
            holder.tvState.setTextColor(activity.getResources().getColor(R.color.color_ff5105));
            holder.tvState.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_fdeae1_stroke_ff5105_corners2));

        } else if (status.equals("3")) {
            holder.tvState.setText("面试爽约");
            holder.tvState.setTextColor(activity.getResources().getColor(R.color.color_cccccc));
            holder.tvState.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_f3f3f3_stroke_cccccc_corners2));

        } else if (status.equals("4")) {
            holder.tvState.setText("面试结果待定");
            holder.tvState.setTextColor(activity.getResources().getColor(R.color.color_ff5105));
            holder.tvState.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_f3f3f3_stroke_cccccc_corners2));

        } else {
            holder.tvState.setVisibility(View.GONE);
        }

        final String mobilePhone = map.optString("mobile_phone");
        final String id = map.optString("id");
        final String resumeId = map.optString("resume_id");
        final String applyId = map.optString("apply_id");

        // Name and position both get the after-look color when the resume counts as viewed, and
        // both are set on every bind so recycled rows lose the other color.
        boolean looked = AppUtils.isResumeViewed(resumeId);
        holder.tvPosition.setTextColor(ContextCompat.getColor(activity, looked ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font));
        holder.tvName.setTextColor(ContextCompat.getColor(activity, looked ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font));

        // Listeners are reattached on every bind because they capture this row's phone, ids,
        // status and position, and a recycled view would otherwise act on its earlier row.
        holder.rlContact.setOnClickListener(new View.OnClickListener() {// 联系人
            @Override
            public void onClick(View v) {
                callback.callPhone(mobilePhone);
            }
        });

        holder.rlResult.setOnClickListener(new View.OnClickListener() {//面试结果
            @Override
            public void onClick(View v) {
                // Only status "4" or "0" can have its result set. For example, a row with status
                // "1" gets the toast instead of the dialog.
                if (status.equals("4") || status.equals("0")) {
                    callback.showInterviewResultDialog(v, id, status, position);
                } else {
                    ToastUtils.showToast("面试结果已设置,不能修改");
                }
            }
        });

        // The item click sits on the whole row view, so taps inside the contact and result areas
        // are taken by their own listeners instead.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(id, status, position, resumeId, applyId);
            }
        });

        return convertView;
    }

    /**
     * Status "3" (no-show) blocks opening the resume and offers deletion instead. Every other status opens
     * the resume slider.
     */
    private void handleItemClick(final String id, String status, int position, String resumeId, String applyId) {
        if (status.equals("3")) {
            CommonDialog dialog = new CommonDialog(activity, "对方已经面试爽约,无法查看简历详情", 2);
            dialog.setButtonTexts("删除", "取消");
            dialog.show();
            dialog.setCallback(new CommonDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    // Deletion passes both the record id and the row position to the presenter;
                    // cancelling does nothing here.
                    callback.deleteInvite(id, position);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // The presenter's whole resume list goes in as a Serializable extra beside this row's
            // resume and apply ids. The request is started from the activity so its
            // onActivityResult receives code 340.
            Intent it = new Intent(activity, ResumeDetailSlideActivity.class);
            Bundle bd = new Bundle();
            bd.putSerializable("resumeSlideDataList", callback.getResumeMaps());
            bd.putString("resume_id", resumeId);
            bd.putString("apply_id", applyId);
            it.putExtras(bd);
            interviewActivity.startActivityForResult(it, 340);
        }
    }

    /**
     * Caches one row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    public class InterviewItemHolder {
        private ImageView ivHeader;
        private TextView tvName;
        private TextView tvPosition;
        private TextView tvTime;
        private TextView tvInterviewTime;
        private TextView tvState;
        private RelativeLayout rlContact;
        private RelativeLayout rlResult;
    }
}
