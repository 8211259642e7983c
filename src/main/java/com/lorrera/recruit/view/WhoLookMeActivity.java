/*
 * Employer screen listing the resumes of job seekers who viewed the employer's jobs, fetched page
 * by page from get_read_job_resume. Startup runs initViews, then readIntentArgs, which takes
 * jobFlag from the intent and calls loadData. loadData waits for a location attempt before
 * requestResumes, whose reply goes to parseResumeList. Pull-to-refresh, load-more, the job picker
 * and a successful publish all adjust the shared page, updateFlag and selectJobId fields before
 * requesting again. parseResumeList fills the row lists and chooses between the list, an empty
 * view with a promotion panel, and a no-job prompt with a publish button.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.basic.location.GeoUtils;
import com.basic.location.LocationInfo;
import com.basic.location.LocationManager2;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.adapater.ResumeListAdapter;
import com.lorrera.recruit.widget.BindCompanyDialog;
import com.lorrera.recruit.widget.JobPopupWindow;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhoLookMeActivity extends BaseActivity {

    private XListView listView;
    private ResumeListAdapter adapter;
    private RelativeLayout contentLayout;
    private RelativeLayout loadingLayout;
    private ConstraintLayout promotionLayout;

    private TextView positionTitleView;
    private TextView publishTextView;
    /**
     * Request code for the publish web page; an OK result reloads the list from page 1.
     */
    private int publishRequestCode = 514;
    /**
     * Job choices from the page-1 reply; the title picker opens only when this is non-empty.
     */
    private JSONArray jobSelectList;
    /**
     * 当前请求的页面
     */
    private int page = 1;
    /**
     * Holds the "time" value from the page-1 reply, which is sent back with later pages; it is
     * reset to empty whenever paging restarts.
     */
    private String updateFlag = "";
    /**
     * Stays empty unless the intent supplies a non-empty jobFlag, and is sent with every request.
     */
    private String jobFlag = "";
    /**
     * Set by the job picker and sent as select_job_id; empty until a job is picked.
     */
    private String selectJobId = "";
    /**
     * resumeList holds raw rows for the adapter's setItems, and resumeMaps holds id maps in the
     * same order, given to the adapter at construction; page 1 clears both together.
     */
    private List<JSONObject> resumeList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> resumeMaps = new ArrayList<>();//数据源

    private void showBindCompanyDialog() {
        // Shown instead of the publish page when AppPrefs reports no bound account.
        BindCompanyDialog confirmDialog = new BindCompanyDialog(this);
        confirmDialog.setCompanyListener(new WhoLookMeClickListener(this));
        confirmDialog.show();
    }

    private void loadData() {
        // State 1 hides the list (see setLoadingState) while the location and resume requests run.
        setLoadingState(1, this.listView, "");
        GeoUtils.toRequest(this).requestLocation(new LocationManager2.LocationCallback() {
            @Override
            public void onLocated(boolean success, LocationInfo locationInfo) {
                // Resumes are requested whatever the location outcome; requestResumes reads
                // whichever location GeoUtils currently holds.
                requestResumes();
            }
        });
    }

    private void readIntentArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            String intentFlag = intent.getStringExtra("jobFlag");
            if (!TextUtils.isEmpty(intentFlag)) {
                jobFlag = intentFlag;
            }
        }
        loadData();
    }

    private void initList() {
        listView = (XListView) findView(R.id.mListView);
        adapter = new ResumeListAdapter(this, resumeMaps);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(() -> onRefresh());
        listView.setOnLoadListener(() -> onLoadMore());
    }

    private void initViews() {
        positionTitleView = findClickableView(R.id.tv_whoPositionTitle, true);
        contentLayout = findView(R.id.rl_content);
        loadingLayout = findView(R.id.rl_loading_or_fail);
        promotionLayout = findView(R.id.cl_promotion);
        promotionLayout.setVisibility(View.GONE);
        publishTextView = findClickableView(R.id.tv_generalizeOrIssuePosition, true);

        findClickableView(R.id.tv_promotion, true);
        initTitleBar("谁看过我", "", true, true, "#ffffff");
        initLoadingLayout();
        initList();
    }

    private void onRefresh() {
        // Restarts paging: page 1 makes parseResumeList clear both lists, and its reply stores a
        // new updateFlag.
        page = 1;
        updateFlag = "";
        requestResumes();
        listView.refreshAsync();
    }

    private void onLoadMore() {
        // The page goes up before the request, and parseResumeList skips its page-1 clearing, so
        // the new rows are appended.
        page++;
        requestResumes();
        listView.resetFooter();
    }

    private void parseResumeList(String resp) {
        try {
            JSONObject respObj = new JSONObject(resp);
            // A failed reply shows its msg in state 3; the finally block still re-binds the
            // adapter with the rows already held.
            if (!respObj.optBoolean("success")) {
                setLoadingState(3, listView, respObj.optString("msg"));
                return;
            }
            if (page <= 1) {
                resumeList.clear();
                resumeMaps.clear();
                updateFlag = respObj.optString("time");
            }

            JSONObject pageObj = respObj.optJSONObject("page");
            boolean hasJob = pageObj.optBoolean("has_job");
            // Rows are read only when has_job is true and pub_job_count is not "0"; a missing page
            // object throws instead, and the catch shows state 3.
            if (hasJob && !"0".equals(pageObj.optString("pub_job_count"))) {
                JSONArray dataArr = respObj.optJSONArray("data");
                // Each row is stored twice, raw in resumeList and as a map of resume_src "search"
                // plus its resume_id in resumeMaps, keeping both lists in step.
                for (int index = 0; index < dataArr.length(); index++) {
                    resumeList.add(dataArr.getJSONObject(index));
                    HashMap<String, String> resumeMap = new HashMap<String, String>();
                    resumeMap.put("resume_src", "search");
                    resumeMap.put("resume_id", dataArr.getJSONObject(index).optString("resume_id"));
                    resumeMaps.add(resumeMap);
                }

                boolean isNextPage = pageObj.optBoolean("page_isnextpage");
                // On page 1 with no next page, checkEndReached gets 14 (one below the page size of
                // 15) instead of the row count; later pages pass the real count, e.g. 15 rows on
                // page 3 gives (3, 15, 15).
                if (page == 1 && !isNextPage) {
                    listView.checkEndReached(page, 15, 14);
                } else {
                    listView.checkEndReached(page, 15, dataArr.length());
                }

                // The title and job choices come only from page 1, so load-more replies never
                // change them.
                if (page == 1) {
                    positionTitleView.setText(pageObj.optString("default_select_job_name"));
                    jobSelectList = pageObj.optJSONArray("select_job_list");
                }
                // A non-empty list shows state 2 with the list visible; an empty one shows state
                // 3, and because hasJob is true here showStateWithJobs swaps in the promotion
                // panel.
                showStateWithJobs(resumeList.size() > 0 ? 2 : 3, listView, "您的职位还没有求职者浏览哦", hasJob);
                // Returning still runs the finally block, which refreshes the adapter.
                return;
            }
            showNoJob();
            // Reached when there is no job or pub_job_count is "0"; hasJob is saved to AppPrefs.
            AppPrefs.setReleasePosition(hasJob);
        } catch (Exception e) {
            setLoadingState(3, listView, "");
            e.getLocalizedMessage();
        } finally {
            // Runs on every path (success, failure reply or exception), so the adapter is always
            // re-bound to resumeList.
            adapter.setItems(resumeList);
            adapter.notifyDataSetChanged();
        }
    }

    private void requestResumes() {
        HashMap<String, String> params = new HashMap<>();
        // The page size 15 sent here must match the 15 passed to checkEndReached in
        // parseResumeList.
        params.put("page_pageno", "" + page);
        params.put("page_pagesize", "15");
        params.put("updateflag", updateFlag);
        params.put("job_flag", jobFlag);
        params.put("sort_field", "3");
        params.put("select_job_id", selectJobId);
        // map_x carries the latitude and map_y the longitude, both read at request time.
        params.put("map_x", String.valueOf(GeoUtils.getCurrentLocation().getLatitude()));
        params.put("map_y", String.valueOf(GeoUtils.getCurrentLocation().getLongitude()));
        NetWorkRequestUtils.request(this, "get_read_job_resume", params, (resp) -> parseResumeList(resp));
    }

    private void updateTitleArrow(boolean show) {
        // true (popup showing) picks the unfold icon and false the put-away icon, drawn at the
        // right of the title.
        int imgId = show ? R.mipmap.enp_unfold : R.mipmap.enp_put_away;
        positionTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, imgId, 0);
    }

    private void showNoJob() {
        setLoadingState(3, listView, "您现在没有招聘中的职位哦");
        publishTextView.setText("立即发布");
        publishTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void setLoadingState(int state, View container, String message) {
        super.setLoadingState(state, container, message);
        // Every state other than 2 hides the list; this override serves the loading, failure and
        // no-job views.
        listView.setVisibility(2 == state ? View.VISIBLE : View.GONE);
    }

    public void showStateWithJobs(int state, View container, String msg, boolean hasJob) {
        super.setLoadingState(state, container, msg);
        listView.setVisibility(2 == state ? View.VISIBLE : View.GONE);
        // Unlike setLoadingState, this also toggles contentLayout, and for state 3 it chooses
        // between the promotion panel and the loading/fail layout.
        contentLayout.setVisibility(2 == state ? View.VISIBLE : View.GONE);
        if (state == 3) {
            // For example, hasJob true with no rows shows the promotion panel and hides the fail
            // layout; otherwise the fail layout with msg stays visible.
            boolean showPromotion = hasJob && resumeList.size() == 0;
            promotionLayout.setVisibility(showPromotion ? View.VISIBLE : View.GONE);
            loadingLayout.setVisibility(showPromotion ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 354 with OK only redraws the current rows, without fetching again.
        if (requestCode == 354 && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
        // After a successful publish the list is reloaded from page 1.
        if (requestCode == publishRequestCode && resultCode == RESULT_OK) {
            page = 1;
            updateFlag = "";
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_generalizeOrIssuePosition) {
            // Unbound accounts get the bind dialog; bound ones open the publish page with
            // publishRequestCode so that onActivityResult can reload the list.
            if (!AppPrefs.getBindAccount()) {
                showBindCompanyDialog();
            } else {
                Intent intent = new Intent(this, X5WebViewActivity.class);
                intent.putExtra("url", UrlConfig.buildAppcomUrl() + "pub_job");
                startActivityForResult(intent, publishRequestCode);
            }
        } else if (id == R.id.tv_whoPositionTitle) {
            // jobSelectList stays null until a page-1 reply arrives, so taps before then do
            // nothing.
            if (jobSelectList != null && jobSelectList.length() > 0) {
                JobPopupWindow jobPopupWindow = new JobPopupWindow(this, jobSelectList, new JobPopupWindow.JobSelectListener() {
                    @Override
                    public void onSelected(String selectJobId, String selectJobName) {
                        // Picking a job restarts paging for it: loading state, new title,
                        // selectJobId, page 1 and an empty updateFlag, all set before the request.
                        setLoadingState(1, listView, "");
                        positionTitleView.setText(selectJobName);
                        WhoLookMeActivity.this.selectJobId = selectJobId;
                        page = 1;
                        updateFlag = "";
                        requestResumes();
                    }

                    @Override
                    public void dismiss() {
                        updateTitleArrow(false);
                    }

                    @Override
                    public void show() {
                        updateTitleArrow(true);
                    }
                });
                jobPopupWindow.showAsDropDown(positionTitleView);
            }
        } else if (id == R.id.tv_promotion) {
            //免费推广
            AppUtils.startActivityWithExtra(this, PositionManagementActivity.class, "freeRefresh", "0");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_who_look_me);
        initViews();
        // Must follow initViews, because loadData uses listView and the loading layouts set up
        // there.
        readIntentArgs();
    }
}
