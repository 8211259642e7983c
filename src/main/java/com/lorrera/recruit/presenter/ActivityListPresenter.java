/*
 * Loads a paged list of recruiting-activity records from the "activity_list" request and feeds
 * them to a JobListView. attach must run first, since loadActivities reads the page number and
 * keyword from the view and passes the activity to the request. Each response rebuilds or extends
 * the shared activities list, updates paging state, and shows any advise_list pictures with their
 * links. It always ends by handing the whole list to showJobs.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.JobListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 招聘活动的presenter
 */

public class ActivityListPresenter {

    private Activity activity;
    private JobListView view;

    /**
     * Accumulates rows across pages and is cleared when a response arrives for page 1 or lower, so
     * later pages append to what earlier pages left.
     */
    private List<JSONObject> activities;
    /**
     * Reused by every call, so each load overwrites the same three keys in one map.
     */
    private HashMap<String, String> requestParams;

    {
        activities = new ArrayList<>();
        requestParams = new HashMap<>();
    }

    public boolean hasItems(){
        return activities.size() > 0;
    }

    /**
     * 与Activity绑定并做一些初始化操作
     * @param activity  activity
     * @param view      JobListView
     */
    public void attach(Activity activity,JobListView view){
        this.activity = activity;
        this.view = view;
    }

    public void loadActivities(){
        requestParams.put("page_pageno", view.getPageNo() + "");
        requestParams.put("page_pagesize", "15");
        // The keyword sent as updateflag is the server "time" stored back on page 1, so later
        // pages send the value from the first page's response.
        requestParams.put("updateflag", view.getKeyword());
        NetWorkRequestUtils.request(activity, "activity_list", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    // Clearing happens before parsing, so a first page that fails or is refused
                    // still leaves the list empty when showJobs runs.
                    if (view.getPageNo() <= 1) activities.clear();
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        // A response without a page object throws here and falls into the catch,
                        // which reports 3 with an empty message.
                        boolean isNextPage = json.optJSONObject("page").optBoolean("page_isnextpage");
                        if (view.getPageNo() == 1) {
                            String time = json.optString("time");
                            view.setKeyword(time);
                        }
                        JSONObject data = json.optJSONObject("data");
                        JSONArray array = data.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            activities.add(o);
                        }
                        // Gets the count from this page only, not the accumulated total; for
                        // example a third page of 4 rows passes 4 even when the list already holds
                        // 34.
                        view.updateJobStatus(array.length(), isNextPage);

                        JSONArray adviseArray = data.optJSONArray("advise_list");
                        if (adviseArray != null && adviseArray.length() > 0) {
                            // Parallel lists matched by index: each entry's picture value,
                            // paired with its link.
                            List<String> pictures = new ArrayList<String>();
                            List<String> urls = new ArrayList<String>();
                            for (int i = 0; i < adviseArray.length(); i++) {
                                JSONObject object = adviseArray.optJSONObject(i);
                                pictures.add(object.optString("picture"));
                                urls.add(object.optString("link"));
                            }
                            view.showFilterTags(pictures, urls);
                        }
                        // Passes 2 when any rows have accumulated and 3 when the list is empty,
                        // each time with the same empty-state text.
                        view.showErrorMessage(activities.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showErrorMessage(3, json.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showErrorMessage(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs on success, refusal and exception alike, so the view always receives
                    // the current list, possibly empty.
                    view.showJobs(activities);
                }
            }
        });
    }
}
