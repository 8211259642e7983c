package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

/**
 * Shows list rows plus details. The phone number is passed as a plain String.
 */
public interface ContactView extends BaseDataView {
    void showItems(List<JSONObject> viewInfoList);

    void updateItemStatus(int count, boolean hasNextPage);

    void showDetail(String title, String phone, String detail);

    void showPhone(String phone);
}
