package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ContactDetailView extends BaseView {
    void showItems(List<JSONObject> detail);

    void updateItemStatus(int count, boolean hasNextPage);

    /**
     * Four strings in a fixed order: topPrice, topDay, urgentPrice, urgentDays.
     */
    void showContact(String topPrice, String topDay, String urgentPrice, String urgentDays);

    void showPair(String canRefreshAll, String serviceType);
}
