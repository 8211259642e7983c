/*
 * Fills money-record rows with a time, a description and an amount from each JSON item. Subclasses
 * only change the description field by overriding nameKey.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.basic.tools.basic.JsonListAdapter;
import com.lorrera.recruit.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows of the 推广金记录 list: time, what the money was for, and the amount.
 */
public class RecordAdapter extends JsonListAdapter {
    private LayoutInflater inflater;

    public RecordAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    /**
     * The list is kept by reference and nothing is redrawn here.
     */
    public void setData(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.enp_activity_rechareg_record_listview_item, null);
            // The status column is hidden once, when the row is inflated; recycled rows keep it
            // hidden.
            convertView.findViewById(R.id.tv_state).setVisibility(View.GONE);
        }
        JSONObject item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(item.optString("create_time"));
        ((TextView) convertView.findViewById(R.id.tv_order_number)).setText(item.optString(nameKey()));
        ((TextView) convertView.findViewById(R.id.tv_money)).setText(item.optString("money"));
        // Any missing field shows as an empty string, because optString is used.
        return convertView;
    }

    /**
     * The record's field that says what the money was for.
     */
    protected String nameKey() {
        // ConsumeRecordAdapter returns "consume_name" here instead.
        return "remark";
    }
}
