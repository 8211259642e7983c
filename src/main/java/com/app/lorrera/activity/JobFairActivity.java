/*
 * Loads the job fair listing once, on create, from the "getFair" request and shows it in a
 * ListView whose header holds the fair's time, address and bus route. The response's data object
 * fills the header, and its nested data array is appended to jobFairs. The finally block hands
 * jobFairs to the adapter whatever the outcome. setLoadingState shows the list only for state 2,
 * and tapping the failure view runs the request again.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.JobFairDateAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobFairActivity extends BaseActivity {
    private ListView listView;
    private JobFairDateAdapter adapter;
    private TextView timeView;
    private TextView addressView;
    private TextView busLineView;

    /**
     * Rows are only ever appended, never cleared before a reload.
     */
    private List<JSONObject> jobFairs = new ArrayList<>();

    /**
     * 初始化界面
     */
    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        setTitleText("招聘会");

        listView = (ListView) findViewSafely(R.id.listView);
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_job_fair_header, null);
        timeView = (TextView) findViewOf(headerView, R.id.tv_recruitTime);
        addressView = (TextView) findViewOf(headerView, R.id.tv_recruitAddress);
        busLineView = (TextView) findViewOf(headerView, R.id.tv_recruitBusLine);
        // The header is added before setAdapter, because on older Android versions calling
        // addHeaderView after setAdapter throws.
        listView.addHeaderView(headerView);
        adapter = new JobFairDateAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * 加载招聘会列表
     */
    private void loadFairList() {
        showLoadingState(1);
        NetWorkRequest.request(this, "getFair", null, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optBoolean("success")) {
                        JSONObject dataObject = object.optJSONObject("data");
                        // getString throws when "time" is missing. That skips the list and
                        // shows the failure state.
                        timeView.setText(dataObject.getString("time"));
                        addressView.setText(dataObject.optString("address"));
                        busLineView.setText(dataObject.optString("way"));
                        // Reads the same data object again with getJSONObject. A missing nested
                        // "data" array throws, which leads to the failure state even though the
                        // header is already filled.
                        JSONArray jsonArray = object.getJSONObject("data").getJSONArray("data");
                        for (int x = 0; x < jsonArray.length(); x++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(x);
                            jobFairs.add(jsonObject);
                        }
                        // State 2 is used only when at least one fair came back.
                        if (jsonArray.length() > 0) {
                            showLoadingState(2);
                        } else {
                            setLoadingState(3, "暂时没有新的招聘会");
                        }
                    } else {
                        // getString throws when "msg" is absent, so the catch shows "加载失败"
                        // instead.
                        setLoadingState(3, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                    setLoadingState(3, "加载失败");
                } finally {
                    // Runs on success and on JSONException alike, so the adapter always gets the
                    // current list.
                    adapter.setData(jobFairs);
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        showLoadingState(1);
        loadFairList();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void setLoadingState(int state, String failMsg) {
        super.setLoadingState(state, failMsg);
        // The list is visible only in state 2 and hidden while loading or failed.
        listView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_fair);
        initViews();
        loadFairList();
    }
}
