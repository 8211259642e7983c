package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

/**
 * Same shape as ItemListView and ItemsView: JSON rows and a count with a next-page flag.
 */
public interface MessageListView extends BaseDataView {
    void showItems(List<JSONObject> resumes);

    void updateItemStatus(int count, boolean hasNextPage);
}
