package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface PagedView extends BaseView {
    void showItems(List<JSONObject> resumes);

    void updateItemStatus(int count, boolean hasNextPage);

    /**
     * showResumeCount pushes the total resume count in, and getPageNo from BaseView reads the page.
     */
    void showResumeCount(int resumeCount);
}
