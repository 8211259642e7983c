/*
 * Shows a list of received resumes, held as JSON objects, in swipeable rows. Each row fills its
 * text from the JSON, takes its color from whether AppUtils marks the resume as viewed, and maps
 * the numeric status to a label. Each of the two swipe buttons first closes the menu. One then
 * opens a remark web page for the resume, and the other asks the DownloadResumePresenter to delete
 * the row by id and position. Tapping the content opens the resume detail pager through the
 * fragment. updateData swaps the list and chooses between an invalidate notification and a change
 * notification.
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
import com.lorrera.recruit.presenter.DownloadResumePresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.GetResumeFragment;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.List;

import org.json.JSONObject;

public class WaitReplyAdapter extends BaseAdapter {
    private Activity activity;
    private DownloadResumePresenter controller;
    private GetResumeFragment fragment;
    private List<org.json.JSONObject> items = new java.util.ArrayList<>();

    public WaitReplyAdapter(Activity activity, DownloadResumePresenter controller, GetResumeFragment fragment) {
        this.activity = activity;
        this.controller = controller;
        this.fragment = fragment;
        LayoutInflater.from(activity);
    }

    /**
     * A null list keeps the current rows but a notification is still sent. Mode 1 calls
     * notifyDataSetInvalidated, which marks the data as no longer valid; any other mode calls
     * notifyDataSetChanged.
     */
    public void updateData(List<org.json.JSONObject> newItems, int mode) {
        if (newItems != null) {
            this.items = newItems;
        }
        if (mode == 1) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WaitReplyViewHolder waitReplyViewHolder;
        final View view;
        // A row's views are looked up once at inflation and cached in the tag. A recycled row
        // reuses them, so every field below must be set on every bind.
        if (convertView == null) {
            waitReplyViewHolder = new WaitReplyViewHolder();
            view = LayoutInflater.from(this.activity).inflate(R.layout.enp_fragment_recive_fragment_wait_reply_list_view_item, null);
            waitReplyViewHolder.headerImage = (RoundedImageView) view.findViewById(R.id.iv_header);
            waitReplyViewHolder.sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
            waitReplyViewHolder.hopePositionText = (TextView) view.findViewById(R.id.tv_hope_position);
            waitReplyViewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
            waitReplyViewHolder.ageText = (TextView) view.findViewById(R.id.tv_age);
            waitReplyViewHolder.workYearsText = (TextView) view.findViewById(R.id.tv_work_years);
            waitReplyViewHolder.eduText = (TextView) view.findViewById(R.id.tv_edu);
            waitReplyViewHolder.lastJobText = (TextView) view.findViewById(R.id.tv_last_job_and_years);
            waitReplyViewHolder.expiredNoticeText = (TextView) view.findViewById(R.id.tv_resume_expired_notice);
            waitReplyViewHolder.interviewTimeText = (TextView) view.findViewById(R.id.tv_interview_time);
            waitReplyViewHolder.refreshTimeText = (TextView) view.findViewById(R.id.tv_resume_refresh_time);
            waitReplyViewHolder.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
            waitReplyViewHolder.swipeMenu = (SwipeMenuLayout) view.findViewById(R.id.swipeMenuLayout);
            waitReplyViewHolder.alreadyInvitedText = (TextView) view.findViewById(R.id.tv_wait_reply_alreay_invitation);
            waitReplyViewHolder.notMatchText = (TextView) view.findViewById(R.id.tv_wait_reply_not_match);
            waitReplyViewHolder.resumeStatusText = (TextView) view.findViewById(R.id.tv_resumeStatus);
            view.setTag(waitReplyViewHolder);
        } else {
            view = convertView;
            waitReplyViewHolder = (WaitReplyViewHolder) view.getTag();
        }
        final JSONObject resume = this.items.get(position);
        // isMale holds only for an exact match with the fixed sex_name literal. Any other or
        // missing value uses the female placeholder and the female icon.
        boolean isMale = resume.optString("sex_name").equals("男");
        int placeholderRes = isMale ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
        waitReplyViewHolder.headerImage.setImageResource(placeholderRes);
        // The interview time and the expiry notice are hidden on every bind. This adapter never
        // shows them.
        waitReplyViewHolder.interviewTimeText.setVisibility(View.GONE);
        waitReplyViewHolder.expiredNoticeText.setVisibility(View.GONE);
        final String photo = resume.optString("photo");
        if (!TextUtils.isEmpty(photo)) {
            waitReplyViewHolder.headerImage.setTag(photo);
            ImageLoader.getInstance().displayWithFlag(this.activity, photo, waitReplyViewHolder.headerImage, placeholderRes, true);
        } else {
            waitReplyViewHolder.headerImage.setTag("");
        }
        if (waitReplyViewHolder.headerImage.getTag() == null) {
            waitReplyViewHolder.headerImage.setImageResource(placeholderRes);
        } else if (!waitReplyViewHolder.headerImage.getTag().toString().equals(photo)) {
            waitReplyViewHolder.headerImage.setImageResource(placeholderRes);
        }
        waitReplyViewHolder.nameText.setText(resume.optString("user_name"));
        waitReplyViewHolder.sexIcon.setImageResource(isMale ? R.mipmap.enp_find_male_icon : R.mipmap.enp_find_female_icon);
        waitReplyViewHolder.ageText.setText(resume.optString("age"));
        waitReplyViewHolder.workYearsText.setText(resume.optString("work_year"));
        waitReplyViewHolder.eduText.setText(resume.optString("degree_name"));
        waitReplyViewHolder.refreshTimeText.setText(resume.optString("short_time"));
        // Built by concatenation, so a missing field gives an empty part. With neither
        // last_work_station nor last_work_time present, the text is the prefix followed by "()".
        waitReplyViewHolder.lastJobText.setText("最近职位：" + resume.optString("last_work_station") + "(" + resume.optString("last_work_time") + ")");
        waitReplyViewHolder.hopePositionText.setText(resume.optString("station"));
        // optInt gives 0 for a missing or unparsable status, which falls to the last branch and
        // clears the label.
        int status = resume.optInt("status");
        if (status == 1) {
            waitReplyViewHolder.resumeStatusText.setText("简历未公开");
            waitReplyViewHolder.resumeStatusText.setTextColor(ContextCompat.getColor(this.activity, R.color.enp_color_base_red));
        } else if (status == 3) {
            waitReplyViewHolder.resumeStatusText.setText("已邀请");
            waitReplyViewHolder.resumeStatusText.setTextColor(ContextCompat.getColor(this.activity, R.color.enp_color_base_font_secondary));
        } else if (status == 2) {
            waitReplyViewHolder.resumeStatusText.setText("简历已删除");
            waitReplyViewHolder.resumeStatusText.setTextColor(ContextCompat.getColor(this.activity, R.color.enp_color_base_font_secondary));
        } else {
            // Only the text is cleared here. Any color left over from a recycled row does not show
            // because the label is empty.
            waitReplyViewHolder.resumeStatusText.setText("");
        }
        // Two ids are kept. id names this row for deletion, while resume_id drives the viewed
        // check, the remark page and the detail screen.
        final String rowId = resume.optString("id");
        final String resumeId = resume.optString("resume_id");
        boolean viewed = AppUtils.isResumeViewed(resumeId);
        // Five text fields get this color. The last job and the refresh time keep the color set in
        // the layout.
        int colorRes = viewed ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font;
        int color = ContextCompat.getColor(this.activity, colorRes);
        waitReplyViewHolder.hopePositionText.setTextColor(color);
        waitReplyViewHolder.nameText.setTextColor(color);
        waitReplyViewHolder.ageText.setTextColor(color);
        waitReplyViewHolder.workYearsText.setTextColor(color);
        waitReplyViewHolder.eduText.setTextColor(color);
        waitReplyViewHolder.alreadyInvitedText.setText("备注");
        // The listeners need a final reference to this row's holder so they can close its swipe
        // menu.
        final WaitReplyViewHolder finalWaitReplyViewHolder = waitReplyViewHolder;
        waitReplyViewHolder.alreadyInvitedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is closed first so the row does not stay swiped open after the action.
                finalWaitReplyViewHolder.swipeMenu.smoothClose();
                String appcomUrl = UrlConfig.buildAppcomUrl();
                // The URL is the UrlConfig base followed by the remark query and the resume_id. It
                // is passed to the web view screen as the url extra.
                AppUtils.startActivityWithExtra(WaitReplyAdapter.this.activity, X5WebViewActivity.class, "url", appcomUrl + "remark&resume_id=" + resumeId);
            }
        });
        waitReplyViewHolder.notMatchText.setText("删除");
        waitReplyViewHolder.notMatchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalWaitReplyViewHolder.swipeMenu.smoothClose();
                // position was fixed when this row was bound, so the presenter receives the row's
                // index as of that bind along with its id.
                WaitReplyAdapter.this.controller.deleteResume(rowId, position);
            }
        });
        waitReplyViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WaitReplyAdapter.this.activity, ResumeDetailSlideActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives the presenter's full resume list plus this row's
                // resume_id and apply_id. It is started through the fragment with request code
                // 354.
                bundle.putSerializable("resumeSlideDataList", WaitReplyAdapter.this.controller.getResumeMaps());
                bundle.putString("resume_id", resumeId);
                bundle.putString("apply_id", resume.optString("apply_id"));
                intent.putExtras(bundle);
                WaitReplyAdapter.this.fragment.startActivityForResult(intent, 354);
            }
        });
        return view;
    }

    /**
     * Caches the views of a row once per inflated row and is kept in the view's tag.
     */
    class WaitReplyViewHolder {
        private TextView ageText;
        private RelativeLayout contentLayout;
        private TextView eduText;
        private TextView expiredNoticeText;
        private TextView hopePositionText;
        private RoundedImageView headerImage;
        private TextView interviewTimeText;
        private TextView lastJobText;
        private TextView alreadyInvitedText;
        private TextView nameText;
        private TextView notMatchText;
        private TextView refreshTimeText;
        private TextView resumeStatusText;
        private ImageView sexIcon;
        private SwipeMenuLayout swipeMenu;
        private TextView workYearsText;

        WaitReplyViewHolder() {
        }
    }
}
