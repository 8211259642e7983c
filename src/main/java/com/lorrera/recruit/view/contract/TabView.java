package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface TabView extends BaseView {
    void showTab(int position);

    void showItems(List<JSONObject> resumes);

    void updateItemStatus(int count, boolean hasNextPage);

    void showMessage(String msg);

    /**
     * Count order is total, download, unDownload, subscribe.
     */
    void setCounts(int total, int download, int unDownload, int subscribe);
}
