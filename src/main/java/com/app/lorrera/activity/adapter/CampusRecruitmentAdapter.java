package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.CampusRecruitCompanyListActivity;
import com.app.lorrera.utils.CommonUtils;
import com.basic.tools.basic.JsonListAdapter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 校园双选会列表：一行一场双选会，点击进入参会企业列表（sid、title、show_time、address、school_name）
 */
public class CampusRecruitmentAdapter extends JsonListAdapter {
    private Activity activity;

    public CampusRecruitmentAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<JSONObject> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_campus_recruitment, parent, false);
        }
        final JSONObject item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_recruitTitle)).setText(item.optString("title"));
        ((TextView) convertView.findViewById(R.id.tv_recruitTime)).setText(item.optString("show_time"));
        ((TextView) convertView.findViewById(R.id.tv_recruitAddress)).setText(item.optString("school_name") + " " + item.optString("address"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                for (String key : new String[]{"sid", "title", "show_time", "address", "school_name"}) {
                    params.put(key, item.optString(key));
                }
                CommonUtils.startActivity(activity, CampusRecruitCompanyListActivity.class, params);
            }
        });
        return convertView;
    }
}
