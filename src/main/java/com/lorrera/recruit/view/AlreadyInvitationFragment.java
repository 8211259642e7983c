/*
 * Shows a paged list of invitations loaded by an InviteApplyPresenter. The presenter reads the
 * page number and keyword back through getPageNo and getKeyword, and pushes results and counts in
 * through the ResumeActionView callbacks. The job and time filters live in queryParams. Each
 * filter change or pull-to-refresh resets pageNumber to 1, clears the keyword and reloads with the
 * same map, while load-more only advances the page. A parent ReceiveResumeFragment, when present,
 * hosts a filter popup fed with the four counts gathered here.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.InviteApplyPresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.PickerDialogUtils;
import com.lorrera.recruit.view.adapater.InvitationAdapter;
import com.lorrera.recruit.view.contract.ResumeActionView;
import com.lorrera.recruit.widget.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 已邀请页面
 */
public class AlreadyInvitationFragment extends BaseFragment implements ResumeActionView, MainActivity.BackKeyListener {
    /**
     * Inflated once and kept when the view is recreated; onCreateView detaches it from any old
     * parent before returning it again.
     */
    private View rootView;

    private InviteApplyPresenter presenter;

    private XListView listView;
    private InvitationAdapter adapter;
    /**
     * 1-based page index that the presenter reads through getPageNo; set back to 1 on refresh and
     * on filter change, and incremented on load-more.
     */
    private int pageNumber = 1;
    /**
     * Read by the presenter through getKeyword and written back through setKeyword; cleared
     * whenever paging restarts at page 1.
     */
    private String keyword = "";

    /**
     * Filters sent with every load: "job_id" from position selection and "time" from the status
     * picker. Entries are only overwritten, never removed, so a chosen filter stays in force for
     * later refreshes and pages.
     */
    private HashMap<String, String> queryParams = new HashMap<>();

    private RelativeLayout jobConditionLayout;
    private RelativeLayout stateConditionLayout;

    private TextView jobConditionText;
    private TextView stateConditionText;

    private String jobName = "";
    private TextView changeResumeText;
    private RelativeLayout changeResumeLayout;
    /**
     * Counts passed to the parent's filter popup; setCounts fills all four, and removeResume also
     * overwrites countTotal.
     */
    private int countTotal, countPending, countViewed, countRejected;

    /**
     * Passes the clicked view and the cached counts to the parent's filter popup; does nothing
     * when there is no ReceiveResumeFragment parent.
     */
    private void showResumeFragment(View view) {
        ReceiveResumeFragment fragment = getResumeFragment();
        if (fragment != null) {
            fragment.showFilterPopup(1, view, countTotal, countPending, countViewed, countRejected);
        }
    }

    /**
     * Closes the parent's filter popup before another control or the back key takes over; a no-op
     * without that parent.
     */
    private void refreshResumeFragment() {
        ReceiveResumeFragment fragment = getResumeFragment();
        if (fragment != null) {
            fragment.dismissFilterPopup();
        }
    }

    /**
     * Returns null when the parent fragment is missing or of a different type, so callers
     * then skip the popup work.
     */
    private ReceiveResumeFragment getResumeFragment() {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof ReceiveResumeFragment) {
            return (ReceiveResumeFragment) fragment;
        }
        return null;
    }

    /**
     * If the presenter still holds data from an earlier load, it switches straight to the list
     * state (tag 2) without a request. Otherwise it shows the loading state (tag 1) and fetches
     * with the current filters. onDetach clears that data, so a re-attached fragment fetches
     * again.
     */
    private void loadData() {
        if (!presenter.hasResumes()) {
            showErrorMessage(1, "");
            presenter.loadInviteApplies(queryParams);
        } else {
            showErrorMessage(2, "");
        }
    }

    private void initListView() {
        listView = rootView.findViewById(R.id.mListView);
        adapter = new InvitationAdapter(getActivity(), presenter, this);
        listView.setAdapter(adapter);
        // Pull-to-refresh restarts from page 1 with the keyword cleared, but keeps the filters in
        // queryParams.
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber = 1;
                keyword = "";
                presenter.loadInviteApplies(queryParams);
                listView.refreshAsync();
            }
        });
        // Load-more only advances pageNumber; the presenter reads the new page through getPageNo,
        // so the increment must come before the request.
        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                pageNumber++;
                presenter.loadInviteApplies(queryParams);
                listView.resetFooter();
            }
        });
    }

    /**
     * Must run after rootView is inflated and the presenter attached, since the adapter and click
     * handlers use them. The loading layout is bound before the list, so setLoadingState has its
     * views by the time loadData runs.
     */
    private void initViews() {
        changeResumeText = rootView.findViewById(R.id.tv_changeResume);
        changeResumeText.setText("已邀请");
        jobConditionLayout = rootView.findViewById(R.id.rl_selectAllJobCondition);
        stateConditionLayout = rootView.findViewById(R.id.rl_select_all_state_condition);
        jobConditionLayout.setOnClickListener(this);
        stateConditionLayout.setOnClickListener(this);

        jobConditionText = rootView.findViewById(R.id.tv_select_all_job_condition);
        stateConditionText = rootView.findViewById(R.id.tv_select_all_state_condition);

        stateConditionText.setText("时间不限");

        changeResumeLayout = rootView.findViewById(R.id.rl_changeResume);
        changeResumeLayout.setOnClickListener(this);
        initLoadingLayout(rootView);
        initListView();

        // Registers for back-key callbacks only when hosted by MainActivity; other hosts never
        // call onBackKey.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackKeyListener(this);
        }
    }

    /**
     * Retry from the failure layout reloads with the current page and filters, unlike refresh,
     * which resets the page.
     */
    @Override
    public void onLoadRetryClick() {
        showErrorMessage(1, "");
        presenter.loadInviteApplies(queryParams);
        super.onLoadRetryClick();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showLoading(String tips) {
        showLoadingDialog(getActivity(), tips);
    }

    @Override
    public void showResumes(List<JSONObject> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * The end-of-list check gets the page number and the reported number, except on page 1 with a
     * false status, where a fixed value replaces the reported number.
     */
    @Override
    public void updateResumeStatus(int number, boolean status) {
        if (pageNumber == 1 && !status) {
            listView.checkEndReached(pageNumber, 15, 14);
        } else {
            listView.checkEndReached(pageNumber, 15, number);
        }
    }

    /**
     * pos is treated as a count: 0 shows plain "已邀请", 3 shows "已邀请(3)", and countTotal takes the
     * same value.
     */
    @Override
    public void removeResume(int pos) {
        changeResumeText.setText(pos == 0 ? "已邀请" : "已邀请(" + pos + ")");
        countTotal = pos;
    }

    /**
     * Only the first non-empty message is kept, as the job condition label; later messages are
     * ignored because jobName is never cleared here.
     */
    @Override
    public void showMessage(String msg) {
        if (TextUtils.isEmpty(jobName) && !TextUtils.isEmpty(msg)) {
            jobName = msg;
            jobConditionText.setText(msg);
        }
    }

    /**
     * Forwards to BaseFragment.setLoadingState: 1 shows the loading animation, 2 shows the list,
     * and any other tag shows the failure view with msg.
     */
    @Override
    public void showErrorMessage(int tag, String msg) {
        setLoadingState(tag, listView, msg);
    }

    @Override
    public void setCounts(int all, int pending, int viewed, int rejected) {
        countTotal = all;
        countPending = pending;
        countViewed = viewed;
        countRejected = rejected;
    }

    /**
     * Closes the parent's popup and registers this fragment again as the activity's back-key
     * listener.
     */
    @Override
    public void onBackKey() {
        refreshResumeFragment();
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
        return pageNumber;
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Request 257 comes from the job condition click. A non-empty positionName restarts paging at
     * page 1, shows the name as the label, stores jobFlag as "job_id" and reloads; an empty name
     * changes nothing. The early return skips the super call for this request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnData) {
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            if (returnData != null) {
                String positionName = returnData.getStringExtra("positionName");//返回职位名字
                String jobFlag = returnData.getStringExtra("jobFlag");//职位编号
                if (!TextUtils.isEmpty(positionName)) {
                    showErrorMessage(1, "");
                    pageNumber = 1;
                    keyword = "";
                    jobConditionText.setText(positionName);
                    queryParams.put("job_id", jobFlag);
                    presenter.loadInviteApplies(queryParams);
                }
            }
            return;
        } else if (requestCode == 340 && resultCode == Activity.RESULT_OK) {
            // For request 340, the presenter removes entries using the returned map, and the
            // adapter is then redrawn.
            HashMap<String, String> returnResumeListData = (HashMap<String, String>) returnData.getSerializableExtra("returnResumeListData");
            presenter.removeRejectedResumes(returnResumeListData);
            String changePosition = returnResumeListData.get("position");//列表职位位置
            if (!TextUtils.isEmpty(changePosition)) {
                int position = Integer.valueOf(changePosition);//集合中的位置
            }
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, returnData);
    }

    /**
     * Both filter controls first close the parent popup; the third control opens that popup
     * instead.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_selectAllJobCondition) {
            refreshResumeFragment();
            Intent intentJob = new Intent(getActivity(), PositionSelectionActivity.class);
            intentJob.putExtra("apiName", "get_invite_jobs");
            startActivityForResult(intentJob, 257);
        } else if (id == R.id.rl_select_all_state_condition) {
            refreshResumeFragment();
            // The picker leaves its choice in stateConditionText's tag; a missing tag becomes "0"
            // before it is stored as the "time" filter and the list reloads from page 1.
            presenter.showStatusFilter(stateConditionText, new PickerDialogUtils.OnConfirmListener() {
                @Override
                public void onSelected() {
                    String filterName = stateConditionText.getTag() == null ? "0" : stateConditionText.getTag().toString();
                    pageNumber = 1;
                    keyword = "";
                    showErrorMessage(1, "");
                    queryParams.put("time", filterName);
                    presenter.loadInviteApplies(queryParams);
                }
            });
        } else if (id == R.id.rl_changeResume) {
            showResumeFragment(v);
        }
        super.onClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view, presenter and listeners only on the first call; later calls reuse them,
        // keeping the list contents and filters.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_already_invitation, null);
            presenter = DataFactory.getInstance().createInviteApplyPresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }
        // A reused root view may still be attached to its previous container, and adding a view
        // that already has a parent throws, so it is removed first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every onCreateView, including when the root view is reused.
        loadData();
        return rootView;
    }

    /**
     * Clears the presenter's held resumes so the next onCreateView reloads instead of showing old
     * data.
     */
    @Override
    public void onDetach() {
        if (presenter != null) {
            presenter.clearResumes();
        }
        super.onDetach();
    }
}
