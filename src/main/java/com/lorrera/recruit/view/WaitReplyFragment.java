/*
 * Lists job applications awaiting a reply, with job and status filters, pull-to-refresh and paged
 * loading. A NotReplyPresenter does the fetching and reads paging and filter state back through
 * getPageNo, getKeyword and getFilterMap. Each filter change follows one pattern: set loading
 * state 1, reset pageIndex to 1 and keyword to empty, write queryParams, then call
 * loadNotReplyList. The presenter pushes results back through showItems, addFilterPair, setCounts
 * and showPendingCount, and addFilterPair decides which parts of a lazily inflated list header are
 * visible. The cached counts feed a filter popup owned by a parent ReceiveResumeFragment.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.NotReplyPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.PickerDialogUtils;
import com.lorrera.recruit.view.adapater.ResumeAdapter;
import com.lorrera.recruit.view.contract.FilterView;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WaitReplyFragment extends BaseFragment implements FilterView, MainActivity.BackKeyListener {

    private View rootView;
    private RelativeLayout resumeRateLayout;
    private XListView listView;
    private ResumeAdapter adapter;
    /**
     * A 1-based page number that the presenter reads via getPageNo; refresh and every filter
     * change reset it to 1, load-more adds 1, and showTab overwrites it.
     */
    private int pageIndex = 1;
    private String keyword = "";
    /**
     * getFilterMap returns this map as it is; this class writes job_id and child_status and
     * removes position, and each value stays until it is overwritten.
     */
    private HashMap<String,String> queryParams = new HashMap<>();
    private String jobName = "全部职位";
    private String stateName = "状态不限";
    private TextView jobConditionText;
    private TextView stateConditionText;
    private TextView disposeRateText;
    private TextView disposeTimeText;
    private TextView changeResumeText;
    private TextView stopJobText;
    View headerView;
    private NotReplyPresenter presenter;
    private int unreadCount;
    private int pendingCount;
    private int rejectCount;
    private int stopCount;
    /**
     * Read resume ids given to the adapter in initListView; results for request 514 append to this
     * list before the adapter is notified.
     */
    private List<String> readResumeIds = new ArrayList<>();
    private LinearLayout singleStopLayout;
    private RelativeLayout rejectStopAllLayout;
    private LinearLayout bottomErrorLayout;
    private String initialJobName = "";
    /**
     * The latest stopJobsJson from addFilterPair, sent to refuseAllJobs when the stop-all dialog
     * is confirmed.
     */
    private String stopAllState = "";

    public WaitReplyFragment() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Applies a header mode, inflating the header and adding it to listView on the first call
     * only, so listView and the condition labels from initViews must already exist. Type 2 shows
     * the stopped-job rows and the rate area, type 1 shows only the rate area, type 3 shows the
     * stopped-job rows with the bottom message in place of the rate area, and type 4 sets loading
     * state 3. Types 1 to 3 also copy jobName and stateName into the condition labels.
     */
    private void applyHeaderState(int type) {
        if (headerView == null) {
            headerView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.enp_fragment_recive_resume_reject_stop_resume, null);
            listView.addHeaderView(headerView);

            stopJobText = (TextView) headerView.findViewById(R.id.tv_stop_job);

            View view = headerView.findViewById(R.id.btn_reject_stop_all);
            // Both header buttons route to onClick, which opens a confirm dialog before calling
            // the presenter.
            view.setOnClickListener(this);

            rejectStopAllLayout = (RelativeLayout) headerView.findViewById(R.id.rl_reject_stop_all);

            singleStopLayout = (LinearLayout) headerView.findViewById(R.id.ll_reject_stop_single);
            // getFilterContainer hands out this container, and getFilterCount counts its children.
            singleStopLayout.removeAllViews();

            bottomErrorLayout = (LinearLayout) headerView.findViewById(R.id.ll_bottom_error_msg);

            resumeRateLayout = headerView.findViewById(R.id.rl_resume_rate);
            disposeRateText = (TextView) headerView.findViewById(R.id.tv_dispose_rate);
            disposeTimeText = (TextView) headerView.findViewById(R.id.tv_dispose_time);

            LinearLayout rejectMyResumeLayout = headerView.findViewById(R.id.ll_stopAllPosition);

            view = headerView.findViewById(R.id.tv_reject_resume);
            view.setOnClickListener(this);
        }

        if (type == 2) {//停止投递的职位数组 和 处理率,处理时长 都有效

            rejectStopAllLayout.setVisibility(View.VISIBLE);
            singleStopLayout.setVisibility(View.VISIBLE);
            resumeRateLayout.setVisibility(View.VISIBLE);
            bottomErrorLayout.setVisibility(View.GONE);

            jobConditionText.setText(jobName);
            stateConditionText.setText(stateName);

        } else if (type == 1) {//停止投递的职位数组 无效

            rejectStopAllLayout.setVisibility(View.GONE);
            singleStopLayout.setVisibility(View.GONE);
            resumeRateLayout.setVisibility(View.VISIBLE);
            bottomErrorLayout.setVisibility(View.GONE);

            jobConditionText.setText(jobName);
            stateConditionText.setText(stateName);

        } else if (type == 3) { //停止投递的职位数组  有效  , 处理率,处理时长  都失效

            rejectStopAllLayout.setVisibility(View.VISIBLE);
            singleStopLayout.setVisibility(View.VISIBLE);
            resumeRateLayout.setVisibility(View.GONE);
            bottomErrorLayout.setVisibility(View.VISIBLE);

            jobConditionText.setText(jobName);
            stateConditionText.setText(stateName);


        } else if (type == 4) { //停止投递的职位数组 和 处理率,处理时长 都无效
            showErrorMessage(3, "暂无信息");
        }

        // Any type other than 2 or 3, including values passed through selectTab outside 1 to 4,
        // ends with the stopped-job rows hidden.
        if (type != 2 && type != 3) {
            rejectStopAllLayout.setVisibility(View.GONE);
            singleStopLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Opens the parent's filter popup with the four counts cached by setCounts and
     * showPendingCount, and does nothing when the parent is not a ReceiveResumeFragment.
     */
    private void openChangeResume(View anchor) {
        ReceiveResumeFragment receiveFragment = findReceiveResumeFragment();
        if (receiveFragment != null) {
            receiveFragment.showFilterPopup(0, anchor, unreadCount, pendingCount, rejectCount, stopCount);
        }
    }

    /**
     * Only dismisses the parent's filter popup; it runs before the job and status pickers open and
     * on the back key.
     */
    private void refreshReceiveResume() {
        ReceiveResumeFragment receiveFragment = findReceiveResumeFragment();
        if (receiveFragment != null) {
            receiveFragment.dismissFilterPopup();
        }
    }

    /**
     * Returns null when the parent fragment is another one or none; callers then skip the popup
     * action.
     */
    private ReceiveResumeFragment findReceiveResumeFragment() {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof ReceiveResumeFragment) {
            return (ReceiveResumeFragment) fragment;
        }
        return null;
    }

    /**
     * Runs on every onCreateView: with no jobs held it shows loading state 1 and fetches, and
     * otherwise it shows state 2 and keeps the data already loaded. onDetach clears the jobs, so a
     * reattached fragment fetches again.
     */
    private void loadReplyData() {
        if (!presenter.hasJobs()) {
            showErrorMessage(1, "");
            presenter.loadNotReplyList();
        } else {
            showErrorMessage(2, "");
        }
    }

    /**
     * Pull-to-refresh resets the page and keyword but keeps queryParams, so the job and status
     * filters survive a refresh; load-more increments pageIndex before asking for the next page.
     */
    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        adapter = new ResumeAdapter(getActivity(), presenter, this);
        adapter.setReadList(readResumeIds);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                keyword = "";
                presenter.loadNotReplyList();
                listView.refreshAsync();
            }
        });

        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                pageIndex += 1;
                presenter.loadNotReplyList();
                listView.resetFooter();
            }
        });
    }

    /**
     * The arguments are read after the list and loading layout exist, and they override the
     * default filter. job_id is stored even when that argument is absent, while child_status and
     * stateName change only when both state_name and state_code are non-empty.
     */
    private void initViews() {
        findClickableView(rootView, R.id.rl_selectAllJobCondition, true);
        findClickableView(rootView, R.id.rl_select_all_state_condition, true);

        findClickableView(rootView, R.id.rl_changeResume, true);


        changeResumeText = (TextView) rootView.findViewById(R.id.tv_changeResume);

        jobConditionText = (TextView) rootView.findViewById(R.id.tv_select_all_job_condition);
        stateConditionText = (TextView) rootView.findViewById(R.id.tv_select_all_state_condition);

        initListView();

        initLoadingLayout(rootView);

        changeResumeText.setText("待回复");

        if (getArguments() != null) {
            queryParams.put("job_id", getArguments().getString("job_id"));
            jobName = getArguments().getString("job_name");
            if(!TextUtils.isEmpty(getArguments().getString("state_name"))&&!TextUtils.isEmpty(getArguments().getString("state_code"))){
                stateName = getArguments().getString("state_name");
                queryParams.put("child_status", getArguments().getString("state_code"));
            }
        }
        // Registers for back-key events only when hosted by MainActivity; onBackKey registers
        // again each time it runs.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackKeyListener(this);
        }
    }

    @Override
    public LinearLayout getFilterContainer() {
        return singleStopLayout;
    }

    @Override
    public void onLoadRetryClick() {
        showErrorMessage(1, "");
        presenter.loadNotReplyList();
        super.onLoadRetryClick();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    /**
     * Ignored unless both the name and the job code are non-empty; otherwise it reloads from page
     * 1 with the new job_id.
     */
    @Override
    public void saveFilter(String name, String jobCode) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(jobCode)) {
            showErrorMessage(1, "");
            jobName = name;
            pageIndex = 1;
            keyword = "";
            queryParams.put("job_id", jobCode);
            presenter.loadNotReplyList();
        }
    }

    @Override
    public void showLoading(String msg) {
        showLoadingDialog(getActivity(), msg);
    }

    @Override
    public HashMap<String, String> getFilterMap() {
        return queryParams;
    }

    /**
     * Counts the children of the stopped-job container, or returns 0 while the header has not been
     * inflated yet.
     */
    @Override
    public int getFilterCount() {
        if (singleStopLayout != null) {
            return singleStopLayout.getChildCount();
        } else {
            return 0;
        }
    }

    @Override
    public void showItems(List<JSONObject> list) {
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * On page 1 with results, the last argument is always 14 whatever code the presenter reported;
     * on later pages or an empty first page, the code is passed through.
     */
    @Override
    public void updateItemStatus(int code, boolean isEmpty) {
        if (pageIndex == 1 && !isEmpty) {
            listView.checkEndReached(pageIndex, 15, 14);
        } else {
            listView.checkEndReached(pageIndex, 15, code);
        }
    }

    /**
     * The first non-empty message is taken as the job name and shown in the job label; after that,
     * initialJobName is set and blocks any later message.
     */
    @Override
    public void showMessage(String msg) {
        if (TextUtils.isEmpty(initialJobName) && !TextUtils.isEmpty(msg)) {
            initialJobName = msg;
            jobName = msg;
            jobConditionText.setText(msg);
        }
    }

    /**
     * replyRateJson is JSON with reply_rate and reply_avg_time, so reply_rate "85" shows as "85%".
     * stopJobsJson is kept for the refuse-all-stopped action and also handed to the presenter. The
     * header state is applied before parsing, and a parse failure is swallowed.
     */
    @Override
    public void addFilterPair(String replyRateJson, String stopJobsJson) {
        try {
            stopAllState = stopJobsJson;

            boolean isSingle = !TextUtils.isEmpty(replyRateJson) ? true : false;
            boolean isAll = !TextUtils.isEmpty(stopJobsJson) ? true : false;

            // Both present selects mode 2, reply rate only selects mode 1, stopped jobs only
            // selects mode 3, and neither selects mode 4.
            if (isSingle && isAll) {//停止投递的职位数组 和 处理率,处理时长 都有效
                applyHeaderState(2);

            } else if (isSingle && !isAll) {//停止投递的职位数组 无效
                applyHeaderState(1);

            } else if (!isSingle && isAll) { //停止投递的职位数组  有效  , 处理率,处理时长  都失效
                applyHeaderState(3);

            } else {
                applyHeaderState(4);
            }

            if (isSingle) {
                JSONObject responseJson = new JSONObject(replyRateJson);
                String rate = responseJson.optString("reply_rate");
                disposeRateText.setText(rate + "%");
                disposeTimeText.setText(responseJson.optString("reply_avg_time"));
            }

            if (isAll) {
                presenter.showStopJobs(stopJobsJson);
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Passes the code to setLoadingState together with the list; this class uses 1 before every
     * load, 2 when jobs are already held, and 3 with the empty-info text.
     */
    @Override
    public void showErrorMessage(int code, String msg) {
        setLoadingState(code, listView, msg);
    }

    /**
     * These are cached only for the filter popup; showPendingCount later overwrites pendingCount,
     * so whichever runs last wins.
     */
    @Override
    public void setCounts(int unread, int pending, int rejected, int stopped) {
        unreadCount = unread;
        pendingCount = pending;
        rejectCount = rejected;
        stopCount = stopped;
    }

    @Override
    public TextView getHeaderView() {
        return stopJobText;
    }

    /**
     * The tab index is used directly as the header mode for applyHeaderState.
     */
    @Override
    public void selectTab(int index) {
        applyHeaderState(index);
    }

    @Override
    public void onBackKey() {
        refreshReceiveResume();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackKeyListener(this);
        }
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public int getPageNo() {
        return pageIndex;
    }

    @Override
    public void setKeyword(String k) {
        keyword = k;
    }

    /**
     * Request 257 comes from the job picker opened here, and 258 gets the same handling without
     * updating the job label, which applyHeaderState later syncs from jobName. Request 514 merges
     * status changes and read ids, and 1380 removes one application. Only the 1380 branch and
     * results matching no branch reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if ((requestCode == 257 || requestCode == 258) && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String name = data.getStringExtra("positionName");
                String id = data.getStringExtra("jobFlag");
                // An empty name leaves the filter untouched, and no reload happens.
                if (!TextUtils.isEmpty(name)) {
                    jobName = name;
                    showErrorMessage(1, "");
                    pageIndex = 1;
                    keyword = "";
                    if (requestCode == 257) {
                        jobConditionText.setText(name);
                    }
                    queryParams.put("job_id", id);
                    presenter.loadNotReplyList();
                }
            }
        } else if (requestCode == 514 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                HashMap<String, String> changes = (HashMap<String, String>) data.getSerializableExtra("returnResumeListData");
                ArrayList<String> readList = data.getStringArrayListExtra("hasReadResumeList");
                // changes goes to updateStatus even when the read list is empty or missing.
                if (readList != null && readList.size() > 0) {
                    readResumeIds.addAll(readList);
                }
                presenter.updateStatus(changes);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1380 && resultCode == Activity.RESULT_OK) {
            String resumeId = data.getStringExtra("resume_id");
            String jobFlag = data.getStringExtra("job_id");
            presenter.removeApply(resumeId, jobFlag);
            // Drops the position filter so it is not sent with later requests.
            queryParams.remove("position");
            adapter.notifyDataSetChanged();
            super.onActivityResult(requestCode, resultCode, data);
        }

        else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every click after the branches below, including ids that have no
        // branch here.
        int viewId = v.getId();
        if (viewId == R.id.rl_selectAllJobCondition) {
            refreshReceiveResume();
            Intent positionIntent = new Intent(getActivity(), PositionSelectionActivity.class);
            positionIntent.putExtra("apiName", "get_apply_jobs");
            startActivityForResult(positionIntent, 257);

        } else if (viewId == R.id.rl_select_all_state_condition) {
            refreshReceiveResume();
            presenter.showStatusFilter(stateConditionText, new PickerDialogUtils.OnConfirmListener() {
                @Override
                public void onSelected() {
                    stateName = stateConditionText.getText().toString();
                    // After confirmation, the name and code are read back from the label's text
                    // and tag; a null tag sends "0".
                    String stateCode = stateConditionText.getTag() == null ? "0" : stateConditionText.getTag().toString();

                    showErrorMessage(1, "");
                    pageIndex = 1;
                    keyword = "";
                    queryParams.put("child_status", stateCode);
                    presenter.loadNotReplyList();
                }
            });

        } else if (viewId == R.id.tv_reject_resume) {

            CommonDialog commonDialog = new CommonDialog(getActivity(), "是否回绝所有剩余简历?", 2);
            commonDialog.setButtonTexts("回绝", "取消");
            commonDialog.show();
            commonDialog.setCallback(new CommonDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    presenter.refuseAllRemaining();
                }

                @Override
                public void onCancel() {

                }
            });

        } else if (viewId == R.id.btn_reject_stop_all) {
            CommonDialog dialog = new CommonDialog(getActivity(), "是否回绝所有停招职位简历?", 2);
            dialog.setButtonTexts("回绝", "取消");
            dialog.show();
            dialog.setCallback(new CommonDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    presenter.refuseAllJobs(stopAllState);
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (viewId == R.id.rl_changeResume) {
            openChangeResume(v);
        }

        super.onClick(v);
    }

    /**
     * rootView and the presenter are built once and reused when the view is recreated. The old
     * parent must drop rootView first, because a View can have only one parent and adding it again
     * would throw.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_wait_replay, null);
            presenter = DataFactory.getInstance().createNotReplyPresenter();
            presenter.init(getActivity(), this);
            initViews();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        loadReplyData();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Clearing the presenter's jobs makes the next loadReplyData fetch again instead of showing
     * cached data.
     */
    @Override
    public void onDetach() {
        if (presenter != null) {
            presenter.clearJobs();
        }
        super.onDetach();
    }

    /**
     * The value given becomes pageIndex, so the next load asks for that page.
     */
    @Override
    public void showTab(int type) {
        pageIndex = type;
    }

    @Override
    public void showPendingCount(int pendingTotal) {
        // pendingTotal is the pending count: 0 shows "待回复" and 3 shows "待回复(3)". It is cached for the
        // filter popup.
        changeResumeText.setText(pendingTotal == 0 ? "待回复" : "待回复(" + pendingTotal + ")");
        //刷新缓存的待回复数量
        pendingCount = pendingTotal;
    }

}
