/*
 * Lists the positions at a job fair company, each with its name, an optional description, a
 * graduate badge and up to four requirement labels. getView trims the description, toggles the
 * badge from is_grad and passes degree, work years, sex and age text to fillLabels, which rebuilds
 * the label row each time. Rows are not clickable here.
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
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 职位列表
 */

public class JobFairPositionAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();

    public JobFairPositionAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null list is ignored, so the adapter keeps showing the earlier data.
     */
    public void setData(List<JSONObject> data) {
        if (data != null){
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
        JobFairPositionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_job_fair_company_position_list, null);
            holder = new JobFairPositionViewHolder();
            holder.jobName = (TextView) convertView.findViewById(R.id.tv_jobName);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.graduatingStudent = (TextView) convertView.findViewById(R.id.tv_acceptGraduatingStudent);
            holder.labelWidget = (AutoLineFeedWidget) convertView.findViewById(R.id.autoLineFeedWidget);

            convertView.setTag(holder);
        } else {
            holder = (JobFairPositionViewHolder) convertView.getTag();
        }
        // getString throws for a missing station. The exception is printed, and the row
        // keeps what the recycled view last showed.
        try {
            JSONObject jsonObject = items.get(position);
            String content = jsonObject.optString("content");
            // Only the last "\r\n" is removed: "abc\r\n" becomes "abc", while "abc\r\n\r\n"
            // becomes "abc\r\n".
            if (!TextUtils.isEmpty(content) &&  content.endsWith("\r\n")) {
                content = content.substring(0, content.lastIndexOf("\r\n"));
            }
            // The description view is hidden when the text is empty, so rows without content take
            // no space.
            holder.content.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            holder.content.setText(content);
            holder.graduatingStudent.setVisibility(jsonObject.optString("is_grad").equals("1") ? View.VISIBLE: View.GONE);
            holder.jobName.setText(jsonObject.getString("station"));

            // Label order is degree, work years, sex, age. Empty values are skipped later, not
            // here.
            List<String> objects = new ArrayList<>();
            objects.add(jsonObject.optString("degree_text"));
            objects.add(jsonObject.optString("workyear_text"));
            objects.add(jsonObject.optString("sex_text"));
            objects.add(jsonObject.optString("age_text"));

            fillLabels(holder.labelWidget, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    class JobFairPositionViewHolder {
        TextView jobName;
        TextView content;
        TextView graduatingStudent;
        AutoLineFeedWidget labelWidget;
    }

    /**
     * Removes the old children first because the widget belongs to a recycled row, then adds one
     * inflated label view for each non-empty string. For example ["B", "", "M", ""] gives two
     * labels. The widget is hidden when none are added.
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
}
