/*
 * Manages a paged job list for a position-management screen and two ways of removing entries from
 * it. loadJobs sends paging and filter parameters, clears the list on the first page, appends
 * later pages, and pushes summary counts to the activity. confirmDeleteJob deletes on the server
 * after a dialog and then removes the item by position, whereas deleteSelectedJob only removes
 * locally, using an index stored earlier in UrlConfig.lastSelectedIndex by selectJobForDelete.
 * attach must be called first, and several paths cast the activity to PositionManagementActivity.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.contract.HintView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobManagePresenter {
    private Activity activity;
    private HintView view;
    private List<JSONObject> jobs = new ArrayList<>();
    /**
     * Reused for every load; each call overwrites the same five keys.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    /**
     * Returns an empty string when the activity is any other type, so the request then sends an
     * empty account id.
     */
    private String getSearchAccountId() {
        if (activity instanceof PositionManagementActivity) {
            PositionManagementActivity managementActivity = (PositionManagementActivity) activity;
            return managementActivity.getAccountId();
        }
        return "";
    }

    public void clearJobs() {
        jobs.clear();
    }

    /**
     * Reads the static index shared through UrlConfig and resets it to -1 afterwards whether or
     * not anything was removed, so a second call does nothing until selectJobForDelete runs again.
     */
    public void deleteSelectedJob() {
        if (UrlConfig.lastSelectedIndex >= 0) {
            jobs.remove(UrlConfig.lastSelectedIndex);
            view.showItems(jobs);
            ((PositionManagementActivity) activity).setNoPassCount();
            // When the last job is removed, status 3 with the empty text is shown in addition to
            // the empty list.
            if (jobs.size() == 0) {
                view.showErrorMessage(3, "暂无信息");
            }
        }
        UrlConfig.lastSelectedIndex = -1;
    }

    public boolean hasJobs() {
        return jobs.size() > 0;
    }

    public void confirmDeleteJob(final String jobId, final int position, String job_name) {
        // The job name is wrapped in a font tag so that fromHtml renders it in color inside the
        // warning text.
        Spanned sp = Html.fromHtml("您是否要删除" + "<font color=#4e74d9>" + "『" + job_name + "』" + "</font>" + "职位，删除后该职位无法恢复");
        CommonDialog dialog = new CommonDialog(activity, sp, 2);
        dialog.setButtonTexts("删除", "取消");
        dialog.show();
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                // The server call starts only once the user confirms; cancel does nothing.
                view.showLoading("删除职位中...");
                NetWorkRequestUtils.request(activity, "delete_job&job_id=" + jobId, null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The loading indicator is hidden first, so it closes even when
                            // parsing throws.
                            view.hideLoading();
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.optBoolean("success");
                            if (success) {
                                ToastUtils.showToast("删除职位成功");
                                // The position captured when the dialog opened is used, so it must
                                // still match the list order when the response arrives.
                                jobs.remove(position);
                                view.showItems(jobs);
                                ((PositionManagementActivity) activity).setNoPassCount();
                                if (jobs.size() == 0) {
                                    view.showErrorMessage(3, "暂无信息");
                                }
                            } else {
                                ToastUtils.showToast(jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            view.hideLoading();
                            ToastUtils.showToast("删除职位失败");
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

    public void attach(Activity activity, HintView view) {
        this.activity = activity;
        this.view = view;
    }

    public void loadJobs() {
        // The page number comes from the view and the page size is fixed at 15.
        requestParams.put("page_pageno", view.getPageNo() + "");
        requestParams.put("page_pagesize", "15");
        // updateflag carries the view's keyword, which each first-page response replaces with the
        // server's "time" value, so later pages send that value.
        requestParams.put("updateflag", view.getKeyword());
        requestParams.put("get_type", "2");
        requestParams.put("search_account_id", getSearchAccountId());
        NetWorkRequestUtils.request(activity, "get_jobs", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // A page number of 1 or less starts a fresh list; higher pages append to what
                    // is already loaded.
                    if (view.getPageNo() <= 1) {
                        jobs.clear();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject page = jsonObject.optJSONObject("page");
                        boolean isNextPage = page.optBoolean("page_isnextpage");
                        if (view.getPageNo() == 1) {
                            view.setKeyword(jsonObject.optString("time"));
                        }
                        JSONObject data = jsonObject.optJSONObject("data");
                        String last_refresh_time = data.optString("last_refresh_time");
                        String pub_count = data.optString("pub_count");
                        String stop_count = data.optString("stop_count");
                        String not_pass_count = data.optString("not_pass_count");
                        String service_type = data.optString("service_type");
                        String select_account_name = data.optString("select_account_name");
                        JSONArray accounts = data.optJSONArray("select_account_list");
                        ((PositionManagementActivity) activity).setPositionData(service_type, last_refresh_time, pub_count, not_pass_count, stop_count, accounts, select_account_name);
                        JSONArray job_list = data.optJSONArray("job_list");
                        for (int i = 0; i < job_list.length(); i++) {
                            JSONObject obj = job_list.optJSONObject(i);
                            jobs.add(obj);
                        }
                        // Reports how many rows this page returned and whether the server says
                        // another page exists.
                        view.updateItemStatus(job_list.length(), isNextPage);
                        view.showErrorMessage(jobs.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        view.showErrorMessage(3, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    view.showErrorMessage(3, "");
                    e.getLocalizedMessage();
                } finally {
                    // Runs on every outcome, so the view always gets the current list, including
                    // after a parse exception.
                    view.showItems(jobs);
                }
            }
        });
    }

    /**
     * Stores the index for a later deleteSelectedJob and asks the view to show a hint naming the
     * job.
     */
    public void selectJobForDelete(String job_name, int index) {
        UrlConfig.lastSelectedIndex = index;
        view.showHint(job_name);
    }
}
