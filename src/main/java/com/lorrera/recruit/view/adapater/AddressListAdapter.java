/*
 * Shows a list of address strings and returns the tapped one to whoever started the hosting
 * Activity. Each row is a TextView built in code. A tap puts the address in the result Intent
 * under "address", sets RESULT_OK and finishes the Activity.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地理位置
 */

public class AddressListAdapter extends BaseAdapter {
    private Activity activity;
    private List<String> items = new ArrayList<>();


    public AddressListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the list by reference and refreshes the view at once.
     */
    public void setItems(List<String> openAddressBeen) {
        this.items = openAddressBeen;
        notifyDataSetChanged();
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
        // Each call builds a new TextView in code; setTextSize(14) is in scaled pixels.
        final TextView tvAddress = new TextView(activity);
        tvAddress.setTextSize(14);
        final String address = items.get(position);
        tvAddress.setText(address);
        tvAddress.setTextColor(ContextCompat.getColor(activity,R.color.color_333333));
        tvAddress.setBackgroundColor(ContextCompat.getColor(activity,R.color.color_ffffff));
        // Adds 3 pixels of extra spacing and scales the line height by 1.2.
        tvAddress.setLineSpacing(3,1.2f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Padding is 15 dp left and right and 10 dp top and bottom, converted to pixels by
        // AppUtils.dip2px.
        tvAddress.setPadding(AppUtils.dip2px(15), AppUtils.dip2px(10), AppUtils.dip2px(15), AppUtils.dip2px(10));
        tvAddress.setLayoutParams(params);
        tvAddress.setGravity(Gravity.CENTER_VERTICAL);
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("address", address);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return tvAddress;
    }

}
