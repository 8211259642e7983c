package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.contract.TabView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged list of the applications marked as not matching (get_refuse_apply), 15 a page. resumes
 * and resumeMaps are filled in step, so a row's index opens the same resume in the slider.
 */
public class NotMatchPresenter {

    private Activity activity;
    private TabView view;
    private final List<JSONObject> resumes = new ArrayList<>();
    private final ArrayList<HashMap<String, String>> resumeMaps = new ArrayList<>();
    private boolean loaded = false;
    private int refuseCount = 0;

    public void attach(Activity activity, TabView view) {
        this.activity = activity;
        this.view = view;
    }

    public void release() {
        view = null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ArrayList<HashMap<String, String>> getResumeMaps() {
        return resumeMaps;
    }

    public void load(HashMap<String, String> params) {
        params.put("page_pageno", view.getPageNo() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        NetWorkRequestUtils.request(activity, "get_refuse_apply", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (view == null) return;
                loaded = true;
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
                            map.put("resume_src", "apply");
                            map.put("resume_id", o.optString("resume_id"));
                            map.put("apply_id", o.optString("apply_id"));
                            resumeMaps.add(map);
                        }
                        JSONObject counts = d.optJSONObject("apply_status_data");
                        if (counts != null) {
                            refuseCount = counts.optInt("refuse_num");
                            view.setCounts(counts.optInt("invite_num"), counts.optInt("not_reply_num"), refuseCount, counts.optInt("automatic_num"));
                        }
                        view.showTab(refuseCount);
                        view.updateItemStatus(items.length(), isNextPage);
                        view.showErrorMessage(resumes.size() > 0 ? 2 : 3, "暂无信息");
                        if (view.getPageNo() == 1) view.showMessage(d.optString("default_select_job_name"));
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

    /**
     * Asks first; on success the row at position goes and the not-matching count drops by one.
     */
    public void deleteResume(final String id, final int position) {
        CommonDialog dialog = new CommonDialog(activity, "确定要删除此简历？", 2);
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                view.showLoading("删除中...");
                NetWorkRequestUtils.request(activity, "delete_resume&id=" + id + "&type=apply", null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (view == null) return;
                        view.onRefresh2();
                        try {
                            JSONObject j = new JSONObject(response);
                            if (j.optBoolean("success")) {
                                ToastUtils.showToast("删除成功");
                                resumes.remove(position);
                                resumeMaps.remove(position);
                                view.showTab(--refuseCount < 0 ? 0 : refuseCount);
                                view.showItems(resumes);
                                if (resumes.isEmpty()) view.showErrorMessage(3, "暂无信息");
                            } else {
                                ToastUtils.showToast(j.optString("msg"));
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast("删除失败");
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Takes the detail screen's changes (resume_id to status): "-1" means the resume left this
     * list, any other status is kept on the row.
     */
    public void updateResumeList(HashMap<String, String> changes) {
        if (changes == null) return;
        for (Map.Entry<String, String> entry : changes.entrySet()) {
            for (int i = 0; i < resumes.size(); i++) {
                if (!resumes.get(i).optString("resume_id").equals(entry.getKey())) continue;
                if ("-1".equals(entry.getValue())) {
                    resumes.remove(i);
                    resumeMaps.remove(i);
                    view.showTab(--refuseCount < 0 ? 0 : refuseCount);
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
        view.showItems(resumes);
        if (resumes.isEmpty()) view.showErrorMessage(3, "暂无信息");
    }
}
