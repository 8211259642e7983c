/*
 * Binds delivery records to recycled rows showing station, company, salary text, apply time and
 * status text. The owning ResumeDeliveryRecordActivity both supplies the inflater context and
 * receives taps. Each row hands its record's job_flag to openDeliveryDetail.
 */
package com.app.lorrera.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.ResumeDeliveryRecordActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows of the resume delivery record: job, company, salary, delivery time and state. A tap opens
 * the job's detail through the activity.
 */
public class DeliveryRecordAdapter extends BaseAdapter {

    private final ResumeDeliveryRecordActivity activity;
    /**
     * Never null, because setData turns a null argument into an empty list.
     */
    private List<JSONObject> records = new ArrayList<>();

    public DeliveryRecordAdapter(ResumeDeliveryRecordActivity activity) {
        this.activity = activity;
    }

    public void setData(List<JSONObject> list) {
        // The given list is kept, not copied, so later changes to it show up at the next refresh.
        records = list == null ? new ArrayList<JSONObject>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_delivery_record, parent, false);
        }
        final JSONObject record = records.get(position);
        ((TextView) convertView.findViewById(R.id.tv_positionName)).setText(record.optString("station"));
        ((TextView) convertView.findViewById(R.id.tv_companyName)).setText(record.optString("company_name"));
        ((TextView) convertView.findViewById(R.id.tv_salary)).setText(record.optString("salary_text"));
        ((TextView) convertView.findViewById(R.id.tv_deliveryTime)).setText(record.optString("apply_time"));
        ((TextView) convertView.findViewById(R.id.tv_deliveryState)).setText(record.optString("apply_status_text"));
        // Set again on every bind because rows are recycled. The listener must point at the record
        // for this position, not the one the view showed first.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openDeliveryDetail(record.optString("job_flag"));
            }
        });
        return convertView;
    }
}
