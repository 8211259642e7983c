package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.utils.CommonUtils;
import com.basic.tools.basic.JsonListAdapter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * The companies that looked at my resume, newest first as the server sends them; a row opens the
 * company's page.
 */
public class ResumeVisitAdapter extends JsonListAdapter {
    private final Activity activity;

    public ResumeVisitAdapter(Activity activity) {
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
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(visit.optString("visit_time"));
        convertView.setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("company_flag", visit.optString("company_flag"));
            CommonUtils.startActivity(activity, CompanyDetailActivity.class, params);
        });
        return convertView;
    }
}
