/*
 * Shows one company's positions at a job fair. It reads the company name, scene id and date from
 * the launching intent and requests "companyJobs" once. From the response it fills a list header
 * with the company's industry and introduction and passes the positions to the list adapter.
 * onCreate builds the views before reading the parameters because the request callback writes into
 * the header views and the adapter. The header's show-all button toggles the introduction between
 * ten lines and unlimited, and it is shown only when the text lays out to more than ten lines.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.JobFairPositionAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘会-公司职位列表
 */
public class JobFairCompanyPositionListActivity extends BaseActivity {

    /**
     * Filled only by the loadCompanyJobs callback and never cleared in this class; the adapter
     * receives this same list after every response.
     */
    private List<JSONObject> positionList = new ArrayList<>();
    private JobFairPositionAdapter adapter;

    private ListView listView;

    private TextView callingText; // 所属行业
    private TextView introduceText; // 公司简介
    private TextView showAllButton;// 点击查看更多

    /**
     * Request parameters copied from the intent by loadParams; they stay empty strings until it
     * runs.
     */
    private String dateUrl = "";
    private String serviceSceneId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_fair_company_position_list);
        // Must run before loadParams, which starts the request whose callback uses listView,
        // adapter and the header text views.
        initViews();
        loadParams();
    }

    private void loadParams() {
        HashMap<String, String> params = CommonUtils.getIntentParams(this);
        String companyName = params.get("company_name");
        setTitleText(companyName);
        serviceSceneId = params.get("service_scene_id");
        dateUrl = params.get("date_url");
        loadCompanyJobs();
    }

    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();
        listView = (ListView) findViewSafely(R.id.listView);
        adapter = new JobFairPositionAdapter(this);
        listView.setAdapter(adapter);

        // The header is added to the list rather than the layout, so the company info scrolls with
        // the positions and is hidden together with listView.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_job_fair_company_position_list_header, null);
        callingText = view.findViewById(R.id.tv_companyCalling);
        introduceText = view.findViewById(R.id.tv_companyIntroduce);
        showAllButton = view.findViewById(R.id.tv_showAllCompanyInfo);
        showAllButton.setOnClickListener(this);
        listView.addHeaderView(view);
    }

    /**
     * 公司职位
     */
    private void loadCompanyJobs() {
        // Request flow: state 1, then on response either state 2 (positions present) or state 3
        // with a message; the adapter is updated in every case.
        showLoadingState(1);
        HashMap<String, String> params = new HashMap<>();
        params.put("date", dateUrl);
        params.put("service_scene_id", serviceSceneId);
        NetWorkRequest.request(this, "companyJobs", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        JSONObject data = object.optJSONObject("data");
                        // A missing data object is replaced by an empty one so showCompanyInfo
                        // still runs; optString then yields "" and the labels show only their
                        // prefixes.
                        if (data == null) {
                            data = new JSONObject();
                        }
                        JSONArray array = data.optJSONArray("data");
                        // 公司信息
                        showCompanyInfo(data);
                        // The null check sits in the loop condition, so a response without a
                        // positions array adds nothing and falls through to the empty-list
                        // message.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            positionList.add(array.optJSONObject(i));
                        }
                        if (positionList.size() > 0) {
                            showLoadingState(2);
                        } else {
                            setLoadingState(3, "暂无信息！");
                        }
                    } else {
                        setLoadingState(3, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    setLoadingState(3, "网络不给力，请检查后再试！");
                    e.printStackTrace();
                } finally {
                    // Runs on success, server failure and parse failure alike, so the adapter
                    // always holds the current list.
                    adapter.setData(positionList);
                }
            }
        });
    }

    /**
     * 显示公司信息
     */
    private void showCompanyInfo(JSONObject data) {

        String calling = data.optString("calling");
        String introduce = data.optString("info");
        callingText.setText("所属行业：" + calling);
        introduceText.setText("一：公司介绍\n" + introduce);
        ViewTreeObserver vto = introduceText.getViewTreeObserver();
        // The line count is only known after layout, hence the listener. It removes itself after
        // the first call, so the expanded text's re-layout never hides the button. Example: an
        // introduction that wraps to 12 lines shows the button, and one of 8 lines hides it.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount = introduceText.getLineCount();
                if (lineCount > 10) {
                    showAllButton.setVisibility(View.VISIBLE);
                } else {
                    showAllButton.setVisibility(View.GONE);
                }
                introduceText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // The retry resets to state 1 and reissues the request with the same date and scene id.
        showLoadingState(1);
        loadCompanyJobs();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void setLoadingState(int state, String failMessage) {
        super.setLoadingState(state, failMessage);
        // Keeps the list, and with it the header, visible only in state 2, whatever the base class
        // shows for other states.
        listView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_showAllCompanyInfo:
                // A limit of 10 or fewer means the text is collapsed. For example, with a limit of
                // 10 the click sets Integer.MAX_VALUE, the "collapse" label and the up arrow, and
                // a second click restores 10 with the down arrow.
                boolean isDown = introduceText.getMaxLines() <= 10;
                introduceText.setMaxLines(isDown ? Integer.MAX_VALUE : 10);
                showAllButton.setText(isDown ? "点击收起" : "点击查看更多");
                showAllButton.setCompoundDrawablesRelativeWithIntrinsicBounds(isDown ? R.mipmap.arrow_up_icon : R.mipmap.arrow_down_icon, 0, 0, 0);
                break;
            default:
                break;
        }
    }
}
