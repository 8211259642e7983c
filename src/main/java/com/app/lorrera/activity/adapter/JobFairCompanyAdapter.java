/*
 * Shows the companies at a job fair, each with its name, a job summary and its booth number, and
 * opens that company's position list when tapped. Rows come from setData, and the fair's date_url
 * comes from setDateUrl; both must be set before a row is clicked, and the click sends all three
 * values to JobFairCompanyPositionListActivity.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.JobFairCompanyPositionListActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 招聘会企业适配器
 */

public class JobFairCompanyAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Reused for every click: it is cleared and refilled before each navigation, so no key from an
     * earlier company remains.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Passed on as date_url when a company is opened. It stays null unless setDateUrl has been
     * called.
     */
    private String dateUrl;


    public JobFairCompanyAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setDateUrl(String dateUrl) {
        this.dateUrl = dateUrl;
    }

    /**
     * A null list is ignored, so the adapter keeps showing its previous data.
     */
    public void setData(List<JSONObject> data) {
        if (data != null) {
            this.items = data;
            notifyDataSetChanged();
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        JobFairCompanyViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_job_fair_company_list, null);
            holder = new JobFairCompanyViewHolder();
            holder.companyName = (TextView) convertView.findViewById(R.id.tv_companyName);
            holder.jobName = (TextView) convertView.findViewById(R.id.tv_jobName);
            holder.boothNumber = (TextView) convertView.findViewById(R.id.tv_boothNumber);
            convertView.setTag(holder);
        } else {
            holder = (JobFairCompanyViewHolder) convertView.getTag();
        }

        try {
            final JSONObject jsonObject = items.get(position);
            // job_count decides both the text shown and whether a click navigates. A missing value
            // reads as 0.
            final int jobCount = jsonObject.optInt("job_count");
            final String companyName = jsonObject.optString("company_name");
            String jobs = jsonObject.optString("jobs");
            String boothIds = jsonObject.optString("booth_ids");
            if (jobCount == 0) {
                holder.jobName.setText("暂未发布职位");
            } else {
                // The ellipsis depends on the count and not on the text length: with job_count 21
                // the jobs string gets "....." appended, and with 20 it is shown as is.
                holder.jobName.setText(jobCount > 20 ? jobs + "....." : jobs);
            }
            holder.companyName.setText(companyName);
            // The booth text is built as HTML so only the booth value is coloured. Empty booth_ids
            // shows the placeholder inside the same coloured font.
            holder.boothNumber.setText( CommonUtils.fromHtml("展位号 : <font color='#0ddfce'>" + (TextUtils.isEmpty(boothIds) ? "待安排" : boothIds) + "</font>"));

            final String serviceSceneId = jsonObject.optString("service_scene_id");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Companies with no jobs show a toast instead of opening an empty position
                    // list.
                    if (jobCount == 0) {
                        ToastUtil.showToast("抱歉，该企业暂无招聘职位!");
                        return;
                    }
                    requestParams.clear();
                    requestParams.put("date_url", dateUrl);
                    requestParams.put("company_name", companyName);
                    requestParams.put("service_scene_id", serviceSceneId);
                    CommonUtils.startActivity(activity, JobFairCompanyPositionListActivity.class, requestParams);
                }
            });
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return convertView;
    }

    class JobFairCompanyViewHolder {
        TextView companyName;
        TextView jobName;
        TextView boothNumber;
    }
}
