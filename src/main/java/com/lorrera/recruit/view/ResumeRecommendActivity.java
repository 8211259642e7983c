/*
 * Lists recommended resumes page by page in an XListView, with a total-count header and a position
 * filter. loadRecommendList sends the page number, a page size of 15, an update flag and a job id.
 * On success it either resets the lists for page 1 or appends to them. Pull-to-refresh and the
 * position picker restart at page 1; load-more advances the page and rolls it back on failure.
 * After every response, both parallel lists are handed to the adapter: the raw JSON rows and the
 * maps used to open resume details.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.adapater.ResumeRecommendAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeRecommendActivity extends BaseActivity {

    private TextView resumeCountView;
    private TextView jobConditionView;
    private XListView listView;
    private ResumeRecommendAdapter adapter;

    /**
     * Parsed from resume_count on each successful response.
     */
    private Integer resumeCount;    //推荐的简历总数
    private int pageNo = 1;//请求当前页  第一次请求数据传1
    /**
     * Empty on a first-page request. After that request it holds the server's time value, which is
     * sent back with later page requests.
     */
    private String updateFlag = "";
    private String jobId = "";  //根据职位id查询 默认全部，可点击切换职位
    private HashMap<String, String> requestParams = new HashMap<>();
    private List<JSONObject> jobList = new ArrayList<>();
    /**
     * Kept index-aligned with jobList, because each response row adds one entry to both.
     */
    private ArrayList<HashMap<String, String>> resumeItems = new ArrayList<>();    //跳转简历详情时所需数据

    private void initListView() {
        listView = (XListView) findView(R.id.mListView);

        adapter = new ResumeRecommendAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; a failed response decrements it again.
                pageNo++;
                loadRecommendList();
                listView.resetFooter();
            }
        });
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing updateFlag lets the next first-page response supply a new one.
                pageNo = 1;
                updateFlag = "";
                loadRecommendList();
                listView.refreshAsync();
            }
        });
    }

    private void initViews() {
        initTitleBar("推荐的简历","",true,false,"#ffffff");

        initLoadingLayout();

        resumeCountView = (TextView) findView(R.id.tv_resumeNumber);

        jobConditionView = (TextView) findClickableView(R.id.tv_selectAllJobCondition, true);

        initListView();
    }

    private void loadRecommendList() {
        // The same map is reused, so each call overwrites all four keys.
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", "15");
        requestParams.put("updateflag", updateFlag);
        requestParams.put("job_id", jobId);

        NetWorkRequestUtils.request(this, "get_recommend_list", requestParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        // The lists are cleared only after a successful first-page response, so a
                        // failed refresh keeps the old rows on screen.
                        if (pageNo <= 1) {
                            updateFlag = jsonObject.optString("time");
                            pageNo = 1;
                            resumeItems.clear();
                            jobList.clear();
                        }

                        JSONObject pageObject = jsonObject.optJSONObject("page");
                        boolean isNextPage = pageObject.optBoolean("page_isnextpage");
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        JSONArray array = dataObject.optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            jobList.add(object);

                            HashMap<String, String> resumeItem = new HashMap<>();
                            // Every row is tagged with the source "fav" along with its ids.
                            resumeItem.put("resume_src", "fav");
                            resumeItem.put("resume_id", object.optString("resume_id"));
                            resumeItem.put("fav_id", object.optString("fav_id"));
                            resumeItem.put("recommend_id", object.optString("recommend_id"));
                            resumeItems.add(resumeItem);
                        }

                        // An empty or non-numeric resume_count makes Integer.valueOf throw. The
                        // catch below then runs, with this page's rows already appended.
                        resumeCount = Integer.valueOf(dataObject.optString("resume_count"));
                        resumeCountView.setText(Html.fromHtml("简历共<font color=#ff5105>" + String.valueOf(resumeCount) + "</font>份"));

                        //检查是否已加载完全部数据
                        if (pageNo == 1 && !isNextPage)
                            listView.checkEndReached(pageNo, 15, 14);
                        else
                            listView.checkEndReached(pageNo, 15, array.length());

                        // The end check above passes a fixed 14, one below the page size, when
                        // page 1 has no next page; otherwise it passes the real row count. State 2
                        // shows the list when any row is loaded, and state 3 shows the empty
                        // message.
                        setLoadingState(jobList.size() > 0 ? 2 : 3, listView, "暂无信息");
                    } else {
                        // Undoes the increment from onLoadMore, so the next load-more asks for the
                        // same page again.
                        if (pageNo > 1) pageNo--;
                        setLoadingState(3, listView, jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    if (pageNo > 1) pageNo--;
                    setLoadingState(3, listView, "暂无信息");
                } finally {
                    // Runs on success and failure alike, so the adapter always receives the
                    // current lists.
                    adapter.setData(jobList);
                    adapter.setResumeDataList(resumeItems);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onLoadRetryClick() {
        super.onLoadRetryClick();
        // State 1 is the loading state shown while the retried request runs.
        setLoadingState(1, listView, "");
        loadRecommendList();
    }

    @Override
    public void setLoadingState(int viewState, View lyLoadView, String description) {
        // The count header is visible only in state 2, the state used when rows are present.
        super.setLoadingState(viewState, lyLoadView, description);
        //简历总份数显示
        resumeCountView.setVisibility(viewState == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoadingDialog(Activity context, String loadingText) {
        super.showLoadingDialog(context, loadingText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 257 is the request code onClick uses to open PositionSelectionActivity. jobId takes
        // jobFlag even when no position name comes back, but the list reloads and the label
        // changes only when a name is present.
        if (requestCode == 257 && resultCode == RESULT_OK && data != null) {
            String positionName = data.getStringExtra("positionName");
            jobId = data.getStringExtra("jobFlag");
            if (!TextUtils.isEmpty(positionName)) {
                pageNo = 1;
                updateFlag = "";
                loadRecommendList();
                jobConditionView.setText(positionName);
            }
        }

        // Result from a resume detail screen; the list is redrawn without a reload.
        if (requestCode == 354 && resultCode == RESULT_OK) {
            HashMap<String, String> returnResumeListData = (HashMap<String, String>) data.getSerializableExtra("returnResumeListData");
            AppUtils.getValue(returnResumeListData, "position");
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.tv_selectAllJobCondition) {
            Intent intent = new Intent(this, PositionSelectionActivity.class);
            intent.putExtra("apiName", "get_recommend_jobs");
            startActivityForResult(intent, 257);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_recommend_resume);

        // Views and the list must exist before the first request, since its callback writes to
        // them.
        initViews();
        //初始列表为读取中状态
        setLoadingState(1, listView, "");
        loadRecommendList();
    }
}
