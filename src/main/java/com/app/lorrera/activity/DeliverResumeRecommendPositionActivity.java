/*
 * Loads recommended jobs for one job flag from the server, shows them in a selectable list, and
 * delivers the resume to the selected jobs in one batch request. onCreate builds the views, reads
 * the flag from the intent and requests the first page. parseRecommendJobs fills two index-aligned
 * lists and hands both to the adapter. After a delivery, real failures open
 * BatchDeliveryFailActivity, while successful and already-delivered flags build up in
 * deliveredJobFlags and go back to the adapter. A failure that asks for a complete resume leads to
 * a retry with must_apply set to 1.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.DeliverResumeRecommendPositionAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ErrorChecker;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.ResumeDeliverDialog;
import com.app.lorrera.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliverResumeRecommendPositionActivity extends BaseActivity {
    /**
     * Reused for every list request; each call overwrites the same four keys, so no earlier value
     * lingers.
     */
    private HashMap<String, String> requestParams = new HashMap<String, String>();
    /**
     * jobList and jobFlags stay index-aligned: every parsed job adds one entry to each, and a
     * first-page response clears both together.
     */
    private List<JSONObject> jobList = new ArrayList<>();
    /**
     * Grows across deliveries and is never cleared here, so the adapter always receives the full
     * set of flags delivered in this screen's lifetime, duplicates included.
     */
    private List<String> deliveredJobFlags = new ArrayList<>();
    private List<String> jobFlags = new ArrayList<>();
    private String jobFlag = "";
    private XRecyclerView recyclerView;
    private DeliverResumeRecommendPositionAdapter adapter;
    private Button deliverButton;
    private TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliver_resume_recommend_position);
        initViews();
        initData();
    }

    private void initViews() {
        initLoadingFailViews();
        initLoadingViews();
        initTitleBar();
        initStatusBar(R.color.white);
        setTitleText("推荐职位");
        initRecyclerView();
        deliverButton = findClickableView(R.id.btn_deliverResume, true);
        hintView = findViewSafely(R.id.tv_hintMessage);
    }

    private void initData() {
        // The flag is checked by ErrorChecker before anything is requested, and it is sent as
        // job_flag on every list request.
        jobFlag = getIntent().getStringExtra("deliverResumeRecommendJobFlag");
        ErrorChecker.finishIfEmpty(this, jobFlag, "");
        // Any state other than 2 hides the list, the deliver button and the hint (see
        // showLoadingState), so they stay hidden until data arrives.
        showLoadingState(1);
        requestRecommendJobs();
    }

    private void initRecyclerView() {
        recyclerView = findViewSafely(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DeliverResumeRecommendPositionAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void requestRecommendJobs() {
        // pageNo, pageSize and updateFlag are not declared in this class; they are sent as strings
        // together with the job flag.
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", updateFlag);
        requestParams.put("job_flag", jobFlag);
        NetWorkRequest.request(this, "get_apply_recommend_jobs", requestParams, response -> {
            parseRecommendJobs(response);
        });
    }

    private void parseRecommendJobs(String response) {
        int dataLength = 0;
        try {
            JSONObject object = new JSONObject(response);
            boolean isSuccess = object.optBoolean("success");
            if (isSuccess) {
                // Only on the first page is updateFlag replaced by the server's "time" and both
                // lists emptied, so a reload replaces the list while later pages append to it.
                if (pageNo == 1) {
                    updateFlag = object.optString("time");
                    this.jobList.clear();
                    jobFlags.clear();
                }
                JSONArray jobArray = object.optJSONArray("data");
                // A missing "data" array counts as zero items, so the loop is skipped and
                // dataLength stays 0.
                dataLength = jobArray == null ? 0 : jobArray.length();
                for (int i = 0; i < dataLength; i++) {
                    JSONObject job = jobArray.optJSONObject(i);
                    this.jobFlags.add(job.optString("job_flag"));
                    this.jobList.add(job);
                }
            }
            // Reports two separate facts to the recycler: whether the request succeeded and
            // whether this page brought any items. For example, a successful empty page gives
            // (true, false).
            recyclerView.setLoadResult(isSuccess, dataLength > 0);
            // The check uses the whole list, not just this page. If page 2 fails while page 1
            // items exist, the list stays visible and a toast is shown. With nothing loaded, state
            // 3 shows "no recommendations" on success or the server's msg on failure.
            if (jobList.size() > 0) {
                showLoadingState(2);
                if (!isSuccess) {
                    ToastUtil.showToast("加载数据失败!");
                }
            } else {
                setLoadingState(3, isSuccess ? "暂无推荐职位" : object.optString("msg"));
            }
        } catch (JSONException e) {
            setLoadingState(3, "对不起，没找到您要的信息！");
            LogUtils.logError(e.getLocalizedMessage());
        } finally {
            // Runs after a parse error too, so the adapter always ends up showing the current
            // contents of both lists.
            adapter.setData(this.jobList, this.jobFlags);
        }
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // The retry from the failure view reuses the current paging values and job flag.
        showLoadingState(1);
        requestRecommendJobs();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void showLoadingState(int state) {
        super.showLoadingState(state);
        // Only state 2 counts as "content loaded"; every other state hides all three views.
        boolean visible = state == 2;
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        deliverButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        hintView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_deliverResume:
                List<String> selectedIds = adapter.getSelectedIds();
                // The selection is checked here and again inside submitDelivery, because the
                // resume dialog also calls submitDelivery directly.
                if (selectedIds.size() == 0) {
                    ToastUtil.showToast("请选择需要投递的职位");
                    return;
                }
                submitDelivery(false);
                break;
        }
    }

    /**
     * pdf becomes must_apply: false on the first attempt and true on the forced retry after the
     * resume-completeness prompt.
     */
    private void submitDelivery(boolean pdf) {
        List<String> selectedIds = adapter.getSelectedIds();
        if (selectedIds.size() == 0) {
            ToastUtil.showToast("请选择需要投递的职位");
            return;
        }
        // Each id is followed by a comma, so the ids "12" and "34" give "12,34," with a trailing
        // comma.
        StringBuilder builder = new StringBuilder();
        for (String id : selectedIds) {
            builder.append(id);
            builder.append(",");
        }
        showLoadingDialog("投递中...");
        // The parameters are appended to the action string and the params map is null, unlike the
        // list request, which uses a map.
        String url = "deliver_resume_more" + "&job_flags=" + builder.toString() +
                "&must_apply=" + (pdf ? "1" : "0");
        NetWorkRequest.request(this, url, null, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.optJSONObject("data");
                    boolean isSuccess = object.optBoolean("success");
                    if (isSuccess) {
                        JSONArray jobArray = data.optJSONArray("fail_jobs");
                        if (null != jobArray && jobArray.length() > 0) {
                            ArrayList<String> failedPositions = new ArrayList<String>();
                            for (int i = 0; i < jobArray.length(); i++) {
                                JSONObject job = jobArray.optJSONObject(i);
                                String jobFlag = job.optString("job_flag");
                                String error = job.optString("fail_msg");
                                // A failure whose message says the job was already delivered is
                                // counted as delivered rather than as a failure.
                                if (!TextUtils.isEmpty(error) && error.contains("您已投递过该职位")) {
                                    deliveredJobFlags.add(jobFlag);
                                    continue;
                                }
                                // Finds the failed job in jobList by flag, writes failMessage into
                                // that stored JSONObject and passes a string copy on. A flag that
                                // is not in jobList is dropped.
                                for (int j = 0; j < jobList.size(); j++) {
                                    JSONObject obj = jobList.get(j);
                                    String flag = obj.optString("job_flag");
                                    if (TextUtils.equals(flag, jobFlag)) {
                                        obj.put("failMessage", error);
                                        failedPositions.add(obj.toString());
                                        break;
                                    }
                                }
                            }
                            // The failure screen opens only when at least one failure is left
                            // after the already-delivered ones are removed.
                            if (failedPositions.size() > 0) { // 批量投递失败
                                Intent intent = new Intent(DeliverResumeRecommendPositionActivity.this,
                                        BatchDeliveryFailActivity.class);
                                intent.putExtra("fail_position", failedPositions);
                                startActivity(intent);
                            }
                        }
                        JSONArray successJobsArray = data.optJSONArray("success_jobs");
                        if (null != successJobsArray) {
                            for (int i = 0; i < successJobsArray.length(); i++) {
                                deliveredJobFlags.add(successJobsArray.optString(i));
                            }
                        }
                        // The adapter gets the cumulative list, including flags from earlier
                        // deliveries in this screen.
                        adapter.setDeliveredIds(deliveredJobFlags);
                        String msg = data.optString("success_msg");
                        // The confirmation dialog appears only when the server sends a non-empty
                        // success_msg.
                        if (!TextUtils.isEmpty(msg)) {
                            ConfirmDialog dialog = new ConfirmDialog(DeliverResumeRecommendPositionActivity.this,
                                    msg, true);
                            dialog.show();
                        }
                    } else {
                        // When need_complete_resume is "1", the dialog offers either a forced
                        // delivery or editing the resume. When the stored preference is true,
                        // the forced delivery is sent without showing the dialog.
                        if (null != data && data.optString("need_complete_resume").equals("1")) {
                            boolean isPdf = UserPreferences.getJobDetailResumeNoFullPrompt();
                            if (!isPdf) {
                                ResumeDeliverDialog dialog = new ResumeDeliverDialog(DeliverResumeRecommendPositionActivity.this);
                                dialog.show();
                                dialog.setListener(new ResumeDeliverDialog.ResumeListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The retry reads the adapter's selection again, so it
                                        // sends whatever is selected when the dialog is confirmed.
                                        submitDelivery(true);
                                    }

                                    @Override
                                    public void onCancel() {
                                        CommonUtils.startActivity(DeliverResumeRecommendPositionActivity.this, ResumeEditActivity.class);
                                    }
                                });
                            } else {
                                submitDelivery(true);
                            }
                        } else {
                            // Any other failure just shows the server's msg.
                            ToastUtil.showToast(object.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("投递失败!");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Every outcome closes the loading dialog, including a JSON error or any other
                    // exception caught above.
                    dismissLoadingDialog();
                }
            }
        });
    }
}
