package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.BaseDataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The paging the company's money records share (promotion fund, recharges, consumption): 15 a page,
 * a full page means there may be more, and the totals of money_info for the header.
 */
abstract class RecordPager<V extends BaseDataView> {
    protected final List<JSONObject> records = new ArrayList<>();
    protected Activity activity;
    protected V view;

    /** The page's totals (money_info) and whatever else the page holds beside the records. */
    protected abstract void onPage(JSONObject data, JSONObject money);

    protected abstract void showItems();

    protected abstract void updateItemStatus(int count, boolean isFull);

    protected void request(String apiName, HashMap<String, String> params) {
        params.put("page_pageno", view.getPageNo() + "");
        params.put("page_pagesize", "15");
        NetWorkRequestUtils.request(activity, apiName, params, response -> {
            try {
                if (view.getPageNo() <= 1) {
                    records.clear();
                }
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("success")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONArray list = data.optJSONArray("list");
                    int count = list == null ? 0 : list.length();
                    for (int i = 0; i < count; i++) {
                        records.add(list.optJSONObject(i));
                    }
                    onPage(data, data.optJSONObject("money_info"));
                    updateItemStatus(count, count >= 15);
                    view.showErrorMessage(records.isEmpty() ? 3 : 2, records.isEmpty() ? "暂无记录" : "");
                } else {
                    view.showErrorMessage(3, jsonObject.optString("msg"));
                }
            } catch (Exception e) {
                view.showErrorMessage(3, "");
            } finally {
                showItems();
            }
        });
    }
}
