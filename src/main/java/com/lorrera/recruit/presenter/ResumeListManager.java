package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.PagedView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged list of the collected (favourite) resumes (get_fav_resume), 15 a page, optionally of one
 * tag from get_fav_tag.
 */
public class ResumeListManager {

    private Activity activity;
    private PagedView view;
    private final List<JSONObject> resumes = new ArrayList<>();
    private final ArrayList<HashMap<String, String>> resumeMaps = new ArrayList<>();

    public void bind(Activity activity, PagedView view) {
        this.activity = activity;
        this.view = view;
    }

    public ArrayList<HashMap<String, String>> getResumeMaps() {
        return resumeMaps;
    }

    public void loadList(String tagId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", view.getPageNo() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        if (!TextUtils.isEmpty(tagId)) params.put("tag_id", tagId);
        NetWorkRequestUtils.request(activity, "get_fav_resume", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    if (view.getPageNo() <= 1) {
                        resumes.clear();
                        resumeMaps.clear();
                    }
                    JSONObject j = new JSONObject(response);
                    if (j.optBoolean("success")) {
                        JSONObject page = j.optJSONObject("page");
                        boolean isNextPage = page != null && page.optBoolean("page_isnextpage");
                        if (view.getPageNo() == 1) view.setKeyword(j.optString("time"));
                        JSONObject d = j.optJSONObject("data");
                        // No "list" means no records.
                        JSONArray items = d.has("list") ? d.optJSONArray("list") : new JSONArray();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject o = items.optJSONObject(i);
                            resumes.add(o);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("resume_src", "fav");
                            map.put("resume_id", o.optString("resume_id"));
                            map.put("fav_id", o.optString("fav_id"));
                            resumeMaps.add(map);
                        }
                        view.setPageIndex(d.optInt("resume_count", resumes.size()));
                        view.updateItemStatus(items.length(), isNextPage);
                        view.showErrorMessage(resumes.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showErrorMessage(3, j.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showErrorMessage(3, "");
                } finally {
                    view.showItems(resumes);
                }
            }
        });
    }
}
