/*
 * A paged list of JSON rows with a tip message.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface TipView extends BaseView {
    void showItems(List<JSONObject> resumes);

    void updateItemStatus(int count, boolean hasNextPage);

    void showTip(String msg);
}
