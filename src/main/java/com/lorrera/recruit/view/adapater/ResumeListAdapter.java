/*
 * Shows a list of candidate resume rows from JSON objects supplied through setItems, and decides
 * what happens when a row is tapped. getView reuses row views through a ResumeViewHolder stored as
 * the view's tag, reads the resume_id, is_open and has_resume flags, and passes them to bindView
 * for display and to openResumeDetail for the click. The separate resumeList given to the
 * constructor is never displayed; it is only forwarded to the detail screen. A tap first checks
 * the account-binding preference, then whether the resume can be shown, before opening the detail
 * screen.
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
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.widget.BindCompanyDialog;
import com.lorrera.recruit.widget.CommonDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ResumeListAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Map-based list handed whole to ResumeDetailSlideActivity. It is independent of items, so the
     * two lists are not kept in step here.
     */
    private ArrayList<HashMap<String, String>> resumeList;

    public ResumeListAdapter(Activity activity, ArrayList<HashMap<String, String>> resumeList) {
        this.activity = activity;
        this.resumeList = resumeList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * A null argument keeps the current list, but the adapter still notifies so the list redraws.
     * The list is held by reference, not copied.
     */
    public void setItems(List<JSONObject> items) {
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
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
        // The position is used as the id, so ids are not stable when the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResumeViewHolder viewHolder;
        // Lookups run only when a new row is inflated; recycled rows get their cached holder back
        // from the tag.
        if (convertView == null) {
            viewHolder = new ResumeViewHolder();
            convertView = inflater.inflate(R.layout.enp_item_home_page, null);
            viewHolder.headImage = convertView.findViewById(R.id.iv_header);
            viewHolder.nameText = convertView.findViewById(R.id.tv_name);
            viewHolder.workYearsText = convertView.findViewById(R.id.tv_work_years);
            viewHolder.refreshTimeText = convertView.findViewById(R.id.tv_resume_refresh_time);
            viewHolder.lastJobText = convertView.findViewById(R.id.tv_last_job_and_years);
            viewHolder.hopePositionText = convertView.findViewById(R.id.tv_hope_position);
            viewHolder.salaryText = convertView.findViewById(R.id.tv_salary);
            viewHolder.educationText = convertView.findViewById(R.id.tv_edu);
            viewHolder.sexIcon = convertView.findViewById(R.id.iv_sex);
            viewHolder.lastSeeJobText = convertView.findViewById(R.id.tv_lastSeeJob);
            viewHolder.resumeHiddenText = convertView.findViewById(R.id.tv_resumeHide);
            viewHolder.noResumeText = convertView.findViewById(R.id.tv_noResume);
            viewHolder.ageText = convertView.findViewById(R.id.tv_age);
            viewHolder.resumeInfoLayout = convertView.findViewById(R.id.rl_canHideResumeInfo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ResumeViewHolder) convertView.getTag();
        }

        final JSONObject object = items.get(position);

        final String resumeId = object.optString("resume_id");
        // Only an exact "0" counts. A missing key gives "" from optString, so that row is treated
        // as open and as having a resume.
        final boolean isResumeNotOpen = "0".equals(object.optString("is_open"));
        final boolean noResume = "0".equals(object.optString("has_resume"));

        bindView(object, viewHolder, resumeId, isResumeNotOpen, noResume);

        // The listener is reset on every bind because a recycled view would otherwise keep the
        // previous row's captured id and flags.
        convertView.setOnClickListener(v -> openResumeDetail(noResume, isResumeNotOpen, resumeId, object, v));

        return convertView;
    }

    /**
     * Not bound gives BindCompanyDialog. Bound, but with no resume or a resume that is not public,
     * gives the "resume not public" dialog. Otherwise the detail activity opens with request code
     * 354, so its result comes back to the hosting activity's onActivityResult with that code.
     */
    private void openResumeDetail(boolean noResume, boolean isResumeNotOpen, String resumeId, JSONObject object, View v) {
        boolean isBindAccount = AppPrefs.getBindAccount();
        if (isBindAccount) {
            if (noResume || isResumeNotOpen) {
                CommonDialog dialog = new CommonDialog(activity, "简历未公开", 1);
                dialog.show();
            } else {
                Intent resumeDetailIntent = new Intent(activity, ResumeDetailSlideActivity.class);
                Bundle resumeDataBundle = new Bundle();
                // The entire resumeList is sent, not just this row, along with the tapped row's
                // resume_id and apply_id.
                resumeDataBundle.putSerializable("resumeSlideDataList", resumeList);
                resumeDataBundle.putString("resume_id", resumeId);
                resumeDataBundle.putString("apply_id", object.optString("apply_id"));
                resumeDetailIntent.putExtras(resumeDataBundle);
                activity.startActivityForResult(resumeDetailIntent, 354);
            }
        } else {
            new BindCompanyDialog(activity).show();
        }
    }

    private void bindView(JSONObject object, ResumeViewHolder viewHolder, String resumeId, boolean isResumeNotOpen, boolean noResume) {
        String photo = object.optString("photo");
        boolean isMale = "男".equals(object.optString("sex_name"));
        // The male avatar is used only when sex_name is exactly "男". Any other value, including a
        // missing one, gets the female icons.
        int defaultAvatar = isMale ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
        // The default is set first so a recycled row does not keep showing the previous row's
        // photo while the new one loads.
        viewHolder.headImage.setImageResource(defaultAvatar);
        if (!TextUtils.isEmpty(photo)) {
            viewHolder.headImage.setTag(photo);
            ImageLoader.getInstance().displayWithFlag(activity, photo, viewHolder.headImage, defaultAvatar, true);
        } else {
            // The tag is reset so a recycled view no longer carries the previous row's photo URL.
            viewHolder.headImage.setTag("");
        }

        String hopePosition = object.optString("station");
        int sexSrc = isMale ? R.mipmap.enp_find_male_icon : R.mipmap.enp_find_female_icon;
        viewHolder.sexIcon.setImageResource(sexSrc);
        viewHolder.workYearsText.setText(object.optString("work_year"));
        viewHolder.educationText.setText(object.optString("degree_name"));
        viewHolder.salaryText.setText(object.optString("salary"));
        viewHolder.ageText.setText(object.optString("age"));
        String distance = object.optString("distance");
        boolean distanceNotEmpty = !TextUtils.isEmpty(distance);
        // Clears any compound drawables on the refresh-time text each bind, so nothing set on a
        // recycled view carries over.
        viewHolder.refreshTimeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        viewHolder.refreshTimeText.setText(object.optString("refresh_time"));
        viewHolder.lastJobText.setText(object.optString("last_work_string"));
        // An empty station shows nothing instead of a bare "hoping to work in:" label.
        viewHolder.hopePositionText.setText(!TextUtils.isEmpty(hopePosition) ? "希望从事：" + hopePosition : "");
        String lastSeeJob = object.optString("visit_station");
        if (!TextUtils.isEmpty(lastSeeJob)) {
            viewHolder.lastSeeJobText.setVisibility(View.VISIBLE);
            viewHolder.lastSeeJobText.setText(MessageFormat.format("查看职位：{0}", lastSeeJob));
        } else {
            viewHolder.lastSeeJobText.setVisibility(View.GONE);
        }

        boolean isLooked = AppUtils.isResumeViewed(resumeId);
        // Resumes that AppUtils reports as already viewed get the muted "after look" colour. Hope
        // position, refresh time and last-seen job keep their own colour.
        int fontColor = ContextCompat.getColor(activity, isLooked ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font);
        viewHolder.nameText.setTextColor(fontColor);
        viewHolder.ageText.setTextColor(fontColor);
        viewHolder.workYearsText.setTextColor(fontColor);
        viewHolder.educationText.setTextColor(fontColor);
        viewHolder.salaryText.setTextColor(fontColor);
        viewHolder.lastJobText.setTextColor(fontColor);
        viewHolder.nameText.setText(noResume ? "暂无简历" : object.optString("user_name"));
        viewHolder.resumeInfoLayout.setVisibility(noResume ? View.GONE : View.VISIBLE);
        viewHolder.noResumeText.setVisibility(noResume ? View.VISIBLE : View.GONE);
        viewHolder.sexIcon.setVisibility(noResume ? View.INVISIBLE : View.VISIBLE);
        viewHolder.refreshTimeText.setVisibility(noResume ? View.GONE : View.VISIBLE);
        // The "hidden" marker shows only for a row that has a resume that is not public. For
        // example, has_resume "1" with is_open "0" makes it visible, while has_resume "0" hides it
        // whatever is_open holds.
        viewHolder.resumeHiddenText.setVisibility(noResume ? View.GONE : isResumeNotOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    public class ResumeViewHolder {
        private TextView nameText;
        private ImageView headImage, sexIcon;
        private TextView workYearsText, educationText, refreshTimeText, lastJobText,
                hopePositionText, salaryText, resumeHiddenText, lastSeeJobText, noResumeText, ageText;
        private RelativeLayout resumeInfoLayout;
    }
}
