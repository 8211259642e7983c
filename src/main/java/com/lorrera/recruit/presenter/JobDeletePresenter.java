/*
 * Manages the list of ended jobs (get_type 1) on the position-management screen. It loads pages
 * from get_jobs, pushes header counts to the host activity, opens a job's resume list and deletes
 * jobs. attach must be called before any other method. Deletion runs either through confirmDelete,
 * which shows a dialog, sends delete_job on confirm and removes the row by position, or through
 * selectJob followed later by removeSelectedJob, which share the static
 * UrlConfig.lastSelectedIndex.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.contract.TitledView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobDeletePresenter {
private Activity activity;
private TitledView view;
/**
 * This is the live list handed to view.showItems. The positions given to confirmDelete and
 * selectJob index into it.
 */
private List<JSONObject> jobs = new ArrayList<>();
/**
 * Shared across loadJobs calls, so keys from an earlier call remain unless they are overwritten.
 */
private HashMap<String, String> params = new HashMap<>();

public void attach(Activity context, TitledView titledView) {
    this.activity = context;
    this.view = titledView;
}

/**
 * 加载职位列表
 */
public void loadJobs() {
    params.put("page_pageno", view.getPageNo() + "");
    params.put("page_pagesize", "15");
    // On page 1 the response's time value is stored in the view by setKeyword, and later pages
    // send it back here.
    params.put("updateflag", view.getKeyword());
    params.put("get_type", "1"); // 已结束职位
    // This is an empty string when the activity is not a PositionManagementActivity.
    params.put("search_account_id", getAccountId());
    NetWorkRequestUtils.request(activity, "get_jobs", params, new NetWorkRequestUtils.ResponseCallback() {
        @Override
        public void onResponse(String response) {
            try {
                if (view.getPageNo() <= 1) {
                    jobs.clear();
                }
                JSONObject jsonObject = new JSONObject(response);
                // getBoolean throws if success is absent or not a boolean. That lands in the catch
                // and shows the error state.
                if (jsonObject.getBoolean("success")) {
                    JSONObject jsonpage = jsonObject.optJSONObject("page");
                    boolean isNextPage = jsonpage.optBoolean("page_isnextpage");
                    if (view.getPageNo() == 1) {
                        view.setKeyword(jsonObject.optString("time"));
                    }
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    // These header values go to the host activity together with service_type and
                    // the account selector data. The cast assumes a PositionManagementActivity,
                    // and any other activity throws into the catch.
                    String lastRefreshTime = jsonData.optString("last_refresh_time");
                    String pubCount = jsonData.optString("pub_count");

                    String stopCount = jsonData.optString("stop_count");
                    String notPassCount = jsonData.optString("not_pass_count");
                    ((PositionManagementActivity) activity).setPositionData(jsonData.optString("service_type"), lastRefreshTime, pubCount, notPassCount, stopCount, jsonData.optJSONArray("select_account_list"), jsonData.optString("select_account_name"));

                    JSONArray array = jsonData.optJSONArray("job_list");
                    // A missing job_list throws into the catch. Otherwise each entry is appended
                    // after the rows from earlier pages.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject job = array.optJSONObject(i);
                        jobs.add(job);
                    }

                    // 更新列表状态
                    view.updateItemStatus(array.length(), isNextPage);
                    // 展示数据
                    view.showErrorMessage(jobs.size() > 0 ? 2 : 3, "暂无信息");
                } else {
                    view.showErrorMessage(3, jsonObject.optString("msg"));
                }

            } catch (Exception e) {
                view.showErrorMessage(3, "");
                e.getLocalizedMessage();
            } finally {
                // 设置列表
                view.showItems(jobs);
            }
        }
    });
}

/**
 * Reads the account chosen in the host activity. For any other activity it returns an empty
 * string, so the request still carries the key.
 */
private String getAccountId() {
    if (activity instanceof PositionManagementActivity) {
        return ((PositionManagementActivity) activity).getAccountId();
    }
    return "";
}

/**
 * Empties only the local list. The view is not refreshed until the next showItems call.
 */
public void clearJobs() {
    jobs.clear();
}

/**
 * 打开简历列表
 */
public void openResumeList(String applyJobsCount, String jobId, String jobName, int code) {
    if (TextUtils.isEmpty(jobId)) {
        return; // 注意空值校验
    }
    // Any count other than empty or exactly "0" counts as having applies. For example, count "0"
    // with code 1 shows a notice dialog and never navigates, while count "3" with code 2 opens
    // MainActivity with state code "2".
    boolean noApplies = TextUtils.isEmpty(applyJobsCount) || applyJobsCount.equals("0");
    String title = (code == 1) ? "当前职位没有待回复的简历" : "当前职位没有未处理的简历";
    if (noApplies) {
        new CommonDialog(activity, title, 1).show();
        return;
    }
    Intent intent = new Intent(activity, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 重要：清除原有栈顶
    intent.putExtra("job_id", jobId);
    intent.putExtra("job_name", jobName);
    // Only code 2 carries a state filter. Every other code sends empty state extras.
    intent.putExtra("state_name", code == 2 ? "未读" : "");
    intent.putExtra("state_code", code == 2 ? "2" : "");
    activity.startActivity(intent);
}

/**
 * 删除职位
 */
private void deleteJob(final String jobId, final int position, String isEditable) {
    // The loading dialog is dismissed both on the success path and in the catch.
    view.showLoading("删除职位中...");
    // The job id and the has_resume flag are appended to the action string, and no params map is
    // sent. has_resume is "1" from the unreplied-resume dialog and empty otherwise.
    NetWorkRequestUtils.request(activity, "delete_job&job_id=" + jobId + "&has_resume=" + isEditable, null, new NetWorkRequestUtils.ResponseCallback() {
        @Override
        public void onResponse(String response) {
            try {
                view.dismissLoadingDialog();
                JSONObject jItem = new JSONObject(response);
                if (jItem.optBoolean("success")) {
                    ToastUtils.showToast("删除职位成功");
                    // Removes by the position captured when the dialog opened, so it relies on the
                    // list not having changed since then.
                    jobs.remove(position);
                    view.showItems(jobs);
                    ((PositionManagementActivity) activity).setEndCount();
                    if (jobs.size() == 0) {
                        view.showErrorMessage(3, "暂无信息");
                    }
                } else {
                    ToastUtils.showToast(jItem.optString("msg"));
                }
            } catch (Exception e) {
                view.dismissLoadingDialog();
                ToastUtils.showToast("删除职位失败");
                e.getLocalizedMessage();
            }
        }
    });
}

public void removeSelectedJob() {
    // This is the index set by selectJob. A value of -1 means nothing is pending, so nothing is
    // removed.
    int index = UrlConfig.lastSelectedIndex;
    if (index >= 0) {
        jobs.remove(index);
        view.showItems(jobs);
        ((PositionManagementActivity) activity).setEndCount();
        if (jobs.size() == 0) {
            view.showErrorMessage(3, "暂无信息");
        }
    }
    // Reset on every call, so a repeated call cannot remove a second row.
    UrlConfig.lastSelectedIndex = -1;
}

public void selectJob(String jobId, int position) {
    // Stored in static shared state that removeSelectedJob reads later.
    UrlConfig.lastSelectedIndex = position;
    view.showTip(jobId);
}

public boolean hasJobs() {
    return jobs.size() > 0;
}

/**
 * 确认删除对话框
 */
public void confirmDelete(final String jobId, boolean dayReceivedFlag, final int position, String jobName) {
    // With unreplied resumes, confirming sends has_resume "1". Otherwise the dialog highlights the
    // job name and confirming sends an empty flag.
    if (dayReceivedFlag) {
        final CommonDialog dialog = new CommonDialog(activity, "当前有未回复的简历,是否回绝并删除", 2);
        dialog.setButtonTexts("回绝并删除", "取消");
        dialog.show();
        // The callback is set after show(). Cancelling does nothing.
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                deleteJob(jobId, position, "1");
            }

            @Override
            public void onCancel() {
            }
        });
    } else {
        Spanned content = Html.fromHtml("您是否要删除<font color=#4e74d9>『" + jobName + "』</font>职位，删除后该职位无法恢复");
        final CommonDialog dialog = new CommonDialog(activity, content, 2);
        dialog.setButtonTexts("删除", "取消");
        dialog.show();
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                deleteJob(jobId, position, "");
            }

            @Override
            public void onCancel() {
            }
        });
    }
}


}
