/*
 * Loads fair sign-up records one page at a time from the fair_sign_list request and keeps them in
 * a growing list for the attached ItemsView. attach must run first, because loadSignList reads the
 * page number from the view and passes the activity to NetWorkRequestUtils. The response callback
 * appends rows, reports paging and finally hands the whole list to showItems.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.ItemsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FairSignPresenter {
    /**
     * Holds rows across pages. Page 1 or lower empties it first, so page 1 with 15 rows followed
     * by page 2 with 4 rows leaves 19.
     */
    private List<JSONObject> jobs = new ArrayList<>();
    private Activity activity;
    /**
     * Reused on every call, so keys put by an earlier call stay in the map for later requests.
     */
    private HashMap<String, String> params = new HashMap<>();
    private ItemsView view;

    /**
     * 绑定关系接口
     */
    public void attach(Activity context, ItemsView itemsView) {
        this.activity = context;
        this.view = itemsView;
    }

    public void loadSignList() {
        params.put("page_pageno", view.getPageNo() + "");
        params.put("page_pagesize", "15");

        NetWorkRequestUtils.request(activity, "fair_sign_list", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // Clearing happens before parsing, so a failed first-page response leaves the
                    // list empty when finally shows it.
                    if (view.getPageNo() <= 1) {
                        jobs.clear();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject pageJson = jsonObject.optJSONObject("page");
                        // A missing page object makes this throw, which sends control to the catch
                        // and the error state.
                        boolean isNextPage = pageJson.optBoolean("page_isnextpage");
                        if (view.getPageNo() == 1) {
                            view.setKeyword(pageJson.optString("time"));
                        }

                        JSONArray data = jsonObject.optJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.optJSONObject(i);
                            jobs.add(object);
                        }
                        // Reports only this page's row count, not the running total, together with
                        // whether the server says another page exists.
                        view.updateItemStatus(data.length(), isNextPage);

                        // 展示数据
                        if (jobs.size() > 0) {
                            // Code 2 is passed when any rows are held and code 3 otherwise,
                            // whichever page they came from.
                            view.showErrorMessage(2, "");
                        } else {
                            view.showErrorMessage(3, "暂无信息");
                        }

                    } else {
                        view.showErrorMessage(3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showErrorMessage(3, "");
                } finally {
                    // 设置列表
                    view.showItems(jobs);
                }
            }
        });
    }
}
