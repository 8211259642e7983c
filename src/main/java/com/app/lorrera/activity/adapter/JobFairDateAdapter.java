/*
 * Lists job fair dates, highlighting the dates flagged is_send_emphasis, and opens the company
 * list for the tapped date. Each row shows week, date and a description from one JSON object. The
 * click builds a new parameter map holding a combined day label and the date's date_url for
 * JobFairCompanyListActivity.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.activity.JobFairCompanyListActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 招聘会日期选择列表适配器
 */

public class JobFairDateAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();

    public JobFairDateAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null list is ignored, so the adapter keeps its previous rows.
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
    public Object getItem(int i) {
        // Returns null for every position. Row data reaches the screen only through getView.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JobFairDateViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent and attachToRoot false keeps the layout parameters of the
            // item's root view without adding it to the list.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_job_fair, parent, false);
            holder = new JobFairDateViewHolder();
            holder.week = (TextView) convertView.findViewById(R.id.tv_week);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.divisionLine = convertView.findViewById(R.id.view_divisionLine);
            convertView.setTag(holder);
        } else {
            holder = (JobFairDateViewHolder) convertView.getTag();
        }
        try {
            final JSONObject fairDate = items.get(position);
            final String week = fairDate.optString("week");
            final String date = fairDate.optString("date");
            holder.week.setText(week);
            holder.date.setText(date);
            holder.content.setText(fairDate.optString("describe"));
            // Only the exact string "1" counts as emphasis; a missing flag reads as "" and gives
            // the normal style.
            boolean isSendEmphasis = fairDate.optString("is_send_emphasis").equals("1");
            // Every colour, the arrow and the background are set on both branches, so a recycled
            // row never keeps the highlighted style of an earlier date.
            holder.divisionLine.setBackgroundColor(ContextCompat.getColor(activity,isSendEmphasis ?
                    R.color.white : R.color.color_f6f7f9));
            holder.week.setTextColor(ContextCompat.getColor(activity, isSendEmphasis ?
                    R.color.white : R.color.base_color));
            holder.date.setTextColor(ContextCompat.getColor(activity,isSendEmphasis ?
                    R.color.white : R.color.color_737f80));
            holder.content.setTextColor(ContextCompat.getColor(activity, isSendEmphasis ?
                    R.color.white : R.color.color_2b3133));
            holder.content.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isSendEmphasis ? R.mipmap.list_row_arrow_white : R.mipmap.list_row_arrow, 0);
            // The highlighted row uses a plain colour background, while normal rows use the
            // drawable that gives the click effect.
            convertView.setBackgroundResource(isSendEmphasis ? R.color.color_ff0000 : R.drawable.common_list_item_click_effect);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    // Joins the date and the week with one space. For example date "D" and week
                    // "W" give "D W" as the day label.
                    params.put("day_week", date + " " + week);
                    params.put("date_url", fairDate.optString("date_url"));
                    CommonUtils.startActivity(activity, JobFairCompanyListActivity.class, params);
                }
            });

        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return convertView;
    }

    class JobFairDateViewHolder {
        TextView week, date, content;
        View divisionLine;
    }
}
