package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.ContactView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged promotion-fund records (推广金) of the company, with the three totals for the money header
 * and the message of the buy dialog.
 */
public class RecordPresenter {
    private List<JSONObject> records = new ArrayList<>();
    private Activity activity;
    private ContactView view;

    public void init(Activity activity, ContactView view) {
        this.activity = activity;
        this.view = view;
    }

    public boolean isLoaded() {
        return !records.isEmpty();
    }

    public void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", view.getPageNo() + "");
        params.put("page_pagesize", "15");
        NetWorkRequestUtils.request(activity, "spread_money_record", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    if (view.getPageNo() <= 1) {
                        records.clear();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONObject money = data.optJSONObject("money_info");
                        if (money != null) {
                            view.showDetail(money.optString("spread_money"), money.optString("consume_money"), money.optString("bottom_msg"));
                        }
                        view.showPhone(data.optString("buy_msg"));
                        JSONArray list = data.optJSONArray("list");
                        int count = list == null ? 0 : list.length();
                        for (int i = 0; i < count; i++) {
                            records.add(list.optJSONObject(i));
                        }
                        view.updateItemStatus(count, count >= 15);
                        view.showErrorMessage(records.isEmpty() ? 3 : 2, records.isEmpty() ? "暂无记录" : "");
                    } else {
                        view.showErrorMessage(3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showErrorMessage(3, "");
                } finally {
                    view.showItems(records);
                }
            }
        });
    }
}
