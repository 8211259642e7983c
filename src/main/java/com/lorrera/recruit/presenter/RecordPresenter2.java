package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.DetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged recharge records of the company. The id of the last record is kept in the view's keyword,
 * so the next page continues after it.
 */
public class RecordPresenter2 {
    private List<JSONObject> records = new ArrayList<>();
    private Activity activity;
    private DetailView view;

    public void attach(Activity activity, DetailView view) {
        this.activity = activity;
        this.view = view;
    }

    public boolean hasRecords() {
        return !records.isEmpty();
    }

    public void loadRecords() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", view.getPageNo() + "");
        params.put("page_pagesize", "15");
        params.put("last_id", view.getKeyword());
        NetWorkRequestUtils.request(activity, "recharge_record", params, new NetWorkRequestUtils.ResponseCallback() {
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
                            view.showDetail(money.optString("spread_money"), money.optString("balance"), money.optString("recharge_money"));
                        }
                        JSONArray list = data.optJSONArray("list");
                        int count = list == null ? 0 : list.length();
                        for (int i = 0; i < count; i++) {
                            records.add(list.optJSONObject(i));
                        }
                        if (count > 0) {
                            view.setKeyword(list.optJSONObject(count - 1).optString("id"));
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
