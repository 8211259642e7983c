/*
 * Lists the user's favourite jobs page by page from the "job_favourite" request, with a
 * ResumeDeliveryHelper handling row selection and resume delivery over that list. The root view is
 * inflated once and reused, but each onCreateView resets paging and reloads. Each server row goes
 * into jobList as JSON and, at the same index, into jobItemList as the parameter map built from
 * its "job_flag"; the adapter always receives both lists together. As the helper's
 * DeliveryCallback, the fragment shows the helper's loading dialog and redraws rows after a
 * successful delivery.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CollectionJobAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ResumeDeliveryHelper;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectionJobFragment extends BaseFragment implements ResumeDeliveryHelper.DeliveryCallback {

    private SListView listView;
    private CollectionJobAdapter adapter = null;
    private List<JSONObject> jobList = new ArrayList<JSONObject>();
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Kept index-aligned with jobList: both are cleared together on page 1 and appended together
     * for each row.
     */
    private ArrayList<HashMap<String, String>> jobItemList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ResumeDeliveryHelper listHelper;
    private Button noDataSearchButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each view creation reloads from the first page.
        pageNo = 1;
        updateFlag = "";
        // The view and its listeners are built only on the first call. A cached rootView still
        // attached to an old parent is detached below, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_my_collection_job, container, false);
            initView();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        showLoadingState(1);
        loadJobList();
        return rootView;
    }

    private void initView() {
        initLoadingFailViews(rootView);
        initLoadingViews(rootView);
        initListView();
        noDataSearchButton = (Button) findClickableViewOf(rootView, R.id.btn_noDataSearch, true);
    }

    /* 初始化ListView */
    private void initListView() {
        listView = (SListView) findViewOf(rootView, R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewOf(rootView, R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(swipeRefreshLayout);
        listHelper = new ResumeDeliveryHelper();
        // The helper is given this fragment as its callback and the simple class name; it must
        // exist before the adapter, which receives it.
        listHelper.init(getActivity(), rootView, listView, this, getClass().getSimpleName());

        adapter = new CollectionJobAdapter(this, listHelper);
        listView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Resetting page and updateFlag makes the response clear both lists and the
                // helper's selection.
                pageNo = 1;
                updateFlag = "";
                loadJobList();
            }
        });
        // 设置上拉加载更多
        listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageNo++;
                loadJobList();
            }
        });
    }

    /* network request */
    private void loadJobList() {
        // Cleared first so only the three current keys are sent.
        requestParams.clear();
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", pageSize + "");
        requestParams.put("updateflag", updateFlag);

        NetWorkRequest.request(getActivity(),
                "job_favourite",
                requestParams, new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        try {

                            JSONObject jsonObject = new JSONObject(result);
                            int length = 0;

                            if (jsonObject.optBoolean("success")) {
                                // The first page restarts both lists and drops any selection,
                                // since the old rows are replaced.
                                if (pageNo <= 1) {
                                    pageNo = 1;
                                    updateFlag = jsonObject.optString("time");
                                    jobItemList.clear();
                                    jobList.clear();
                                    listHelper.clearSelection();
                                }

                                // getJSONArray throws when "data" is missing or not an array,
                                // which sends the response to the catch block.
                                JSONArray array = jsonObject.getJSONArray("data");
                                JSONObject job = null;
                                length = array.length();

                                for (int i = 0; i < length; i++) {
                                    job = array.getJSONObject(i);
                                    jobItemList.add(JobDetailSlideActivity.buildJobParamsNoFootNoPush("",
                                            job.optString("job_flag"), "", "", null));
                                    jobList.add(job);
                                }
                            } else if (pageNo > 1) {
                                // A failed later page is undone so the next load-more requests it
                                // again.
                                pageNo--;
                            }

                            listView.setLoadStatus(jsonObject.optBoolean("success"), length > 0);

                            // After a failure, existing rows stay with a toast; an empty list
                            // shows state 3 with the no-data text or the server's "msg".
                            if (jobList.size() > 0) {
                                showLoadingState(2);
                                if (!jsonObject.optBoolean("success")) {
                                    ToastUtil.showToast("加载数据失败!");
                                }
                            } else {
                                String msg = "";
                                boolean success = jsonObject.optBoolean("success");

                                if (success) {
                                    msg = "暂无信息！";
                                } else {
                                    msg = jsonObject.optString("msg");
                                }

                                setLoadingState(3, msg);
                            }
                        } catch (Exception e) {
                            // Any exception, not just a JSON one, fails the load; rows already
                            // shown stay, otherwise state 3 shows with no server message.
                            if (pageNo > 1) {
                                pageNo--;
                            }
                            listView.setLoadStatus(false, false);
                            if (jobList.size() > 0) {
                                showLoadingState(2);
                                ToastUtil.showToast("加载数据失败!");
                            } else {
                                showLoadingState(3);
                            }
                            LogUtils.logError(e.getLocalizedMessage());
                        } finally {
                            swipeRefreshLayout.setRefreshing(false);
                            // Runs on every outcome, giving the adapter both lists and stopping
                            // the spinner.
                            adapter.setData(jobList, jobItemList);
                        }
                    }
                });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingState(1);
        // A tap on the failure view restarts from page 1 with an empty updateFlag.
        pageNo = 1;
        updateFlag = "";
        loadJobList();
    }

    @Override
    public void showLoading(String message) {
        // showLoading and hideLoading are the DeliveryCallback hooks, mapped onto the base class's
        // loading dialog.
        super.showLoadingDialog(message);
    }

    @Override
    public void hideLoading() {
        super.dismissLoadingDialog();
    }

    @Override
    public void onDeliverSuccess() {
        // The helper updates the entries in jobList after a delivery, and the rows are then
        // redrawn from that same list.
        listHelper.handleDeliverResult(jobList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据加载状态显示列表或无数据搜索按钮
     */
    @Override
    public void setLoadingState(int state, String msg) {
        super.setLoadingState(state, msg);
        // The search button appears only in the no-data state 3 and the list only in state 2. Any
        // other state drops the selection, and the null check covers calls after onDestroy has
        // cleared listHelper.
        noDataSearchButton.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        listView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);

        // 不满足加载成功时，取消选中状态
        if (2 != state && null != listHelper) {
            listHelper.clearSelection();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 返回后刷新adapter
        if (requestCode == 260
                && resultCode == Activity.RESULT_OK) {
            // Result 260 only redraws the current rows; nothing is reloaded.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_noDataSearch) {
            // 无数据时跳转到搜索页
            CommonUtils.startActivity(this, HomePageSearchActivity.class);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released and set to null here, which is why setLoadingState checks for null.
        listHelper.release();
        listHelper = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar colour is applied again on every resume.
        initStatusBar(R.color.white);
    }
}
