/*
 * Sign-in list screen backed by FairSignPresenter. The presenter reads page and keyword through
 * getPageNo and getKeyword and returns rows through showItems, updateItemStatus and
 * showErrorMessage. The list loads once in onCreate; pull-to-refresh restarts at page 1 and
 * load-more asks for the next page.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.FairSignPresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.adapater.SignListAdapter;
import com.lorrera.recruit.view.contract.ItemsView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class RecruitSignListActivity extends BaseActivity implements ItemsView
{

    private XListView listView;
    private FairSignPresenter signPresenter = null;
    private int page = 1;
    private SignListAdapter signListAdapter;
    /**
     * Starts null and becomes "" only on refresh; setKeyword does not change it, so the presenter
     * sees null until the first refresh.
     */
    private String keyword;

    /**
     * Puts the loading layout in state 1 before the initial load.
     */
    private void loadData() {
        showErrorMessage(1, "");
        signPresenter.loadSignList();
    }


    private void initView() {
        initTitleBar("招聘签到", "", true, true, "#ffffff");
        initLoadingLayout();

        listView = (XListView) findView(R.id.listView);
        signListAdapter = new SignListAdapter(this);
        listView.setAdapter(signListAdapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {

                // Page and keyword are reset before loading so the presenter requests the first
                // page.
                page = 1;
                keyword = "";
                signPresenter.loadSignList();
                listView.refreshAsync();
            }
        });

        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // The page grows first so the presenter fetches the next one.
                page++;
                signPresenter.loadSignList();
                listView.resetFooter();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_sign_list);
        // The presenter must exist before initView's listeners or loadData can call it.
        signPresenter = DataFactory.getInstance().createFairSignPresenter();
        signPresenter.attach(this, this);
        initView();
        loadData();
    }

    @Override
    public void onBackClick() {
        // The base back handling runs before finish.
        super.onBackClick();
        this.finish();
    }


    @Override
    public void showItems(List<JSONObject> list) {
        signListAdapter.setItems(list);
        signListAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int status, boolean more) {
        // Same end check as the other lists: 14 on page 1 without more data, otherwise the status
        // given.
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
    public String getKeyword() {
        return keyword;
    }

    @Override
    public int getPageNo() {
        return page;
    }

    @Override
    public void setKeyword(String id) {


    }


}
