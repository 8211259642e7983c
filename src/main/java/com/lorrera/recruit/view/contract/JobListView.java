package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows are raw JSONObjects. updateJobStatus addresses a row by its list position.
 */
public interface JobListView extends BaseDataView {
    void showJobs(List<JSONObject> jobs);

    void updateJobStatus(int position, boolean checked);

    void showFilterTags(List<String> street, List<String> districts);
}
