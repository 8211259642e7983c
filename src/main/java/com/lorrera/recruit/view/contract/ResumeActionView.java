package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ResumeActionView extends BaseView {
    void showResumes(List<JSONObject> list);

    void updateResumeStatus(int count, boolean hasNextPage);

    void removeResume(int position);

    void showMessage(String msg);

    /**
     * Four positional counts, in this order: total, checked, pick, valid.
     */
    void setCounts(int total, int checked, int pick, int valid);

    /** The presenter's name for showLoading. */
    default void showProgress(String msg) { showLoading(msg); }
}
