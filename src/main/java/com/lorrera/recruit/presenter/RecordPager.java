package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.BaseDataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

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
    private Consumer<List<JSONObject>> showItems;
    private BiConsumer<Integer, Boolean> updateItemStatus;

    /** The page's totals (money_info) and whatever else the page holds beside the records. */
    protected abstract void onPage(JSONObject data, JSONObject money);

    /** The screen, with its own names for showing the rows and the paging state. */
    protected void setView(Activity activity, V view, Consumer<List<JSONObject>> showItems, BiConsumer<Integer, Boolean> updateItemStatus) {
        this.activity = activity;
        this.view = view;
        this.showItems = showItems;
        this.updateItemStatus = updateItemStatus;
    }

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
                    updateItemStatus.accept(count, count >= 15);
                    view.showErrorMessage(records.isEmpty() ? 3 : 2, records.isEmpty() ? "暂无记录" : "");
                } else {
                    view.showErrorMessage(3, jsonObject.optString("msg"));
                }
            } catch (Exception e) {
                view.showErrorMessage(3, "");
            } finally {
                showItems.accept(records);
            }
        });
    }
}
