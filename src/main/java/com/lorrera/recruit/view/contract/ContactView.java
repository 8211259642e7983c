/*
 * A paged list of JSON rows plus money details and a phone message.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

/**
 * Shows list rows plus details.
 */
public interface ContactView extends BaseDataView {
    void showItems(List<JSONObject> viewInfoList);

    void updateItemStatus(int count, boolean hasNextPage);

    /**
     * The three strings are positional: spreadMoney, consumeMoney, then bottomMsg.
     */
    void showDetail(String spreadMoney, String consumeMoney, String bottomMsg);

    void showPhone(String buyMsg);
}
