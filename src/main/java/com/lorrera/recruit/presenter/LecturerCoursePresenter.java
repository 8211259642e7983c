/*
 * Loads a lecturer's courses for a given resume id, fifteen per page, and shows them in an
 * ItemListView. attach must run first, since loadLecturerCourses reads paging state from the view
 * and passes the activity to the request. Each response empties the shared courses list on page 1
 * or lower, appends the page's rows, and reports the row count and whether another page exists. It
 * ends by calling showItems with the full list.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.ItemListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讲师课程列表的presenter
 */

public class LecturerCoursePresenter {

    private Activity activity;
    private ItemListView view;

    private List<JSONObject> courses;
    /**
     * Shared across calls; each load overwrites the same keys.
     */
    private HashMap<String,String> requestParams;

    {
        courses = new ArrayList<>();
        requestParams = new HashMap<>();
    }

    public boolean hasCourses(){
        return courses.size() > 0;
    }

    /**
     * 与Activity绑定，并做一些初始操作
     * @param activity  activity
     * @param view      ItemListView
     */
    public void attach(Activity activity, ItemListView view){
        this.activity = activity;
        this.view = view;
    }

    /**
     * 获取课程列表
     * @param resumeId  简历ID
     */
    public void loadLecturerCourses(String resumeId){
        requestParams.put("page_pageno", view.getPageNo() + "");
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", view.getKeyword());
        // The resume id rides in the action string, not in requestParams.
        String params = "lecturer_course" + "&resume_id=" + resumeId;
        NetWorkRequestUtils.request(activity, params, requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    // Emptied before parsing, so a page-1 response that fails still leaves no
                    // courses.
                    if (view.getPageNo() <= 1) courses.clear();
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        boolean isNextPage = json.optJSONObject("page").optBoolean("page_isnextpage");
                        // Only the first page saves the server time; later pages send that value
                        // back as updateflag.
                        if (view.getPageNo() == 1) {
                            String time = json.optString("time");
                            view.setKeyword(time);
                        }
                        JSONObject data = json.optJSONObject("data");
                        JSONArray array = data.optJSONArray("list");
                        // A row that is not an object throws here, and rows added before it stay
                        // in the list when the catch runs.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            courses.add(o);
                        }
                        view.updateItemStatus(array.length(), isNextPage);
                        // Passes 2 when any course is held and 3 with the empty-state text
                        // otherwise.
                        view.showErrorMessage(courses.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showErrorMessage(3, json.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showErrorMessage(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Called after every outcome, including exceptions.
                    view.showItems(courses);
                }
            }
        });
    }
}
