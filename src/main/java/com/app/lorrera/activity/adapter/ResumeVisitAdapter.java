package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.View;

import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.utils.CommonUtils;
import com.basic.tools.basic.JsonRowAdapter;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The companies that looked at my resume, newest first as the server sends them; a row opens the
 * company's page.
 */
public class ResumeVisitAdapter extends JsonRowAdapter {

    public ResumeVisitAdapter(Activity activity) {
        super(activity, android.R.layout.simple_list_item_2);
    }

    @Override
    protected void bindRow(View row, JSONObject visit) {
        setText(row, android.R.id.text1, visit.optString("company_name"));
        setText(row, android.R.id.text2, visit.optString("visit_time"));
    }

    @Override
    protected void onRowClick(JSONObject visit) {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_flag", visit.optString("company_flag"));
        CommonUtils.startActivity(activity, CompanyDetailActivity.class, params);
    }
}
