/*
 * Shows a paged list of campus recruitment talks, with pull-to-refresh and load-more. Paging is
 * held in the inherited pageNo, pageSize and updateFlag. Refresh sets page 1 with an empty flag,
 * and load-more raises pageNo. On success, the first page clears items and stores the server's
 * "time" as the flag, and later pages append. On failure, pageNo steps back. Each reply hands the
 * full items list to the adapter and stops the refresh spinner.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CampusTalkAdapter;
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

public class CampusTalkActivity extends BaseActivity {

    private SListView listView;
    private SwipeRefreshLayout refreshLayout;
    private CampusTalkAdapter adapter = null;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Shared by every loadList call; the three paging keys are overwritten before each request.
     */
    private HashMap<String,String> params = new HashMap<>();

    /**
     * 初始化
     */
    private void setup() {
        setTitleText("校园宣讲会");
        // Keeps the list hidden until the first reply sets state 2.
        showLoadingState(1);

        loadList();
    }

    /**
     * 初始化组件
     */
    public void setupViews(){
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        listView = (SListView) findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);

        adapter = new CampusTalkAdapter(this);
        listView.setAdapter(adapter);

        /**设置下拉刷新*/
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Going back to page 1 with an empty flag routes the next reply through the branch
                // that clears items and takes a new time flag.
                pageNo = 1;
                updateFlag = "";
                loadList();
            }
        });

        /**设置上拉加载更多*/
        listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageNo is raised first; if the reply fails, loadList lowers it again.
                pageNo++;
                loadList();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadList(){
        // Read from the shared paging fields at call time, so refresh and load-more requests
        // differ only by what their listeners changed.
        params.put("page_pageno", pageNo + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", updateFlag);
        NetWorkRequest.request(this, "get_school_xuanjianglist",params, new StringCallback() {
            @Override
            public void onResult(String response) {
                int count = 0;
                boolean isSuccess  = false;
                try {
                    JSONObject json = new JSONObject(response);
                    isSuccess  = json.optBoolean("success");
                    if (isSuccess) {
                        // 重新获取
                        if (pageNo <= 1) {
                            // Values of 0 or below are clamped to 1, and the existing rows are
                            // replaced only after a successful first page, so a failed refresh
                            // leaves the old list on screen.
                            pageNo = 1;
                            updateFlag = json.optString("time");
                            items.clear();
                        }
                        JSONArray array = json.optJSONArray("data");
                        // No data array counts as zero rows, which setLoadStatus then receives as
                        // an empty page.
                        count = array == null ? 0 : array.length();
                        for (int i = 0; i < count; i++) {
                            items.add(array.optJSONObject(i));
                        }
                    }
                    if (!isSuccess && pageNo > 1) {
                        // The failed page is requested again on the next load-more. For example,
                        // page 4 fails, pageNo returns to 3, and the next load-more asks for 4.
                        // Page 1 is never lowered.
                        pageNo--;
                    }
                    // Reports whether the request succeeded and whether this page added rows.
                    listView.setLoadStatus(isSuccess, count > 0);
                    // Rows from earlier pages keep the list visible, and a failure only raises a
                    // toast. With no rows at all, the failure view shows "no information" on
                    // success or the server's msg otherwise.
                    if (items.size() > 0) {
                        showLoadingState(2);
                        if (!isSuccess) {
                            ToastUtil.showToast("加载数据失败!");
                        }
                    } else {
                        String msg = isSuccess ? "暂无信息！" : json.optString("msg");
                        setLoadingState(3,msg);
                    }
                } catch (JSONException e) {
                    // A parse error switches to the failure view even when earlier pages are
                    // already loaded.
                    setLoadingState(3,"对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // finally runs on every path, so the adapter and the spinner are updated even
                    // after a parse error.
                    adapter.setData(items);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingState(1);
        // Retries using the unchanged pageNo and updateFlag.
        loadList();
    }



    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void setLoadingState(int loadingType, String loadFailedTxt) {
        super.setLoadingState(loadingType, loadFailedTxt);
        // The refresh layout, which contains the list, is visible only in the loaded state 2.
        refreshLayout.setVisibility(loadingType == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_talk);
        setupViews();
        setup();
    }
}
