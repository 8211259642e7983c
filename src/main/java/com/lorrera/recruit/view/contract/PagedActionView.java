package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

/**
 * PagedView plus showMessage. Both extend BaseView on their own.
 */
public interface PagedActionView extends BaseView {
    void showItems(List<JSONObject> resumes);

    void updateItemStatus(int position, boolean isChecked);

    void showMessage(String msg);

    void setPageIndex(int pageIndex);
}
