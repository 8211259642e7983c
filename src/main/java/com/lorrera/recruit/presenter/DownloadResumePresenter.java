/*
 * Keeps the list of downloaded resumes for a paged screen. loadDownloadList fetches one page of
 * "get_download_list" and appends each item to resumeList, with a matching map in resumeMaps at
 * the same index. deleteResume asks for confirmation, calls the server, and removes the entry at a
 * given position from both lists. init must run first because both methods use the stored activity
 * and view. The view supplies the page number and keyword, and after each response it receives the
 * data, the count and the load state.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.PagedActionView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadResumePresenter  {

    private Activity activity;
    private PagedActionView view;

    /**
     * Server items in display order. This list stays index-aligned with resumeMaps, so every add
     * or remove must change both lists.
     */
    private List<JSONObject> resumeList = new ArrayList<>();
    /**
     * Total reported by the server on the last load, lowered by one after each successful delete.
     * It can drop below zero, so the view is given it clamped to 0.
     */
    private int resumeCount = 0;
    /**
     * Reused for every page request and exposed through getParams. Each load overwrites its three
     * paging keys, and any other keys a caller adds stay in the map passed with each request.
     */
    private HashMap<String, String> params = new HashMap<>();
    private ArrayList<HashMap<String, String>> resumeMaps=new ArrayList<>();

    public void init(Activity activity, PagedActionView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * The request starts only after the user confirms, and cancelling does nothing. position must
     * still point at the same item in both lists when the server answers.
     */
    public void deleteResume(final String resumeId, final int position){

        CommonDialog dialog = new CommonDialog(activity, "确定要删除此简历？", 2);
        dialog.show();
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                view.showLoading("删除中...");
                String  action="delete_resume&id="+resumeId+"&type=download";
                NetWorkRequestUtils.request(activity, action, null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            view.hideLoading();
                            JSONObject jsonObject = new JSONObject(response);
                            boolean isSuccess = jsonObject.optBoolean("success");
                            if (isSuccess){
                                ToastUtils.showToast("删除成功");
                                resumeList.remove(position);
                                resumeMaps.remove(position);
                                resumeCount--;

                                view.setResumeCount(resumeCount < 0 ? 0 :resumeCount);
                                view.setData(resumeList);

                                if (resumeList.size() == 0){
                                    view.setLoadState(3, "暂无信息");
                                }
                            }else {
                                ToastUtils.showToast(jsonObject.optString("msg"));
                            }

                        } catch (Exception e) {
                            view.hideLoading();
                            ToastUtils.showToast("删除失败");
                            e.getLocalizedMessage();
                        }
                    }
                });
            }
            @Override
            public void onCancel() {

            }
        });
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public ArrayList<HashMap<String, String>> getResumeMaps() {
        return resumeMaps;
    }

    public void loadDownloadList() {
        // The page number and keyword are read from the view at call time. On later pages the
        // keyword holds the "time" value saved from page 1.
        params.put("page_pageno", "" + view.getPageNo());
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        NetWorkRequestUtils.request(activity, "get_download_list", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {

                try {
                    // The page is read from the view again when the response arrives. A value of 1
                    // or lower, including 0, discards earlier items before appending.
                    if (view.getPageNo() <= 1) {
                        resumeList.clear();
                        resumeMaps.clear();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = jsonObject.getBoolean("success");
                    if (isSuccess) {
                        // A missing "page" or "data" object throws here or below. That lands in
                        // the catch, which shows state 3 with an empty message.
                        boolean isNextPage = jsonObject.optJSONObject("page").optBoolean("page_isnextpage");
                        // Only page 1 stores the server time as the keyword, and the next
                        // loadDownloadList sends it as updateflag.
                        if (view.getPageNo() == 1) {
                            view.setKeyword(jsonObject.optString("time"));

                        }
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray array = data.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            resumeList.add(array.optJSONObject(i));
                            HashMap<String, String> resumeMap = new HashMap<>();
                            resumeMap.put("resume_src", "download");
                            resumeMap.put("resume_id", array.optJSONObject(i).optString("resume_id"));
                            resumeMaps.add(resumeMap);
                        }

                        // Integer.valueOf throws on an empty or non-numeric count, and the catch
                        // handles it. By then the list has already been filled from this page.
                        resumeCount =Integer.valueOf( data.optString("resume_count"));
                        view.setResumeCount(resumeCount);
                        view.updateItemStatus(array.length(), isNextPage);
                        view.setLoadState(resumeList.size() > 0 ? 2 : 3, "暂无信息");
                        if (view.getPageNo() == 1) {
                            view.setDefaultAccountName(data.optString("default_select_account_name"));
                        }
                    }else {
                        view.setLoadState(3,jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    view.setLoadState(3,"");
                    e.getLocalizedMessage();
                } finally {
                    // Runs after success, failure and exception alike, so the view always receives
                    // the current list, even when it was only cleared.
                    view.setData(resumeList);
                }

            }
        });
    }
}
