package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.StepView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged list of the applications the automatic screening filtered out (get_automatic_apply), 15
 * a page, read through the view's page index and cursor.
 */
public class ResumePresenter {

    private Activity activity;
    private StepView view;
    private final List<JSONObject> resumes = new ArrayList<>();
    private final ArrayList<HashMap<String, String>> resumeMaps = new ArrayList<>();
    private boolean loaded = false;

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

    public ArrayList<HashMap<String, String>> getResumeMaps() {
        return resumeMaps;
    }

    public void requestResumes(HashMap<String, String> params) {
        params.put("page_pageno", view.getPageIndex() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getCursor());
        NetWorkRequestUtils.request(activity, "get_automatic_apply", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (view == null) return;
                loaded = true;
                try {
                    if (view.getPageIndex() <= 1) {
                        resumes.clear();
                        resumeMaps.clear();
                    }
                    JSONObject j = new JSONObject(response);
                    if (j.optBoolean("success")) {
                        JSONObject page = j.optJSONObject("page");
                        boolean isNextPage = page != null && page.optBoolean("page_isnextpage");
                        if (view.getPageIndex() == 1) view.setCursor(j.optString("time"));
                        JSONObject d = j.optJSONObject("data");
                        // No "list" means no records.
                        JSONArray items = d.has("list") ? d.optJSONArray("list") : new JSONArray();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject o = items.optJSONObject(i);
                            resumes.add(o);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("resume_src", "apply");
                            map.put("resume_id", o.optString("resume_id"));
                            map.put("apply_id", o.optString("apply_id"));
                            resumeMaps.add(map);
                        }
                        JSONObject counts = d.optJSONObject("apply_status_data");
                        if (counts != null) {
                            int automatic = counts.optInt("automatic_num");
                            view.setCounts(counts.optInt("invite_num"), counts.optInt("not_reply_num"), counts.optInt("refuse_num"), automatic);
                            view.showStep(automatic);
                        }
                        view.updateItemStatus(items.length(), isNextPage);
                        view.showLoadState(resumes.size() > 0 ? 2 : 3, "暂无信息");
                        if (view.getPageIndex() == 1) view.showMessage(d.optString("default_select_job_name"));
                    } else {
                        view.showLoadState(3, j.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showLoadState(3, "");
                } finally {
                    view.showItems(resumes);
                }
            }
        });
    }

    /**
     * Takes the detail screen's changes (resume_id to status): "-1" means the resume left this
     * list, any other status is kept on the row.
     */
    public void updateResume(HashMap<String, String> changes) {
        if (changes == null) return;
        for (Map.Entry<String, String> entry : changes.entrySet()) {
            for (int i = 0; i < resumes.size(); i++) {
                if (!resumes.get(i).optString("resume_id").equals(entry.getKey())) continue;
                if ("-1".equals(entry.getValue())) {
                    resumes.remove(i);
                    resumeMaps.remove(i);
                } else {
                    try {
                        resumes.get(i).put("status", entry.getValue());
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }
                break;
            }
        }
        view.showItems(resumes);
        if (resumes.isEmpty()) view.showLoadState(3, "暂无信息");
    }
}
