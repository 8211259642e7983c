/*
 * JSON rows plus the loaded count and a next-page flag.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ItemListView extends BaseDataView {
    void showItems(List<JSONObject> items);
    void updateItemStatus(int count, boolean hasNextPage);
}
