package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface DetailView extends BaseDataView {
    void showItems(List<JSONObject> detail);

    void updateItemStatus(int count, boolean hasNextPage);

    /**
     * Three positional strings: title, cm, exchange.
     */
    void showDetail(String title, String cm, String exchange);
}
