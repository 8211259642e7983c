/*
 * Lists new job positions that can be filtered by a row of category tabs, with pull-to-refresh,
 * load-more and exposure tracking of the rows shown. requestParams is one shared map: each request
 * overwrites its paging fields, while the category filter fields stay in place until another tab
 * is picked. handleResponse fills two lists with the same number of entries, positions and
 * exposureData, and passes both to the adapter with the current sort_type. The tabs are built
 * once, from the first successful page's "page.jobsortexp" array. Picking a tab resets paging and
 * loads page 1 again. When the list comes to rest, the exposure builder attached to it reports the
 * visible items.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatRecommendNewPositionAdapter;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ScreenExposureStatisticsUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.XRecyclerView;
import com.basic.location.GeoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天-新职位
 */
public class ChatRecommendNewPositionActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private XRecyclerView recyclerView;
    private LinearLayout categoryContainer;
    private ChatRecommendNewPositionAdapter adapter;
    private TextView selectedCategoryView = null;
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Attached to the RecyclerView and shared with the adapter. It is reset after each successful
     * first page and asked to report visible items when scrolling stops.
     */
    private ScreenExposureStatisticsUtils.Builder exposureBuilder = null;
    /**
     * Holds one entry per element of positions, in the same order, and is cleared along with it.
     */
    private ArrayList<HashMap<String, String>> exposureData = new ArrayList<>();
    private List<JSONObject> positions = new ArrayList<>();

    private void initRecyclerView() {
        swipeRefreshLayout = findViewSafely(R.id.swipeRefreshLayout);

        recyclerView = findViewSafely(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        exposureBuilder = ScreenExposureStatisticsUtils.attach(this, recyclerView);
        adapter = new ChatRecommendNewPositionAdapter(this, exposureBuilder);
        recyclerView.setAdapter(adapter);
        recyclerView.setSwipeRefreshLayout(swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(() -> onRefresh());
        // Load-more raises pageNo before the request. handleResponse steps it back if that page
        // comes back failed.
        recyclerView.setUpPullRefreshListener(new XRecyclerView.PullRefreshScrollListener() {
            @Override
            public void onLoadMore() {
                pageNo += 1;
                requestPositions();
            }

            @Override
            public void onScrollIdle(RecyclerView recyclerView) {
                if (exposureBuilder != null) {
                    exposureBuilder.reportVisibleItems();
                }
            }
        });
    }

    private void initViews() {
        initStatusBar(R.color.white);
        initLoadingFailViews();
        initLoadingViews();

        initTitleBar();
        setTitleText("新职位");

        categoryContainer = findViewSafely(R.id.ll_addCategoryItem);

        initRecyclerView();
    }

    private void onCategorySelected(String code, TextView currentView, String jobsortName, View v) {
        // Tapping the tab that is already selected does nothing, because its tag equals the code
        // passed in.
        if (TextUtils.equals(CommonUtils.getViewTag(selectedCategoryView), code)) {
            return;
        }
        setCategoryStyle(selectedCategoryView, false);
        setCategoryStyle(currentView, true);
        selectedCategoryView = currentView;

        requestParams.put("select_jobsort_code", code);
        requestParams.put("select_jobsort_name", jobsortName);
        // Clears the coordinates first, so that only the "-2" tab sends a location.
        requestParams.put("map_x", "");
        requestParams.put("map_y", "");
        // "-2" is the nearby tab: sort_type 2, no job category, and the current longitude and
        // latitude as map_x and map_y.
        if (TextUtils.equals(code, "-2")) {
            requestParams.put("sort_type", "2");
            requestParams.put("select_jobsort_code", "");
            requestParams.put("select_jobsort_name", "");
            requestParams.put("map_x", String.valueOf(GeoUtils.getCurrentLocation().getLongitude()));
            requestParams.put("map_y", String.valueOf(GeoUtils.getCurrentLocation().getLatitude()));
        } else if (TextUtils.equals(code, "-1")) {
            requestParams.put("select_jobsort_code", "");
            requestParams.put("select_jobsort_name", "");
            requestParams.put("sort_type", "");
        } else {
            requestParams.put("sort_type", "0");
        }

        pageNo = 1;
        // Clearing updateFlag and setting pageNo to 1 make handleResponse treat the reply as a
        // fresh first page, so the earlier category's rows are dropped.
        updateFlag = "";

        showLoadingState(1);
        requestPositions();
    }

    private void setCategoryStyle(TextView categoryView, boolean selected) {
        // Allows a null previous selection, so a call before any tab is selected does not fail.
        if (categoryView == null) {
            return;
        }
        categoryView.setBackgroundResource(
                selected ? R.drawable.chat_recommend_position_category_slected : R.drawable.chat_recommend_position_category_default
        );
        categoryView.setTextColor(
                ContextCompat.getColor(this, selected ? R.color.base_color : R.color.color_666666)
        );
    }

    private void buildCategoryTabs(JSONArray categories) {
        try {
            // Removes old tabs first, so a second call does not duplicate them.
            categoryContainer.removeAllViews();
            // The order is: the all tab first, then the server categories, then the nearby tab.
            // For example, three server categories give five tabs.
            JSONArray list = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("jobsort", "-1");
            item.put("jobsort_name", "全部");
            list.put(item);
            if (categories != null) {
                JSONObject cur;
                for (int i = 0; i < categories.length(); i++) {
                    cur = categories.optJSONObject(i);
                    list.put(cur);
                }
            }
            item = new JSONObject();
            item.put("jobsort", "-2");
            item.put("jobsort_name", "附近");
            list.put(item);

            for (int i = 0; i < list.length(); i++) {
                item = list.optJSONObject(i);
                String jobsortName = item.optString("jobsort_name");
                String jobsort = item.optString("jobsort");
                View categoryView = LayoutInflater.from(this)
                        .inflate(R.layout.item_chat_recommend_new_position_category, null);
                TextView name = categoryView.findViewById(R.id.tv_name);
                name.setText(jobsortName);
                // The code is kept as the view's tag, which onCategorySelected compares to spot a
                // repeat tap on the selected tab.
                name.setTag(jobsort);
                if (i == 0) {
                    setCategoryStyle(name, true);
                    // The all tab starts selected, which matches the unfiltered first request.
                    selectedCategoryView = name;
                } else {
                    setCategoryStyle(name, false);
                }
                categoryView.setOnClickListener(v -> {
                    // Each listener captures the values of its own tab, so every tab reports its
                    // own code and name.
                    onCategorySelected(jobsort, name, jobsortName, v);
                });
                categoryContainer.addView(categoryView);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // The retry sends the current pageNo and updateFlag unchanged, so it asks again for the
        // page that failed.
        showLoadingState(1);
        requestPositions();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    private void handleResponse(String responseString) {
        int count = 0;
        boolean success = false;
        boolean pageFailed = false;
        try {
            JSONObject responseJson = new JSONObject(responseString);
            success = responseJson.optBoolean("success");
            pageFailed = !success;

            if (success) {
                // Compares with exactly 1. Only a successful first page stores the server "time"
                // and clears both lists.
                if (pageNo == 1) {
                    updateFlag = responseJson.optString("time");
                    positions.clear();
                    exposureData.clear();
                }

                JSONArray dataArray = responseJson.optJSONArray("data");
                count = dataArray.length();
                HashMap<String, String> exposureInfo;
                JSONObject item, categoryData = responseJson.optJSONObject("page");
                // Tabs are built only while the container is empty. Later first pages, such as
                // after a refresh or a change of tab, keep the existing tabs.
                if (pageNo == 1 && categoryContainer.getChildCount() == 0) {
                    buildCategoryTabs(categoryData != null ? categoryData.optJSONArray("jobsortexp") : null);
                }
                for (int i = 0; i < count; i++) {
                    item = dataArray.optJSONObject(i);
                    positions.add(item);
                    /**曝光统计*/
                    exposureInfo = new HashMap<>();
                    exposureInfo.put("company_id", "");
                    exposureInfo.put("surplus_position_count", "0");
                    exposureInfo.put("normal_show", "1");
                    exposureInfo.put("job_flag", item.optString("job_flag"));
                    exposureInfo.put("searchtype", "");
                    exposureInfo.put("spread_id", item.optString("spread_id"));
                    exposureInfo.put("foot_flag", item.optString("foot_flag"));
                    exposureData.add(exposureInfo);
                }
            }

            recyclerView.setLoadResult(success, count > 0);

            if (positions.size() > 0) {
                showLoadingState(2);
                if (!success) {
                    ToastUtil.showToast("加载数据失败!");
                }
            } else {
                setLoadingState(3, success ? "暂无推荐职位" : responseJson.optString("msg"));
            }
            // Exposure tracking restarts only when a new first page replaces the list. Appended
            // pages keep the items already reported.
            if (exposureBuilder != null && pageNo == 1 && success) {
                /**曝光统计*/
                exposureBuilder.reset();
            }
        } catch (JSONException e) {
            setLoadingState(3, "对不起，没找到您要的信息！");
            LogUtils.logError(e.getLocalizedMessage());
        } finally {
            swipeRefreshLayout.setRefreshing(false);
            // The adapter also gets sort_type, which is "2" for the nearby tab, "0" for a category
            // tab and empty for the all tab.
            adapter.setData(positions, exposureData, pageNo, CommonUtils.getMapValue(requestParams, "sort_type"));
            // A later page that came back failed is requested again on the next load-more. An
            // unreadable reply keeps pageNo, as the retry asks for the same page.
            if (pageFailed && pageNo > 1) {
                pageNo -= 1;
            }
        }
    }

    private void requestPositions() {
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", pageSize + "");
        // updateflag is the "time" value from the last successful first page, or empty after a
        // change of tab.
        requestParams.put("updateflag", updateFlag);
        NetWorkRequest.request(ChatRecommendNewPositionActivity.this, "job_list_new", requestParams, responseString -> handleResponse(responseString));
    }

    private void initialLoad() {
        showLoadingState(1);
        requestPositions();
    }

    /**
     * 下拉刷新
     */
    private void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        pageNo = 1;
        requestPositions();
    }

    @Override
    public void showLoadingState(int loadingState) {
        super.showLoadingState(loadingState);
        boolean success = loadingState == 2;
        // The list is visible only in state 2, the state handleResponse sets when there are rows.
        recyclerView.setVisibility(success ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_recommend_new_position);
        initViews();
        initialLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
