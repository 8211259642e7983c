package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.basic.tools.basic.JsonListAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumePresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import androidx.fragment.app.Fragment;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.List;

import org.json.JSONObject;

/**
 * Lists the applications the automatic screening filtered out. A row opens the detail slider.
 */
public class ResumeListAdapter2 extends JsonListAdapter {
    private Activity activity;
    private ResumePresenter presenter;
    private Fragment host;

    public ResumeListAdapter2(Activity activity, ResumePresenter presenter, Fragment host) {
        this.activity = activity;
        this.presenter = presenter;
        this.host = host;
    }

    /**
     * Keeps the caller's list by reference.
     */
    public void setResumes(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.enp_fragment_recive_fragment_not_match_list_view_item, null);
        }
        final JSONObject item = items.get(position);
        boolean male = item.optString("sex").equals("男");
        int head = male ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
        ImageView headView = convertView.findViewById(R.id.iv_header);
        headView.setImageResource(head);
        String photo = item.optString("photo");
        headView.setTag(photo);
        if (!TextUtils.isEmpty(photo)) {
            ImageLoader.getInstance().displayWithFlag(activity, photo, headView, head, true);
        }
        ((ImageView) convertView.findViewById(R.id.iv_sex)).setImageResource(male ? R.mipmap.enp_find_male_icon : R.mipmap.enp_find_female_icon);
        final String resumeId = item.optString("resume_id");
        int color = ContextCompat.getColor(activity, AppUtils.isResumeViewed(resumeId) ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font);
        setText(convertView, R.id.tv_name, item.optString("user_name"), color);
        setText(convertView, R.id.tv_hope_position, item.optString("station"), color);
        setText(convertView, R.id.tv_age, item.optString("age"), color);
        setText(convertView, R.id.tv_work_years, item.optString("work_year"), color);
        setText(convertView, R.id.tv_edu, item.optString("degree"), color);
        ((TextView) convertView.findViewById(R.id.tv_last_job_and_years)).setText("最近职位：" + item.optString("last_work_station") + "(" + item.optString("last_work_time") + ")");
        ((TextView) convertView.findViewById(R.id.tv_resume_refresh_time)).setText(item.optString("apply_time"));
        convertView.findViewById(R.id.tv_resume_expired_notice).setVisibility(View.GONE);
        convertView.findViewById(R.id.tv_interview_time).setVisibility(View.GONE);
        final SwipeMenuLayout swipeMenu = convertView.findViewById(R.id.swipeMenuLayout);
        TextView deleteView = convertView.findViewById(R.id.tv_not_match_del);
        swipeMenu.setSwipeEnable(false);
        deleteView.setVisibility(View.GONE);
        convertView.findViewById(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("resumeSlideDataList", presenter.getResumeMaps());
                bundle.putString("resume_id", resumeId);
                bundle.putString("apply_id", item.optString("apply_id"));
                intent.putExtras(bundle);
                // Started from the fragment, whose onActivityResult takes request 340.
                host.startActivityForResult(intent, 340);
            }
        });
        return convertView;
    }

    private static void setText(View row, int id, String text, int color) {
        TextView view = row.findViewById(id);
        view.setText(text);
        view.setTextColor(color);
    }
}
