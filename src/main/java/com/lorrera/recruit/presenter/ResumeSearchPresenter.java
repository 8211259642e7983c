/*
 * Runs paged resume searches and keeps the results for the SelectionView: each request adds
 * paging, keyword and current location to the caller's filter map, and each response appends
 * resume objects to resumeList with a parallel summary map in resumeMaps at the same index. init
 * must be called before searching. The first page's server time becomes the view's keyword and is
 * sent as updateflag for later pages.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.basic.location.GeoUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.contract.SelectionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeSearchPresenter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> resumeMaps = new ArrayList<>();
    private SelectionView pageView;
    private List<JSONObject> resumeList = new ArrayList<>();
    public ArrayList<HashMap<String, String>> getResumeMaps() {
        return resumeMaps;
    }

    public void init(Activity activity, SelectionView v) {
        this.activity = activity;
        this.pageView = v;
    }

    /**
     * Writes page number, page size 15, keyword and coordinates into map itself, so the caller's
     * map keeps those keys afterwards; a null map sends nothing.
     */
    public void searchResumes(HashMap<String, String> map) {
        if (map == null) return;
        map.put("page_pageno", "" + pageView.getPageNo());
        map.put("page_pagesize", "15");
        map.put("updateflag", pageView.getKeyword());
        // Longitude goes out as map_x and latitude as map_y.
        map.put("map_x", String.valueOf(GeoUtils.getCurrentLocation().getLongitude()));
        map.put("map_y", String.valueOf(GeoUtils.getCurrentLocation().getLatitude()));
        NetWorkRequestUtils.request(activity, "search_resume", map, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws when success is missing, which sends the response to the
                    // catch branch.
                    boolean isOk = jsonObject.getBoolean("success");
                    if (isOk) {
                        // The lists are reset only by a successful response for page 1 or below; a
                        // failed first page keeps the old results.
                        if (pageView.getPageNo() <= 1) {
                            resumeList.clear();
                            resumeMaps.clear();
                        }
                        JSONObject pageObj = jsonObject.optJSONObject("page");
                        boolean hasNext = pageObj.optBoolean("page_isnextpage");
                        if (pageView.getPageNo() == 1) {
                            pageView.setKeyword(jsonObject.optString("time"));
                        }
                        // len counts only this page and stays 0 when data or resume_list is
                        // absent.
                        int len = 0;
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            JSONArray rArray = dataObj.optJSONArray("resume_list");
                            if (rArray != null) {
                                len = rArray.length();
                                for (int i = 0; i < rArray.length(); i++) {
                                    JSONObject obj = rArray.optJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("resume_src", "search");
                                    map.put("resume_id", obj.optString("resume_id"));
                                    resumeMaps.add(map);
                                    resumeList.add(obj);
                                }
                            }
                        }
                        pageView.updateItemStatus(len, hasNext);
                        pageView.showErrorMessage(resumeList.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        JSONObject pageObj = jsonObject.optJSONObject("page");
                        if (pageObj != null) {
                            // When the server sets show_audit, the view shows the audit message,
                            // button text and link, and paging is marked finished.
                            if (pageObj.optBoolean("show_audit")) {
                                String audit_msg = pageObj.optString("audit_msg");
                                String button_text = pageObj.optString("button_text");
                                String link = pageObj.optString("link");
                                pageView.showSelection(audit_msg, button_text, link);
                                pageView.updateItemStatus(0, false);
                            }
                        }
                        pageView.showErrorMessage(resumeList.size() > 0 ? 2 : 3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    // The state shown depends on whether results from earlier pages remain.
                    if (resumeList != null && resumeList.size() > 0) {
                        pageView.showErrorMessage(2, "");
                    } else {
                        pageView.showErrorMessage(3, "");
                    }
                    e.getLocalizedMessage();
                } finally {
                    // Runs in every case, so the view always shows the current resumeList.
                    pageView.showItems(resumeList);
                }
            }
        });
    }
}
