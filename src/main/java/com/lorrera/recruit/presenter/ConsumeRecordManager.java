/*
 * Binds a FormView to RecordPager's paging and requests consume_record for the given record type.
 * Besides the rows, it fills the form header with the consumed, promotion and balance totals taken
 * from money_info.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.view.contract.FormView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Paged consumption records, of the promotion fund (type 1) or of the balance (type 2).
 */
public class ConsumeRecordManager extends RecordPager<FormView> {

    public void bind(Activity activity, FormView view) {
        setView(activity, view, view::showItems, view::updateItemStatus);
    }

    /**
     * Turns false again after a page-one reload that returns no rows, because RecordPager clears
     * the list before adding.
     */
    public boolean isLoaded() {
        return !records.isEmpty();
    }

    public void loadPage(int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type + "");
        request("consume_record", params);
    }

    @Override
    protected void onPage(JSONObject data, JSONObject money) {
        if (money != null) {
            view.showFormField(money.optString("consume_money"), money.optString("spread_money"), money.optString("balance"));
        }
    }
}
