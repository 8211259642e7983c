package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

/**
 * Same shape as ItemListView and ItemsView: JSON rows updated by position.
 */
public interface MessageListView extends BaseDataView {
    void showItems(List<JSONObject> resumes);

    void updateItemStatus(int position, boolean isChecked);
}
