/*
 * Paged list of ended positions backed by JobDeletePresenter, using the same cached root view,
 * paging fields and presenter callbacks as the other list fragments. showTip opens a web page for
 * editing one job with request code 513, and a RESULT_OK answer makes the presenter drop its
 * selected job from the list. onDetach empties the presenter's jobs so a later view loads them
 * again.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.JobDeletePresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.adapater.EndPositionAdapter;
import com.lorrera.recruit.view.contract.TitledView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class RecuritEndFragment extends BaseFragment implements TitledView
{
    private View rootView;
    private XListView listView;
    private int page = 1;
    private String lastId = "";
    private EndPositionAdapter endAdapter;
    private JobDeletePresenter endPresenter;


    /**
     * Loads only when the presenter has no jobs; cached jobs just set the loading layout to state
     * 2.
     */
    private void loadData() {


        if (!endPresenter.hasJobs()) {
            showErrorMessage(1, "");
            endPresenter.loadJobs();
        } else {
            showErrorMessage(2, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_end_recurit, null);
            endPresenter = DataFactory.getInstance().createJobDeletePresenter();
            endPresenter.attach(getActivity(), this);
            initView();
        }
        // Detaches the cached view from its earlier container so it can be returned again without
        // IllegalStateException.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        loadData();
        return rootView;
    }

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        // The adapter gets the presenter as well as the context.
        endAdapter = new EndPositionAdapter(this.getActivity(), endPresenter);
        listView.setAdapter(endAdapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {

                // Cursor and page are reset before loading so the presenter starts from page 1.
                lastId = "";
                page = 1;
                endPresenter.loadJobs();
                listView.refreshAsync();
            }
        });

        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {

                // Refresh clears lastId; load-more keeps the value the presenter set on page 1.
                page++;
                endPresenter.loadJobs();
                listView.resetFooter();
            }
        });
    }

    private void initView() {

        initLoadingLayout(rootView);
        initListView();
    }

    @Override
    public void onLoadRetryClick() {
        showErrorMessage(1, "");
        endPresenter.loadJobs();
        super.onLoadRetryClick();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 513 with RESULT_OK is consumed here; 513 with any other result, and all other
        // codes, go to super.
        if (requestCode == 513 && resultCode == Activity.RESULT_OK) {
            endPresenter.removeSelectedJob();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        v.getId();

        super.onClick(v);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showLoading(String message) {
        showLoadingDialog(getActivity(), message);
    }

    @Override
    public void showItems(List<JSONObject> list) {
        endAdapter.setPositions(list);
        endAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int status, boolean more) {


        if (this.page == 1 && !more)
            listView.checkEndReached(this.page, 15, 14);
        else
            listView.checkEndReached(this.page, 15, status);
    }

    @Override
    public void showErrorMessage(int state, String message) {
        setLoadingState(state, listView, message);
    }

    @Override
    public void showTip(String id) {
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        // The job id is appended as is; e.g. id "42" yields the base URL followed by
        // "modify_job&job_id=42".
        intent.putExtra("url", UrlConfig.buildAppcomUrl() + "modify_job&job_id=" + id);
        startActivityForResult(intent, 513);
    }

    @Override
    public String getKeyword() {
        return lastId;
    }

    @Override
    public int getPageNo() {
        return page;
    }

    /**
     * Stores the presenter's cursor; refresh clears it, and load-more keeps it.
     */
    @Override
    public void setKeyword(String id) {
        lastId = id;
    }

    /**
     * After clearing, hasJobs is false, so the next onCreateView on this instance requests jobs
     * again.
     */
    @Override
    public void onDetach() {
        if (endPresenter != null) {
            endPresenter.clearJobs();
        }
        super.onDetach();
    }
}
