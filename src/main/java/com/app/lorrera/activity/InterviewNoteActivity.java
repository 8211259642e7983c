/*
 * Shows a paged list of interview notices fetched with the "invite_list" request. Pull-to-refresh
 * restarts at page 1, and load-more advances the page. Each response either replaces the list
 * (first page) or appends to interviewList, and the whole list is handed to the adapter after
 * every response. A page that fails rolls pageNo back, so the next load-more asks for the same
 * page again. A location request is started once in initView, and a reminder with a link to
 * location settings is shown only when locating fails.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.InterviewNoteAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.SListView;
import com.basic.location.GeoUtils;
import com.basic.location.LocationInfo;
import com.basic.location.LocationManager2;
import com.basic.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterviewNoteActivity extends BaseActivity {

    private InterviewNoteAdapter adapter = null;
    private SListView listView = null;                  // 列表
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds every row loaded so far across all pages; the adapter always receives this whole list,
     * not just the latest page.
     */
    private List<JSONObject> interviewList = new ArrayList<JSONObject>();
    private TextView remindView;
    private TextView locationRemindView;
    private Button noDataSearchButton;
    /**
     * One map reused for every page request, so loadInterviewList clears it before filling it.
     */
    private HashMap<String, String> requestParams = new HashMap<>();


    private void initListView() {
        this.listView = (SListView) findViewSafely(R.id.listView);
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewSafely(R.id.swipeRefreshLayout);
        this.listView.setSwipeRefreshLayout(this.swipeRefreshLayout);
        this.adapter = new InterviewNoteAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is raised before the request is sent; onResult lowers it again
                // if that page fails.
                InterviewNoteActivity.this.pageNo++;
                loadInterviewList();
            }
        });

        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // pageNo 1 with an empty updateFlag makes onResult treat the reply as a fresh
                // first page: it clears the list and stores the new "time" value.
                InterviewNoteActivity.this.swipeRefreshLayout.setRefreshing(true);
                InterviewNoteActivity.this.pageNo = 1;
                InterviewNoteActivity.this.updateFlag = "";
                loadInterviewList();
            }
        });
    }

    private void initView() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        initListView();
        this.remindView = (TextView) findViewSafely(R.id.tv_remind);
        this.locationRemindView = (TextView) findViewSafely(R.id.tv_locationRemind);
        this.noDataSearchButton = (Button) findClickableView(R.id.btn_noDataSearch, true);

        setTitleText("面试通知");

        // Stays hidden until the location callback reports failure.
        this.locationRemindView.setVisibility(View.GONE);
        GeoUtils.toRequest(this).startLocation(new LocationManager2.LocationCallback() {
            @Override
            public void onLocated(boolean success, LocationInfo data) {
                locationRemindView.setVisibility(success ? View.GONE : View.VISIBLE);
            }
        });

        // The link handler ignores the link text it receives and only opens the location settings
        // dialog.
        LinkSpan.setClickableTextDefaultColor(locationRemindView, "您当前未开启定位，无法面试签到，", "去开启", "", s -> openLocationSettings(s));

    }

    private void openLocationSettings(String link) {
        PermissionUtils.showLocationSettingDialog(this);
    }

    /**
     * 请求面试通知列表并绑定服务器返回数据
     */
    private void loadInterviewList() {
        this.requestParams.clear();
        this.requestParams.put("page_pageno", "" + this.pageNo);
        this.requestParams.put("page_pagesize", "" + this.pageSize);
        // Empty on the first load or a refresh. After a successful first page it holds that
        // reply's "time" value, which is sent with every later page.
        this.requestParams.put("updateflag", this.updateFlag);
        NetWorkRequest.request(this, "invite_list", this.requestParams, new StringCallback() {
            @Override
            public void onResult(String data) {
                try {
                    boolean success = false;
                    int count = 0; // 接受加载数据长度
                    JSONObject json = new JSONObject(data);
                    success = json.getBoolean("success");
                    if (success) {
                        // A first-page reply replaces the list. For example, after refreshing with
                        // three pages shown, the list is cleared and only the new page 1 rows
                        // remain.
                        if (InterviewNoteActivity.this.pageNo <= 1) {
                            InterviewNoteActivity.this.pageNo = 1;
                            updateFlag = json.optString("time");
                            InterviewNoteActivity.this.interviewList.clear();
                        }
                        JSONArray jsonArray = json.getJSONArray("data");
                        count = jsonArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            InterviewNoteActivity.this.interviewList.add(jsonObject);
                        }
                    } else if (InterviewNoteActivity.this.pageNo > 1) {
                        InterviewNoteActivity.this.pageNo--;
                    }
                    // The second argument tells the list whether this page brought any rows; an
                    // empty successful page passes false.
                    InterviewNoteActivity.this.listView.setLoadStatus(success, count > 0);

                    // Rows already on screen stay visible and a failure is only toasted. With no
                    // rows, the empty state shows the server's "msg" on failure, or a fixed hint
                    // when the request succeeded with nothing to show.
                    if (InterviewNoteActivity.this.interviewList.size() > 0) {
                        showLoadingState(2);
                        if (!success) {
                            ToastUtil.showToast("加载数据失败!");
                        }
                    } else {
                        String message = "";
                        if (success) {
                            message = "没有面试通知显示,去找找自己心仪的职位投递吧！";
                        } else {
                            message = json.optString("msg");
                        }
                        setLoadingState(3, message);

                    }

                } catch (Exception e) {
                    // A reply that is not valid JSON, or that lacks "success" or "data", is
                    // handled like a failed page.
                    if (InterviewNoteActivity.this.pageNo > 1) {
                        InterviewNoteActivity.this.pageNo--;
                    }
                    InterviewNoteActivity.this.listView.setLoadStatus(false, false);
                    if (InterviewNoteActivity.this.interviewList.size() > 0) {
                        showLoadingState(2);
                        ToastUtil.showToast("加载数据失败!");
                    } else {
                        setLoadingState(3, "对不起，没找到您要的信息");
                    }
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs on both success and error, so the refresh spinner always stops and the
                    // adapter always gets the current list.
                    InterviewNoteActivity.this.swipeRefreshLayout.setRefreshing(false);
                    adapter.setData(interviewList);
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // A retry always starts over from page 1 with an empty updateFlag.
        this.pageNo = 1;
        this.updateFlag = "";
        showLoadingState(1);
        loadInterviewList();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // RESULT_OK is set only when at least one notice was loaded; otherwise the result is left
        // unchanged.
        if (this.interviewList.size() > 0) {
            setResult(RESULT_OK);
        }
        this.finish();
    }

    @Override
    public void setLoadingState(int state, String message) {
        super.setLoadingState(state, message);
        // State 2 shows the list and the reminder. State 3 hides both and shows the search button
        // only when CommonUtils.isLoggedIn() allows it.
        this.swipeRefreshLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        this.remindView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        this.noDataSearchButton.setVisibility(state == 3 && CommonUtils.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (this.interviewList.size() > 0) {
            setResult(RESULT_OK);
        }
        this.finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_noDataSearch) {
            // The search button opens the search screen and closes this one.
            CommonUtils.startActivity(this, HomePageSearchActivity.class);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_note);
        initView();
        loadInterviewList();
        showLoadingState(1);
    }
}
