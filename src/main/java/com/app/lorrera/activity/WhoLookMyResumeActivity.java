/*
 * Lists who viewed the user's resume, with pull-to-refresh and paged loading. requestVisits sends
 * the page number, page size and updateFlag. handleVisitList merges the reply into resumeVisits,
 * steps the paging back on failure and sets the page state through the overridden setLoadingState.
 * That override, together with todayRefreshed and hasResume, decides the empty-state tip and the
 * action button. The button opens resume creation or asks for a resume refresh, and a tip link
 * shown while the resume is hidden calls requestOpenResume.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.ResumeVisitAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LinkSpan;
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

public class WhoLookMyResumeActivity extends BaseActivity {

    private ResumeVisitAdapter adapter = null;
    /**
     * Read once when the activity is created; a resume created elsewhere is not seen until this
     * page opens again.
     */
    private boolean hasResume = UserPreferences.getResumeFlag();

    private List<JSONObject> resumeVisits = new ArrayList<JSONObject>();
    private SwipeRefreshLayout refreshLayout;
    private SListView listView;
    private Button actionButton;
    private TextView openTipsView;
    /**
     * Both flags are set from the page object of a successful visit reply: isResumeHidden when
     * open_mode is 0, and todayRefreshed when is_today_refresh is 0.
     */
    private boolean isResumeHidden = false;
    private boolean todayRefreshed = false;


    // 页面状态: 1 加载中, 2 有数据, 3 无数据
    private void initPage() {
        setTitleText("谁看过我");
        // Without a resume no request is made. The button text is set after setLoadingState, so it
        // replaces the label chosen there.
        if (hasResume) {
            showLoadingState(1);
            requestVisits();
        } else {
            setLoadingState(3, "您还没有简历呢，企业无法主动发现您！");
            actionButton.setText("立即创建");
        }
    }

    private void initListView() {
        listView = (SListView) findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new ResumeVisitAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        listView.setUpPullRefreshListener(this::onLoadMore);
    }


    /**
     * Restarts from page 1 with an empty updateFlag, so handleVisitList clears the list and stores
     * a new time flag.
     */
    private void onRefresh() {
        refreshLayout.setRefreshing(true);
        pageNo = 1;
        updateFlag = "";
        requestVisits();
    }

    /**
     * pageNo is incremented before the request, and handleVisitList steps it back if that page
     * fails.
     */
    private void onLoadMore() {
        pageNo++;
        requestVisits();
    }

    private void onPublishClick(String s) {
        requestOpenResume();
    }


    private void handleVisitList(String response) {
        boolean success = false;
        int count = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);
            success = jsonObject.optBoolean("success");
            if (success) {
                // Page 1 replaces the list and records the server time as updateFlag, which later
                // page requests send back.
                if (pageNo <= 1) {
                    pageNo = 1;
                    updateFlag = jsonObject.optString("time");
                    resumeVisits.clear();
                }
                JSONArray dataArray = jsonObject.optJSONArray("data");
                int num = dataArray.length();
                for (int i = 0; i < num; i++) {
                    JSONObject object = dataArray.optJSONObject(i);
                    resumeVisits.add(object);
                }

                JSONObject pageObject = jsonObject.optJSONObject("page");
                if (pageObject != null) {
                    isResumeHidden = TextUtils.equals(pageObject.optString("open_mode"), "0");
                    todayRefreshed = TextUtils.equals(pageObject.optString("is_today_refresh"), "0");
                }
                count = num;
            } else if (pageNo > 1) {
                pageNo--;
            }

            // Tells the list whether loading succeeded and whether any rows came back.
            listView.setLoadStatus(success, count > 0);

            // Rows already shown stay on screen when a later page fails, with a toast. With no
            // rows, the empty state shows the waiting tip on success or the server msg on failure.
            if (resumeVisits.size() > 0) {
                showLoadingState(2);
                if (!success) {
                    ToastUtil.showToast("加载数据失败!");
                }
            } else {
                String msg = success ? "HR正在赶来的路上，请耐心等待下~" : jsonObject.optString("msg");
                setLoadingState(3, msg);
            }
        } catch (JSONException e) {
            // An unparsable reply undoes a page increment the same way and shows the empty state.
            if (pageNo > 1) {
                pageNo--;
            }
            setLoadingState(3, "对不起，没找到您要的信息！");
            LogUtils.logError(e.getLocalizedMessage());

        } finally {
            // Runs on every outcome: the adapter gets the current list, the refresh spinner stops,
            // and the open-resume tip follows isResumeHidden.
            adapter.setData(resumeVisits);
            refreshLayout.setRefreshing(false);
            if (isResumeHidden) {
                LinkSpan.setClickableTextDefaultColor(openTipsView, "您未公开简历，HR不能发现您，", "公开简历", "", this::onPublishClick);
                openTipsView.setVisibility(View.VISIBLE);
            } else {
                openTipsView.setVisibility(View.GONE);
            }
        }
    }

    private void handleOpenResult(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean success = jsonObject.optBoolean("success");
            // On success the local resume switch is set and the tip hidden; isResumeHidden stays
            // unchanged until the next visit reply.
            if (success) {
                UserPreferences.setResumeSwitch(true);
                ToastUtil.showToast("简历已公开");
                openTipsView.setVisibility(View.GONE);
            } else {
                // getString throws when msg is missing; the catch then logs it and shows a generic
                // toast, and the dialog is still dismissed.
                String msg = jsonObject.getString("msg");
                ToastUtil.showToast(msg);
            }
        } catch (JSONException e) {
            ToastUtil.showToast("公开失败...");
            LogUtils.logError(e.getLocalizedMessage());
        } finally {
            dismissLoadingDialog();
        }
    }


    private void requestVisits() {
        HashMap<String, String> params = new HashMap<>();
        // pageNo, pageSize and updateFlag are inherited fields, and all values are sent as
        // strings.
        params.put("page_pageno", "" + pageNo);
        params.put("page_pagesize", "" + pageSize);
        params.put("updateflag", updateFlag);
        NetWorkRequest.request(this, "resumevisit_new", params, this::handleVisitList);
    }

    private void requestOpenResume() {
        showLoadingDialog("公开中...");
        // The open mode travels inside the action string, with no parameter map.
        NetWorkRequest.request(this, "set_open&open_mode=1", null, this::handleOpenResult);
    }

    private void requestRefreshResume() {
        showLoadingDialog("刷新中...");
        NetWorkRequest.request(this, "refresh_resume", null, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {
                        // Clearing the flag before setLoadingState keeps the tip passed here and
                        // hides the action button.
                        todayRefreshed = false;
                        setLoadingState(3, "HR正在赶来的路上，请耐心等待下~");
                    } else {
                        ToastUtil.showToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("刷新失败...");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        updateFlag = "";
        // A retry starts over from page 1 with an empty updateFlag.
        pageNo = 1;
        showLoadingState(1);
        requestVisits();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void setLoadingState(int loadingState, String tip) {
        // While todayRefreshed is set, the tip is replaced by the refresh prompt, whatever the
        // caller passed.
        super.setLoadingState(loadingState, todayRefreshed ? "还没有HR看过你哦，快去刷新简历增加曝光吧！" : tip);
        // The list is visible only in state 2.
        refreshLayout.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
        // In state 3 the button shows when there is no resume or todayRefreshed is set. For
        // example, hasResume true with todayRefreshed true gives the refresh label.
        if (loadingState == 3 && (todayRefreshed || !hasResume)) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(hasResume ? "刷新简历" : "创建简历");
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    public void initViews() {
        initStatusBar(R.color.white);
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        initListView();
        // setLoadingState and handleVisitList use actionButton and openTipsView, so onCreate calls
        // initViews before initPage.
        actionButton = (Button) findClickableView(R.id.btn_noDataSearch, true);
        openTipsView = (TextView) findViewSafely(R.id.tv_openResumeTips);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_noDataSearch) {
            // Without a resume the button opens resume creation and closes this page; otherwise it
            // acts only while todayRefreshed is set.
            if (!hasResume) {
                CommonUtils.startActivity(this, CreateResumeActivity.class);
                finish();
                return;
            }
            if (todayRefreshed) {
                requestRefreshResume();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_look_my_resume);
        initViews();
        initPage();
    }
}
