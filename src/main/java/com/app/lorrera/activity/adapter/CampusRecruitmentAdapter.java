/*
 * Rows of campus job fairs showing title, time and place. A tap opens the fair's company list.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.activity.CampusRecruitCompanyListActivity;
import com.app.lorrera.utils.CommonUtils;
import com.basic.tools.basic.JsonRowAdapter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 校园双选会列表：一行一场双选会，点击进入参会企业列表（sid、title、show_time、address、school_name）
 */
public class CampusRecruitmentAdapter extends JsonRowAdapter {

    public CampusRecruitmentAdapter(Activity activity) {
        super(activity, R.layout.item_campus_recruitment);
    }

    @Override
    protected void bindRow(View row, JSONObject item) {
        setText(row, R.id.tv_recruitTitle, item.optString("title"));
        setText(row, R.id.tv_recruitTime, item.optString("show_time"));
        // School name and address are joined by one space, so a missing part leaves a stray
        // leading or trailing space.
        setText(row, R.id.tv_recruitAddress, item.optString("school_name") + " " + item.optString("address"));
    }

    @Override
    protected void onRowClick(JSONObject item) {
        HashMap<String, String> params = new HashMap<>();
        // All five fields are copied under the same keys, and any missing one is sent as an empty
        // string.
        for (String key : new String[]{"sid", "title", "show_time", "address", "school_name"}) {
            params.put(key, item.optString(key));
        }
        CommonUtils.startActivity(activity, CampusRecruitCompanyListActivity.class, params);
    }
}
