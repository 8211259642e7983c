/*
 * Searches job-fair positions by keyword, page by page. The intent supplies the title, the date
 * and the first keyword, and requestJobs sends keyword, date, page number, page size and an update
 * flag to "jobSearch". Pull-to-refresh and a new search reset pageNo to 1 and clear updateFlag,
 * while load-more increments pageNo and the callback rolls it back on failure. A successful first
 * page clears jobList, stores the response "time" as updateFlag for later pages, and may add a
 * summary header once. pageNo, pageSize and updateFlag are inherited and shared by all these
 * paths.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.JobFairSearchAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.SListView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘会-职位搜索列表
 */
public class JobFairSearchListActivity extends BaseActivity implements TextWatcher {

    private SListView listView;
    /**
     * Shared by every page; cleared only when a successful page-1 response arrives, so old results
     * stay visible until the new first page replaces them.
     */
    private List<JSONObject> jobList = new ArrayList<>();
    private JobFairSearchAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    private EditText searchInput; // 搜索框
    private ImageView clearButton;
    private RelativeLayout searchBox;

    /**
     * Built at most once; later first-page responses do not update its counts or address.
     */
    private View headerView;
    /**
     * Reused for every request and cleared first, so no key from an earlier call survives.
     */
    private HashMap<String, String> params = new HashMap<>();

    private String dateUrl;
    /**
     * The last keyword sent; performSearch compares against it to skip repeating the same search.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_fair_search);
        initViews();
        loadParams();
    }

    private void loadParams() {
        HashMap<String, String> params = CommonUtils.getIntentParams(this);
        String dayWeek = params.get("day_week");
        dateUrl = params.get("date_url");
        keyword = params.get("keyword");
        // The text watcher is already registered by initViews, so this also shows the clear button
        // when the intent's keyword is non-empty.
        searchInput.setText(keyword);
        adapter.setDateUrl(dateUrl);
        setTitleText(dayWeek);
        requestJobs();
    }

    private void initList() {
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Links the refresh layout to the list.
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new JobFairSearchAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // A refresh restarts from page 1 with an empty update flag, so the callback clears
                // the list and stores a fresh "time".
                pageNo = 1;
                updateFlag = "";
                requestJobs();
            }
        });

        listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request; if the response fails, the callback decrements
                // it so the same page is asked for again.
                pageNo = pageNo + 1;
                requestJobs();
            }
        });
    }

    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        initList();
        searchInput = (EditText) findViewSafely(R.id.et_search);
        findClickableView(R.id.tv_search, true);
        clearButton = (ImageView) findClickableView(R.id.iv_searchInputDel, true);
        searchBox = (RelativeLayout) findViewSafely(R.id.rl_searchBox);
        searchInput.addTextChangedListener(this);
        showLoadingState(1);
    }

    private void requestJobs() {
        // Cleared so that every request carries only the five keys set below.
        params.clear();
        params.put("keyword", keyword);
        params.put("date", dateUrl);
        params.put("page_pageno", pageNo + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", updateFlag);
        NetWorkRequest.request(this, "jobSearch", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.optBoolean("success");
                    int size = 0;
                    if (success) {
                        // Only a successful first page resets paging: pageNo is normalised to 1,
                        // the server "time" becomes updateFlag, and the old list is dropped.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateFlag = object.optString("time");
                            jobList.clear();
                        }
                        JSONArray array = object.optJSONArray("data");
                        size = array == null ? 0 : array.length();
                        // 解析头部数据
                        JSONObject page = object.optJSONObject("page");
                        // The summary header comes only from the first page's "page" object.
                        if (pageNo == 1 && page != null) {
                            addHeader(page);// 添加头部
                        }

                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            jobList.add(jsonObject);
                        }
                    }
                    listView.setLoadStatus(success, size > 0);
                    // Example: load-more moves pageNo from 2 to 3; on failure it returns to 2, so
                    // the next load-more requests page 3 again.
                    if (!success && pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                    // If earlier results exist, a failure keeps them on screen and only shows a
                    // toast. With no results, success gives a "no matching jobs" hint and failure
                    // gives the server's msg.
                    if (jobList.size() > 0) {
                        showLoadingState(2);
                        if (!success) {
                            ToastUtil.showToast("加载数据失败!");
                        }
                    } else {
                        String message = success ? "未找到相关岗位，\n您可以更换关键字试试看!" : object.optString("msg");
                        setLoadingState(3, message);
                    }
                } catch (JSONException e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Always refreshes the adapter and stops the refresh indicator, including
                    // after a parse error.
                    adapter.setData(jobList);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 添加头部
     */
    private void addHeader(JSONObject objectData) {
        try {
            String companyNumber = objectData.optString("page_companynum");
            String jobNumber = objectData.optString("page_alljobnum");
            String sendArea = objectData.optString("send_area");
            // The header is added only if none exists yet and the job count is positive. An empty
            // or non-numeric count makes Integer.valueOf throw, and the catch below skips the
            // header.
            if (headerView == null && Integer.valueOf(jobNumber) > 0) {
                headerView = LayoutInflater.from(this).inflate(R.layout.item_job_fair_search_list_header, null);
                TextView companyNumberText = headerView.findViewById(R.id.tv_companyNumber);
                TextView jobNumberText = headerView.findViewById(R.id.tv_jobNumber);
                TextView jobFairAddressText = headerView.findViewById(R.id.tv_jobFairAddress);

                // Html.fromHtml renders the font tag, so the counts appear in colour.
                companyNumberText.setText(Html.fromHtml("本次招聘会参会企业 <font color='#ff6563'>" + companyNumber + "</font> 家(持续增加中)"));
                jobNumberText.setText(Html.fromHtml("招聘岗位 <font color='#ff6563'>" + jobNumber + "</font>"));
                // The address line is shown only when send_area is non-empty.
                if (!TextUtils.isEmpty(sendArea)) {
                    jobFairAddressText.setText(MessageFormat.format("地点：{0}", sendArea));
                    jobFairAddressText.setVisibility(View.VISIBLE);
                } else {
                    jobFairAddressText.setVisibility(View.GONE);
                }
                listView.addHeaderView(headerView);
            }
        } catch (Exception ex) {
            LogUtils.logError(ex.getLocalizedMessage());
        }
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingState(1);
        // The retry reuses the current pageNo and updateFlag rather than resetting them.
        requestJobs();
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void setLoadingState(int state, String failMessage) {
        super.setLoadingState(state, failMessage);
        // Outside state 2 the search box is hidden along with the list, so a new search cannot be
        // entered from the failure screen.
        refreshLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        searchBox.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_search:// 搜索
                performSearch();
                break;
            case R.id.iv_searchInputDel:// 删除
                // Clearing the text only hides the clear button through onTextChanged; it does not
                // start a request.
                searchInput.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Three outcomes: an empty input shows a toast, the same keyword as before does nothing, and a
     * new keyword resets paging and requests page 1.
     */
    private void performSearch() {
        hideKeyBoard();
        String key = searchInput.getText().toString();
        if (TextUtils.isEmpty(key)) {
            ToastUtil.showToast("请输入职位名称!");
            return;
        }

        if (key.equals(keyword)) {
            return;
        }
        keyword = key;
        pageNo = 1;
        updateFlag = "";
        showLoadingState(1);
        requestJobs();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is visible exactly while the input is non-empty.
        clearButton.setVisibility(TextUtils.isEmpty(searchInput.getText().toString()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
