/*
 * Shows the user's rental listings in three tabs, loading each tab page by page from the
 * "get_myrent_list" request. The tab number in tabType and the inherited pageNo, pageSize and
 * updateFlag go with every request. The first page stores the server's "time" as updateFlag, and
 * later pages send it back. Start-up, pull-to-refresh and a tab switch reset paging before calling
 * loadHouseList, while load-more only advances pageNo. Edited or removed listings come back
 * through onActivityResult and are patched into houseList locally, without a reload.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ReleasedHouseAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的租房发布：已发布、未通过、已删除列表
 */
public class MyAlreadyReleasedHouseActivity extends BaseActivity {

    private SListView listView;
    private TextView tvAlreadyReleased, tvNoThrough, tvAlreadyDelete, tvNoThroughNumber, tvNoThroughNotice;
    private RelativeLayout rlNoThrough;//未通过的布局
    private ReleasedHouseAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int tabType = 1;//1、已发布 2、未通过 3、已删除

    private List<JSONObject> houseList = new ArrayList<>();//全局的列表数据
    /**
     * Reused across requests; loadHouseList overwrites all four keys each time, so nothing from an
     * earlier request is carried over.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_already_released_house);
        initView();
        initData();
    }

    /* 初始化数据
     */
    private void initData() {
        setTitleText("我的租房发布");

        String currentPage = getIntent().getStringExtra("currentPage");

        // Any non-empty extra is parsed as the starting tab number, replacing the default of 1
        // before the tab style and the first load read tabType.
        if (!TextUtils.isEmpty(currentPage))
            tabType = Integer.valueOf(currentPage);

        tvNoThroughNotice.setVisibility(View.VISIBLE);
        String rentalSourceStatus = UserPreferences.getRentalSourceStatus();
        String tips = "";

        if ("-1".equals(rentalSourceStatus)) {
            tips = "未进行实名认证，发布房源将不会对外展示";
        } else if ("2".equals(rentalSourceStatus)) {
            tips = "实名认证已拒绝，发布房源将不会对外展示";
        } else if ("0".equals(rentalSourceStatus)) {
            tips = "实名认证中，发布房源将不会对外展示";
        }

        // Only the statuses "-1", "0" and "2" keep the notice visible, each with its own text; any
        // other value, including null, hides it.
        if ("-1".equals(rentalSourceStatus) || "0".equals(rentalSourceStatus) || "2".equals(rentalSourceStatus)) {
            tvNoThroughNotice.setText(tips);
        } else {
            tvNoThroughNotice.setVisibility(View.GONE);
        }

        // The loading view comes first, then the highlight for the chosen tab, then the request,
        // which reads tabType.
        showLoadingState(1);
        updateTabStyle();
        loadHouseList();
    }

    /*初始化ListView
     */
    private void initListView() {
        listView = (SListView) findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(swipeRefreshLayout);

        adapter = new ReleasedHouseAdapter(this);
        listView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Page 1 with an empty updateFlag sends the response down the first-page branch,
                // which clears houseList and stores a new "time".
                pageNo = 1;
                updateFlag = "";
                loadHouseList();
            }
        });
        // 设置上拉加载更多
        listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only the page number moves and updateFlag is kept; if this page fails, the
                // callback steps pageNo back.
                pageNo++;
                loadHouseList();
            }
        });
    }

    /* 初始化UI
     */
    private void initView() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();

        // The three tab views are registered as clickable so their taps reach onClick.
        initListView();
        tvNoThrough = (TextView) findViewSafely(R.id.tv_noThrough);
        tvAlreadyReleased = (TextView) findClickableView(R.id.tv_alreadyReleased, true);
        tvAlreadyDelete = (TextView) findClickableView(R.id.tv_alreadyDelete, true);
        tvNoThroughNumber = (TextView) findViewSafely(R.id.tv_noThroughNumber);
        tvNoThroughNotice = (TextView) findViewSafely(R.id.tv_noThroughNotice);
        rlNoThrough = (RelativeLayout) findClickableView(R.id.rl_noThrough, true);
    }

    /*
     *加载当前标签下的房源列表
     */
    private void loadHouseList() {
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", pageSize + "");
        requestParams.put("updateflag", updateFlag);
        requestParams.put("get_type", tabType + "");
        // Snapshot of the tab this request belongs to, checked when the response arrives.
        final int requestTab = tabType;

        NetWorkRequest.request(this, "get_myrent_list", requestParams, new StringCallback() {
            @Override
            public void onResult(String result) {
                // A response for a tab the user has left returns before the try block, so it
                // neither changes houseList nor runs the finally step.
                if (requestTab != tabType) return;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int length = 0;

                    if (jsonObject.optBoolean("success")) {
                        // Only the first page clears the list and takes the server's "time" as
                        // updateFlag for the pages after it.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateFlag = jsonObject.optString("time");
                            houseList.clear();
                        }

                        JSONObject data = jsonObject.optJSONObject("data");

                        int notPassNumber = data.optInt("audit_not_pass_msg");//未通过的消息数量
                        tvNoThroughNumber.setText(String.valueOf(notPassNumber));
                        // The badge on the not-passed tab shows the server's count only when it is
                        // above zero.
                        tvNoThroughNumber.setVisibility(notPassNumber > 0 ? View.VISIBLE : View.GONE);

                        JSONArray arr = data.optJSONArray("list");
                        length = arr.length();

                        for (int i = 0; i < length; i++) {
                            houseList.add(arr.optJSONObject(i));
                        }
                    } else if (pageNo > 1) {
                        // A failed later page is undone so load-more asks for it again: pageNo 3
                        // fails and drops to 2, and the next onLoadMore raises it to 3.
                        pageNo--;
                    }

                    // Reports to the list whether the load worked and whether this page returned
                    // any rows.
                    listView.setLoadStatus(jsonObject.optBoolean("success"), length > 0);

                    // Rows already shown stay after a failure, with only a toast. An empty list
                    // shows state 3 instead, with the no-data text on success or the server's
                    // "msg" on failure.
                    if (houseList.size() > 0) {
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
                } catch (JSONException e) {
                    // Unparseable JSON always ends in state 3, which hides the list through
                    // setLoadingState even when houseList still holds rows.
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs on every outcome of a current-tab response, so the adapter gets the
                    // list with its tab number and the refresh spinner stops.
                    adapter.setData(houseList, tabType);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * The tab equal to tabType gets the selected indicator and the base colour, and the other two
     * get the defaults. The not-passed tab's background goes on its container and its text colour
     * on the inner label.
     */
    private void updateTabStyle() {
        Drawable defaultIndicator = getResources().getDrawable(R.drawable.my_released_house_title_indicator_default);
        Drawable selectedIndicator = getResources().getDrawable(R.drawable.my_released_house_title_indicator_selected);
        int colorIndicator = ContextCompat.getColor(this, R.color.base_color);
        int colorNotSelected = ContextCompat.getColor(this, R.color.color_222222);

        tvAlreadyReleased.setBackground(tabType == 1 ? selectedIndicator : defaultIndicator);
        rlNoThrough.setBackground(tabType == 2 ? selectedIndicator : defaultIndicator);
        tvAlreadyDelete.setBackground(tabType == 3 ? selectedIndicator : defaultIndicator);
        tvAlreadyReleased.setTextColor(tabType == 1 ? colorIndicator : colorNotSelected);
        tvNoThrough.setTextColor(tabType == 2 ? colorIndicator : colorNotSelected);
        tvAlreadyDelete.setTextColor(tabType == 3 ? colorIndicator : colorNotSelected);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retries with the current pageNo and updateFlag rather than from page 1.
        showLoadingState(1);
        loadHouseList();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void setLoadingState(int state, String msg) {
        super.setLoadingState(state, msg);
        // Only state 2 shows the refreshable list, and every state change hides the not-passed
        // badge.
        boolean show = state == 2;
        swipeRefreshLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        tvNoThroughNumber.setVisibility(View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 257 carries a position and the listing as JSON text. The new object is inserted
        // at that position and the old one, pushed one step down, is removed; for position 2 the
        // old item moves to 3 and index 3 is removed.
        if (requestCode == 257
                && resultCode == RESULT_OK) {
            try {
                String pos = data.getStringExtra("position");
                String houseJson = data.getStringExtra("object");

                if (!TextUtils.isEmpty(pos) && !TextUtils.isEmpty(houseJson)) {
                    int position = Integer.valueOf(pos);
                    houseList.add(position, new JSONObject(houseJson));
                    houseList.remove(position + 1);
                    adapter.setData(houseList, tabType);
                    // Posting defers the scroll until the list has taken the new data.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.requestFocusFromTouch();
                            listView.setSelection(position);
                        }
                    });
                }
            } catch (Exception e) {
                // A non-numeric or out-of-range position, bad JSON or a null Intent all end here
                // and are only logged.
                LogUtils.logError(e.getLocalizedMessage());
            }
        } else if (requestCode == 258
                && resultCode == RESULT_OK) {
            // Result 258 removes the item at the given position; if that empties the list, state 3
            // with the no-data text is shown instead of refreshing the adapter.
            String posStr = data.getStringExtra("position");

            if (!TextUtils.isEmpty(posStr)) {
                int pos = Integer.valueOf(posStr);
                if (pos >= 0) {
                    houseList.remove(pos);

                    if (houseList.size() == 0)
                        setLoadingState(3, "暂无信息！");
                    else
                        adapter.setData(houseList, tabType);
                }
            }
        }
    }

    /**
     * 切换标签并加载数据
     *
     * @param type 1、已发布 2、未通过 3、已删除
     */
    private void selectTab(int type) {
        // Tapping the current tab does nothing. Otherwise the list is cleared and paging reset
        // before the load, and the requestTab check drops any response still pending for the
        // previous tab.
        if (type == tabType) return;
        tabType = type;
        updateTabStyle();
        houseList.clear();
        pageNo = 1;
        updateFlag = "";
        showLoadingState(1);
        loadHouseList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_alreadyReleased:   //已发布
                selectTab(1);
                break;

            case R.id.rl_noThrough:    //未通过
                selectTab(2);
                break;

            case R.id.tv_alreadyDelete: //已删除
                selectTab(3);
                break;
        }
    }
}
