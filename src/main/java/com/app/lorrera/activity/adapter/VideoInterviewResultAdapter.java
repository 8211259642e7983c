/*
 * Fills the two text lines of the platform's two-line list item from each application record, and
 * on a tap starts the company detail screen with that record's company_flag and sid. The overrides
 * map one JSON record onto a row's views and onto the next screen's parameters; the class keeps no
 * state of its own.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.View;

import com.app.lorrera.activity.VideoInterviewCompanyDetailActivity;
import com.app.lorrera.utils.CommonUtils;
import com.basic.tools.basic.JsonRowAdapter;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * My video-interview applications of the online job fairs, with their state; a row opens the
 * company's job-fair page.
 */
public class VideoInterviewResultAdapter extends JsonRowAdapter {

    public VideoInterviewResultAdapter(Activity activity) {
        super(activity, android.R.layout.simple_list_item_2);
    }

    @Override
    protected void bindRow(View row, JSONObject visit) {
        setText(row, android.R.id.text1, visit.optString("company_name"));
        // optString gives "" for a missing key, so a record without status_name still shows the
        // job name followed by the two spaces.
        setText(row, android.R.id.text2, visit.optString("job_name") + "  " + visit.optString("status_name"));
    }

    @Override
    protected void onRowClick(JSONObject visit) {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_flag", visit.optString("company_flag"));
        params.put("sid", visit.optString("sid"));
        // CommonUtils.startActivity puts the map in whole under param_map and also each pair as
        // its own extra, so the detail screen can read the values either way.
        CommonUtils.startActivity(activity, VideoInterviewCompanyDetailActivity.class, params);
    }
}
