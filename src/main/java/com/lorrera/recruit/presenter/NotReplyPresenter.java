/*
 * Drives the list of job applications not yet replied to: it fetches pages of applications into
 * jobList with a parallel summary map in resumeMaps at the same index, renders the stopped-job
 * rows, and carries out refusals, keeping both lists, a local pending count and the page view in
 * step. init must be called first, since every method uses the stored activity and FilterView. The
 * first page's server "time" value is kept as the view's keyword and sent back as updateflag on
 * later pages and as time when refusing the rest. Any removal must touch both lists at the same
 * index to keep them aligned.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppConfig;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PickerDialogUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.MainActivity;
import com.lorrera.recruit.view.contract.FilterView;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotReplyPresenter {
    private List<JSONObject> jobList = new ArrayList<>();
    private Activity activity;
    /**
     * One map per jobList entry at the same index, holding resume_src "apply", resume_id, apply_id
     * and status; handed out by getResumeMaps.
     */
    private ArrayList<HashMap<String, String>> resumeMaps = new ArrayList<>();
    private PickerDialogUtils helper = null;
    FilterView pageView;
    /**
     * Taken from the server's not_reply_num, then decremented locally by each refusal or removal
     * without a reload.
     */
    private int notReplyCount = 0;

    public void init(Activity activity, FilterView v) {
        this.activity = activity;
        this.pageView = v;
        this.helper = DataFactory.getInstance().createPickerDialogUtils(activity);
    }

    /**
     * Requests one page of 15 applications using the view's filter map, page number and keyword;
     * nothing is sent when the view has no filter map. The response appends to the lists, or
     * replaces them when the page number is 1 or below, and the view is handed the current list
     * afterwards in every case.
     */
    public void loadNotReplyList() {
        if (pageView.getFilterMap() == null) return;
        pageView.getFilterMap().put("page_pageno", "" + pageView.getPageNo());
        pageView.getFilterMap().put("page_pagesize", "15");
        pageView.getFilterMap().put("updateflag", pageView.getKeyword());
        NetWorkRequestUtils.request(activity, "get_notreply_apply", pageView.getFilterMap(), new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // Clearing happens before the response is checked, so a failed first page
                    // leaves empty lists.
                    if (pageView.getPageNo() <= 1) {
                        jobList.clear();
                        resumeMaps.clear();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isOk = jsonObject.optBoolean("success");
                    if (isOk) {
                        if (pageView.getPageNo() == 1) {
                            // Page 1 captures the server time as the keyword, which later pages
                            // send back as updateflag and refuseAllRemaining sends as time.
                            pageView.setKeyword(jsonObject.optString("time"));
                        }
                        JSONObject pageObj = jsonObject.optJSONObject("page");
                        boolean hasNext = pageObj.optBoolean("page_isnextpage");
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        JSONArray jobArray = dataObj.optJSONArray("list");
                        JSONObject stopObj = dataObj.optJSONObject("not_reply_stop_jobs_list");
                        JSONObject rateObj = dataObj.optJSONObject("reply_rate_data");
                        // A missing page, data, list or stop object throws here or above and ends
                        // in the catch with state 3.
                        int stopJobCount = stopObj.optJSONArray("stop_job_list").length();
                        int len = jobArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject obj = jobArray.optJSONObject(i);
                            jobList.add(obj);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("resume_src", "apply");
                            map.put("resume_id", obj.optString("resume_id"));
                            map.put("apply_id", obj.optString("apply_id"));
                            map.put("status", String.valueOf(obj.optInt("status")));
                            resumeMaps.add(map);
                        }
                        // Empty only when this page, the stopped-job list and everything loaded on
                        // earlier pages are all empty.
                        if (len <= 0 && stopJobCount <= 0 && jobList.size() <= 0) {
                            pageView.showErrorMessage(3, "暂无信息");
                        } else {
                            pageView.showErrorMessage(2, "");
                            // Reply-rate JSON is passed only when entries exist and stopped-job
                            // JSON only when there are stopped jobs; otherwise that part is "".
                            pageView.addFilterPair(jobList.size() > 0 ? rateObj.toString() : "", stopJobCount > 0 ? stopObj.toString() : "");
                        }
                        JSONObject statusObj = dataObj.optJSONObject("apply_status_data");
                        if (statusObj != null) {
                            // Counts arrive as strings defaulting to "0"; a non-numeric value
                            // throws NumberFormatException and ends in the catch.
                            notReplyCount = Integer.valueOf(statusObj.optString("not_reply_num", "0"));
                            int replyNum = Integer.valueOf(statusObj.optString("invite_num", "0"));
                            int backNum = Integer.valueOf(statusObj.optString("refuse_num", "0"));
                            int automaticNum = Integer.valueOf(statusObj.optString("automatic_num", "0"));
                            pageView.setCounts(replyNum, notReplyCount, backNum, automaticNum);
                        }
                        // Without apply_status_data the previous pending count is shown again.
                        pageView.showPendingCount(notReplyCount);
                        pageView.updateItemStatus(len, hasNext);
                        if (pageView.getPageNo() == 1) {
                            pageView.setDefaultJobName(dataObj.optString("default_select_job_name"));
                        }
                    } else {
                        pageView.showErrorMessage(3, jsonObject.optString("msg"));
                    }
                } catch (Exception ex) {
                    pageView.showErrorMessage(3, "");
                    ex.getLocalizedMessage();
                } finally {
                    // Runs after success, failure and exceptions alike, so the list view always
                    // reflects jobList.
                    pageView.showItems(jobList);
                }
            }
        });
    }

    /**
     * Drops every entry whose job_id matches, rebuilding both lists in step, then picks the tab
     * from whether stopped-job rows remain in the container and whether any entries remain. An
     * empty id or an empty list returns at once. Called after one stopped job has been refused.
     */
    final void removeJob(String job_id) {
        try {
            if (TextUtils.isEmpty(job_id) || jobList.isEmpty()) return;
            List<JSONObject> tempJobs = new ArrayList<>();
            List<HashMap<String, String>> tempMaps = new ArrayList<>();
            for (int i = 0; i < jobList.size(); i++) {
                JSONObject obj = jobList.get(i);
                if (!obj.optString("job_id").equals(job_id)) {
                    tempJobs.add(obj);
                    tempMaps.add(resumeMaps.get(i));
                }
            }
            jobList.clear();
            resumeMaps.clear();
            resumeMaps.addAll(tempMaps);
            if (tempJobs.size() > 0) {
                jobList.addAll(tempJobs);
            }
            if (pageView.getStopJobContainer().getChildCount() == 0) {
                pageView.selectTab(jobList.size() > 0 ? 1 : 4);
            } else {
                pageView.selectTab(jobList.size() > 0 ? 2 : 3);
            }
            pageView.showItems(jobList);
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    /**
     * Renders the stopped-job header and one row per stop_job_list entry from data shaped like the
     * get_notreply_info payload. Existing rows are removed first, so repeated calls replace the
     * rows instead of adding to them. Returns early when data is empty or the view lacks the
     * container or header; any parse error hides the container.
     */
    public void showStopJobs(String data) {
        try {
            if (TextUtils.isEmpty(data) || pageView.getStopJobContainer() == null || pageView.getHeaderTextView() == null)
                return;
            JSONObject jObj = new JSONObject(data);
            JSONArray jArray = jObj.optJSONArray("stop_job_list");
            int stop_job_num = jObj.optInt("stop_job_num");
            int stop_job_apply_num = jObj.optInt("stop_job_apply_num");
            pageView.getStopJobContainer().removeAllViews();
            String stopHeader = "您有<font color=#ff5105>" + stop_job_num + "</font>个停招职位<font color=#ff5105>" + stop_job_apply_num + "</font>份简历待回复";
            Spanned sp = Html.fromHtml(stopHeader);
            pageView.getHeaderTextView().setText(sp);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject sObj = jArray.getJSONObject(i);
                final View itemView = LayoutInflater.from(activity).inflate(R.layout.enp_fragment_revice_resume_reject_stop_resume_single_item, null);
                TextView tv_name = (TextView) itemView.findViewById(R.id.tv_reject_stop_content);
                final String station = sObj.optString("station");
                final int num = sObj.optInt("num");
                // For station "Cook" with num 3 the row reads Cook(待回复简历3份); with num 0 only the
                // station name shows.
                tv_name.setText(station + (num > 0 ? "(待回复简历" + num + "份)" : ""));
                final String job_id = sObj.optString("job_id");
                // The icon refuses every application for this job, while tapping the row itself
                // filters the list by this job through saveFilter.
                itemView.findViewById(R.id.iv_rejectStop).setOnClickListener(new RejectStopClickListener(this, job_id, itemView));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageView.saveFilter(station, job_id);
                    }
                });
                pageView.getStopJobContainer().addView(itemView);
            }
        } catch (Exception ex) {
            pageView.getStopJobContainer().setVisibility(View.GONE);
            ex.getLocalizedMessage();
        }
    }

    public void clearJobs() {
        jobList.clear();
    }

    /**
     * Asks for confirmation, then marks one application unsuitable on the server. pos must index
     * the current jobList; on success that entry and its resumeMaps entry are removed, the pending
     * count drops by one, and stopped-job info reloads in the background. If the removed entry had
     * status 2 and the global unread count is above zero, that count drops by one and badge 3 of
     * the main screen is refreshed.
     */
    public void refuseApply(final String resume_id, final int pos) {
        final CommonDialog dialog = new CommonDialog(activity, "确定设置此简历为不合适？", 2);
        dialog.show();
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                pageView.showLoading("不合适...");
                NetWorkRequestUtils.request(activity, "refuse_apply&id=" + resume_id, null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pageView.hideLoading();
                            JSONObject jsonObject = new JSONObject(response);
                            boolean isOk = jsonObject.optBoolean("success");
                            if (isOk) {
                                loadStopJobInfo();
                                ToastUtils.showToast("设置不合适成功");
                                JSONObject oldobj = jobList.get(pos);
                                if (oldobj != null && oldobj.optInt("status") == 2) {
                                    if (UrlConfig.unreadApplyCount > 0) {
                                        UrlConfig.unreadApplyCount--;
                                        MainActivity.instance.refreshBadges(3);
                                    }
                                }
                                jobList.remove(pos);
                                resumeMaps.remove(pos);
                                notReplyCount--;
                                pageView.showPendingCount(notReplyCount);
                                pageView.showItems(jobList);
                                // Once the list is empty, the tab depends on whether the view
                                // reports any active filters.
                                if (jobList.size() == 0) {
                                    pageView.selectTab(pageView.getFilterCount() == 0 ? 4 : 3);
                                }
                            } else {
                                ToastUtils.showToast(jsonObject.optString("msg"));
                            }
                        } catch (Exception ex) {
                            pageView.hideLoading();
                            ToastUtils.showToast("设置不合适失败");
                            ex.getLocalizedMessage();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Applies status changes keyed by resume_id, touching only the first entry per id: "-1"
     * removes it from both lists and lowers the pending count, and any other value is parsed as an
     * int and stored as its status, so {"r7":"3"} gives the r7 entry status 3. Stopped-job info is
     * requested first and arrives asynchronously.
     */
    public void updateStatus(HashMap<String, String> map) {
        try {
            if (map == null || map.size() <= 0) return;
            loadStopJobInfo();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String resume_id = entry.getKey();
                String status_str = entry.getValue();
                for (int i = 0; i < jobList.size(); i++) {
                    JSONObject obj = jobList.get(i);
                    if (obj.optString("resume_id").equals(resume_id)) {
                        // "-1" means the apply no longer belongs to the not-replied list
                        if (status_str.equals("-1")) {
                            jobList.remove(i);
                            resumeMaps.remove(i);
                            notReplyCount--;
                            pageView.showPendingCount(notReplyCount);
                        } else {
                            // A non-numeric status throws NumberFormatException, ending the whole
                            // update; entries handled before it keep their changes.
                            obj.put("status", Integer.valueOf(status_str));
                        }
                        break;
                    }
                }
            }
            if (jobList.size() == 0) {
                pageView.selectTab(pageView.getFilterCount() == 0 ? 4 : 3);
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    public ArrayList<HashMap<String, String>> getResumeMaps() {
        return resumeMaps;
    }

    public boolean hasJobs() {
        return jobList.size() > 0;
    }

    /**
     * Removes the first entry matching both resume_id and job_id, lowering the unread badge for a
     * status 2 entry as refuseApply does, then updates the pending count and tab. Either id empty
     * returns at once; with no match the lists stay as they are.
     */
    public void removeApply(String resume_id, String job_id) {
        try {
            if (TextUtils.isEmpty(resume_id) || TextUtils.isEmpty(job_id))
                return;
            for (int i = 0; i < jobList.size(); i++) {
                JSONObject obj = jobList.get(i);
                if (obj.optString("resume_id").equals(resume_id) && obj.optString("job_id").equals(job_id)) {
                    if (obj.optInt("status") == 2) {
                        if (UrlConfig.unreadApplyCount > 0) {
                            UrlConfig.unreadApplyCount--;
                            MainActivity.instance.refreshBadges(3);
                        }
                    }
                    jobList.remove(i);
                    resumeMaps.remove(i);
                    pageView.showItems(jobList);
                    notReplyCount--;
                    pageView.showPendingCount(notReplyCount);
                    if (jobList.size() == 0) {
                        pageView.selectTab(pageView.getFilterCount() == 0 ? 4 : 3);
                    }
                    break;
                }
            }
            if (jobList.size() == 0) {
                pageView.selectTab(pageView.getFilterCount() == 0 ? 4 : 3);
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    /**
     * Fetches the stopped-job summary; when it lists stopped jobs the rows are redrawn through
     * showStopJobs, otherwise the tab is chosen only from whether entries remain. An unsuccessful
     * response changes nothing.
     */
    public void loadStopJobInfo() {
        NetWorkRequestUtils.request(activity, "get_notreply_info", null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        JSONObject dataObj = object.optJSONObject("data");
                        JSONArray jobArray = dataObj.optJSONArray("stop_job_list");
                        if (jobArray.length() > 0) {
                            showStopJobs(dataObj.toString());
                        } else {
                            pageView.selectTab(jobList.size()>0?1:4);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives the stopped-job count and waiting-application count from a successful job refusal,
     * as strings.
     */
    public interface RefuseCallback {
        void onRefuseDone(String stopJobNum, String stopJobApplyNum);
    }

    /**
     * Refuses applications for every job in data's stop_job_list; ids are joined with a trailing
     * comma, so jobs 5 and 9 give "5,9,". On success the keyword is cleared, tab 0 shown and the
     * list reloaded; a parse error hides the stopped-job container.
     */
    public void refuseAllJobs(String data) {
        try {
            JSONArray jobArray = new JSONObject(data).optJSONArray("stop_job_list");
            String job_ids = "";
            for (int i = 0; i < jobArray.length(); i++) {
                JSONObject obj = jobArray.optJSONObject(i);
                String jobid = obj.optString("job_id");
                job_ids += jobid + ",";
            }
            refuseJobs(job_ids, new RefuseCallback() {
                @Override
                public void onRefuseDone(String stop_job_num, String stop_job_apply_num) {
                    ToastUtils.showToast("回绝所有成功");
                    pageView.setKeyword("");
                    pageView.showTab(0);
                    pageView.showErrorMessage(1, "");
                    loadNotReplyList();
                }
            });
        } catch (Exception ex) {
            pageView.getStopJobContainer().setVisibility(View.GONE);
            ex.getLocalizedMessage();
        }
    }

    /**
     * Sends one refusal for the given comma-joined job ids. Loading is hidden before parsing, so
     * it closes on success and on error alike. The callback runs only on success and may be null;
     * an unsuccessful response shows the server message.
     */
    public void refuseJobs(String jobIds, final RefuseCallback callback) {
        pageView.showLoading("回绝中...");
        NetWorkRequestUtils.request(activity, "refuse_apply_job&job_ids=" + jobIds, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    pageView.hideLoading();
                    JSONObject jObj = new JSONObject(response);
                    boolean isOk = jObj.optBoolean("success");
                    if (isOk) {
                        JSONObject dataObj = jObj.optJSONObject("data");
                        final String stop_job_num = dataObj.optString("stop_job_num");
                        final String stop_job_apply_num = dataObj.optString("stop_job_apply_num");
                        if (callback != null) {
                            callback.onRefuseDone(stop_job_num, stop_job_apply_num);
                        }
                    } else {
                        ToastUtils.showToast(jObj.optString("msg"));
                    }
                } catch (Exception ex) {
                    pageView.hideLoading();
                    ToastUtils.showToast("回绝失败");
                    ex.getLocalizedMessage();
                }
            }
        });
    }

    /**
     * Refuses the remaining applications on the server, sending the keyword captured from page 1
     * as time; on success the keyword is cleared, tab 1 shown and the list reloaded with the
     * view's current page number.
     */
    public void refuseAllRemaining() {
        pageView.showLoading("回绝剩余简历...");
        NetWorkRequestUtils.request(activity, "refuse_apply&time=" + pageView.getKeyword(), null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    pageView.hideLoading();
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isOk = jsonObject.optBoolean("success");
                    if (isOk) {
                        pageView.setKeyword("");
                        pageView.showTab(1);
                        pageView.showErrorMessage(1, "");
                        loadNotReplyList();
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception ex) {
                    pageView.hideLoading();
                    ToastUtils.showToast("回绝剩余简历失败");
                    ex.getLocalizedMessage();
                }
            }
        });
    }

    public void showStatusFilter(TextView txtView, PickerDialogUtils.OnConfirmListener callback) {
        helper.showPickerWithCallback("状态", AppConfig.statusOptions, txtView, callback);
    }
}
