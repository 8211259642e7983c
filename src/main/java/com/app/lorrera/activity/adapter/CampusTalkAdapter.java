/*
 * Rows of campus talks showing title, start time and place. A tap opens the talk's detail with its
 * sid and title.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.activity.CampusTalkDetailActivity;
import com.app.lorrera.utils.CommonUtils;
import com.basic.tools.basic.JsonRowAdapter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 宣讲会列表：一行一场宣讲会，点击进入宣讲会详情（sid、title）
 */
public class CampusTalkAdapter extends JsonRowAdapter {

    public CampusTalkAdapter(Activity activity) {
        super(activity, R.layout.item_campus_talk);
    }

    @Override
    protected void bindRow(View row, JSONObject item) {
        setText(row, R.id.tv_talkTitle, item.optString("title"));
        // start_time is shown exactly as sent, with no formatting.
        setText(row, R.id.tv_talkTime, item.optString("start_time"));
        // Uses the same school-then-address text as the fair list, and either part may be empty.
        setText(row, R.id.tv_talkAddress, item.optString("school_name") + " " + item.optString("address"));
    }

    @Override
    protected void onRowClick(JSONObject item) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sid", item.optString("sid"));
        params.put("title", item.optString("title"));
        CommonUtils.startActivity(activity, CampusTalkDetailActivity.class, params);
    }
}
