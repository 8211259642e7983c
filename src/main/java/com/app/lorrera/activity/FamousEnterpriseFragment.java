/*
 * Shows a paged, pull-to-refresh list of companies from the get_video_company request. reload,
 * refreshData and loadMore only set the page state and call requestData. The callback of
 * requestData merges the reply into companies, sets the loading state and hands the list to the
 * adapter. A page-1 reply resets the list and stores the reply's time field as updateFlag, which
 * later page requests send back; starting over sends an empty flag.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.FamousEnterpriseAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: FamousEnterpriseFragment
 * @Description: 名企视频
 */
public class FamousEnterpriseFragment extends BaseFragment implements MainActivity.BackPressListener {
    /**
     * Inflated once and reused by later onCreateView calls, so the views and adapter survive the
     * fragment's view being recreated.
     */
    private View cachedView;
    private SwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    private FamousEnterpriseAdapter adapter;

    private List<JSONObject> companies = new ArrayList<>();
    /**
     * Reused for every request; each call overwrites all three keys.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    private void reload() {
        // The full loading state appears only when nothing is listed yet; otherwise the old items
        // stay visible while reloading.
        if (companies.size() <= 0) {
            this.showLoadingState(1);
        }
        pageNo = 1;
        updateFlag = "";
        this.requestData();
    }

    private void initViews() {
        this.initLoadingFailViews(cachedView);
        this.initLoadingViews(cachedView);
        refreshLayout = (SwipeRefreshLayout) this.findViewOf(cachedView, R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.base_color));
        recyclerView = (XRecyclerView) this.findViewOf(cachedView, R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.adapter = new FamousEnterpriseAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> refreshData());
        recyclerView.setUpPullRefreshListener(() -> loadMore());
    }

    private void refreshData() {
        this.refreshLayout.setRefreshing(true);
        pageNo = 1;
        updateFlag = "";
        this.requestData();
    }

    /**
     * Advances ahead of the reply; a failed page steps pageNo back, so the next loadMore asks for
     * the same page again (failing page 3 leaves pageNo at 2).
     */
    private void loadMore() {
        pageNo++;
        this.requestData();
    }

    private void requestData() {
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", this.updateFlag);
        NetWorkRequest.request(getActivity(), "get_video_company", requestParams, new StringCallback() {
            @Override
            public void onResult(String s) {
                boolean isSucc = false;
                int count = 0;
                try {
                    JSONObject json = new JSONObject(s);
                    isSucc = json.optBoolean("success");
                    JSONArray jsonArray = null;
                    if (isSucc) {
                        // Clearing only after a successful page-1 reply keeps the old list on
                        // screen if a refresh fails.
                        if (pageNo == 1) {
                            updateFlag = json.optString("time");
                            companies.clear();
                        }
                        jsonArray = json.optJSONArray("data");
                        count = jsonArray.length();
                        for (int i = 0; i < count; i++) {
                            companies.add(jsonArray.optJSONObject(i));
                        }
                    } else if (pageNo > 1) {
                        pageNo--;
                    }
                    recyclerView.setLoadResult(isSucc, count > 0);
                    if (companies.size() > 0) {
                        showLoadingState(2);
                        if (!isSucc) {
                            ToastUtil.showToast("加载数据失败!");
                        }
                    } else {
                        // With nothing to show, state 3 carries either an empty-list message or
                        // the server's msg.
                        String msg = isSucc ? "暂无信息！" : json.optString("msg");
                        setLoadingState(3, msg);
                    }
                } catch (Exception e) {
                    // Parse errors, including a success reply without a data array, are handled
                    // like a failed page.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    recyclerView.setLoadResult(false, false);
                    if (companies.size() > 0) {
                        showLoadingState(2);
                        ToastUtil.showToast("加载数据失败!");
                    } else {
                        setLoadingState(3, "对不起，没找到您要的信息！");
                    }
                    e.getLocalizedMessage();
                } finally {
                    // Runs on every outcome, so the spinner always stops and the adapter always
                    // receives the current list.
                    refreshLayout.setRefreshing(false);
                    adapter.setData(companies);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        this.reload();
    }

    @Override
    public void setLoadingState(int state, String message) {
        super.setLoadingState(state, message);
        boolean success = state == 2;
        // The list is visible only in state 2 with items; every other state hides it.
        recyclerView.setVisibility(success && companies.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (cachedView == null) {
            cachedView = inflater.inflate(R.layout.fragment_famous_enterprise, container, false);
            this.initViews();
        }
        // The cached view may still be attached to the previous container and must be detached
        // before it is returned again.
        ViewGroup parent = (ViewGroup) cachedView.getParent();
        if (parent != null) {
            parent.removeView(cachedView);
        }
        // Reloads from page 1 whenever the view is created, even when the cached view is reused.
        this.reload();
        return cachedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.initStatusBarWithDarkFont(R.color.base_color, false);
    }

}
