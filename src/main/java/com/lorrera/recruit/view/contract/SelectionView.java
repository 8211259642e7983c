package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface SelectionView extends BaseDataView {
    void showItems(List<JSONObject> viewInfoList);

    void updateItemStatus(int position, boolean isChecked);

    /**
     * Three strings in a fixed order: msg, key, then jobIntentionString.
     */
    void showSelection(String msg, String key, String jobIntentionString);
}
