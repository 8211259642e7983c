/*
 * Shows the user's rent favorites as a paged, refreshable list. loadFavorites sends "get_rent_fav"
 * with the inherited pageNo, pageSize and updateFlag, and its callback appends the returned page
 * to favoriteList and hands that list to the adapter. Pull-to-refresh restarts from page 1 with an
 * empty flag, while scrolling to the bottom requests the next page. Loading state 1 shows the
 * spinner, 2 the list and 3 a message, and the setLoadingState override hides the refresh layout
 * outside state 2.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CollectionHouseAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租房收藏界面
 */

public class CollectionHouseActivity extends BaseActivity {
    private SListView listView; // 收藏列表
    private SwipeRefreshLayout refreshLayout;
    private CollectionHouseAdapter adapter; // 收藏列表适配器
    /**
     * Accumulates every loaded page; it is cleared only when a first-page request succeeds.
     */
    private List<JSONObject> favoriteList = new ArrayList<JSONObject>();
    /**
     * Reused for each request and cleared at the start of loadFavorites.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_house);
        // initUi must run first because setupPage shows loading views and loadFavorites uses the
        // list and adapter.
        initUi();
        setupPage();
    }

    private void setupPage() {
        setTitleText("租房收藏");
        //显示加载中...
        showLoadingState(1);
        // 加载收藏数据
        loadFavorites();
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        listView = (SListView) findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new CollectionHouseAdapter(this);
        listView.setAdapter(adapter);
        // 为刷新控件设置刷新事件
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                pageNo = 1;
                // An empty flag lets the first-page response supply a fresh "time" value.
                updateFlag = "";
                loadFavorites();
            }
        });
        // 设置滑动到底部加载
        listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageNo is raised before the request and rolled back if the page fails.
                pageNo++;
                loadFavorites();
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initUi() {
        initTitleBar();
        initLoadingFailViews(); // 加载数据失败及无数据的视图
        initLoadingViews(); // 正在加载数据时的视图
        initListView(); // 初始化列表
    }

    /**
     * 加载租房收藏数据
     */
    private void loadFavorites() {
        requestParams.clear();
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", pageSize + "");
        // After page 1, the "time" it returned is sent with every later page until the next
        // refresh.
        requestParams.put("updateflag", updateFlag);

        NetWorkRequest.request(this, "get_rent_fav", requestParams, new StringCallback() {
            @Override
            public void onResult(String rs) {
                boolean success = false; // 获取数据是否成功
                JSONArray datas = null; // 收藏列表数据
                try {
                    JSONObject json = new JSONObject(rs);
                    success = json.optBoolean("success");
                    if (success) {
                        // A successful first page replaces the list and stores the new update
                        // flag.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateFlag = json.optString("time");
                            favoriteList.clear();
                        }
                        JSONObject data = json.optJSONObject("data");
                        datas = data != null ? data.optJSONArray("list") : null;
                        int count = datas != null ? datas.length() : 0;
                        for (int i = 0; i < count; i++) {
                            favoriteList.add(datas.optJSONObject(i));
                        }
                    } else if (pageNo > 1) {
                        pageNo--;
                    }
                    // Tells the list whether the request succeeded and whether this page carried
                    // any items.
                    listView.setLoadStatus(success, datas != null && datas.length() > 0);
                    // Items already shown keep the list visible even after a failure, with only a
                    // toast; an empty list shows "暂无信息！" on success or the server's msg on
                    // failure.
                    if (favoriteList.size() > 0) {
                        showLoadingState(2);
                        if (!success) {
                            ToastUtil.showToast("加载数据失败!");
                        }
                    } else {
                        String msg = success ? "暂无信息！" : json.optString("msg");
                        setLoadingState(3, msg);
                    }
                } catch (JSONException e) {
                    // Unparseable responses get the same page rollback as a failed request.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    listView.setLoadStatus(false, false);
                    if (favoriteList.size() > 0) {
                        ToastUtil.showToast("加载数据失败!");
                    } else {
                        setLoadingState(3, "对不起，没找到您要的信息！");
                    }
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs after parse errors as well, so the adapter always gets the current list
                    // and the refresh spinner always stops.
                    adapter.setHouses(favoriteList);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        //显示加载中...
        showLoadingState(1);
        loadFavorites();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * 设置视图状态
     *
     * @param showResult 加载视图的状态
     * @param hintText   信息
     */
    @Override
    public void setLoadingState(int showResult, String hintText) {
        super.setLoadingState(showResult, hintText);
        refreshLayout.setVisibility(showResult == 2 ? View.VISIBLE : View.GONE);
    }
}
