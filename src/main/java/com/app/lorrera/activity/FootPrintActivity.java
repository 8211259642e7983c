/*
 * Shows the user's job visit history from the paged "get_jobvisit_history" request, with
 * pull-to-refresh and load-more. Pages accumulate in historyItems, and jobSlideList gets one entry
 * per item in the same order, so openJobDetail can hand the whole list to JobDetailSlideActivity.
 * pageNo, pageSize and updateFlag are inherited from the base class. A first-page response clears
 * both lists and stores the server's "time" as updateFlag for the following pages.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.FootPrintAdapter;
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

/**
 * 类说明：足迹
 */
public class FootPrintActivity extends BaseActivity {
	private SListView listView;
	private FootPrintAdapter historyAdapter;
	private SwipeRefreshLayout refreshLayout;
	private List<JSONObject> historyItems=new ArrayList<>();
	/**
	 * Reused across requests; each call overwrites its three keys.
	 */
	private HashMap<String,String> requestParams=new HashMap<>();
	/**
	 * Kept index-aligned with historyItems: entry i is built from the job_flag of history item i.
	 */
	private ArrayList<HashMap<String, String>> jobSlideList = new ArrayList<>();

	/**
	 * 首次进入时加载
	 */
	@SuppressWarnings("Duplicates")
	private void loadFirstPage(){
		showLoadingState(1);
		requestHistory();
	}

	private void initListView() {
		listView = (SListView) findViewById(R.id.listView);
		refreshLayout = findViewById(R.id.swipeRefreshLayout);
		listView.setSwipeRefreshLayout(refreshLayout);
		historyAdapter = new FootPrintAdapter(this);
		listView.setAdapter(historyAdapter);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				refreshLayout.setRefreshing(true);
				// A refresh restarts at page 1 with an empty updateFlag, so the response's "time"
				// becomes the new flag.
				pageNo = 1;
				updateFlag = "";
				requestHistory();
			}
		});
		listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
			@Override public void onLoadMore() {
				// pageNo is raised before the request, and a failed later page lowers it again in
				// the callback, so the next load-more retries the same page.
				pageNo++;
				requestHistory();
			}
		});
	}

	private void initViews() {
		initTitleBar();
		initLoadingFailViews();
		initLoadingViews();
		setTitleBarRightVisible(false);
		setTitleText("足迹");
		initListView();
	}
	private void requestHistory(){
		requestParams.put("page_pageno", pageNo + "");
		requestParams.put("page_pagesize", pageSize +"");
		requestParams.put("updateflag", updateFlag);
		
		NetWorkRequest.request(this, "get_jobvisit_history", requestParams, new StringCallback() {
			@Override public void onResult(String backData) {
				int size=0;
				try{
					JSONObject result = new JSONObject(backData);
					boolean status = result.optBoolean("success");
					if(status){
						JSONArray array;
						// Lists are cleared only when the first page answers, so the old rows stay
						// visible until then.
						if(pageNo==1){
							updateFlag=result.optString("time");
							historyItems.clear();
							jobSlideList.clear();
						}
						array=result.optJSONArray("data");
						size=array != null ? array.length() : 0;
						for(int i=0; i<size; i++){
							JSONObject jsonObject=array.optJSONObject(i);
							historyItems.add(jsonObject);
							jobSlideList.add(JobDetailSlideActivity.buildJobParamsNoFootNoPush("", jsonObject.optString("job_flag"),
								"", "", null));
						}
					}else if(pageNo>1){
						pageNo--;
					}
					// Tells the list whether the request worked and whether this page brought any
					// rows.
					listView.setLoadStatus(status,size>0);
					// Existing rows stay shown after a failure, with only a toast. With no rows,
					// the failure view shows an empty-list message on success or the server's
					// "msg" on failure.
					if(historyItems.size() > 0){
						showLoadingState(2);
						if (!status) {
							ToastUtil.showToast("加载数据失败!");
						}
					}else {
						String msg = status ? "暂无信息！" : result.optString("msg");
						setLoadingState(3, msg);
					}
				}catch(JSONException e){
					showLoadingState(3);
					LogUtils.logError(e.getLocalizedMessage());
				} finally {
					// Runs on every outcome, including parse errors, so the refresh spinner always
					// stops and the adapter gets the current list and page.
					refreshLayout.setRefreshing(false);
					historyAdapter.updateList(historyItems,pageNo);
				}
			}
		});
	}

	@Override public void onLoadingFailClick() {
		super.onLoadingFailClick();
		showLoadingState(1);
		pageNo = 1;
		updateFlag = "";
		requestHistory();
	}

	@Override public void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	public void setLoadingState(int loadingStatus, String other) {
		super.setLoadingState(loadingStatus, other);
		// The list is visible only in loading state 2, which this screen sets once rows exist.
		refreshLayout.setVisibility(loadingStatus == 2 ? View.VISIBLE:View.GONE);
	}

	public void openJobDetail(String company_flag, String job_flag) {
		// 260 is the request code that onActivityResult checks; an OK result only redraws the
		// existing rows.
		JobDetailSlideActivity.startJobList(this, company_flag, job_flag, "", 260, jobSlideList);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 260 && resultCode == Activity.RESULT_OK) {
			historyAdapter.notifyDataSetChanged();
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foot_print);
		initViews();
		loadFirstPage();
	}
}
