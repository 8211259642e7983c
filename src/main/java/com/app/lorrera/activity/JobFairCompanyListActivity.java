/*
 * Shows the companies attending one job fair date, paged from the "companyList" request with
 * pull-to-refresh and load-more. A header describes the fair, and a button adds the fair to the
 * device calendar. initData reads "date_url" and "day_week" from the intent params before the
 * first load. Refresh resets pageNo and updateFlag and load-more raises pageNo; a first-page
 * response replaces companyList, while later pages extend it. Each response's page object also
 * sets the title, the calendar button and the header. A search keyword opens
 * JobFairSearchListActivity for the same date. Calendar access goes through PermissionRequester,
 * and onResult sets the button from CalendarReminderUtils.hasEvent.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.app.lorrera.activity.adapter.JobFairCompanyAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.CalendarReminderUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.SListView;
import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobFairCompanyListActivity extends BaseActivity implements TextWatcher, PermissionRequester.PermissionCallback {
    private SListView listView;
    private SwipeRefreshLayout refreshLayout;
    private JobFairCompanyAdapter adapter;
    private List<JSONObject> companyList = new ArrayList<>();

    /**
     * Shared by the search launch and loadCompanyList; each clears it first, so neither carries
     * the other's keys.
     */
    private HashMap<String, String> params = new HashMap<>();
    private String dayWeek;
    /**
     * Sent as "date" on every list request and given to the adapter.
     */
    private String dateUrl;

    private EditText searchInput;
    private ImageView clearSearch;
    private TextView addCalendarText;
    private RelativeLayout calendarLayout;
    private RelativeLayout searchBox;
    private RelativeLayout fairInfoLayout;
    private TextView timeView;
    private TextView addressView;
    private TextView busLineView;
    private TextView contactView;
    private CalendarReminderUtils calendarHelper;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear icon shows only while the field has text; the setText("") in onClick fires
        // this again and hides it.
        clearSearch.setVisibility(TextUtils.isEmpty(searchInput.getText().toString()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_searchInputDel:
                searchInput.setText("");
                break;

            case R.id.tv_search:
                // The keyword is trimmed, so input of only spaces shows the toast instead of
                // searching.
                String keyword = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    params.clear();
                    params.put("day_week", dayWeek);
                    params.put("date_url", dateUrl);
                    params.put("keyword", keyword);
                    CommonUtils.startActivity(this, JobFairSearchListActivity.class, params);
                } else {
                    ToastUtil.showToast("请输入职位名称!");
                }
                break;
            case R.id.rl_addCalendarAction: {
                // With permissions already granted, the event is added at once. Otherwise the
                // permission callback refreshes the button from hasEvent and adds the event if it
                // is not there yet.
                if (PermissionUtils.isAllPermissionsGranted(PermissionUtils.getCalendarPermissions())) {
                    calendarHelper.addEvent();
                } else {
                    PermissionRequester.Request request = getToolsComponent().newRequest();
                    request.setPermissions(PermissionUtils.getCalendarPermissions());
                    request.setCallback((isAllGranted, deniedPermissions) -> {
                        onResult(isAllGranted, deniedPermissions);
                        if (isAllGranted && !calendarHelper.hasEvent()) {
                            calendarHelper.addEvent();
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_fair_company_list);
        // initViews must run first, because initData uses the adapter created in initRefresh.
        initViews();
        initData();
    }

    public void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();

        listView = (SListView) findViewSafely(R.id.listView);
        searchInput = (EditText) findViewSafely(R.id.et_search);
        clearSearch = (ImageView) findClickableView(R.id.iv_searchInputDel, true);
        addCalendarText = (TextView) findViewSafely(R.id.tv_addCalendarAction);
        searchBox = (RelativeLayout) findViewSafely(R.id.rl_searchBox);
        calendarLayout = (RelativeLayout) findClickableView(R.id.rl_addCalendarAction, true);
        searchInput.addTextChangedListener(this);
        findClickableView(R.id.tv_search, true);

        initHeader();
        initRefresh();
        // The loading view stays up until the first response sets state 2 or 3.
        showLoadingState(1);
    }

    private void initHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_job_fair_company_list_header, null);
        fairInfoLayout = (RelativeLayout) headerView.findViewById(R.id.rl_jobFairInfo);
        timeView = (TextView) headerView.findViewById(R.id.tv_recruitTime);
        addressView = (TextView) headerView.findViewById(R.id.tv_recruitAddress);
        busLineView = (TextView) headerView.findViewById(R.id.tv_recruitBusLine);
        contactView = (TextView) headerView.findViewById(R.id.tv_recruitContact);
        // Kept hidden until showFairInfo gets a fair with a non-empty send_area.
        fairInfoLayout.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
    }

    private void initRefresh() {
        refreshLayout = (SwipeRefreshLayout) findViewSafely(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new JobFairCompanyAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared in loadCompanyList's finally block, whether the request
                // succeeds or fails.
                refreshLayout.setRefreshing(true);
                // Page 1 and an empty updateFlag make the next response replace the list and store
                // a fresh updateFlag.
                pageNo = 1;
                updateFlag = "";
                loadCompanyList();
            }
        });
        listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the request; a failed response lowers it again.
                pageNo++;
                loadCompanyList();
            }
        });
    }

    private void initData() {
        HashMap<String, String> intentParams = CommonUtils.getIntentParams(this);
        dayWeek = intentParams.get("day_week");
        dateUrl = intentParams.get("date_url");
        // The title stays blank until a response gives page.title.
        setTitleText("");
        adapter.setDateUrl(dateUrl);
        // Must exist before loadCompanyList, because its response calls showCalendarStatus, which
        // uses calendarHelper.
        calendarHelper = new CalendarReminderUtils(this);
        loadCompanyList();
    }

    private void loadCompanyList() {
        params.clear();
        params.put("date", dateUrl);
        params.put("page_pageno", pageNo + "");
        params.put("page_pagesize", pageSize + "");
        // Empty on a first-page request, then the "time" from that response. For example, a
        // refresh sends "", the reply's time T is stored, and page 2 sends T.
        params.put("updateflag", updateFlag);
        NetWorkRequest.request(this, "companyList", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                int occCount = 0;
                boolean success = false;
                try {
                    JSONObject object = new JSONObject(result);
                    success = object.optBoolean("success");
                    if (success) {
                        // Any pageNo of 1 or less counts as a first load; it is set back to 1 and
                        // the old rows are dropped.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateFlag = object.optString("time");
                            companyList.clear();
                        }
                        JSONArray jsonArray = object.optJSONArray("data");
                        occCount = jsonArray.length();
                        for (int x = 0; x < occCount; x++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(x);
                            companyList.add(jsonObject);
                        }
                        JSONObject pageObject = object.optJSONObject("page");
                        if (pageObject != null) {
                            setTitleText(pageObject.optString("title"));
                            showCalendarStatus(pageObject.optJSONObject("calendar"));
                            showFairInfo(pageObject.optJSONObject("cur_fair_data"));
                        }
                    }
                    // A failed later page steps pageNo back so the same page is asked for again.
                    if (!success && pageNo > 1) {
                        pageNo--;
                    }
                    // Passes whether the request worked and whether it returned any rows.
                    listView.setLoadStatus(success, occCount > 0);
                    // When rows are already shown, a failed request only shows a toast and the
                    // list stays.
                    if (companyList.size() > 0) {
                        showLoadingState(2);
                        if (!success) {
                            ToastUtil.showToast("加载数据失败!");
                        }
                    } else {
                        // An empty successful reply means no company list has been published yet;
                        // a failure shows the server's msg.
                        String failMsg = success ? "正在接受企业定展中,已参会企业、职位清单稍后开放..." : object.optString("msg");
                        setLoadingState(3, failMsg);
                    }
                } catch (JSONException e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs on every outcome, stopping the refresh spinner and handing the current
                    // list to the adapter.
                    refreshLayout.setRefreshing(false);
                    adapter.setData(companyList);
                }
            }
        });
    }

    private void showFairInfo(JSONObject jsonObject) {
        try {
            // A null fair object or an empty send_area hides the whole header block.
            if (jsonObject == null || TextUtils.isEmpty(jsonObject.optString("send_area"))) {
                fairInfoLayout.setVisibility(View.GONE);
            } else {
                fairInfoLayout.setVisibility(View.VISIBLE);
                addressView.setText(jsonObject.optString("send_area"));
                busLineView.setText(jsonObject.optString("send_traffic"));
                timeView.setText(jsonObject.optString("send_date"));
                contactView.setText(jsonObject.optString("send_phone"));
            }
        } catch (Exception e) {
            // Any exception while filling the fields also hides the block.
            fairInfoLayout.setVisibility(View.GONE);
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingState(1);
        loadCompanyList();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void setLoadingState(int state, String failMsg) {
        super.setLoadingState(state, failMsg);
        // The list and search box are visible only in state 2.
        refreshLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        searchBox.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResult(boolean isAllGranted, List<String> deniedPermissions) {
        if (isAllGranted) {
            boolean hasEvent = calendarHelper.hasEvent();
            addCalendarText.setText(hasEvent ? "已添加到日历" : "添加到日历");
            calendarLayout.setSelected(hasEvent);
            calendarLayout.setEnabled(!hasEvent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matching this request code marks the button as added whatever resultCode is.
        if (requestCode == ApiUrls.requestCode) {
            addCalendarText.setText("已添加到日历");
            calendarLayout.setEnabled(false);
            calendarLayout.setSelected(true);
        }
    }

    /**
     * A null object leaves the button as it was. Otherwise the button shows only when start_time
     * parses to a non-zero time later than now; a start already past, or a parse result of 0,
     * hides it.
     */
    private void showCalendarStatus(JSONObject object) {
        if (object != null) {
            long startTime = CommonUtils.parseTimeMillis("yyyy-MM-dd HH:mm:ss", object.optString("start_time"));
            boolean showCalendar = false;
            if (startTime != 0) {
                if (System.currentTimeMillis() < startTime) {
                    showCalendar = true;
                }
            }
            calendarLayout.setVisibility(showCalendar ? View.VISIBLE : View.GONE);
            calendarHelper.setEventData(object, this);
        }
    }
}
