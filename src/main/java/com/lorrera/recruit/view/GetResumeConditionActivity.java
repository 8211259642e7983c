/*
 * Shows a list of choices fetched from the server for one resume filter, chosen by the
 * getResumeCondition extra. onCreate builds the title and list from that extra, and then
 * refreshData shows the loading state and calls loadData; the retry action does the same. loadData
 * picks the API by the same extra, appends each returned JSON object to dataList and hands the
 * list to PositionSelectAdapter. It sets the loading state to 2 when there are items and 3 when
 * the result is empty or fails.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.adapater.PositionSelectAdapter;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetResumeConditionActivity extends BaseActivity {
    private XListView listView;
    private List<JSONObject> dataList = new ArrayList<>();
    private PositionSelectAdapter adapter;
    private String conditionType = "";

    private void refreshData() {
        setLoadingState(1, listView, "");
        loadData();
    }

    private void setupList() {
        // Value "1" selects the position list; any other non-empty value selects the downloader
        // list.
        conditionType = getIntent().getStringExtra("getResumeCondition");
        if (TextUtils.isEmpty(conditionType)) {
            finish();
            return;
        }
        listView = (XListView) findView(R.id.mListView);
        initLoadingLayout();
        String title = conditionType.equals("1") ? "招聘的职位" : "下载人";
        initTitleBar(title, "", true, true, "#ffffff");
        adapter = new PositionSelectAdapter(this, conditionType);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }

    @Override
    public void onLoadRetryClick() {
        super.onLoadRetryClick();
        setLoadingState(1, listView, "");
        loadData();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_get_resume_condition);
        setupList();
        refreshData();
    }

    public void loadData() {
        String apiName = conditionType.equals("1") ? "get_download_tags" : "get_download_account";
        NetWorkRequestUtils.request(this, apiName, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        JSONArray result = object.optJSONArray("data");
                        // Items are appended to a list kept across calls, so each retry adds to
                        // what earlier loads returned.
                        for (int i = 0; i < result.length(); i++) {
                            dataList.add(result.optJSONObject(i));
                        }
                        showStatus(dataList.size() > 0 ? 2 : 3, "暂无信息");
                    } else {
                        showStatus(3, object.optString("msg"));
                    }
                } catch (Exception exception) {
                    showStatus(3, "对不起,没找到你要的信息");
                    exception.getLocalizedMessage();
                } finally {
                    // Runs on success, failure and parse errors alike, so the adapter always gets
                    // the current list.
                    adapter.setItems(dataList);
                }
            }
        });
    }

    public void showStatus(int state, String message) {
        setLoadingState(state, listView, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
