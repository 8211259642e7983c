package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The paging the recruiter's resume lists share: 15 a page, the server's time of the first page kept
 * in the view's keyword (updateflag); resumes and resumeMaps are filled in step, so a row's index
 * opens the same resume in the slider.
 */
abstract class ResumePager<V extends BaseView> {
    protected Activity activity;
    protected V view;
    protected final List<JSONObject> resumes = new ArrayList<>();
    protected final ArrayList<HashMap<String, String>> resumeMaps = new ArrayList<>();
    protected boolean loaded = false;
    private final String source;
    private final String idKey;
    private Consumer<List<JSONObject>> showItems;
    private BiConsumer<Integer, Boolean> updateItemStatus;

    /** source and idKey: the slider's resume_src and the list's own id of a row. */
    protected ResumePager(String source, String idKey) {
        this.source = source;
        this.idKey = idKey;
    }

    /** What a page holds beside its rows (counts, the default position). */
    protected abstract void onPage(JSONObject data);

    /** The screen, with its own names for showing the rows and the paging state. */
    protected void setView(Activity activity, V view, Consumer<List<JSONObject>> showItems, BiConsumer<Integer, Boolean> updateItemStatus) {
        this.activity = activity;
        this.view = view;
        this.showItems = showItems;
        this.updateItemStatus = updateItemStatus;
    }

    /** A row left the list through the detail screen. */
    protected void onRemoved() {
    }

    public ArrayList<HashMap<String, String>> getResumeMaps() {
        return resumeMaps;
    }

    protected void request(String apiName, HashMap<String, String> params) {
        params.put("page_pageno", view.getPageNo() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        NetWorkRequestUtils.request(activity, apiName, params, response -> {
            if (view == null) return;
            loaded = true;
            try {
                if (view.getPageNo() <= 1) {
                    resumes.clear();
                    resumeMaps.clear();
                }
                JSONObject json = new JSONObject(response);
                if (json.optBoolean("success")) {
                    JSONObject page = json.optJSONObject("page");
                    boolean isNextPage = page != null && page.optBoolean("page_isnextpage");
                    if (view.getPageNo() == 1) view.setKeyword(json.optString("time"));
                    JSONObject data = json.optJSONObject("data");
                    // No "list" means no records.
                    JSONArray items = data.has("list") ? data.optJSONArray("list") : new JSONArray();
                    for (int i = 0; i < items.length(); i++) {
                        resumes.add(items.optJSONObject(i));
                        HashMap<String, String> map = new HashMap<>();
                        map.put("resume_src", source);
                        map.put("resume_id", items.optJSONObject(i).optString("resume_id"));
                        map.put(idKey, items.optJSONObject(i).optString(idKey));
                        resumeMaps.add(map);
                    }
                    onPage(data);
                    updateItemStatus.accept(items.length(), isNextPage);
                    view.showErrorMessage(resumes.size() > 0 ? 2 : 3, "暂无信息");
                } else {
                    view.showErrorMessage(3, json.optString("msg"));
                }
            } catch (Exception e) {
                view.showErrorMessage(3, "");
            } finally {
                showItems.accept(resumes);
            }
        });
    }

    /**
     * Takes the detail screen's changes (resume_id to status): "-1" means the resume left this
     * list, any other status is kept on the row.
     */
    protected void applyChanges(HashMap<String, String> changes) {
        if (changes == null) return;
        for (Map.Entry<String, String> entry : changes.entrySet()) {
            for (int i = 0; i < resumes.size(); i++) {
                if (!resumes.get(i).optString("resume_id").equals(entry.getKey())) continue;
                if ("-1".equals(entry.getValue())) {
                    resumes.remove(i);
                    resumeMaps.remove(i);
                    onRemoved();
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
        showItems.accept(resumes);
        if (resumes.isEmpty()) view.showErrorMessage(3, "暂无信息");
    }
}
