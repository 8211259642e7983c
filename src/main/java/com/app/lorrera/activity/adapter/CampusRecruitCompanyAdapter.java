/*
 * Rows of the companies taking part in a campus job fair, bound through the JsonRowAdapter hooks.
 * A tap opens that company's positions at this fair.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.activity.CampusRecruitPositionListActivity;
import com.app.lorrera.utils.CommonUtils;
import com.basic.tools.basic.JsonRowAdapter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 双选会参会企业列表：点击进入该企业在本场的职位（company_name、sc_id）
 */
public class CampusRecruitCompanyAdapter extends JsonRowAdapter {

    public CampusRecruitCompanyAdapter(Activity activity) {
        super(activity, R.layout.item_campus_recruit_company);
    }

    @Override
    protected void bindRow(View row, JSONObject item) {
        setText(row, R.id.tv_companyName, item.optString("company_name"));
        setText(row, R.id.tv_jobNames, item.optString("job_names"));
    }

    @Override
    protected void onRowClick(JSONObject item) {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_name", item.optString("company_name"));
        // The item's scid field is passed on under the key sc_id. A missing field is sent as an
        // empty string.
        params.put("sc_id", item.optString("scid"));
        CommonUtils.startActivity(activity, CampusRecruitPositionListActivity.class, params);
    }
}
