/*
 * Shows a list of up to 100 positions fetched with parameters passed in the launching intent. The
 * request action is chosen by the intent's "comeFromThatActivity" value, which switches to a
 * similar-jobs query and title. Each returned item is added to two parallel lists: the raw JSON
 * for the adapter, and job parameters that are passed as a whole to the detail slider when an item
 * is opened. Returning from the slider with RESULT_OK refreshes the list.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.MorePositionAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MorePositionsActivity extends BaseActivity {
    private MorePositionAdapter positionAdapter = null;
    private ListView listView = null;
    /**
     * Raw JSON items for the adapter. Kept in the same order as positionItems, so index i refers
     * to the same position in both lists.
     */
    private List<JSONObject> positionDetails = new ArrayList<>();
    /**
     * Replaced in initView by the launching intent's parameters, then filled with paging and
     * offset values in loadPositions.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Job parameter maps in the same order as positionDetails, passed to the slider so it can page
     * through the whole list.
     */
    private ArrayList<HashMap<String, String>> positionItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_positions);
        initView();
        loadPositions();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void setLoadingState(int state, String msg) {
        super.setLoadingState(state, msg);
        // The list is visible only in state 2, which loadPositions uses once it has items. Loading
        // state 1 and the state 3 messages hide it.
        listView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    public void openPositionDetail(String positionId, String agentId) {
        // Records the position as recently viewed before opening it. Request code 258 ties the
        // return to onActivityResult.
        KeyValueCache.addRecent(positionId);
        JobDetailSlideActivity.startJobList(this, positionId, agentId, "", 258, positionItems);
    }

    public void initView() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();

        listView = findViewSafely(R.id.listView);
        requestParams = CommonUtils.getIntentParams(this);

        setTitleText("更多职位");

        positionAdapter = new MorePositionAdapter(this);
        listView.setAdapter(positionAdapter);
    }

    public void loadPositions() {
        showLoadingState(1);
        // Rewrites "updateflag" with whatever getMapValue returns for it, so the key is always
        // present in the request.
        requestParams.put("updateflag", CommonUtils.getMapValue(requestParams, "updateflag"));
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "" + 100);
        // An offset sent by the caller is kept. Only a missing or empty one defaults to "3".
        if (TextUtils.isEmpty(CommonUtils.getMapValue(requestParams, "offset"))) {
            requestParams.put("offset", "3");
        }
        String action = "query_position_offset";
        // Switching action here also retitles the screen, overriding the title set in initView.
        if (TextUtils.equals(CommonUtils.getMapValue(requestParams, "comeFromThatActivity"), JobDetailFragment.class.getSimpleName())) {
            action = "job_detail_similar";
            setTitleText("该公司同类职位");
        }
        NetWorkRequest.request(this, action, requestParams, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jobListResult = new JSONObject(result);
                    if (jobListResult.optBoolean("success")) {
                        JSONArray dataArray = jobListResult.optJSONArray("data");

                        // A missing "data" array leaves dataArray null. The resulting exception is
                        // caught below and shown as the load-failure message.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject object = dataArray.getJSONObject(i);
                            positionItems.add(JobDetailSlideActivity.buildJobParams("", object.optString("job_flag"), object.optString("spread_id"), object.optString("foot_flag"), "", "", null));
                            positionDetails.add(object);
                        }

                        // This checks the accumulated list, so an empty "data" array with nothing
                        // loaded earlier shows the no-more-positions message.
                        if (positionDetails.size() > 0) {
                            showLoadingState(2);
                        } else {
                            setLoadingState(3, "没有更多的职位!");
                        }

                        positionAdapter.notifyDataSetChanged();
                    } else {
                        setLoadingState(3, jobListResult.optString("msg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                    setLoadingState(3, "加载失败!");
                } finally {
                    // Runs on success and failure alike, so the adapter always ends up with the
                    // current list, even if it is empty.
                    positionAdapter.setData(positionDetails);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 258 && resultCode == RESULT_OK) {
            positionAdapter.notifyDataSetChanged();
        }

    }
}
