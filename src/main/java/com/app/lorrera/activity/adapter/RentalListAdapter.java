package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.RentalHouseDetailActivity;
import com.app.lorrera.utils.CommonUtils;
import com.basic.tools.basic.JsonListAdapter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 房东的其他房源列表（RentalHouseRecentlyReleaseActivity）：点击进入房源详情
 */
public class RentalListAdapter extends JsonListAdapter {
    private Activity activity;

    public RentalListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<JSONObject> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_rental_house, parent, false);
        }
        final JSONObject item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_houseTitleName)).setText(item.optString("title"));
        ((TextView) convertView.findViewById(R.id.tv_addressAndSize)).setText(item.optString("area_name"));
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(item.optString("fee_name"));
        String size = item.optString("rentout_acreage");
        TextView statusView = convertView.findViewById(R.id.tv_houseStatus);
        statusView.setText(item.optString("house_type_name") + size + (TextUtils.isEmpty(size) ? "" : " m2"));
        CommonUtils.formatSquareMeter(statusView);
        ((TextView) convertView.findViewById(R.id.tv_sourceAndReleaseTime)).setText(item.optString("short_issue_time"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("rent_type", "2");
                params.put("out_flag", item.optString("out_flag"));
                params.put("comeFromThatActivity", activity.getClass().getSimpleName());
                CommonUtils.startActivity(activity, RentalHouseDetailActivity.class, params);
            }
        });
        return convertView;
    }
}
