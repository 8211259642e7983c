package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.CampusRecruitPositionDetailActivity;
import com.basic.tools.basic.JsonListAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * 双选会企业职位列表：点击进入职位详情（station、content）
 */
public class JobAdapter extends JsonListAdapter {
    private Activity activity;

    public JobAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<JSONObject> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_campus_job, parent, false);
        }
        final JSONObject item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_station)).setText(item.optString("station"));
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(item.optString("content"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, CampusRecruitPositionDetailActivity.class)
                        .putExtra("station", item.optString("station"))
                        .putExtra("content", item.optString("content")));
            }
        });
        return convertView;
    }
}
