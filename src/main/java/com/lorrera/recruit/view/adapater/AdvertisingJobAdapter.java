/*
 * Binds each JSON job record to a row, copying its station, area name and salary text into three
 * text views by key.
 */
package com.lorrera.recruit.view.adapater;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;

import org.json.JSONObject;

public class AdvertisingJobAdapter extends JSONQuickAdapter<BaseViewHolder> {

    public AdvertisingJobAdapter() {
        super(R.layout.enp_item_advertising_job);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder holder, JSONObject item) {
        // optString yields an empty string for a missing key, so an absent field leaves the text
        // blank instead of failing.
        holder.setText(R.id.tv_jobName, item.optString("station"));
        holder.setText(R.id.tv_jobAddress, item.optString("area_name"));
        holder.setText(R.id.tv_jobSalary, item.optString("salary_text"));
    }
}
