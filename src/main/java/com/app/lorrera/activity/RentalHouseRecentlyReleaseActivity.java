/*
 * Lists the rentals of one person. The person ID arrives in the "getPersonId" intent extra and is
 * appended to the get_myrent_list method name, and each entry of data.list becomes one row in
 * RentalListAdapter. Pull-to-refresh and the failure retry call the same loader, and the swipe
 * layout is visible only in state 2.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.RentalListAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 租房 最近发布列表
 */

public class RentalHouseRecentlyReleaseActivity extends BaseActivity {

    private String personId = "";
    private SwipeRefreshLayout refreshLayout;
    private RentalListAdapter adapter;
    private List<JSONObject> houseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental_house_recently_release);
        setupViews();
        readIntentAndLoad();
    }

    private void setupViews() {
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        initList();
    }

    private void readIntentAndLoad() {
        // A missing or empty extra ends in failure state 3 without any request.
        personId = getIntent().getStringExtra("getPersonId");
        if (TextUtils.isEmpty(personId)) {
            setLoadingState(3, "对不起，没找到您要的信息！");
            return;
        }
        setTitleText("在租房源");
        showLoadingState(1);
        loadRentList();
    }

    private void initList() {
        SListView listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        adapter = new RentalListAdapter(this);
        listView.setAdapter(adapter);
        listView.setSwipeRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                loadRentList();
            }
        });

    }

    private void loadRentList() {
        // The person ID travels inside the method string and the parameter map is null, so nothing
        // else is sent.
        NetWorkRequest.request(this, "get_myrent_list&person_id=" + personId, null, new StringCallback() {
            @Override
            public void onResult(String rawData) {
                try {
                    JSONObject json = new JSONObject(rawData);
                    if (json.getBoolean("success")) {
                        // A missing data or list object throws here, before the clear, so a failed
                        // refresh keeps the previous rows in houseList.
                        JSONArray dataArray = json.optJSONObject("data").optJSONArray("list");
                        // Cleared only after the response parsed, so a success replaces the whole
                        // list instead of appending to it.
                        houseList.clear();
                        for (int i = 0; i < dataArray.length(); i++) {
                            houseList.add(dataArray.optJSONObject(i));
                        }
                        showLoadingState(2);
                    } else {
                        setLoadingState(3, json.optString("msg"));
                    }
                } catch (Exception e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs on every outcome: the adapter always gets the current list and the
                    // refresh spinner always stops.
                    adapter.setData(houseList);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void setLoadingState(int state, String msg) {
        super.setLoadingState(state, msg);
        // The list is shown only in state 2 and hidden for every other state.
        boolean visible = (state == 2);
        refreshLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // personId is checked again because a retry after the missing-extra case would otherwise
        // request with an empty ID.
        if (TextUtils.isEmpty(personId)) {
            setLoadingState(3, "对不起，没找到您要的信息！");
            return;
        }
        showLoadingState(1);
        loadRentList();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
