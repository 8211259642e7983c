/*
 * A paged list of JSON rows with a resume count and messages. Its defaults give the presenter's
 * names to the view's own calls.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface PagedActionView extends BaseView {
    void showItems(List<JSONObject> resumes);

    void updateItemStatus(int count, boolean hasNextPage);

    void showMessage(String msg);

    void showResumeCount(int resumeCount);

    /** The presenter's names for the view's methods above. */
    default void setLoadState(int state, String msg) { showErrorMessage(state, msg); }
    /**
     * The resume count goes to showResumeCount unchanged.
     */
    default void setResumeCount(int count) { showResumeCount(count); }
    /**
     * Rows set through setData go through showItems, so both calls render the same way.
     */
    default void setData(List<JSONObject> resumes) { showItems(resumes); }
    /**
     * The account name is shown through showMessage.
     */
    default void setDefaultAccountName(String name) { showMessage(name); }
}
