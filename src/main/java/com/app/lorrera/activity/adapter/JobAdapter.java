/*
 * Rows of one company's positions at a campus fair. A tap opens the position detail with station
 * and content passed as intent extras.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.activity.CampusRecruitPositionDetailActivity;
import com.basic.tools.basic.JsonRowAdapter;

import org.json.JSONObject;

/**
 * 双选会企业职位列表：点击进入职位详情（station、content）
 */
public class JobAdapter extends JsonRowAdapter {

    public JobAdapter(Activity activity) {
        super(activity, R.layout.item_campus_job);
    }

    @Override
    protected void bindRow(View row, JSONObject item) {
        setText(row, R.id.tv_station, item.optString("station"));
        setText(row, R.id.tv_content, item.optString("content"));
    }

    @Override
    protected void onRowClick(JSONObject item) {
        // Both extras carry the row's own text, which is empty when the field is missing.
        activity.startActivity(new Intent(activity, CampusRecruitPositionDetailActivity.class)
                .putExtra("station", item.optString("station"))
                .putExtra("content", item.optString("content")));
    }
}
