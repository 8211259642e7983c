/*
 * Backs the school recruitment recommended job list, binding each JSON job into a recycled row.
 * Jobs whose flag KeyValueCache.isRecent reports are drawn in grey. Tapping a row opens the job
 * detail screen, marks the flag with addRecent and refreshes the list so the row greys. setJobs
 * chooses between invalidating and refreshing the list based on the hosting activity's current
 * page number.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.SchoolRecruitActivity;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecommendJobAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Scratch list of badge icons, cleared and refilled on each getView call before it is handed
     * to the title view.
     */
    private List<Integer> iconResIds;
    private List<JSONObject> jobList = new ArrayList<>();

    public class RecommendJobHolder {
        CustomTextImageMix positionView;
        TextView companyNameView;//公司名
        TextView addressView;//地址
        TextView salaryView;//薪资
        TextView educationView;//学历
        TextView timeView;//时间
        TextView majorView;//专业
    }

    public RecommendJobAdapter(Activity activity) {
        iconResIds = new ArrayList<>();
        this.activity = activity;
    }

    public void setJobs(List<JSONObject> jobs) {
        if (jobs != null) {
            jobList = jobs;
        }
        // The hosting activity must be a SchoolRecruitActivity or the cast throws. Page 1
        // invalidates the list and later pages only refresh it. This runs even when jobs is null.
        if (((SchoolRecruitActivity) activity).pageNo == 1) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return jobList.size();
    }

    @Override
    public Object getItem(int position) {
        return jobList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecommendJobAdapter.RecommendJobHolder holder;
        final JSONObject job = jobList.get(position);

        if (convertView == null) {
            holder = new RecommendJobAdapter.RecommendJobHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_school_recruit_recommend_job, null);
            holder.positionView = convertView.findViewById(R.id.tv_position);
            holder.companyNameView = convertView.findViewById(R.id.tv_companyName);
            holder.addressView = convertView.findViewById(R.id.tv_jobAddress);
            holder.salaryView = convertView.findViewById(R.id.tv_salary);
            holder.educationView = convertView.findViewById(R.id.tv_jobEdu);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.majorView = convertView.findViewById(R.id.tv_jobMajor);
            convertView.setTag(holder);
        } else {
            holder = (RecommendJobAdapter.RecommendJobHolder) convertView.getTag();
        }

        final String flag = job.optString("job_flag");
        // For a recent job, the title, salary and company name all turn 999999. Otherwise they are
        // 222222, ff6642 and 888888.
        final boolean recent = KeyValueCache.isRecent(flag);
        final int visitColor = recent ? R.color.color_999999 : R.color.color_222222;
        holder.positionView.setTextColor(ContextCompat.getColor(activity, visitColor));
        final int traitColor = recent ? R.color.color_999999 : R.color.color_ff6642;
        holder.salaryView.setTextColor(ContextCompat.getColor(activity, traitColor));
        final int companyColor = !recent ? R.color.color_888888 : R.color.color_999999;
        holder.companyNameView.setTextColor(ContextCompat.getColor(activity, companyColor));

        holder.companyNameView.setText(job.optString("company_shortname"));//公司名
        // An empty area_name is shown as "未知区域".
        String addressText = TextUtils.isEmpty(job.optString("area_name")) ? "未知区域" : job.optString("area_name");
        holder.addressView.setText(addressText);//区域
        holder.educationView.setText(job.optString("degree_text"));//学历
        holder.timeView.setText(job.optString("issue_time"));//时间
        holder.majorView.setText(job.optString("profession_text"));//专业
        // The major line is hidden when profession_text is empty, so a recycled row does not keep
        // an old major.
        holder.majorView.setVisibility(TextUtils.isEmpty(job.optString("profession_text")) ? View.GONE : View.VISIBLE);

        String reApplyType = job.optString("re_apply_type");//快速回复时间
        String isUrgent = job.optString("is_urgent");//紧急职位
        // A missing is_applied gives 0, so the job is treated as not applied.
        int isApplied = job.optInt("is_applied");//是否已投递

        iconResIds.clear();//清空
        // An applied job shows only the applied badge. Otherwise badges are added in the order
        // reply speed, urgent, chat. For example, re_apply_type "5", is_urgent "1" and
        // allow_online_talk "0" give [wurihuifu, jipinx1].
        if (isApplied == 1) {
            iconResIds.add(R.mipmap.yitoudix1);
        } else {
            if (reApplyType.equals("2")) {
                iconResIds.add(R.mipmap.liangrihuifu);
            } else if (reApplyType.equals("5")) {
                iconResIds.add(R.mipmap.wurihuifu);
            }

            if (!TextUtils.isEmpty(isUrgent)) {
                if (isUrgent.equals("1"))
                    iconResIds.add(R.mipmap.jipinx1);
            }

            String allowOnlineTalk = job.optString("allow_online_talk");//是否允许立即沟通
            if (allowOnlineTalk.equals("1")) {//允许立即沟通
                iconResIds.add(R.mipmap.position_chat_icon);
            }
        }
        holder.salaryView.setText(job.optString("salary_text"));
        holder.positionView.setContent(iconResIds, job.optString("station"));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JobDetailSlideActivity.startJobDetailFull(activity, "", flag, "", "1", "", 0);
                // The flag is recorded after launching the detail screen; the refresh that follows
                // greys this row.
                KeyValueCache.addRecent(flag);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
