/*
 * Binds rental listings to recycled rows showing title, area, fee, type with size, and source with
 * posting time. Each tap opens RentalHouseDetailActivity with the listing's out_flag, a fixed
 * rent_type of 2 and the host activity's simple class name.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.RentalHouseDetailActivity;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the houses for rent of RentalHouseActivity; a tap opens the house detail.
 */
public class RentalHouseAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Replaced by reference in setData, not copied.
     */
    private List<JSONObject> houses = new ArrayList<>();

    public RentalHouseAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<JSONObject> houses) {
        this.houses = houses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return houses.size();
    }

    @Override
    public Object getItem(int position) {
        return houses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_rental_house, parent, false);
        }
        JSONObject house = houses.get(position);
        ((TextView) convertView.findViewById(R.id.tv_houseTitleName)).setText(house.optString("title"));
        ((TextView) convertView.findViewById(R.id.tv_addressAndSize)).setText(house.optString("area_name"));
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(house.optString("fee_name"));
        String size = house.optString("rentout_acreage");
        TextView statusView = convertView.findViewById(R.id.tv_houseStatus);
        // The unit is added only when a size exists. Type A with size 50 gives A50 m2, and with no
        // size just A. formatSquareMeter is called after setText, so it works on the finished
        // text.
        statusView.setText(house.optString("house_type_name") + size + (TextUtils.isEmpty(size) ? "" : " m2"));
        CommonUtils.formatSquareMeter(statusView);
        // recruit_type 2 shows as agency (中介). Any other value, including a missing one, shows as
        // individual (个人).
        String source = "2".equals(house.optString("recruit_type")) ? "中介" : "个人";
        ((TextView) convertView.findViewById(R.id.tv_sourceAndReleaseTime)).setText(source + "/" + house.optString("short_issue_time"));
        // Captured for this bind's listener; the next bind of a recycled view replaces the
        // listener with one for its own listing.
        final String outFlag = house.optString("out_flag");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("rent_type", "2");
                params.put("out_flag", outFlag);
                // Tells the detail screen, by class name, which screen opened it.
                params.put("comeFromThatActivity", activity.getClass().getSimpleName());
                CommonUtils.startActivity(activity, RentalHouseDetailActivity.class, params);
            }
        });
        return convertView;
    }
}
