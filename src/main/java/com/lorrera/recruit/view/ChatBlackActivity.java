/*
 * Shows the chat blacklist as a paged list backed by a BlacklistPresenter. onCreate gets the
 * presenter from DataFactory and attaches this activity as its PageListView, then builds the title
 * bar, loading layout and XListView before the first load. The presenter reads the page number and
 * keyword through getPageNo and getKeyword, and sends results back through showPage,
 * updateItemStatus and showErrorMessage. That makes pageIndex and keyword the state both sides
 * share. Pull-to-refresh resets them to page 1 with an empty keyword, and load-more advances
 * pageIndex before asking for data.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.BlacklistPresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.adapater.BlackListAdapter;
import com.lorrera.recruit.view.contract.PageListView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

//黑名单
public class ChatBlackActivity extends BaseActivity implements PageListView {

    /**
     * Created in onCreate before initViews, because initListView passes it to the adapter.
     */
    private BlacklistPresenter blacklistPresenter;
    private XListView listView;
    private BlackListAdapter blackListAdapter;
    /**
     * Read by the presenter through getKeyword; refresh resets it to empty and setKeyword replaces
     * it.
     */
    private String keyword = "";
    /**
     * 1-based page counter that refresh sets back to 1 and load-more increments.
     */
    private int pageIndex = 1;


    /**
     * Puts the list into loading state 1 before the request, so it stays there until the presenter
     * answers through showPage or showErrorMessage.
     */
    private void loadList() {
        showErrorMessage(1, "");
        blacklistPresenter.loadBlacklist();
    }

    private void initListView() {
        listView = (XListView) this.findViewById(R.id.mListView);
        // The adapter also receives the presenter, so row actions can go through it.
        blackListAdapter = new BlackListAdapter(this, blacklistPresenter);
        listView.setAdapter(blackListAdapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Keyword and page are cleared before loadBlacklist, so the presenter reads page 1
                // with no keyword.
                ChatBlackActivity.this.keyword = "";
                ChatBlackActivity.this.pageIndex = 1;
                blacklistPresenter.loadBlacklist();
                listView.refreshAsync();
            }
        });
        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request, so getPageNo already returns the page being
                // fetched.
                ChatBlackActivity.this.pageIndex++;
                blacklistPresenter.loadBlacklist();
                listView.resetFooter();
            }
        });
    }

    private void initViews() {
        initTitleBar("黑名单", "", true, true, "#ffffff");
        this.initLoadingLayout();
        this.initListView();

    }

    @Override
    public void onBackClick() {
        // Finishes the activity first, then runs the base back handling.
        this.finish();
        super.onBackClick();

    }

    @Override
    public void onLoadRetryClick() {
        // Retry repeats the loadList steps: loading state 1, then a new request for the current
        // pageIndex and keyword.
        showErrorMessage(1, "");
        blacklistPresenter.loadBlacklist();
        super.onLoadRetryClick();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        v.getId();
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.enp_activity_chat_black);

        // The presenter must exist and be attached before initViews and loadList, because both use
        // it straight away.
        this.blacklistPresenter = DataFactory.getInstance().createBlacklistPresenter();
        this.blacklistPresenter.attach(this, this);
        initViews();
        loadList();
    }

    @Override
    public void showLoading(String loadText) {
        showLoadingDialog(ChatBlackActivity.this, loadText);
    }

    @Override
    public void showPage(List<JSONObject> jsonObjectList) {
        // Replaces the adapter's items with the given list, then redraws the rows.
        blackListAdapter.setItems(jsonObjectList);
        blackListAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int index, boolean isSuccess) {
        // For a failed response on page 1, checkEndReached gets a fixed 14 in place of the index.
        // Otherwise it gets the index the presenter reports, always together with pageIndex and
        // 15.
        if (this.pageIndex == 1 && !isSuccess) {
            listView.checkEndReached(this.pageIndex, 15, 14);
        } else {
            listView.checkEndReached(this.pageIndex, 15, index);
        }
    }

    @Override
    public void showErrorMessage(int iLoadState, String sEmptyShowText) {
        // Forwards the presenter's state code and empty-list text to the base setLoadingState for
        // the list view.
        setLoadingState(iLoadState, listView, sEmptyShowText);

    }


    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public int getPageNo() {
        // The presenter reads this while building a request, so after load-more it already holds
        // the page being fetched.
        return pageIndex;
    }

    @Override
    public void setKeyword(String key) {
        this.keyword = key;
    }
}
