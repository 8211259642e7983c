/*
 * A paged list of JSON rows with a three-value money summary.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface DetailView extends BaseDataView {
    void showItems(List<JSONObject> detail);

    /**
     * Receives the loaded count and whether another page follows.
     */
    void updateItemStatus(int count, boolean hasNextPage);

    /**
     * Three positional strings: spreadMoney, balance, rechargeMoney.
     */
    void showDetail(String spreadMoney, String balance, String rechargeMoney);
}
