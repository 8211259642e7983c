package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.utils.CommonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The companies that looked at my resume, newest first as the server sends them; a row opens the
 * company's page.
 */
public class ResumeVisitAdapter extends BaseAdapter {
    private final Activity activity;
    private List<JSONObject> items = new ArrayList<>();

    public ResumeVisitAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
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
