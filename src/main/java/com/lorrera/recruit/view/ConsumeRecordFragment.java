/*
 * Shows consumption records in two tabs, promotion money and balance, inside a host activity. The
 * first onCreateView inflates the layout, creates a ConsumeRecordManager from DataFactory, binds
 * this fragment to it as its FormView, and wires up the tabs and the list; later calls reuse the
 * cached rootView. pageIndex, searchKey and tabType hold the paging and tab state. loadPage
 * receives only tabType, while the page and keyword are exposed through getPageNo and getKeyword.
 * Totals go to the host through showFormField, so the host must be a MoneyManageActivity.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ConsumeRecordManager;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.adapater.ConsumeRecordAdapter;
import com.lorrera.recruit.view.contract.FormView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 消费记录Fragment页面
 */
public class ConsumeRecordFragment extends BaseFragment implements FormView {
    /**
     * Inflated once and kept across onCreateView calls, so the views and listeners are set up only
     * the first time.
     */
    private View rootView;
    private XListView listView;
    private TextView promotionTab, balanceTab;
    private int pageIndex = 1;
    private String searchKey = "";
    //数据适配器
    private ConsumeRecordAdapter recordAdapter;

    private int tabType = 1;//1推广金 2余额

    private ConsumeRecordManager recordManager;

    /**
     * 开始加载数据
     */
    private void loadDataIfEmpty() {
        // Loads only when the manager reports nothing loaded yet, so returning to the cached view
        // does not load again.
        if (!recordManager.isLoaded()) {
            showErrorMessage(1, "");
            recordManager.loadPage(tabType);
        }
    }

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.mListView);
        recordAdapter = new ConsumeRecordAdapter(getActivity());
        listView.setAdapter(recordAdapter);
        //刷新
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Page and keyword are reset before loadPage, so the request is for page 1 of the
                // current tab.
                pageIndex = 1;
                searchKey = "";
                recordManager.loadPage(tabType);
                listView.refreshAsync();
            }
        });
        //加载更多
        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // Incremented before loadPage, so the call sees the next page number.
                pageIndex++;
                recordManager.loadPage(tabType);
                listView.resetFooter();
            }
        });
    }

    /**
     * 初始化View实例
     */
    private void initViews() {
        initLoadingLayout(rootView);
        listView = (XListView) rootView.findViewById(R.id.mListView);
        promotionTab = (TextView) rootView.findViewById(R.id.tv_tui_guang_jin_xiao_fei);
        balanceTab =  (TextView) rootView.findViewById(R.id.tv_yu_e_xiao_fei);
        promotionTab.setOnClickListener(this);
        balanceTab.setOnClickListener(this);

        initListView();
    }

    /**
     * Swaps the selected and unselected drawables and text colours between the two tabs, then
     * restarts paging at page 1 for the new tabType.
     */
    private void switchTab(boolean promotionMoney) {
        if (promotionMoney) {
            tabType = 1;
            promotionTab.setBackground(getResources().getDrawable(R.drawable.enp_shape_fragment_resume_left_select_title));
            balanceTab.setBackground(getResources().getDrawable(R.drawable.enp_shape_fragment_resume_right_unselect_title));
            promotionTab.setTextColor(getResources().getColor(R.color.color_ffffff));
            balanceTab.setTextColor(getResources().getColor(R.color.color_4e74d9));
        } else {
            tabType = 2;
            promotionTab.setBackground(getResources().getDrawable(R.drawable.enp_shape_fragment_resume_left_unselect_title));
            balanceTab.setBackground(getResources().getDrawable(R.drawable.enp_shape_fragment_resume_right_select_title));
            promotionTab.setTextColor(getResources().getColor(R.color.color_4e74d9));
            balanceTab.setTextColor(getResources().getColor(R.color.color_ffffff));
        }
        this.pageIndex = 1;
        this.searchKey = "";
        recordManager.loadPage(tabType);
    }

    /** 重新加载数据 **/
    @Override
    public void onLoadRetryClick() {
        showErrorMessage(1, "");
        recordManager.loadPage(tabType);
        super.onLoadRetryClick();
    }

    @Override
    public void showItems(List<JSONObject> itemList) {
        recordAdapter.setData(itemList);
        recordAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int countOnPage, boolean emptyFlag) {
        // On the first page with data, the fixed 14 replaces countOnPage; otherwise the real count
        // is passed, for example page 2 with 6 records.
        if (pageIndex == 1 && !emptyFlag) {
            listView.checkEndReached(pageIndex, 15, 14);
        } else {
            listView.checkEndReached(pageIndex, 15, countOnPage);
        }
    }

    @Override
    public void showErrorMessage(int loadingState, String msg) {
        setLoadingState(loadingState, listView, msg);
    }

    /**
     * Casts the host activity, so a host of any other type throws ClassCastException when totals
     * arrive.
     */
    @Override
    public void showFormField(String consumeCount, String promotionTotal, String balance) {
        ((MoneyManageActivity)getActivity()).setMoneyValues(consumeCount, promotionTotal, balance);
    }

    @Override
    public String getKeyword() {
        return searchKey;
    }

    @Override
    public int getPageNo() {
        return pageIndex;
    }

    @Override
    public void setKeyword(String s) {
        searchKey = s;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_tui_guang_jin_xiao_fei) { // 推广金
            // Tapping the tab that is already selected does nothing, so it never triggers a
            // reload.
            if (tabType != 1) {
                switchTab(true);
            }
        } else if (id == R.id.tv_yu_e_xiao_fei && tabType != 2) { // 余额
            switchTab(false);
        }
        super.onClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_consume_record, null);
            recordManager = DataFactory.getInstance().createConsumeRecordManager();
            recordManager.bind(getActivity(), this);
            initViews();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，
        // 要不然会发生这个rootView已经有parent的错误
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every onCreateView and relies on isLoaded to skip repeated loads.
        loadDataIfEmpty();
        return rootView;
    }
}
