/*
 * The same paged-row shape as ItemListView, under its own name.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ItemsView extends BaseDataView {
    void showItems(List<JSONObject> searchData);

    void updateItemStatus(int count, boolean hasNextPage);
}
