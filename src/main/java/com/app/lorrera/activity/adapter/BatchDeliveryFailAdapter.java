/*
 * Lists the positions a batch delivery could not reach, each with its station, company name and
 * the reason in failMessage. setData turns each element into a JSONObject through its string form
 * and then refreshes the list. getView binds one of those objects to a recycled or newly inflated
 * row.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量投递失败的职位：每项是职位 JSON 字符串，带 failMessage 失败原因。
 */
public class BatchDeliveryFailAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<JSONObject> positions = new ArrayList<>();

    public BatchDeliveryFailAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the whole list. A null input leaves it empty. An element whose text is not a JSON
     * object is skipped, so three inputs with one bad element give a count of two.
     */
    public void setData(List<?> failPositions) {
        positions.clear();
        if (failPositions != null) {
            for (Object position : failPositions) {
                try {
                    // String.valueOf lets the input hold JSON strings or JSONObjects, since a
                    // JSONObject's toString gives its JSON text.
                    positions.add(new JSONObject(String.valueOf(position)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the parsed JSONObject, not the original element.
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_batch_delivery_fail, parent, false);
        }
        JSONObject job = positions.get(position);
        ((TextView) convertView.findViewById(R.id.tv_positionName)).setText(job.optString("station"));
        ((TextView) convertView.findViewById(R.id.tv_companyName)).setText(job.optString("company_name"));
        ((TextView) convertView.findViewById(R.id.tv_failMessage)).setText(job.optString("failMessage"));
        return convertView;
    }
}
