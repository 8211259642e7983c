package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.view.contract.ContactView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Paged promotion-fund records (推广金) of the company, with the three totals for the money header
 * and the message of the buy dialog.
 */
public class RecordPresenter extends RecordPager<ContactView> {

    public void init(Activity activity, ContactView view) {
        setView(activity, view, view::showItems, view::updateItemStatus);
    }

    public boolean isLoaded() {
        return !records.isEmpty();
    }

    public void loadData() {
        request("spread_money_record", new HashMap<>());
    }

    @Override
    protected void onPage(JSONObject data, JSONObject money) {
        if (money != null) {
            view.showDetail(money.optString("spread_money"), money.optString("consume_money"), money.optString("bottom_msg"));
        }
        view.showPhone(data.optString("buy_msg"));
    }
}
