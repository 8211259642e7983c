/*
 * A tabbed, paged list of JSON rows with messages.
 */
package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface TabView extends BaseView {
    /**
     * Takes the tab position to display.
     */
    void showTab(int position);

    void showItems(List<JSONObject> resumes);

    /**
     * Receives the loaded count and whether another page follows.
     */
    void updateItemStatus(int count, boolean hasNextPage);

    void showMessage(String msg);

    /**
     * Count order is invited, not replied, refused, automatic.
     */
    void setCounts(int inviteCount, int notReplyCount, int refuseCount, int automaticCount);
}
