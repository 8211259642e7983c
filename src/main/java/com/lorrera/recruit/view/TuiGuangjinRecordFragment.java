/*
 * Lists paged records in an XListView, with the loading done by a RecordPresenter from
 * DataFactory. The fragment is the presenter's ContactView: the presenter reads pageNo and keyword
 * through the getters and pushes results back through showItems, updateItemStatus and
 * showErrorMessage. showPhone and showDetail forward values to the host activity. rootView and the
 * presenter are created only on the first onCreateView; later calls reuse the same view after
 * detaching it from its old parent. Data loads on the first view creation for which the presenter
 * reports nothing loaded yet.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.RecordPresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.adapater.RecordAdapter;
import com.lorrera.recruit.view.contract.ContactView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class TuiGuangjinRecordFragment extends BaseFragment implements ContactView {

    private RecordPresenter presenter;
    /**
     * Starts at 1, is reset to 1 by pull-to-refresh and goes up by one on each load-more. The
     * presenter reads it through getPageNo.
     */
    private int pageNo = 1;
    private String keyword = "";
    private XListView listView;
    private RecordAdapter adapter;

    private View rootView;

    public TuiGuangjinRecordFragment() {
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        };
    }

    private void loadRecordsIfNeeded() {
        // The isLoaded check means recreating the view reuses the data already fetched instead of
        // requesting it again.
        if (!presenter.isLoaded()) {
            showErrorMessage(1, "");
            presenter.loadData();
        }
    }

    private void initList() {

        listView = (XListView) rootView.findViewById(R.id.mListView);
        adapter = new RecordAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // Page and keyword are reset before loadData, because the presenter reads both
                // through the getters when it builds the request.
                pageNo = 1;
                keyword = "";
                presenter.loadData();
                listView.refreshAsync();
            }
        });
        listView.setOnLoadListener(new XListView.LoadListener() {

            @Override
            public void onLoadMore() {
                // Incremented before loadData, so after the first page the presenter asks for page
                // 2.
                pageNo++;
                presenter.loadData();
                listView.resetFooter();
            }
        });

    }

    private void initViews() {

        initLoadingLayout(rootView);
        initList();
    }

    /**
     * Both this and showDetail cast the host to MoneyManageActivity, so attaching the fragment to
     * any other activity throws ClassCastException here.
     */
    @Override
    public void showPhone(String message) {
        ((MoneyManageActivity) getActivity()).setDialogMessage(message);
    }

    @Override
    public void onLoadRetryClick() {
        super.onLoadRetryClick();

        // Uses the same state 1 as the first load before asking the presenter again.
        showErrorMessage(1, "");
        presenter.loadData();
    }

    @Override
    public void onTitleRightClick() {
        getActivity().finish();
        super.onTitleRightClick();
    }

    @Override
    public void showItems(List<JSONObject> list) {
        // Replaces the adapter's list with the presenter's list, then redraws it.
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void updateItemStatus(int countOnPage, boolean willUpdateData) {

        if(pageNo==1&&!willUpdateData){

            // Both branches pass 15 as the page size; only the first page with willUpdateData
            // false passes 14 instead of countOnPage.
            listView.checkEndReached(pageNo, 15,14);
        }else {

            listView.checkEndReached(pageNo, 15, countOnPage);
        }
    }

    @Override
    public void showErrorMessage(int loadingState, String message) {
        // The loading state is applied over the list view, the same view used in every state
        // change.
        setLoadingState(loadingState, listView, message);
    }

    @Override
    public void showDetail(String item, String money, String bottom_msg) {
        ((MoneyManageActivity) getActivity()).setMoneyValues(item,money,bottom_msg);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view and presenter are built once and reused across view recreation, which keeps the
        // loaded list and pageNo.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.enp_fragment_tui_guang_jin, null);
            presenter = DataFactory.getInstance().createRecordPresenter();
            presenter.init(getActivity(), this);

            initViews();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so the reused view is removed from its previous
        // container before it is returned again.
        if (parent != null) {
            parent.removeView(rootView);
        }

        loadRecordsIfNeeded();//延迟加载
        return rootView;
    }
}
