/*
 * Shows résumés marked not suitable as a paged XListView tab inside a parent
 * ReceiveResumeFragment. The presenter is created on the first onCreateView, and every
 * onCreateView calls loadList, which loads once and then only reports the loaded state. pageIndex
 * and cursor, exposed through getPageNo, getKeyword and setKeyword, go with the shared queryParams
 * map into presenter.load. Pull-to-refresh and a new position filter reset both, and load-more
 * increments the page. setCounts and showTab cache counts that showResumeMenu passes to the
 * parent's filter popup. The fragment also registers itself as MainActivity's back-key listener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.NotMatchPresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.adapater.NotMatchAdapter;
import com.lorrera.recruit.view.contract.TabView;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NotMatchFragment extends BaseFragment implements TabView, MainActivity.BackKeyListener {

    private View rootView;
    private XListView listView;
    private NotMatchAdapter adapter;
    private NotMatchPresenter presenter;
    private List<JSONObject> datasource = new ArrayList<>();

    private RelativeLayout changeResumeLayout;
    private RelativeLayout selectJobConditionLayout;
    private TextView changeResumeText;
    private TextView jobConditionText;

    /**
     * Starts at 1, goes back to 1 on refresh or a new filter, and grows by one on each load-more.
     */
    private int pageIndex = 1;
    /**
     * Returned by getKeyword and replaced by setKeyword. It is reset to empty whenever paging
     * restarts.
     */
    private String cursor = "";
    /**
     * One map is reused for every load, so the job_id chosen in PositionSelectionActivity stays in
     * force through refreshes and paging.
     */
    private HashMap<String, String> queryParams = new HashMap<>();
    /**
     * Holds the first non-empty message only. Once set, later messages leave the job label
     * unchanged.
     */
    private String jobName = "";

    /**
     * Cached for the parent's filter popup. notMatchCount is written by both showTab and
     * setCounts, whichever runs last.
     */
    private int invitationCount;
    private int waitReplyCount;
    private int notMatchCount;
    private int filterCount;

    @Override
    public void onLoadRetryClick() {
        // Sets view status 1 with an empty message, as this class does before every fresh load,
        // then reloads with the current filters.
        showErrorMessage(1, "");
        presenter.load(queryParams);
        super.onLoadRetryClick();
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * The filter popup belongs to the parent ReceiveResumeFragment. If the parent is another
     * fragment, nothing opens. The counts come from setCounts and showTab.
     */
    private void showResumeMenu(View anchorView) {
        ReceiveResumeFragment fragment = findReceiveResumeFragment();
        if (fragment != null) {
            fragment.showFilterPopup(2, anchorView, invitationCount, waitReplyCount, notMatchCount, filterCount);
        }
    }

    private void refreshResumeFragment() {
        ReceiveResumeFragment fragment = findReceiveResumeFragment();
        if (fragment != null) {
            fragment.dismissFilterPopup();
        }
    }

    private ReceiveResumeFragment findReceiveResumeFragment() {
        Fragment fragment = getParentFragment();
        // Returns null when the parent is absent or is another fragment type, and both callers
        // then do nothing.
        if (fragment != null && fragment instanceof ReceiveResumeFragment) {
            return (ReceiveResumeFragment) fragment;
        }
        return null;
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showTab(int count) {
        // A count of 0 gives "不合适" and 3 gives "不合适(3)". The count is also cached for the popup.
        String text = count == 0 ? "不合适" : "不合适(" + count + ")";
        changeResumeText.setText(text);
        this.notMatchCount = count;
    }

    @Override
    public void showLoading(String message) {
        showLoadingDialog(getActivity(), message);
    }

    @Override
    public void showItems(List<JSONObject> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int viewStatus, boolean isZxInformation) {
        // On the first page with isZxInformation false, the fixed status 14 replaces viewStatus.
        // Every other case forwards viewStatus unchanged.
        if (pageIndex == 1 && !isZxInformation)
            listView.checkEndReached(pageIndex, 15, 14);
        else
            listView.checkEndReached(pageIndex, 15, viewStatus);
    }

    @Override
    public void showMessage(String message) {
        if (TextUtils.isEmpty(jobName) && !TextUtils.isEmpty(message)) {
            jobName = message;
            jobConditionText.setText(message);
        }
    }

    @Override
    public void showErrorMessage(int viewStatus, String message) {
        setLoadingState(viewStatus, listView, message);
    }

    @Override
    public void setCounts(int invited, int waitReply, final int reject, int filtered) {
        invitationCount = invited;
        waitReplyCount = waitReply;
        notMatchCount = reject;
        filterCount = filtered;
    }

    @Override
    public void onBackKey() {
        refreshResumeFragment();
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setBackKeyListener(this);
    }

    @Override
    public String getKeyword() {
        return cursor;
    }

    @Override
    public int getPageNo() {
        return pageIndex;
    }

    @Override
    public void setKeyword(String keyword) {
        cursor = keyword;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {

        // Only a non-empty position name triggers a reload. Paging is reset to page 1 with an
        // empty cursor before loading, so the new job_id starts from the top, and this branch
        // returns without calling super.
        if (requestCode == 0x101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String txt = data.getStringExtra("positionName");
                String jobFlag = data.getStringExtra("jobFlag");
                if (!TextUtils.isEmpty(txt)) {
                    showErrorMessage(1, "");
                    pageIndex = 1;
                    cursor = "";
                    jobConditionText.setText(txt);
                    queryParams.put("job_id", jobFlag);
                    presenter.load(queryParams);
                }
            }
            return;
        } else if (requestCode == 0x154 && resultCode == Activity.RESULT_OK) {
            HashMap returnResumeListData = (HashMap) data.getSerializableExtra("returnResumeListData");
            // The presenter applies the returned changes, and the adapter is told to redraw with
            // them.
            presenter.updateResumeList(returnResumeListData);
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_selectAllJobCondition) {
            // Any open filter popup is dismissed before the position picker opens. apiName tells
            // the picker which job list to request.
            refreshResumeFragment();
            Intent intent = new Intent(getActivity(), PositionSelectionActivity.class);
            intent.putExtra("apiName", "get_refuse_jobs");
            startActivityForResult(intent, 0x101);
        } else if (id == R.id.rl_changeResume) {
            showResumeMenu(view);
        }
        super.onClick(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_not_match, null);

            presenter = DataFactory.getInstance().createNotMatchPresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);

        // Runs on every onCreateView, not only the first, so returning to the tab either loads or
        // just restores the loaded state.
        loadList();

        return rootView;
    }

    @Override
    public void onDetach() {
        // Releases the presenter when the fragment leaves its activity. The null check covers a
        // detach before any view was created.
        if (presenter != null)
            presenter.release();
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapter is null until the first onCreateView, so visibility changes before then are
        // skipped.
        if (getUserVisibleHint() && adapter != null) {
            adapter.setSelectMode(isVisibleToUser);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadList() {
        if (!presenter.isLoaded()) {
            showErrorMessage(1, "");
            presenter.load(queryParams);
        } else {
            showErrorMessage(2, "");
        }
    }

    private void initListView() {
        listView = rootView.findViewById(R.id.mListView);
        adapter = new NotMatchAdapter(getActivity(), presenter, this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // The page and the cursor are reset before the load so that the refresh fetches
                // the first page.
                pageIndex = 1;
                cursor = "";
                presenter.load(queryParams);
                listView.refreshAsync();
            }
        });
        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // Incremented before loading, so getPageNo already reports the next page when the
                // presenter loads.
                pageIndex++;
                presenter.load(queryParams);
                listView.resetFooter();
            }
        });
    }

    private void initViews() {
        changeResumeText = rootView.findViewById(R.id.tv_changeResume);
        // Starts as the plain label until showTab supplies a count.
        changeResumeText.setText("不合适");
        selectJobConditionLayout = rootView.findViewById(R.id.rl_selectAllJobCondition);
        selectJobConditionLayout.setVisibility(View.VISIBLE);

        View selectAllState = rootView.findViewById(R.id.rl_select_all_state_condition);
        // Only the job filter is offered on this tab; the state filter row is hidden.
        selectAllState.setVisibility(View.GONE);
        jobConditionText = rootView.findViewById(R.id.tv_select_all_job_condition);
        selectJobConditionLayout.setOnClickListener(this);
        changeResumeLayout = rootView.findViewById(R.id.rl_changeResume);
        changeResumeLayout.setOnClickListener(this);
        initLoadingLayout(rootView);
        initListView();

        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setBackKeyListener(this);
    }
}
