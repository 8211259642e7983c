package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.lorrera.recruit.view.contract.PagedView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Paged list of the collected (favourite) resumes (get_fav_resume), 15 a page, optionally of one
 * tag from get_fav_tag.
 */
public class ResumeListManager extends ResumePager<PagedView> {

    public void bind(Activity activity, PagedView view) {
        this.activity = activity;
        this.view = view;
    }

    public void loadList(String tagId) {
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(tagId)) params.put("tag_id", tagId);
        request("get_fav_resume", params);
    }

    @Override
    protected HashMap<String, String> mapOf(JSONObject o) {
        HashMap<String, String> map = new HashMap<>();
        map.put("resume_src", "fav");
        map.put("resume_id", o.optString("resume_id"));
        map.put("fav_id", o.optString("fav_id"));
        return map;
    }

    @Override
    protected void onPage(JSONObject d) {
        view.setPageIndex(d.optInt("resume_count", resumes.size()));
    }

    @Override
    protected void showItems() {
        view.showItems(resumes);
    }

    @Override
    protected void updateItemStatus(int count, boolean isNextPage) {
        view.updateItemStatus(count, isNextPage);
    }
}
