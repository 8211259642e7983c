package com.lorrera.recruit.view.contract;

import java.util.List;

import org.json.JSONObject;

public interface ResumeActionView extends BaseView {
    void showResumes(List<JSONObject> list);

    void updateResumeStatus(int count, boolean hasNextPage);

    void removeResume(int inviteCount);

    void showMessage(String msg);

    /**
     * Four positional counts, in this order: invited, not replied, refused, automatic.
     */
    void setCounts(int inviteCount, int notReplyCount, int refuseCount, int automaticCount);

    /** The presenter's name for showLoading. */
    default void showProgress(String msg) { showLoading(msg); }
}
