/*
 * Pages the collected resumes through the shared resume pager, marking each row's slider map with
 * source "fav" and the row's "fav_id". loadList adds an optional tag filter, and request adds the
 * page number, the size and the cursor from the view.
 */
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

    public ResumeListManager() {
        super("fav", "fav_id");
    }

    public void bind(Activity activity, PagedView view) {
        setView(activity, view, view::showItems, view::updateItemStatus);
    }

    public void loadList(String tagId) {
        HashMap<String, String> params = new HashMap<>();
        // A null or empty tagId sends no tag_id, so the whole collection is listed.
        if (!TextUtils.isEmpty(tagId)) params.put("tag_id", tagId);
        request("get_fav_resume", params);
    }

    @Override
    protected void onPage(JSONObject data) {
        // Without resume_count, the rows held so far are shown, e.g. 30 after two full pages.
        view.showResumeCount(data.optInt("resume_count", resumes.size()));
    }
}
