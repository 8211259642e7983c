/*
 * Fills swipeable list rows with candidate resumes from JSONObject records. Each row shows photo,
 * name, sex icon, age, work years, degree, apply time, last job and the wanted position. Swiping
 * reveals a delete button that closes the menu and asks the NotMatchPresenter to delete that
 * resume by id and position. Tapping the content area opens ResumeDetailSlideActivity from the
 * NotMatchFragment with request code 340. Records come in through setItems and are read on each
 * getCount, getItem and getView call.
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
import com.lorrera.recruit.presenter.NotMatchPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.NotMatchFragment;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotMatchAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<JSONObject> items = new ArrayList<>();
    private NotMatchPresenter callback;
    private NotMatchFragment fragment;

    public NotMatchAdapter(Activity context, NotMatchPresenter callback, NotMatchFragment fragment) {
        this.activity = context;
        this.callback = callback;
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list itself and does not redraw, so notifyDataSetChanged must follow; a
     * null list makes getCount throw.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    public void setSelectMode(boolean selectMode) {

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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NotMatchItemHolder holder = null;

        // First-time rows look up their child views into a holder stored as the view's tag.
        // Recycled rows reuse it, so each view below is reset on every bind.
        if (convertView == null) {
            holder = new NotMatchItemHolder();
            convertView = inflater.inflate(R.layout.enp_fragment_recive_fragment_not_match_list_view_item, null);
            holder.ivHeader = convertView.findViewById(R.id.iv_header);
            holder.tvHopePosition = convertView.findViewById(R.id.tv_hope_position);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.ivSex = convertView.findViewById(R.id.iv_sex);
            holder.tvAge = convertView.findViewById(R.id.tv_age);
            holder.tvWorkYears = convertView.findViewById(R.id.tv_work_years);
            holder.tvEdu = convertView.findViewById(R.id.tv_edu);
            holder.tvLastJob = convertView.findViewById(R.id.tv_last_job_and_years);
            holder.tvRefreshTime = convertView.findViewById(R.id.tv_resume_refresh_time);
            holder.tvExpiredNotice = convertView.findViewById(R.id.tv_resume_expired_notice);
            holder.tvInterviewTime = convertView.findViewById(R.id.tv_interview_time);//该状态直接不显示

            holder.tvDelete = convertView.findViewById(R.id.tv_not_match_del);

            holder.swipeMenuLayout = convertView.findViewById(R.id.swipeMenuLayout);
            holder.rlContent = convertView.findViewById(R.id.rl_content);
            convertView.setTag(holder);
        } else {
            holder = (NotMatchItemHolder) convertView.getTag();
        }

        final JSONObject map = items.get(position);
        // These two views are hidden on every bind, recycled rows included, so no row in this list
        // shows them.
        holder.tvExpiredNotice.setVisibility(View.GONE);
        holder.tvInterviewTime.setVisibility(View.GONE);

        // Only the exact male value picks the male icons. Any other value, including the empty
        // string for a missing key, gets the female ones. The chosen head icon also serves as the
        // placeholder while the photo loads.
        boolean male = map.optString("sex").equals("男");
        int resId = male ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
        holder.ivHeader.setImageResource(resId);
        String header = map.optString("photo");
        if (!TextUtils.isEmpty(header)) {
            holder.ivHeader.setTag(header);
            ImageLoader.getInstance().displayWithFlag(activity, header, holder.ivHeader, resId, true);
        } else {
            holder.ivHeader.setTag("");
        }

        holder.tvName.setText(map.optString("user_name"));
        holder.ivSex.setImageResource(male ? R.mipmap.enp_find_male_icon : R.mipmap.enp_find_female_icon);

        holder.tvAge.setText(map.optString("age"));
        holder.tvWorkYears.setText(map.optString("work_year"));
        holder.tvEdu.setText(map.optString("degree"));
        holder.tvRefreshTime.setText(map.optString("apply_time"));
        // Missing keys come back from optString as empty strings, so a record without last-job
        // data still shows the prefix followed by "()". A station "Sales" and time "3" give the
        // prefix plus "Sales(3)".
        holder.tvLastJob.setText("最近职位：" + map.optString("last_work_station") + "(" + map.optString("last_work_time") + ")");
        holder.tvHopePosition.setText(map.optString("station"));

        final String resumeId = map.optString("resume_id");
        final String id = map.optString("id");
        final String applyId = map.optString("apply_id");

        boolean looked = AppUtils.isResumeViewed(resumeId);
        // One color, picked by whether the resume counts as viewed, goes to five text views; last
        // job and refresh time keep their layout color.
        int color = ContextCompat.getColor(activity, looked ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font);
        holder.tvHopePosition.setTextColor(color);
        holder.tvName.setTextColor(color);
        holder.tvAge.setTextColor(color);
        holder.tvWorkYears.setTextColor(color);
        holder.tvEdu.setTextColor(color);

        // A final copy of the holder lets the anonymous listener reach this row's swipe menu.
        final NotMatchItemHolder finalHolder = holder;
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first keeps the reused view from staying swiped open when it later shows
                // another record.
                finalHolder.swipeMenuLayout.smoothClose();
                callback.deleteResume(id, position);
            }
        });
        // Only the content area opens the resume, so taps on the delete button are not also
        // handled as an open. The request starts from the fragment so its onActivityResult gets
        // code 340, with the presenter's resume list and this row's ids as extras.
        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, ResumeDetailSlideActivity.class);
                Bundle bd = new Bundle();
                bd.putSerializable("resumeSlideDataList", callback.getResumeMaps());
                bd.putString("resume_id", resumeId);
                bd.putString("apply_id", applyId);
                it.putExtras(bd);
                fragment.startActivityForResult(it, 340);
            }
        });

        return convertView;
    }


/*构建item的图层*/
    class NotMatchItemHolder {
        /**
         * The field type is RoundedImageView, so iv_header in the item layout must be that class
         * or the lookup in getView fails with a ClassCastException.
         */
        private RoundedImageView ivHeader;
        private ImageView ivSex;
        private TextView tvHopePosition;
        private TextView tvName;
        private TextView tvAge;
        private TextView tvWorkYears;
        private TextView tvEdu;
        private TextView tvLastJob;
        private TextView tvExpiredNotice;
        private TextView tvInterviewTime;
        private TextView tvRefreshTime;
        private RelativeLayout rlContent;
        private SwipeMenuLayout swipeMenuLayout;
        private TextView tvDelete;
    }
}
