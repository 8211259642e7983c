package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface PagedView extends BaseView {
    void showItems(List<JSONObject> resumes);

    void updateItemStatus(int count, boolean hasNextPage);

    /**
     * setPageIndex pushes an index in, and getPageNo from BaseView reads one out.
     */
    void setPageIndex(int pageIndex);
}
