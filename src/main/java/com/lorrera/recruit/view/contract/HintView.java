/*
 * A paged list of JSON rows with loading calls and a hint message.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface HintView extends BaseView {
    void showItems(List<JSONObject> resumes);

    void updateItemStatus(int count, boolean hasNextPage);

    void showHint(String msg);
}
