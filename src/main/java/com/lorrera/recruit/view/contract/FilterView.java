/*
 * A filterable, tabbed list of JSON rows. The view supplies its filter container, filter map and
 * header, and receives rows, counts, tab changes and messages. Its three default methods give the
 * presenter's names to calls the view already has, so implementers write only the abstract ones.
 */
package com.lorrera.recruit.view.contract;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public interface FilterView extends BaseView {
    LinearLayout getFilterContainer();

    /**
     * Returns the view's filter entries as string pairs.
     */
    HashMap<String, String> getFilterMap();

    void showItems(List<JSONObject> searchData);

    void saveFilter(String station, String jobId);

    int getFilterCount();

    void updateItemStatus(int count, boolean hasNextPage);

    void showMessage(String msg);

    void addFilterPair(String rateData, String stopJobData);

    /**
     * Four positional ints, so callers must keep this order.
     */
    void setCounts(int inviteCount, int notReplyCount, int refuseCount, int automaticCount);

    TextView getHeaderView();

    void selectTab(int number);

    /**
     * showTab and selectTab both take an int, so check which one the caller means.
     */
    void showTab(int position);

    void showPendingCount(int pendingTotal);

    /** The presenter's names for the view's methods above. */
    default LinearLayout getStopJobContainer() { return getFilterContainer(); }
    /**
     * The header the presenter asks for is the same one getHeaderView returns.
     */
    default TextView getHeaderTextView() { return getHeaderView(); }
    /**
     * The job name goes through showMessage, so it appears wherever the view shows messages.
     */
    default void setDefaultJobName(String name) { showMessage(name); }
}
