/*
 * Shows a paged list of campus job fairs with pull-to-refresh and load-more. The inherited pageNo,
 * pageSize and updateFlag drive each request: refresh resets them to page 1 and an empty flag, and
 * load-more raises pageNo by one. A successful first page clears items and stores the server's
 * "time" value as the new flag, while later pages append. A failed page lowers pageNo again. Every
 * reply ends by passing the whole items list to the adapter and stopping the refresh spinner.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CampusRecruitmentAdapter;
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

public class CampusRecruitmentActivity extends BaseActivity {

    private SListView listView;
    private SwipeRefreshLayout refreshLayout;
    private CampusRecruitmentAdapter adapter = null;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Reused for every request; loadList overwrites all three paging keys each time, so values
     * never carry over from an earlier call.
     */
    private HashMap<String, String> params = new HashMap<>();

    /**
     * 初始化
     */
    private void setup() {
        setTitleText("校园双选会");
        // The list stays hidden from here until a reply sets state 2.
        showLoadingState(1);

        loadList();
    }

    /**
     * 初始化组件
     */
    public void setupViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        listView = findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);

        adapter = new CampusRecruitmentAdapter(this);
        listView.setAdapter(adapter);

        /**设置下拉刷新*/
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 with an empty flag makes the next reply take the reload branch, which
                // clears items and stores a fresh time flag.
                refreshLayout.setRefreshing(true);
                pageNo = 1;
                updateFlag = "";
                loadList();
            }
        });

        /**设置上拉加载更多*/
        listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageNo is raised before the request is sent; a failed reply lowers it again.
                pageNo++;
                loadList();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadList() {
        // Built from the current paging fields, so the request reflects whichever listener last
        // changed them.
        params.put("page_pageno", pageNo + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", updateFlag);
        NetWorkRequest.request(this, "get_school_zhaopinlist", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                int count = 0;
                boolean isSuccess = false;
                try {
                    JSONObject json = new JSONObject(response);
                    isSuccess = json.optBoolean("success");
                    if (isSuccess) {
                        // 重新获取
                        if (pageNo <= 1) {
                            // pageNo is clamped to 1 in case it was 0 or less. The old rows are
                            // dropped only once a successful first page has arrived, so a failed
                            // refresh keeps the list already shown.
                            pageNo = 1;
                            updateFlag = json.optString("time");
                            items.clear();
                        }
                        JSONArray array = json.optJSONArray("data");
                        // A missing data array counts as zero rows, and setLoadStatus is then told
                        // this page added nothing.
                        count = array == null ? 0 : array.length();
                        for (int i = 0; i < count; i++) {
                            items.add(array.optJSONObject(i));
                        }
                    }
                    // A page that failed is requested again on the next load-more.
                    if (!isSuccess && pageNo > 1) {
                        // Example: load-more raises pageNo from 2 to 3; if that reply fails it
                        // drops back to 2. A failed first page stays at 1.
                        pageNo--;
                    }
                    // Tells the list whether the request worked and whether this page added any
                    // rows.
                    listView.setLoadStatus(isSuccess, count > 0);
                    // With earlier rows present, a failed page only raises a toast and the list
                    // stays visible. With no rows at all the failure view replaces it, showing an
                    // empty-list text on success or the server's msg otherwise.
                    if (items.size() > 0) {
                        showLoadingState(2);
                        if (!isSuccess) {
                            ToastUtil.showToast("加载数据失败!");
                        }
                    } else {
                        String msg = isSuccess ? "暂时没有新的双选" : json.optString("msg");
                        setLoadingState(3, msg);
                    }
                } catch (JSONException e) {
                    // A parse error shows the failure view even if items already hold rows from
                    // earlier pages.
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs on every path, so the adapter is refreshed and the spinner stopped even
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
        // Retries with pageNo and updateFlag as they stand, so the failed page is requested again.
        showLoadingState(1);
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
        // Only the loaded state shows the refresh layout together with the list inside it.
        refreshLayout.setVisibility(loadingType == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_recruitment);
        setupViews();
        setup();
    }
}
