/*
 * Lists the positions offered by one campus-recruitment event. onCreate binds the views, then
 * initData reads company_name and sc_id from the intent parameters, titles the screen and fetches
 * the list once. The reply's data.scjobs.jobsdata array is appended to jobs, and jobs is handed to
 * the adapter whatever the outcome. The overridden setLoadingState shows the list only in state 2,
 * so the loading or failure views cover every other state.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.JobAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusRecruitPositionListActivity extends BaseActivity {

    private ListView listView;
    private JobAdapter adapter;
    private List<JSONObject> jobs = new ArrayList<>();
    /**
     * Empty until initData copies sc_id into it; loadJobs reads it for every request, including
     * retries.
     */
    private String scId = "";

    /**
     * 初始化数据
     */
    private void initData() {
        HashMap<String, String> hashMap = CommonUtils.getIntentParams(this);
        String company_name = hashMap.get("company_name");
        String sc_id = hashMap.get("sc_id");
        setTitleText(company_name);
        scId = sc_id;
        loadJobs();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();

        listView = (ListView) findViewSafely(R.id.listView);
        adapter = new JobAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * 加载数据
     */
    private void loadJobs() {
        showLoadingState(1);
        // The event id travels inside the action string itself, and the params map is null.
        NetWorkRequest.request(this, "get_school_zhaopinjobsdetail&scid=" + scId, null, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        JSONObject dataJson = json.getJSONObject("data");
                        JSONObject scjobsJson = dataJson.optJSONObject("scjobs");
                        // A missing scjobs object or jobsdata array leaves array null; the loop
                        // guard then skips the loop, jobs stays empty and the "no information"
                        // failure text is shown.
                        JSONArray array = scjobsJson == null ? null : scjobsJson.optJSONArray("jobsdata");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            jobs.add(array.getJSONObject(i));
                        }
                        if (jobs.size() > 0) {
                            showLoadingState(2);
                        } else {
                            setLoadingState(3, "暂无信息！");
                        }
                    } else {
                        setLoadingState(3, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    setLoadingState(3, "网络不给力，请检查后再试！");
                    e.printStackTrace();
                } finally {
                    // finally runs after success, a server failure and a parse error alike, so the
                    // adapter always receives the current list.
                    adapter.setData(jobs);
                }
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // Shows the loading state again before the repeat request so the failure view does not
        // stay up while waiting.
        showLoadingState(1);
        loadJobs();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void setLoadingState(int loadingType, String loadFailedTxt) {
        super.setLoadingState(loadingType, loadFailedTxt);
        // Type 2 is the loaded state; any other type hides the list so only the loading or failure
        // view is visible.
        listView.setVisibility(loadingType == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_recruit_position_list);
        initViews();
        initData();
    }
}
