/*
 * Paged list of recharge records backed by RecordPresenter2. The presenter pulls paging state
 * through getPageNo and getKeyword, may store a cursor via setKeyword, and pushes results back
 * through showItems, updateItemStatus and showErrorMessage. The root view, presenter and adapter
 * are built once and reused on later onCreateView calls. showDetail forwards summary values to the
 * host, so this fragment must live in MoneyManageActivity.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.RecordPresenter2;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.contract.DetailView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class RechargeRecordFragment extends BaseFragment implements DetailView
{
    /**
     * Cached so a recreated view reuses the same list, adapter and presenter instead of inflating
     * again.
     */
    private View rootView;
    private XListView listView;
    private int page = 1;
    /**
     * Cursor kept for the presenter: refresh clears it, setKeyword stores the presenter's value,
     * and load-more leaves it as is.
     */
    private String lastId = "";
    com.lorrera.recruit.view.adapater.RechargeRecordAdapter recordAdapter;
    RecordPresenter2 recordPresenter;

    /**
     * Requests only when the presenter holds no records; when records are already loaded, nothing
     * is shown or fetched.
     */
    private void loadData() {

        if (!recordPresenter.hasRecords()) {
            showErrorMessage(1, "");
            recordPresenter.loadRecords();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_recharge_record, null);
            recordPresenter = DataFactory.getInstance().createRecordPresenter2();
            recordPresenter.attach(getActivity(), this);
            initView();
        }
        // The cached view may still sit in the previous container; detaching it first avoids the
        // IllegalStateException thrown when a view that has a parent is added again.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        loadData();
        return rootView;
    }

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        recordAdapter = new com.lorrera.recruit.view.adapater.RechargeRecordAdapter(this.getActivity());
        listView.setAdapter(recordAdapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {


                // Reset before loading so the presenter reads page 1 and an empty cursor.
                page = 1;
                lastId = "";
                recordPresenter.loadRecords();
                listView.refreshAsync();
            }
        });
        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // The page grows before the call so the presenter fetches the next one.
                page++;
                recordPresenter.loadRecords();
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
        recordPresenter.loadRecords();
        super.onLoadRetryClick();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        v.getId();

        super.onClick(v);
    }

    @Override
    public void showItems(List<JSONObject> list) {
        recordAdapter.setItems(list);
        recordAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int status, boolean more) {

        // On page 1 with no more data, 14 is passed in place of the presenter's status; e.g. page
        // 1 with more=false gives checkEndReached(1, 15, 14), while page 3 with status s gives
        // checkEndReached(3, 15, s).
        if (this.page == 1 && !more)
            listView.checkEndReached(this.page, 15, 14);
        else
            listView.checkEndReached(this.page, 15, status);
    }

    @Override
    public void showErrorMessage(int state, String message) {
        setLoadingState(state, listView, message);
    }

    /**
     * The cast throws ClassCastException if the host is any other activity.
     */
    @Override
    public void showDetail(String date, String balance, String amount) {
        ((MoneyManageActivity)getActivity()).setMoneyValues(date, balance, amount);
    }

    @Override
    public String getKeyword() {
        return lastId;
    }

    @Override
    public int getPageNo() {
        return page;
    }

    @Override
    public void setKeyword(String id) {
        lastId = id;
    }
}
