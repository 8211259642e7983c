/*
 * Lists the companies the user follows, loading them page by page from "get_attention_company"
 * into companyList, which is handed to the adapter after every response. Pull-to-refresh, the
 * retry view and each view creation reset to page 1 with an empty update flag. Scrolling to the
 * end raises pageNo by one. A successful first page clears the list and stores the server's "time"
 * as the update flag sent with later pages. Loading state 2 shows the list and state 3 shows an
 * empty or error text; the overridden setLoadingState hides the refresh layout in every state but
 * 2.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.SearchCompanyAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注的企业
 */
public class AttentionEnterpriseFragment extends BaseFragment {

    private SListView listView;
    private SearchCompanyAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private List<JSONObject> companyList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated only once and reused when the fragment's view is created
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_attention_enterprise, container, false);
            initView();
        }

        // A reused root may still hang on its old container; it is detached so the framework can
        // attach it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        initView();
        // Each view creation shows the loading state and reloads from the first page.
        showLoadingState(1);
        pageNo = 1;
        updateFlag = "";
        loadCompanies();
        return rootView;
    }

    private void initView() {
        initTitleBar(rootView);
        initLoadingFailViews(rootView);
        initLoadingViews(rootView);
        initListView();
    }

    private void initListView() {
        listView = (SListView) findViewOf(rootView, R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewOf(rootView, R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new SearchCompanyAdapter(getActivity());
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                pageNo = 1;
                updateFlag = "";
                loadCompanies();
            }
        });

        listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageNo is raised before the request; a failed response steps it back, so the
                // next scroll asks for the same page again.
                pageNo += 1;
                loadCompanies();
            }
        });
    }

    private void loadCompanies() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_pageno", pageNo + "");
        params.put("page_pagesize", pageSize + "");
        // Empty on page 1, then the "time" value saved from the first page.
        params.put("updateflag", updateFlag);

        NetWorkRequest.request(getActivity(), "get_attention_company", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                int compListSize = 0;
                try {
                    JSONObject resultObj = new JSONObject(result);
                    boolean isSuccess = resultObj.optBoolean("success");
                    if (isSuccess) {
                        // A first-page response replaces the list, later pages append: page 1 with
                        // 10 rows gives 10 entries, then page 2 with 5 rows gives 15.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateFlag = resultObj.optString("time");
                            companyList.clear();
                        }
                        JSONArray compArray = resultObj.optJSONArray("data");
                        compListSize = compArray.length();
                        for (int i = 0; i < compListSize; i++) {
                            JSONObject compObj = compArray.optJSONObject(i);
                            companyList.add(compObj);
                        }
                    } else if (pageNo > 1) {
                        pageNo -= 1;
                    }
                    // Tells the list whether the request worked and whether this page brought any
                    // rows.
                    listView.setLoadStatus(isSuccess, compListSize > 0);
                    // With rows already shown, a failed later page only adds a toast and keeps the
                    // list. With no rows, the empty view shows the no-follows text on success or
                    // the server's message on failure.
                    if (companyList.size() > 0) {
                        showLoadingState(2);
                        if (!isSuccess) {
                            ToastUtil.showToast("加载数据失败!");
                        }
                    } else {
                        String emptyText = isSuccess ? "您还没有关注的企业!" : resultObj.optString("msg");
                        setLoadingState(3, emptyText);
                    }
                } catch (JSONException e) {
                    // A response that isn't valid JSON rolls the page back like a server failure
                    // and shows the not-found text.
                    if (pageNo > 1) {
                        pageNo -= 1;
                    }
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs on every path, so the adapter always gets the current list and the
                    // refresh spinner always stops.
                    adapter.setData(companyList);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        showLoadingState(1);
        pageNo = 1;
        updateFlag = "";
        loadCompanies();
    }

    @Override
    public void setLoadingState(int state, String emptyDataText) {
        super.setLoadingState(state, emptyDataText);
        // The refresh layout, and with it the list, is visible only in the loaded state 2.
        refreshLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBar(R.color.white);
    }
}
