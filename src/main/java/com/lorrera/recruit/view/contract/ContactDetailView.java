package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ContactDetailView extends BaseView {
    void showItems(List<JSONObject> detail);

    void updateItemStatus(int count, boolean hasNextPage);

    /**
     * Four strings in a fixed order: name, mobile, email, promptInfo.
     */
    void showContact(String name, String mobile, String email, String promptInfo);

    void showPair(String first, String second);
}
