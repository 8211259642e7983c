package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.CampusTalkDetailActivity;
import com.app.lorrera.utils.CommonUtils;
import com.basic.tools.basic.JsonListAdapter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 宣讲会列表：一行一场宣讲会，点击进入宣讲会详情（sid、title）
 */
public class CampusTalkAdapter extends JsonListAdapter {
    private Activity activity;

    public CampusTalkAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<JSONObject> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_campus_talk, parent, false);
        }
        final JSONObject item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_talkTitle)).setText(item.optString("title"));
        ((TextView) convertView.findViewById(R.id.tv_talkTime)).setText(item.optString("start_time"));
        ((TextView) convertView.findViewById(R.id.tv_talkAddress)).setText(item.optString("school_name") + " " + item.optString("address"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("sid", item.optString("sid"));
                params.put("title", item.optString("title"));
                CommonUtils.startActivity(activity, CampusTalkDetailActivity.class, params);
            }
        });
        return convertView;
    }
}
