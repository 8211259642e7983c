/*
 * A paged list of JSON rows that also has the loading calls.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface PageListView extends BaseView {
    void showPage(List<JSONObject> list);

    void updateItemStatus(int count, boolean hasNextPage);
}
