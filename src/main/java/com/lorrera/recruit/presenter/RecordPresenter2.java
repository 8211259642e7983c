package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.view.contract.DetailView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Paged recharge records of the company. The id of the last record is kept in the view's keyword,
 * so the next page continues after it.
 */
public class RecordPresenter2 extends RecordPager<DetailView> {

    public void attach(Activity activity, DetailView view) {
        setView(activity, view, view::showItems, view::updateItemStatus);
    }

    public boolean hasRecords() {
        return !records.isEmpty();
    }

    public void loadRecords() {
        HashMap<String, String> params = new HashMap<>();
        params.put("last_id", view.getKeyword());
        request("recharge_record", params);
    }

    @Override
    protected void onPage(JSONObject data, JSONObject money) {
        if (money != null) {
            view.showDetail(money.optString("spread_money"), money.optString("balance"), money.optString("recharge_money"));
        }
        if (!records.isEmpty()) {
            view.setKeyword(records.get(records.size() - 1).optString("id"));
        }
    }
}
