/*
 * Lists the resumes the user has sent, one page at a time: pull-to-refresh resets to page 1 and
 * load-more moves to the next page. Each row from a response is kept twice. The raw object goes
 * into deliveryList for the adapter, and a per-job parameter map goes into deliveryItems so that
 * opening a row lets JobDetailSlideActivity page through every loaded job. The time value from a
 * first-page response becomes updateFlag and is sent with the later pages; refresh and retry clear
 * it.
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
import com.app.lorrera.activity.adapter.DeliveryRecordAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.PermissionNoticeDialog;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：  投递简历记录
 */
public class ResumeDeliveryRecordActivity extends BaseActivity {

    private List<JSONObject> deliveryList = new ArrayList<JSONObject>();
    private ArrayList<HashMap<String, String>> deliveryItems = new ArrayList<>();
    private SListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DeliveryRecordAdapter adapter = null;
    private Button noDataButton;
    private TextView postDeleteReminder;

    private void initListView() {
        listView = (SListView) findViewSafely(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewSafely(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(swipeRefreshLayout);
        adapter = new DeliveryRecordAdapter(this);
        listView.setAdapter(adapter);
        listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request, and a failed load steps it back, so the
                // same page is requested again next time.
                pageNo++;
                loadDeliveryRecords();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Refresh restarts at page 1 with an empty flag, so the callback clears both lists
                // and stores a new flag.
                pageNo = 1;
                updateFlag = "";
                loadDeliveryRecords();
            }
        });
    }

    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        setTitleText("投递记录");
        noDataButton = (Button) findViewSafely(R.id.btn_noDataSearch);
        postDeleteReminder = (TextView) findViewSafely(R.id.tv_postDeleteReminder);
        noDataButton.setOnClickListener(this);
        initListView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_resume_delivery_record);
        initViews();
        loadDeliveryRecords();
        showLoadingState(1);
        PermissionNoticeDialog.NoticeDispatcher.show(this, 259);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //请求网络获取数据
    private void loadDeliveryRecords() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_pageno", pageNo + "");
        params.put("page_pagesize", pageSize + "");
        params.put("updateflag", updateFlag);
        NetWorkRequest.request(this, "apply_list", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                JSONObject resultJsonObject;
                int listSize = 0;
                boolean success = false;
                try {
                    resultJsonObject = new JSONObject(result);
                    success = resultJsonObject.optBoolean("success");
                    if (success) {

                        if (pageNo <= 1) {   //只有下拉刷新 才清空数据
                            deliveryList.clear();
                            // The flag is replaced only on the first page, so every later page of
                            // one session sends the same flag.
                            updateFlag = resultJsonObject.optString("time");
                            deliveryItems.clear();
                        }

                        JSONArray jsonArray = resultJsonObject.optJSONArray("data");
                        // The two lists grow in step, so index i in deliveryItems always matches
                        // index i in deliveryList.
                        listSize = jsonArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobListObject = jsonArray.optJSONObject(i);
                            deliveryItems.add(JobDetailSlideActivity.buildJobParamsNoFootNoPush("",
                                    jobListObject.optString("job_flag"), "", "", null));
                            deliveryList.add(jobListObject);
                        }
                    }
                    if (!success && pageNo > 1) {
                        // Example: if loading page 3 fails, pageNo returns to 2 and the next
                        // load-more requests page 3 again.
                        pageNo--;
                    }
                    // setLoadStatus receives whether the load worked and whether it brought any
                    // rows.
                    listView.setLoadStatus(success, listSize > 0);
                    if (deliveryList.size() > 0) { //判断是否有数据
                        showLoadingState(2);
                        if (!success) {
                            ToastUtil.showToast("加载数据失败!");
                        }
                    } else {
                        // An empty successful result shows the invitation text; a failed load with
                        // nothing loaded shows the server's msg.
                        String msg = success ? "没有投递记录显示，去找找自己心仪的职位投递吧！" : resultJsonObject.optString("msg");
                        setLoadingState(3, msg);  //无数据显示
                    }
                } catch (Exception e) {
                    // A thrown exception, such as unparsable text, is handled like a failed page:
                    // the page is stepped back, and rows already loaded are kept.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    listView.setLoadStatus(false, false);
                    if (deliveryList.size() > 0) {
                        showLoadingState(2);
                        ToastUtil.showToast("加载数据失败!");
                    } else {
                        setLoadingState(3, "对不起，没找到您要的信息");  //无数据显示 加载错误
                    }
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs on every outcome, so the spinner stops and the adapter reflects the
                    // current list.
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setData(deliveryList);
                }
            }

        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        pageNo = 1;
        updateFlag = "";
        showLoadingState(1);
        loadDeliveryRecords();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void dismissDialogWithResult(String message, boolean collectResult, boolean sendResult) {
        super.dismissDialogWithResult(message, collectResult, sendResult);
    }

    @Override
    public void setLoadingState(int state, String msg) {
        super.setLoadingState(state, msg);
        // State 2 shows the list and the deletion reminder; in state 3 the search button appears
        // only for a logged-in user.
        swipeRefreshLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        noDataButton.setVisibility(state == 3 && CommonUtils.isLoggedIn() ? View.VISIBLE : View.GONE);
        postDeleteReminder.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    //打开简历发生投递的详情
    public void openDeliveryDetail(String jobFlag) {
        // All loaded items are passed so the detail screen can slide across them. jobFlag is then
        // recorded in KeyValueCache, and request 258 leads onActivityResult to redraw the list.
        JobDetailSlideActivity.startJobList(ResumeDeliveryRecordActivity.this, jobFlag, "", "", 258, deliveryItems);
        KeyValueCache.putKey(jobFlag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the loaded rows are redrawn; nothing is fetched again.
        if (requestCode == 258 && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();      //投递详情有变化 通知刷新页面
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the no-data button opens search and closes this screen.
        if (v.getId() == R.id.btn_noDataSearch) {
            CommonUtils.startActivity(this, HomePageSearchActivity.class);
            finish();
        }
    }
}
