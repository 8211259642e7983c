/*
 * Shows one school's campus recruitment: a header built from the intent's parameters, a paged list
 * of entries loaded from "get_school_zhaopindetail", and an action that adds the event to the
 * device calendar. onCreate sets the layout, then initViews builds the header (which stores the
 * school id) and the list, and shows the progress panel; only after that does initCalendarHelper
 * create the helper and send the first request. Each response appends to positionList, updates the
 * paging fields from the base class and the calendar info, and selects loading state 2 or 3. The
 * calendar button's text and enabled state follow whether the helper reports an existing event.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CampusRecruitCompanyAdapter;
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
import org.json.JSONObject;

public class CampusRecruitCompanyListActivity extends BaseActivity {
    /**
     * Accumulates entries across pages; it is cleared only when a first-page response succeeds.
     */
    private List<JSONObject> positionList = new ArrayList<>();

    private CalendarReminderUtils calendarHelper;

    /**
     * Reused for every request; each call overwrites all four keys before sending.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    private String schoolId = "";

    private CampusRecruitCompanyAdapter adapter;

    private RelativeLayout addCalendarLayout;

    private TextView addCalendarText;

    private SListView listView;

    private void bindCalendarInfo(JSONObject calendarObj) {
        if (calendarObj != null) {
            long startTime = CommonUtils.parseTimeMillis("yyyy-MM-dd HH:mm:ss", calendarObj.optString("start_time"));
            // The add action shows only for a nonzero start time that is still in the future. For
            // example, a start time an hour ahead shows it, while a past one hides it.
            addCalendarLayout.setVisibility((startTime != 0 && System.currentTimeMillis() < startTime) ? View.VISIBLE : View.GONE);
            // The helper reports back through refreshCalendarState, which sets the button to match
            // whether the event already exists.
            calendarHelper.setEventData(calendarObj, this::refreshCalendarState);
        }
    }

    private void initCalendarHelper() {
        this.calendarHelper = new CalendarReminderUtils(this);
        // The first request is sent only once the helper exists, because each successful response
        // hands calendar data to it.
        this.requestSchoolPositions();
    }

    private void bindHeader(HashMap<String, String> paramsMap) {
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_campus_recruit_company_list_header, null);
        TextView tv_recruitTitle = findViewOf(headerView, R.id.tv_recruitTitle);
        TextView tv_recruitTime = findViewOf(headerView, R.id.tv_recruitTime);
        TextView tv_recruitAddress = findViewOf(headerView, R.id.tv_recruitAddress);
        // Added to the list before initListView sets its adapter.
        listView.addHeaderView(headerView);
        tv_recruitTitle.setText(paramsMap.get("title"));

        String showTime = paramsMap.get("show_time");
        tv_recruitTime.setText(showTime);
        tv_recruitTime.setVisibility(TextUtils.isEmpty(showTime) ? View.GONE : View.VISIBLE);

        tv_recruitAddress.setText(paramsMap.get("address"));

        this.setTitleText(paramsMap.get("school_name"));
        // Stored here so that requestSchoolPositions can send it as "sid".
        schoolId = paramsMap.get("sid");
    }

    private void initListView() {
        adapter = new CampusRecruitCompanyAdapter(this);
        listView.setAdapter(adapter);
        // Fires as the list reaches its end; pageNo is advanced first and rolled back if the
        // request fails.
        listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageNo is advanced before the request and rolled back if the request fails.
                pageNo++;
                requestSchoolPositions();
            }
        });
    }

    private void initViews() {
        HashMap<String, String> paramsMap = CommonUtils.getIntentParams(this);
        this.initTitleBar();
        this.initLoadingViews();
        this.initLoadingFailViews();

        this.addCalendarLayout = findClickableView(R.id.rl_addCalendarAction, true);
        this.addCalendarText = findViewSafely(R.id.tv_addCalendarAction);
        this.listView = findViewById(R.id.listView);

        this.bindHeader(paramsMap);
        this.initListView();
        // Goes through this class's setLoadingState override, so the list is hidden until data
        // arrives.
        this.showLoadingState(1);
    }

    private void refreshCalendarState(boolean success, List list) {
        if (success) {
            boolean hasEvent = calendarHelper.hasEvent();
            addCalendarText.setText(hasEvent ? "已添加到日历" : "添加到日历");
            addCalendarLayout.setSelected(hasEvent);
            // An existing event leaves the button selected and disabled, so the same event cannot
            // be added twice.
            addCalendarLayout.setEnabled(!hasEvent);
        }
    }

    private void refreshCalendarStateAfterAdd(boolean success, List list) {
        if (success) {
            boolean hasEvent = calendarHelper.hasEvent();
            addCalendarText.setText(hasEvent ? "已添加到日历" : "添加到日历");
            addCalendarLayout.setSelected(hasEvent);
            addCalendarLayout.setEnabled(!hasEvent);
            if (!hasEvent) {
                // Adds the event only after the check shows none exists yet, so on the permission
                // path the button cannot add a second copy.
                calendarHelper.addEvent();
            }
        }
    }

    private void requestSchoolPositions() {
        requestParams.put("sid", this.schoolId);
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", pageSize + "");
        requestParams.put("updateflag", updateFlag);

        NetWorkRequest.request(this, "get_school_zhaopindetail", requestParams, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    int dataSize = 0;
                    JSONObject resultObj = new JSONObject(result);
                    boolean success = resultObj.optBoolean("success");
                    if (success) {
                        // A first-page response resets pageNo, stores the server "time" as
                        // updateFlag for later page requests, and drops old entries, so a retry or
                        // refresh starts clean.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateFlag = resultObj.optString("time");
                            positionList.clear();
                        }
                        // A successful response is expected to contain "data" and "page"; if
                        // either is missing, the exception goes to the catch and the fail state is
                        // shown.
                        JSONArray dataArray = resultObj.optJSONArray("data");
                        dataSize = dataArray.length();
                        for (int i = 0; i < dataSize; i++) {
                            positionList.add(dataArray.optJSONObject(i));
                        }
                        JSONObject pageObj = resultObj.optJSONObject("page");
                        JSONObject calendarObj = pageObj.optJSONObject("calendar");
                        bindCalendarInfo(calendarObj);
                    } else if (pageNo > 1) {
                        // Undoes the increment from onLoadMore, so the next load more asks for the
                        // same page again; for example, a failed request for page 3 sets pageNo
                        // back to 2.
                        pageNo--;
                    }
                    // dataSize stays 0 on failure, so the list learns that this load got no new
                    // items.
                    listView.setLoadStatus(success, dataSize > 0);
                    // Entries already loaded stay visible even when this request failed, and only
                    // a toast reports the failure.
                    if (positionList.size() > 0) {
                        showLoadingState(2);
                        if (!success) {
                            ToastUtil.showToast("加载数据失败!");
                        }
                    } else {
                        // With no entries, a success shows the empty-result text, while a failure
                        // shows the server's "msg".
                        String msg = success ? "暂无信息！" : resultObj.optString("msg");
                        setLoadingState(3, msg);
                    }
                } catch (Exception e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs even after an exception, so the adapter always matches positionList.
                    adapter.setData(positionList);
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retries with the current pageNo and updateFlag, showing the progress panel first.
        this.showLoadingState(1);
        this.requestSchoolPositions();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        this.finish();
    }

    @Override
    public void setLoadingState(int state, String msg) {
        super.setLoadingState(state, msg);
        // Also called for showLoadingState, since the base shortcut dispatches to this override;
        // the list is visible only in state 2.
        listView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks the event as added for any result with this request code, whatever the result code
        // is.
        if (requestCode == ApiUrls.requestCode) {
            addCalendarText.setText("已添加到日历");
            addCalendarLayout.setEnabled(false);
            addCalendarLayout.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.rl_addCalendarAction) {
            // With permission already granted, the event is added at once; the button state is
            // updated later by the helper's callback.
            if(PermissionUtils.isAllPermissionsGranted(PermissionUtils.getCalendarPermissions())) {
                calendarHelper.addEvent();
            } else {
                PermissionRequester.Request request = this.getToolsComponent().newRequest();
                request.setPermissions(PermissionUtils.getCalendarPermissions());
                // On this path the button state is refreshed and the event is added once the
                // permission request succeeds.
                request.start(this::refreshCalendarStateAfterAdd);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, whose lookups search this layout.
        this.setContentView(R.layout.activity_campus_recruit_company_list);
        this.initViews();
        this.initCalendarHelper();
    }
}
