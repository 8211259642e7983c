/*
 * Shows the job positions whose recruiters marked interest in the user, as a paged list with
 * pull-to-refresh and load-more. Both gestures and the first load change pageNo and then call
 * requestPositions. Each reply goes to handleResponse, which adds rows to the positions list,
 * hands that list to the adapter and picks the loading state. pageNo, pageSize and updateFlag are
 * inherited and shared by all these paths. When the list is empty after a successful load, a
 * button appears that takes the user to the main screen's first tab.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ChatInterestedPositionAdapter;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatInterestedPositionActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private XRecyclerView recyclerView;
    private ChatInterestedPositionAdapter adapter = null;
    /**
     * One JSONObject per row, built up across pages and cleared only when page 1 comes back
     * successfully.
     */
    private List<JSONObject> positions = new ArrayList<>();
    private Button goHomePageButton;

    private void initViews() {
        swipeRefreshLayout = findViewSafely(R.id.swipeRefreshLayout);

        recyclerView = findViewSafely(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatInterestedPositionAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setSwipeRefreshLayout(swipeRefreshLayout);

        // Both gestures send a request directly, so nothing stops a refresh and a load-more from
        // running at the same time.
        swipeRefreshLayout.setOnRefreshListener(() -> onRefresh());
        recyclerView.setUpPullRefreshListener(() -> onLoadMore());
    }

    /**
     * 下拉刷新
     */
    private void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // Refresh resets only the page and keeps updateFlag, so the server gets the "time" value
        // from the last successful first page.
        pageNo = 1;
        requestPositions();
    }

    /**
     * 上拉加载
     */
    private void onLoadMore() {
        pageNo += 1;
        requestPositions();
    }

    private void handleResponse(String responseString) {
        int count = 0;
        boolean success = false;
        try {
            JSONObject responseJson = new JSONObject(responseString);
            success = responseJson.optBoolean("success");
            if (success) {
                // The first page resets the list and stores the server's "time" as the updateFlag
                // for later requests.
                if (pageNo <= 1) {
                    pageNo = 1;
                    updateFlag = responseJson.optString("time");
                    positions.clear();
                }

                JSONArray dataArray = responseJson.optJSONArray("data");
                count = dataArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = dataArray.optJSONObject(i);
                    positions.add(obj);
                }
            }

            // The second argument tells the list whether this page returned any rows, which lets
            // it tell a page with data from the end of the list.
            recyclerView.setLoadResult(success, count > 0);

            if (positions.size() > 0) {
                showLoadingState(2);
                if (!success) {
                    ToastUtil.showToast("加载数据失败!");
                }
            } else {
                // The success text here must match the literal checked in setLoadingState, or the
                // go-home button will not appear.
                setLoadingState(3, success ? "还没有HR对你感兴趣，快去主动联系她们吧~" : responseJson.optString("msg"));
            }
        } catch (JSONException e) {
            // Only a reply that cannot be parsed gets here. success is still false then, so the
            // finally block also steps a later page back.
            setLoadingState(3, "对不起，没找到您要的信息！");
            LogUtils.logError(e.getLocalizedMessage());
        } finally {
            // Runs after every reply, parsed or not, so the adapter and the refresh spinner always
            // match the current list and page.
            adapter.setJobs(positions, pageNo);
            swipeRefreshLayout.setRefreshing(false);
            // A failed later page is requested again on the next load-more.
            if (!success && pageNo > 1) {
                // For example, a load-more that raises pageNo from 2 to 3 and fails sets it back
                // to 2, so the next load-more asks for page 3 again.
                pageNo -= 1;
            }
        }
    }

    private void requestPositions() {
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("page_pageno", pageNo + "");
        requestMap.put("page_pagesize", pageSize + "");
        requestMap.put("updateflag", updateFlag);
        NetWorkRequest.request(ChatInterestedPositionActivity.this, "resumeintersted", requestMap, responseString -> handleResponse(responseString));
    }

    private void initialLoad() {
        showLoadingState(1);
        requestPositions();
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Unlike a refresh, a retry after failure also clears updateFlag, so the first page is
        // requested without the earlier time value.
        updateFlag = "";
        pageNo = 1;
        showLoadingState(1);
        requestPositions();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void setLoadingState(int loadingState, String loadingText) {
        super.setLoadingState(loadingState, loadingText);
        // Only state 2 shows the list. Every other state hides the refresh layout and its list.
        swipeRefreshLayout.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
        if (TextUtils.equals(loadingText, "还没有HR对你感兴趣，快去主动联系她们吧~") && loadingState == 3) {
            goHomePageButton.setVisibility(View.VISIBLE);
        } else {
            goHomePageButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_goHomePage) {
            // This uses MainActivity's static instance, so it needs MainActivity to exist. It
            // switches to tab 0, returns RESULT_OK to the caller and closes this screen.
            MainActivity.instance.switchTab(0);
            setResult(RESULT_OK);
            finish();
        }
    }

    public void setupView() {
        initTitleBar();
        setTitleText("对我感兴趣");
        initStatusBar(R.color.white);

        initLoadingFailViews();
        initLoadingViews();

        initViews();
        // Must be set before initialLoad, because setLoadingState writes this button's visibility
        // on every state change.
        goHomePageButton = findClickableView(R.id.btn_goHomePage, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_interested_position);
        setupView();

        // Runs after setupView, because handleResponse and setLoadingState use the views and the
        // adapter created there.
        initialLoad();
    }
}
