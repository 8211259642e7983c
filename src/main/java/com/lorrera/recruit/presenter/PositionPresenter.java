/*
 * Drives the open-jobs (get_type 0) list on the position-management screen and the actions on a
 * single job: marking it as quality, stopping recruitment, extending its end time, and patching
 * rows after pinning or urgent hiring succeed. attach must run first, because it also builds the
 * picker used for delay options. Network actions show a loading dialog. On success they either
 * remove a row by position, or edit the matching JSONObject in place and redisplay the whole list.
 * The view and activity fields are package-visible so QualityCallback and QualityDialogListener
 * can reach them.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PickerDialogUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.PositionManagementActivity;
import com.lorrera.recruit.view.contract.ContactDetailView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionPresenter {
    /**
     * 回调接口定义
     */
    public interface Callback {
        void onResult(String buttonCode);
    }

    /**
     * Package-visible. QualityCallback reads it to dismiss loading and to reach the activity, and
     * QualityDialogListener reaches it through QualityCallback.
     */
    ContactDetailView view;
    Activity activity;
    /**
     * Holds the rows of every loaded page. The update methods edit them in place, and getJobs
     * returns the list directly.
     */
    private List<JSONObject> jobs = new ArrayList<>();
    /**
     * Field map reused across loadJobs calls. The action methods build their own local maps
     * instead.
     */
    private HashMap<String, String> params = new HashMap<>();
    private PickerDialogUtils picker;

    /**
     * 绑定关系接口
     */
    public void attach(Activity context, ContactDetailView itemsView) {
        this.activity = context;
        this.view = itemsView;
        picker = new PickerDialogUtils(context);
    }

    /**
     * 加载职位列表
     */
    public void loadJobs() {
        params.put("page_pageno", view.getPageNo() + "");
        params.put("page_pagesize", "15");
        params.put("updateflag", view.getKeyword());
        params.put("get_type", "0"); // 在招职位
        params.put("search_account_id", getAccountId());
        NetWorkRequestUtils.request(activity, "get_jobs", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // Clearing comes before parsing, so a failed first-page response leaves the
                    // list empty when finally redisplays it.
                    if (view.getPageNo() <= 1) {
                        jobs.clear();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        // A missing page object throws here and is handled by the catch.
                        boolean isNextPage = jsonObject.optJSONObject("page").optBoolean("page_isnextpage");
                        if (view.getPageNo() == 1) {
                            view.setKeyword(jsonObject.optString("time"));
                        }
                        // The cast on the host activity below assumes a
                        // PositionManagementActivity. Any other activity throws into the catch.
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        String lastRefreshTime = jsonData.optString("last_refresh_time");
                        String pubCount = jsonData.optString("pub_count");
                        String stopCount = jsonData.optString("stop_count");
                        String errorCount = jsonData.optString("not_pass_count");
                        ((PositionManagementActivity) activity).setPositionData(jsonData.optString("service_type"), lastRefreshTime, pubCount, errorCount, stopCount, jsonData.optJSONArray("select_account_list"), jsonData.optString("select_account_name"));
                        JSONArray jobList = jsonData.optJSONArray("job_list");
                        for (int i = 0; i < jobList.length(); i++) {
                            JSONObject job = jobList.optJSONObject(i);
                            jobs.add(job);
                        }
                        // Only ever sets the preference to true here. An empty list leaves it as
                        // it was.
                        if (jobs.size() > 0) {
                            AppPrefs.setReleasePosition(true);
                        }

                        // 处理紧急/置顶定价数据
                        String topPrice = jsonData.optString("top_price");
                        String topDay = jsonData.optString("top_day");
                        String urgentPrice = jsonData.optString("urgent_price");
                        // urgent_days is passed on as its JSON text. If it is missing, toString
                        // throws and the whole response is handled as an error.
                        String urgentDay = jsonData.optJSONArray("urgent_days").toString();
                        view.showContact(topPrice, topDay, urgentPrice, urgentDay);

                        // 更新列表状态
                        view.updateItemStatus(jobList.length(), isNextPage);
                        // 处理刷新全部按钮状态
                        view.showPair(jsonData.optString("can_refresh_all"), jsonData.optString("service_type"));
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
     * Returns the host activity's selected account id, or an empty string for any other activity.
     */
    private String getAccountId() {
        if (activity instanceof PositionManagementActivity) {
            return ((PositionManagementActivity) activity).getAccountId();
        }
        return "";
    }

    /**
     * 设置（取消）精品职位
     */
    public void setJobQuality(String jobId, boolean isDelete, String buttonCode, final Callback mCallback) {
        // A local map, so the paging keys held in the field map are not sent with this action.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("job_id", jobId); // 职位id
        // isDelete also selects the failure toast in QualityCallback, and it is carried into any
        // follow-up request made from the dialog.
        params.put("type", isDelete ? "del" : "add"); // 操作类型
        params.put("button_code", buttonCode); // 按钮代码
        // The loading state started here is ended by dismissLoadingDialog in QualityCallback's finally
        // block.
        view.showLoading(isDelete ? "取消中..." : "设置中...");
        NetWorkRequestUtils.request(activity, "set_job_quality", params, new QualityCallback(this, mCallback, isDelete));
    }

    /**
     * 关闭（停止招聘）执行动作
     */
    public void confirmStop(final String jobId, boolean dayReceivedFlag, String receiveDay, String applyNums, final int position) {
        // applyNums must be a decimal integer string, because Integer.valueOf throws otherwise and
        // nothing here catches it. Both conditions are required: "3" with the flag set takes the
        // refuse-and-stop path, while "0" with the flag set, or any count without the flag, asks
        // for a plain stop.
        if (Integer.valueOf(applyNums) > 0 && dayReceivedFlag) {
            Spanned content = Html.fromHtml("该职位设置了<font color=#4e74d9>『" + receiveDay + "日回复承诺』</font>，还需要回复" + applyNums + "份简历才能停止招聘，回绝的简历，可以在不合适的简历中进行查看");
            final CommonDialog dialog = new CommonDialog(activity, content, 2);
            dialog.setButtonTexts("回绝并停招", "取消");
            dialog.show();
            dialog.setCallback(new CommonDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    changeJobState("refuse_apply_job", jobId, position);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // Confirming sends stop_job. Cancelling does nothing.
            final CommonDialog dialog = new CommonDialog(activity, "关闭(停止招聘)后,该职位不再被求职者看到，确定关闭吗？", 2);
            dialog.show();
            dialog.setCallback(new CommonDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    changeJobState("stop_job", jobId, position);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 职位列表状态更新
     */
    private void changeJobState(String action, String jobId, final int position) {
        // The two actions take different keys: stop_job sends job_id, and refuse_apply_job sends
        // job_ids plus is_stop "1". Any other action would send an empty map.
        HashMap<String, String> params = new HashMap<String, String>();
        params.clear();
        if (action.equals("stop_job")) {
            params.put("job_id", jobId); // 普通停止
            // 停止招聘
        } else if (action.equals("refuse_apply_job")) {
            // 回绝并停止招聘
            params.put("job_ids", jobId);
            params.put("is_stop", "1");
        }
        view.showLoading("职位停招...");
        NetWorkRequestUtils.request(activity, action, params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // Parsing comes before dismissal, so for a malformed response the loading
                    // dialog is dismissed in the catch instead.
                    JSONObject json = new JSONObject(response);
                    view.dismissLoadingDialog();
                    if (json.optBoolean("success")) {
                        ToastUtils.showToast("职位停招成功");
                        // Uses the position captured when the dialog opened. On success it removes
                        // that row and updates the recruiting count on the host activity.
                        jobs.remove(position);
                        view.showItems(jobs);
                        ((PositionManagementActivity) activity).setRecruitCount();
                        if (jobs.size() == 0) {
                            view.showErrorMessage(3, "暂无信息");
                        }
                    } else {
                        ToastUtils.showToast(json.optString("msg"));
                    }
                } catch (Exception e) {
                    view.dismissLoadingDialog();
                    ToastUtils.showToast("职位停招失败...");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * 打开简历列表
     */
    public void openResumeList(String applyJobsCount, String jobId, String jobName, int code) {
        if (TextUtils.isEmpty(jobId)) {
            return; // 注意空值校验
        }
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
        intent.putExtra("state_name", code == 2 ? "未读" : "");
        intent.putExtra("state_code", code == 2 ? "2" : "");
        activity.startActivity(intent);
    }

    /**
     * 展示延期天数选择
     */
    public void showDelayPicker(final String jobId, View dropDownView) {
        // Options come from AppConfig.delayOptions. An empty selected value is ignored and sends
        // nothing.
        picker.showSinglePicker("延期", AppConfig.delayOptions, dropDownView, new PickerDialogUtils.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String value, int position) {
                if (!TextUtils.isEmpty(value)) {
                    delayJob(jobId, value);
                }
            }
        });
    }

    // 职位延期
    private void delayJob(final String jobId, String delayDays) {
        view.showLoading("延期中...");
        // The job id and the chosen value go into the action string, and no params map is sent.
        NetWorkRequestUtils.request(activity, "delay_job&job_id=" + jobId + "&delay_day=" + delayDays, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObjectDelay = new JSONObject(response);
                    view.dismissLoadingDialog();
                    if (jsonObjectDelay.optBoolean("success")) {
                        ToastUtils.showToast("设置职位延期成功");
                        // A missing data object throws into the catch.
                        JSONObject jsonObjectDelays = jsonObjectDelay.optJSONObject("data");
                        String timeName = jsonObjectDelays.optString("end_time_name");

                        // 更新本地数据并刷新列表
                        updateEndTimeName(jobId, timeName);
                    } else {
                        ToastUtils.showToast(jsonObjectDelay.optString("msg"));
                    }
                } catch (Exception e) {
                    view.dismissLoadingDialog();
                    ToastUtils.showToast("延期失败...");
                    e.getLocalizedMessage();
                }
            }
        });
    }

    // 更新职位数据中的结束时间名称
    private void updateEndTimeName(String jobId, String timeName) {
        // Only the first row whose job_id equals jobId is changed. With no match the list is still
        // redisplayed, and an empty jobId skips both steps.
        try {
            if (!TextUtils.isEmpty(jobId)) {
                // 遍历列表更新特定职位的结束时间名称
                for (int i = 0; i < jobs.size(); i++) {
                    JSONObject job = jobs.get(i);
                    if (job.optString("job_id").equals(jobId)) {
                        job.put("end_time_name", timeName);
                        break;
                    }
                }

                // 刷新列表
                view.showItems(jobs);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    // 置顶成功后更新列表数据
    public void updateTopList(String jobId, String topList) {
        // topList must be JSON array text. An empty array leaves the row untouched, and text that
        // fails to parse is printed and ignored. Once both arguments are non-empty, the list is
        // always redisplayed.
        if (TextUtils.isEmpty(jobId) || TextUtils.isEmpty(topList)) return;

        // 遍历列表找到对应的职位项
        for (int i = 0; i < jobs.size(); i++) {
            JSONObject item = jobs.get(i);
            String currentJobId = item.optString("job_id");
            if (currentJobId.equals(jobId)) {
                try {
                    JSONArray topListArray = new JSONArray(topList);
                    if (topListArray.length() > 0) {
                        item.put("top_list", topListArray); // 更新置顶日期列表
                        item.put("is_top", "1"); // 标记为已置顶
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break; // 找到后立即退出循环
            }
        }
        // 刷新列表显示
        view.showItems(jobs);
    }

    /**
     * 紧急招聘后更新列表数据
     */
    public void updateUrgentEnd(String jobId, String ugentEndTime) {
        try {
            // Both values must be non-empty. The first matching row gets the new end time and its
            // flag set to "1", then the list is redisplayed.
            if (!TextUtils.isEmpty(jobId) && !TextUtils.isEmpty(ugentEndTime)) {
                // 遍历列表更新对应职位的紧急状态
                for (int i = 0; i < jobs.size(); i++) {
                    JSONObject job = jobs.get(i);
                    if (job.optString("job_id").equals(jobId)) {
                        job.put("ugent_end_time", ugentEndTime);
                        job.put("is_ugent", "1"); // 标记为紧急招聘
                        break;
                    }
                }
                // 刷新界面
                view.showItems(jobs);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public boolean hasJobs() {
        return jobs.size() > 0;
    }

    public void clearJobs() {
        jobs.clear();
    }

    /**
     * Returns the live list, so changes made by the caller affect what this presenter later shows
     * and removes by position.
     */
    public List<JSONObject> getJobs() {
        return jobs;
    }
}
