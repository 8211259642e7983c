/*
 * Lists fair sessions with a date, weekday, booth type and a signed-in label coloured by is_sign.
 * Tapping a signed row opens the sign detail screen with the row's JSON, while tapping an unsigned
 * row only shows a prompt toast.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.TalentMarketScanSignActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SignListAdapter extends BaseAdapter {
    private Activity activity;
    private final LayoutInflater inflater;
    private List<JSONObject> items = new ArrayList<>();

    public SignListAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces the list reference; the change shows after notifyDataSetChanged.
     */
    public void setItems(List<JSONObject> items) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        SignListViewHolder holder;
        if (convertView == null) {
            holder = new SignListViewHolder();
            convertView = inflater.inflate(R.layout.enp_sign_list_item, null);
            holder.boothTypeView = (TextView) convertView.findViewById(R.id.tv_booth_type);
            holder.recruitTimeView = (TextView) convertView.findViewById(R.id.tv_recruit_time);
            holder.weekDayView = (TextView) convertView.findViewById(R.id.tv_week_day);
            holder.signTypeView = (TextView) convertView.findViewById(R.id.tv_sign_type);
            convertView.setTag(holder);
        } else {
            holder = (SignListViewHolder) convertView.getTag();
        }
        final JSONObject item = items.get(position);
        // Only the string "1" counts as signed; a missing field reads as empty and is treated as
        // not signed, both for the label and for the tap.
        final String isSigned = item.optString("is_sign");
        holder.signTypeView.setText(isSigned.equals("1") ? "已签到" : "未签到");
        holder.signTypeView.setTextColor(isSigned.equals("1") ? activity.getResources().getColor(R.color.color_25ba8e) : activity.getResources().getColor(R.color.color_ff5105));
        holder.weekDayView.setText(item.optString("week"));
        holder.recruitTimeView.setText(item.optString("scene_date"));
        holder.boothTypeView.setText(item.optString("booth_type_name"));
        // Set on every bind and captures this row's item and sign state, so recycled rows act on
        // the current data.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isSigned.equals("1")) {
                        // Writes result_type into the row object itself, so the mark stays on the
                        // item in the list after the tap; put declares JSONException, which is why
                        // this runs inside try.
                        item.put("result_type", "1");
                        Intent intent = new Intent(activity, TalentMarketScanSignActivity.class);
                        // The whole row, plus result_type "1", travels as a JSON string under an
                        // extra key equal to the target class name.
                        intent.putExtra("TalentMarketScanSignActivity", item.toString());
                        activity.startActivity(intent);
                    } else {
                        ToastUtils.showToast("您还没有签到，请到服务台扫码签到");
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
        return convertView;
    }

    class SignListViewHolder {
        private TextView recruitTimeView;
        private TextView weekDayView;
        private TextView boothTypeView;
        private TextView signTypeView;
    }
}
