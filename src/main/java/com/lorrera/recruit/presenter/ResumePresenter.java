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

    public void attach(Activity activity, StepView view) {
        this.activity = activity;
        this.view = view;
    }

    public void detach() {
        view = null;
    }

    public boolean hasLoaded() {
        return loaded;
    }

    public void requestResumes(HashMap<String, String> params) {
        request("get_automatic_apply", params);
    }

    @Override
    protected HashMap<String, String> mapOf(JSONObject o) {
        HashMap<String, String> map = new HashMap<>();
        map.put("resume_src", "apply");
        map.put("resume_id", o.optString("resume_id"));
        map.put("apply_id", o.optString("apply_id"));
        return map;
    }

    @Override
    protected void onPage(JSONObject d) {
        JSONObject counts = d.optJSONObject("apply_status_data");
        if (counts != null) {
            int automatic = counts.optInt("automatic_num");
            view.setCounts(counts.optInt("invite_num"), counts.optInt("not_reply_num"), counts.optInt("refuse_num"), automatic);
            view.showStep(automatic);
        }
        if (view.getPageIndex() == 1) view.showMessage(d.optString("default_select_job_name"));
    }

    @Override
    protected void showItems() {
        view.showItems(resumes);
    }

    @Override
    protected void updateItemStatus(int count, boolean isNextPage) {
        view.updateItemStatus(count, isNextPage);
    }

    public void updateResume(HashMap<String, String> changes) {
        applyChanges(changes);
    }
}
