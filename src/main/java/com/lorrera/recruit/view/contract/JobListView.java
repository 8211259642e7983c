package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows are raw JSONObjects. updateJobStatus takes the loaded count and the next-page flag.
 */
public interface JobListView extends BaseDataView {
    void showJobs(List<JSONObject> jobs);

    void updateJobStatus(int count, boolean hasNextPage);

    void showFilterTags(List<String> pictures, List<String> links);
}
