/*
 * Rows of a landlord's other listings, in the same layout as the main rental list but without the
 * source prefix before the posting time. A tap opens the listing's detail.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.activity.RentalHouseDetailActivity;
import com.app.lorrera.utils.CommonUtils;
import com.basic.tools.basic.JsonRowAdapter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 房东的其他房源列表（RentalHouseRecentlyReleaseActivity）：点击进入房源详情
 */
public class RentalListAdapter extends JsonRowAdapter {

    public RentalListAdapter(Activity activity) {
        super(activity, R.layout.item_rental_house);
    }

    @Override
    protected void bindRow(View row, JSONObject item) {
        setText(row, R.id.tv_houseTitleName, item.optString("title"));
        setText(row, R.id.tv_addressAndSize, item.optString("area_name"));
        setText(row, R.id.tv_price, item.optString("fee_name"));
        String size = item.optString("rentout_acreage");
        // setText returns the bound view, which is then passed to formatSquareMeter. The m2 unit
        // appears only when rentout_acreage is not empty.
        CommonUtils.formatSquareMeter(setText(row, R.id.tv_houseStatus,
                item.optString("house_type_name") + size + (TextUtils.isEmpty(size) ? "" : " m2")));
        setText(row, R.id.tv_sourceAndReleaseTime, item.optString("short_issue_time"));
    }

    @Override
    protected void onRowClick(JSONObject item) {
        HashMap<String, String> params = new HashMap<>();
        // Uses the same fixed rent_type and caller class name as the main rental list.
        params.put("rent_type", "2");
        params.put("out_flag", item.optString("out_flag"));
        params.put("comeFromThatActivity", activity.getClass().getSimpleName());
        CommonUtils.startActivity(activity, RentalHouseDetailActivity.class, params);
    }
}
