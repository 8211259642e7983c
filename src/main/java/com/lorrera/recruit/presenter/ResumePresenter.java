/*
 * Pages the automatically filtered applications through the shared resume pager, with slider maps
 * marked "apply" and keyed by "apply_id". attach must come first, because request reads the page
 * and the cursor from the view. Each page also pushes the status counts.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.view.contract.StepView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Paged list of the applications the automatic screening filtered out (get_automatic_apply), 15
 * a page, read through the view's page index and cursor.
 */
public class ResumePresenter extends ResumePager<StepView> {

    public ResumePresenter() {
        super("apply", "apply_id");
    }

    public void attach(Activity activity, StepView view) {
        setView(activity, view, view::showItems, view::updateItemStatus);
    }

    /**
     * A response that arrives after this is dropped, because the callback returns on a null view.
     */
    public void detach() {
        view = null;
    }

    /**
     * True after the first response, even a failed one.
     */
    public boolean hasLoaded() {
        return loaded;
    }

    /**
     * request adds the paging keys into this same map.
     */
    public void requestResumes(HashMap<String, String> params) {
        request("get_automatic_apply", params);
    }

    @Override
    protected void onPage(JSONObject data) {
        JSONObject counts = data.optJSONObject("apply_status_data");
        if (counts != null) {
            int automatic = counts.optInt("automatic_num");
            view.setCounts(counts.optInt("invite_num"), counts.optInt("not_reply_num"), counts.optInt("refuse_num"), automatic);
            view.showStep(automatic);
        }
        // The default job name is shown only on page index 1.
        if (view.getPageIndex() == 1) view.showMessage(data.optString("default_select_job_name"));
    }

    public void updateResume(HashMap<String, String> changes) {
        applyChanges(changes);
    }
}
