/*
 * Lists recharge orders from JSON rows, showing the time, the order number, an amount highlighted
 * through an HTML font span, and a status badge. The badge's text, colour and background depend on
 * charge_state. Rows reuse their child views through a holder kept in the row tag.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RechargeRecordAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<JSONObject> items = new ArrayList<>();

    public RechargeRecordAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces the list reference only; the view refreshes after notifyDataSetChanged.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeRecordViewHolder holder;
        if (convertView == null) {
            holder = new RechargeRecordViewHolder();
            convertView = inflater.inflate(R.layout.enp_activity_rechareg_record_listview_item, null);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            holder.orderNumberView = (TextView) convertView.findViewById(R.id.tv_order_number);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (RechargeRecordViewHolder) convertView.getTag();
        }
        // Every field is read with optString, so a missing field shows as empty text instead of
        // throwing.
        JSONObject jsonObject = items.get(position);
        holder.timeView.setText(jsonObject.optString("create_time"));
        holder.orderNumberView.setText("单号：" + jsonObject.optString("order_no"));
        String chargeAmount = jsonObject.optString("charge_amount");
        // Html.fromHtml turns the font tag into a coloured span, so only the amount appears in the
        // highlight colour.
        holder.moneyView.setText(Html.fromHtml("金额：<font color=#ff5105>" + chargeAmount + "</font>"));
        String chargeState = jsonObject.optString("charge_state");
        // Made visible first because a recycled row may still have the badge hidden from an
        // earlier row whose state matched neither value.
        holder.stateView.setVisibility(View.VISIBLE);
        // Only "0" (unprocessed) and "1" (success) get a badge; any other value, including a
        // missing field read as an empty string, hides it.
        if (chargeState.equals("0")) {
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.color_4e74d9));
            holder.stateView.setText("未处理");
            holder.stateView.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_dee8ff_stroke_4e74d9_corners2));
        } else if (chargeState.equals("1")) {
            holder.stateView.setText("交易成功");
            holder.stateView.setTextColor(activity.getResources().getColor(R.color.color_cccccc));
            holder.stateView.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_f3f3f3_stroke_cccccc_corners2));
        } else {
            holder.stateView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class RechargeRecordViewHolder {
        private TextView moneyView;
        private TextView stateView;
        private TextView orderNumberView;
        private TextView timeView;
    }
}
