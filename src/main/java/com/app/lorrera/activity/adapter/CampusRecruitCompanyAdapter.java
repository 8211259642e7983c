package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.CampusRecruitPositionListActivity;
import com.app.lorrera.utils.CommonUtils;
import com.basic.tools.basic.JsonListAdapter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 双选会参会企业列表：点击进入该企业在本场的职位（company_name、sc_id）
 */
public class CampusRecruitCompanyAdapter extends JsonListAdapter {
    private Activity activity;

    public CampusRecruitCompanyAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<JSONObject> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_campus_recruit_company, parent, false);
        }
        final JSONObject item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_companyName)).setText(item.optString("company_name"));
        ((TextView) convertView.findViewById(R.id.tv_jobNames)).setText(item.optString("job_names"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("company_name", item.optString("company_name"));
                params.put("sc_id", item.optString("scid"));
                CommonUtils.startActivity(activity, CampusRecruitPositionListActivity.class, params);
            }
        });
        return convertView;
    }
}
