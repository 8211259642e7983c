/*
 * Paged list of open recruitment positions backed by PositionPresenter. The view, presenter and
 * adapter are built on the first onCreateView and reused afterwards. The presenter reads page and
 * cursor through getPageNo and getKeyword and pushes results through showItems, updateItemStatus,
 * showErrorMessage and showPair. onActivityResult applies edits returned by three child screens to
 * single jobs held by the presenter. onDetach empties the presenter's jobs so a later view reloads
 * them.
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
import com.lorrera.recruit.presenter.PositionPresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.adapater.RecruitPositionAdapter;
import com.lorrera.recruit.view.contract.ContactDetailView;
import com.lorrera.recruit.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecruitFragment extends BaseFragment implements ContactDetailView
{

    private View rootView;
    private XListView listView;
    private int page = 1;
    private String lastId = "";
    private RecruitPositionAdapter recruitAdapter;
    private PositionPresenter recruitPresenter;

    public RecruitFragment() {
        List<JSONObject> fragments = new ArrayList<>();
    }

    /**
     * Cached jobs only switch the loading layout to state 2; with none, it shows state 1 and
     * requests them.
     */
    private void loadData() {

        if (recruitPresenter.hasJobs()) {
            showErrorMessage(2, "");
        } else {
            showErrorMessage(1, "");
            recruitPresenter.loadJobs();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_recurit, null);
            recruitPresenter = DataFactory.getInstance().createPositionPresenter();
            recruitPresenter.attach(getActivity(), this);
            initView();
        }
        // Detaches the reused view from its old container, since adding a view that still has a
        // parent throws IllegalStateException.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        loadData();
        return rootView;
    }

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        // The adapter is given the presenter and this fragment as well as the context.
        recruitAdapter = new RecruitPositionAdapter(this.getActivity(), recruitPresenter, this);
        listView.setAdapter(recruitAdapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through refreshData, the same public path other callers can
                // use.
                refreshData();
            }
        });
        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // The page advances while lastId keeps the value the presenter set on page 1.
                page++;
                recruitPresenter.loadJobs();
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
        recruitPresenter.loadJobs();
        super.onLoadRetryClick();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 257 and 258 return early and skip super; 259 and any other code reach super below.
        // Each branch acts only on RESULT_OK with non-null data.
        if (requestCode == 257) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String id = data.getStringExtra("job_id");
                    String urgentEndTime = data.getStringExtra("urgent_end_time");
                    recruitPresenter.updateUrgentEnd(id, urgentEndTime);
                }
            }
            return;
        } else if (requestCode == 258) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String id = data.getStringExtra("job_id");
                    String topList = data.getStringExtra("top_list");
                    recruitPresenter.updateTopList(id, topList);
                }
            }
            return;
        } else if (requestCode == 259) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String strResult = data.getStringExtra("data");
                    try {
                        JSONObject jsonData = new JSONObject(strResult);
                        // optInt gives 0 when "index" is absent, so such a result lands on the
                        // first job. The object is attached to that job in place and the adapter
                        // redraws.
                        int index = jsonData.optInt("index");
                        JSONObject job = recruitPresenter.getJobs().get(index);
                        job.put("spread_data", jsonData);
                        recruitAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showContact(String name, String mobile, String qq, String email) {
        recruitAdapter.setPromotionInfo(name, mobile, qq, email);
    }

    @Override
    public void showLoading(String message) {
        showLoadingDialog(getActivity(), message);
    }

    /**
     * Clears cursor and page before loading so the request starts from page 1; it is public so
     * callers outside the list can trigger it.
     */
    public void refreshData() {
        lastId = "";
        page = 1;

        recruitPresenter.loadJobs();
        listView.refreshAsync();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showItems(List<JSONObject> list) {
        recruitAdapter.setPositions(list);
        recruitAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int status, boolean more) {


        // Page 1 without more data passes 14 instead of the status, e.g. checkEndReached(1, 15,
        // 14); any other case passes the presenter's status.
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
    public void showPair(String first, String second) {


        "1".equals(first);
        // The adapter takes the pair in swapped order: second, then first.
        recruitAdapter.setRecruitType(second, first);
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
     * Stores the cursor the presenter supplies; refreshData clears it again.
     */
    @Override
    public void setKeyword(String id) {
        lastId = id;
    }

    /**
     * Clearing the jobs makes hasJobs false, so the next onCreateView on this instance loads them
     * again.
     */
    @Override
    public void onDetach() {
        if (recruitPresenter != null) {
            recruitPresenter.clearJobs();
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
