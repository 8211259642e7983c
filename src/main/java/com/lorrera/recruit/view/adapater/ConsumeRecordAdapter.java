package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows of the 消费记录 list: time, what the money was for, and the amount.
 */
public class ConsumeRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<JSONObject> items = new ArrayList<>();

    public ConsumeRecordAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    public void setData(List<JSONObject> items) {
        this.items = items;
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
            convertView = inflater.inflate(R.layout.enp_activity_rechareg_record_listview_item, null);
            convertView.findViewById(R.id.tv_state).setVisibility(View.GONE);
        }
        JSONObject item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(item.optString("create_time"));
        ((TextView) convertView.findViewById(R.id.tv_order_number)).setText(item.optString("consume_name"));
        ((TextView) convertView.findViewById(R.id.tv_money)).setText(item.optString("money"));
        return convertView;
    }
}
