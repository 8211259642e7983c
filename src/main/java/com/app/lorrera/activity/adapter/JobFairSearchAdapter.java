/*
 * Shows job fair search matches, each row pairing a position with its company, booth number,
 * trimmed description, graduate badge and requirement labels. The caller supplies rows with
 * setData and the fair's date_url with setDateUrl. Only the company area is clickable: it opens
 * JobFairCompanyPositionListActivity for that company with date_url, company_name and
 * service_scene_id. fillLabels rebuilds the label row on every bind, the same way as the position
 * list.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.JobFairCompanyPositionListActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索匹配列表
 */

public class JobFairSearchAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Sent as date_url when a company is opened. It is null until setDateUrl is called.
     */
    private String dateUrl;

    public JobFairSearchAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setDateUrl(String dateUrl) {
        this.dateUrl = dateUrl;
    }

    /**
     * A null list is ignored, so the rows already shown stay in place.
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
        JobFairSearchViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_job_fair_search_list, null);
            holder = new JobFairSearchViewHolder();
            holder.companyName = (TextView) convertView.findViewById(R.id.tv_companyName);
            holder.jobName = (TextView) convertView.findViewById(R.id.tv_jobName);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.boothNumber = (TextView) convertView.findViewById(R.id.tv_boothNumber);
            holder.graduatingStudent = (TextView) convertView.findViewById(R.id.tv_acceptGraduatingStudent);
            holder.labelWidget = (AutoLineFeedWidget) convertView.findViewById(R.id.autoLineFeedWidget);
            holder.companyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_company);

            convertView.setTag(holder);
        } else {
            holder = (JobFairSearchViewHolder) convertView.getTag();
        }
        // Only JSONException is caught. A missing booth_ids or station leaves the row
        // partly bound, and other exceptions propagate to the list.
        try {
            JSONObject jsonObject = items.get(position);
            // Read before any view is set, so a missing booth_ids aborts the whole bind for the
            // row.
            String boothIds = jsonObject.getString("booth_ids");
            String content = jsonObject.optString("content");
            // Removes only the final "\r\n", so "a\r\n\r\n" becomes "a\r\n".
            if (!TextUtils.isEmpty(content) && content.endsWith("\r\n")) {
                content = content.substring(0, content.lastIndexOf("\r\n"));
            }
            holder.content.setVisibility(TextUtils.isEmpty(content) ? View.GONE: View.VISIBLE);
            holder.content.setText(content);
            // An empty booth_ids string, as opposed to a missing key, shows the placeholder text
            // instead of an id.
            holder.boothNumber.setText(TextUtils.isEmpty(boothIds) ? "展位号：待安排" : "展位号：" + boothIds);
            holder.graduatingStudent.setVisibility(jsonObject.optString("is_grad").equals("1") ? View.VISIBLE: View.GONE);
            holder.companyName.setText(jsonObject.optString("company_name"));
            // Runs after the company and booth views are set, so a missing station leaves those
            // updated while the labels and click listener keep their previous values.
            holder.jobName.setText(jsonObject.getString("station"));

            // Copied into final locals so the listener uses this row's company even after the view
            // is reused for another item.
            final String companyName = jsonObject.optString("company_name");
            final String serviceSceneId = jsonObject.optString("service_scene_id");

            List<String> objects = new ArrayList<>();
            objects.add(jsonObject.optString("degree_text"));
            objects.add(jsonObject.optString("workyear_text"));
            objects.add(jsonObject.optString("sex_text"));
            objects.add(jsonObject.optString("age_text"));

            fillLabels(holder.labelWidget, objects);

            // The listener is set on the company block only, not on the whole row, so taps on the
            // position area do nothing.
            holder.companyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new map is built on each click, so values from an earlier click never
                    // carry over.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("date_url", dateUrl);
                    params.put("company_name", companyName);
                    params.put("service_scene_id", serviceSceneId);
                    CommonUtils.startActivity(activity, JobFairCompanyPositionListActivity.class, params);
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(e.getLocalizedMessage());
        }


        return convertView;
    }

    /**
     * Clears the recycled widget, then adds one label view for each non-empty entry, in list
     * order. For example ["D", "", "", "A"] yields two labels. The widget is hidden when it ends
     * with no children.
     */
    private void fillLabels(AutoLineFeedWidget labelWidget, List<String> labels) {
        labelWidget.setSpacing(10, 10);
        labelWidget.removeAllViews();

        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            if (!TextUtils.isEmpty(label)) {
                View labelView = LayoutInflater.from(activity).inflate(R.layout.item_common_fair_job_recruit_label, null);
                TextView textView = (TextView) labelView.findViewById(R.id.tv_label);
                textView.setText(label);
                labelWidget.addView(labelView);
            }
        }
        labelWidget.setVisibility(labelWidget.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    class JobFairSearchViewHolder {
        TextView companyName, jobName, content, boothNumber, graduatingStudent;
        AutoLineFeedWidget labelWidget;
        RelativeLayout companyLayout;
    }
}
