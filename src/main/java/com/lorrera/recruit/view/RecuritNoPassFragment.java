/*
 * Shows a paged list of jobs supplied by a JobManagePresenter in an XListView, and acts as the
 * presenter's HintView so the presenter can push items, paging status and loading or error states
 * back into it. onCreateView builds the root view, presenter and list only once and reuses them on
 * later calls, then calls loadData every time. Pull-to-refresh and load-more clear keyword and set
 * pageNo before asking the presenter to load again, and the presenter reads both back through
 * getKeyword and getPageNo. showHint opens a job edit web page for a result, and an OK result
 * makes the presenter delete its selected job; onDetach clears the presenter's jobs.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.JobManagePresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.adapater.StopRecruitAdapter;
import com.lorrera.recruit.view.contract.HintView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class RecuritNoPassFragment extends BaseFragment implements HintView {
    private View rootView;
    private int pageNo = 1;
    private String keyword = "";
    private StopRecruitAdapter adapter;
    private XListView listView;
    private JobManagePresenter presenter;

    public RecuritNoPassFragment() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    private void loadData() {
        // A load starts only when the presenter holds no jobs, with state 1 set before the
        // request. When jobs already exist, state 2 is set instead, so a recreated view reuses the
        // jobs the presenter kept and does not fetch again.
        if (!presenter.hasJobs()) {
            showErrorMessage(1, "");
            presenter.loadJobs();
        } else {
            showErrorMessage(2, "");
        }
    }

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        adapter = new StopRecruitAdapter(getActivity(), presenter);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts from page 1 with an empty keyword, which drops any
                // keyword stored through setKeyword.
                keyword = "";
                pageNo = 1;
                presenter.loadJobs();
                listView.refreshAsync();
            }
        });
        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // pageNo is incremented before loading, so the presenter, reading getPageNo, asks
                // for the next page; keyword is cleared here too.
                keyword = "";
                pageNo++;
                presenter.loadJobs();
                listView.resetFooter();
            }
        });
    }

    private void initViews() {
        initLoadingLayout(rootView);
        initListView();
    }

    @Override
    public void onLoadRetryClick() {
        showErrorMessage(1, "");
        presenter.loadJobs();
        super.onLoadRetryClick();
    }


    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showLoading(String tip) {
        showLoadingDialog(getActivity(), tip);
    }

    @Override
    public void showItems(List<JSONObject> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int itemCount, boolean isEnd) {
        // On page 1 with isEnd false, the fixed count 14 is passed in place of itemCount;
        // otherwise the real count is passed, so page 3 with 7 items passes (3, 15, 7).
        if (pageNo == 1 && !isEnd) {
            listView.checkEndReached(pageNo, 15, 14);
        } else {
            listView.checkEndReached(pageNo, 15, itemCount);
        }
    }

    @Override
    public void showErrorMessage(int state, String message) {
        setLoadingState(state, listView, message);
    }

    @Override
    public void showHint(String jobId) {
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        // The job id goes into the edit page URL as given. Request code 513 must match the
        // check in onActivityResult.
        intent.putExtra("url", UrlConfig.buildAppcomUrl() + "modify_job&job_id=" + jobId);
        startActivityForResult(intent, 513);
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public int getPageNo() {
        return pageNo;
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any other request code or a non-OK result goes to the superclass, so a cancelled edit
        // leaves the job list untouched.
        if (requestCode == 513 && resultCode == Activity.RESULT_OK) {
            presenter.deleteSelectedJob();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
        super.onClick(v);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the presenter and list are built only on the
        // first call. The cached view must be removed from its old parent before it is returned
        // again, because an Android view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_recurit_no_pass, null);
            presenter = DataFactory.getInstance().createJobManagePresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        loadData();
        return rootView;
    }

    @Override
    public void onDetach() {
        // presenter is still null if onCreateView never ran for this fragment.
        if (presenter != null) {
            presenter.clearJobs();
        }
        super.onDetach();
    }
}
