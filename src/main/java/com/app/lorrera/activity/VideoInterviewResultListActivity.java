/*
 * Lists the user's video interview applications from the "get_rtcinvite_list" request, with paging
 * and pull-to-refresh. initPage sets up the title bar, loading views and list, then loads page 1.
 * The list's load-more listener raises pageNo, while swipe refresh and the retry click reset
 * pageNo and updateFlag. Each response appends to resultList, which is cleared on the first page,
 * and then a loading state is chosen. In finally, a failed later page rolls pageNo back, the
 * refresh spinner stops and the adapter gets the list.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.VideoInterviewResultAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频面试申请列表
 */
public class VideoInterviewResultListActivity extends BaseActivity {

    /**
     * Receives the refresh layout and a load-more listener in initViews, and after each response
     * the success flag and whether rows arrived.
     */
    private SListView listView;
    private SwipeRefreshLayout refreshLayout;
    private VideoInterviewResultAdapter adapter;
    /**
     * Accumulates rows across pages; it is cleared only when a successful response arrives for
     * page 1 or below.
     */
    private List<JSONObject> resultList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_interview_result_list);
        initPage();
        onSetupComplete();
    }
    private void onSetupComplete(){}

    private void initPage() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        setTitleText("视频面试申请列表");
        this.initViews();
        showLoadingState(1);
        loadResults();
    }

    private void initViews() {
        listView = (SListView) findViewSafely(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewSafely(R.id.swipeRefreshLayout);
        // The list needs the refresh layout before the listeners below are attached.
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new VideoInterviewResultAdapter(this);
        listView.setAdapter(adapter);
        listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageNo is raised before the request. If that page fails or throws, the finally
                // block in loadResults lowers it again, so the same page is asked for next time.
                pageNo++;
                loadResults();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Refresh restarts from page 1 with an empty update flag; the callback then clears
                // resultList and stores the new time.
                pageNo = 1;
                updateFlag = "";
                loadResults();
            }
        });
    }

    private void loadResults() {
        // pageNo, pageSize and updateFlag are inherited fields; a new map is built for each
        // request.
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", pageNo + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", updateFlag);
        NetWorkRequest.request(VideoInterviewResultListActivity.this, "get_rtcinvite_list", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                // addCount is the number of rows in this response alone. pageLoaded becomes true
                // only once a successful response's data array has been read, and it drives the
                // rollback in finally.
                int addCount = 0;
                boolean pageLoaded = false;
                try {
                    JSONObject resultObj = new JSONObject(result);
                    boolean resultSuccess = resultObj.optBoolean("success");
                    if (resultSuccess) {
                        if (pageNo <= 1) {
                            resultList.clear();
                            updateFlag = resultObj.optString("time");
                        }
                        // A missing data array makes array.length() throw inside the try, which
                        // the catch below handles like any other error.
                        JSONArray array = resultObj.optJSONArray("data");
                        addCount = array.length();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            resultList.add(jsonObject);
                        }
                        pageLoaded = true;
                    }
                    listView.setLoadStatus(resultSuccess, addCount > 0);
                    // Any rows at all show state 2, even after a failure, which then only raises a
                    // toast. An empty list shows state 3 with a fixed hint on success or the
                    // server's msg on failure.
                    if (resultList.size() > 0) {
                        showLoadingState(2);
                        if (!resultSuccess) {
                            ToastUtil.showToast("加载数据失败!");
                        }
                    } else {
                        String msg;
                        if (resultSuccess) {
                            msg = "没有视频申请记录，去找找自己心仪的职位申请吧！";
                        } else {
                            msg = resultObj.optString("msg");
                        }
                        setLoadingState(3, msg);
                    }
                } catch (Exception e) {
                    setLoadingState(3, "对不起，没找到您要的信息");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Example: a load-more from page 2 to page 3 that fails leaves pageLoaded
                    // false, so pageNo drops back to 2. A failed page 1 is left as it is.
                    if (!pageLoaded && pageNo > 1) {
                        pageNo--;
                    }
                    // The spinner is stopped in finally so it ends after errors as well.
                    refreshLayout.setRefreshing(false);
                    adapter.setData(resultList);
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retry follows the same reset as swipe refresh but first shows state 1.
        pageNo = 1;
        updateFlag = "";
        showLoadingState(1);
        loadResults();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        this.finish();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void setLoadingState(int state, String msg) {
        super.setLoadingState(state, msg);
        // The refresh layout is visible only in state 2 and hidden in every other state.
        refreshLayout.setVisibility((state == 2) ? View.VISIBLE : View.GONE);
    }
}
