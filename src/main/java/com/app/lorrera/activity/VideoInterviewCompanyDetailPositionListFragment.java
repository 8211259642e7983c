/*
 * Shows a company's job positions in a RecyclerView, loaded by the "netfair_job_recruit" request.
 * newInstance stores the request parameters as a serialized map in the fragment arguments, and
 * onCreate reads them back. Before each request the map gets paging fields added. onCreateView
 * inflates and sets up the view only once, but starts a load every time it runs. The request
 * callback fills positionList, keeps the first jobsort_list it receives, picks a loading state and
 * always passes both lists to the adapter. refreshData and the retry click reset paging and load
 * again.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.VideoInterviewCompanyDetailPositionAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoInterviewCompanyDetailPositionListFragment extends BaseFragment {

    private View rootView;
    /**
     * Created in initRecyclerView with this fragment and the "sid" value from requestParams, so it
     * only exists after the view has been inflated.
     */
    private VideoInterviewCompanyDetailPositionAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * 请求的参数
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * 数据源
     */
    private List<JSONObject> positionList = new ArrayList<>();
    /**
     * Taken from the first successful response whose data holds a jobsort_list array. Nothing sets
     * it back to null, so refreshes keep the first value. It is passed to the adapter with every
     * result.
     */
    private JSONArray jobSortList = null;

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * 获取 VideoInterviewCompanyDetailPositionListFragment 的实例
     * @param params 请求参数
     * @return VideoInterviewCompanyDetailPositionListFragment 的实例
     */
    public static VideoInterviewCompanyDetailPositionListFragment newInstance(HashMap<String, String> params){
        VideoInterviewCompanyDetailPositionListFragment fragment = new VideoInterviewCompanyDetailPositionListFragment();
        // With null params no arguments are set, so onCreate keeps the empty map from the field
        // initialiser.
        if (params != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", params);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The unchecked cast relies on newInstance having stored a HashMap under "data". This runs
        // before super.onCreate, so the map is ready before any view is built.
        if (getArguments() != null) {
            this.requestParams = (HashMap<String, String>) getArguments().getSerializable("data");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives view recreation, so inflation and initView run only the first time. A
        // reused view is detached from its old parent, because adding a view that still has a
        // parent to a new container throws.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_interview_company_detail_position, container, false);
            initView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Each onCreateView shows state 1 and requests the list again, even when the cached view
        // is reused.
        showLoadingState(1);
        requestPositionList();
        return rootView;
    }

    private void initRecyclerView() {
        // findViewOf searches the freshly inflated rootView. The showLoadingState override below
        // needs recyclerView, so this must run before the first showLoadingState call in
        // onCreateView.
        recyclerView = (RecyclerView) findViewOf(rootView, R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VideoInterviewCompanyDetailPositionAdapter(getActivity(), this);
        adapter.setSid(CommonUtils.getMapValue(requestParams, "sid"));
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        initLoadingFailViews(rootView);
        initLoadingViews(rootView);
        initRecyclerView();
    }

    private void requestPositionList() {
        // pageNo and updateFlag are inherited fields. The page size is 500 and nothing here raises
        // pageNo, so each load asks for a single page.
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", "500");
        requestParams.put("updateflag", updateFlag);
        NetWorkRequest.request(getActivity(), "netfair_job_recruit", requestParams, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSuccess = jsonObject.optBoolean("success");
                    if (isSuccess) {
                        // On the first page the server's "time" becomes the next updateflag and
                        // old entries are dropped. A pageNo of 0 or below is normalised to 1.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateFlag = jsonObject.optString("time");
                            positionList.clear();
                        }
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        JSONArray array = dataObj.optJSONArray("data");
                        int arraySize = array.length();
                        for (int i = 0; i < arraySize; i++) {
                            positionList.add(array.optJSONObject(i));
                        }
                        if (jobSortList == null) {
                            jobSortList = dataObj.optJSONArray("jobsort_list");
                        }
                    }
                    // An empty list shows state 3, with a fixed text on success or the server's
                    // msg on failure. A non-empty list shows state 2; a failed request that still
                    // has older entries only raises a toast.
                    if (positionList.size() <= 0) {
                        String msg;
                        if (isSuccess) {
                            msg = "该公司暂时没有招聘职位!";
                        } else {
                            msg = jsonObject.optString("msg");
                        }
                        setLoadingState(3, msg);
                    } else {
                        showLoadingState(2);
                        if (!isSuccess) {
                            ToastUtil.showToast("加载数据失败!");
                        }
                    }
                } catch (JSONException e) {
                    // Unparseable JSON shows state 3. The finally block still hands whatever
                    // positionList holds to the adapter.
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    adapter.setData(positionList, jobSortList);
                }
            }
        });
    }

    @Override
    protected void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Retrying from the failure view reloads from page 1 with an empty update flag.
        refreshData();
    }

    @Override
    public void showLoadingState(int state) {
        super.showLoadingState(state);
        // Only state 2 shows the list; every other state hides it.
        recyclerView.setVisibility((state == 2) ? View.VISIBLE : View.GONE);
    }

    public HashMap<String, String> getRequestParams() {
        return requestParams;
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // With pageNo at 1 the callback clears positionList and stores a fresh time. The empty
        // updateFlag is sent as an empty updateflag parameter.
        pageNo = 1;
        updateFlag = "";
        showLoadingState(1);
        requestPositionList();
    }
}
