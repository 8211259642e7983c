package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.activity.VideoInterviewCompanyDetailActivity;
import com.app.lorrera.utils.CommonUtils;
import com.basic.tools.basic.JsonListAdapter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * My video-interview applications of the online job fairs, with their state; a row opens the
 * company's job-fair page.
 */
public class VideoInterviewResultAdapter extends JsonListAdapter {
    private final Activity activity;

    public VideoInterviewResultAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        JSONObject visit = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(visit.optString("company_name"));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(visit.optString("job_name") + "  " + visit.optString("status_name"));
        convertView.setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("company_flag", visit.optString("company_flag"));
            params.put("sid", visit.optString("sid"));
            CommonUtils.startActivity(activity, VideoInterviewCompanyDetailActivity.class, params);
        });
        return convertView;
    }
}
