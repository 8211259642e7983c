/*
 * Lists collected resumes, optionally filtered by a position tag chosen on another screen.
 * onCreate gets a ResumeListManager from DataFactory and binds this activity to it as its
 * PagedView, then starts the first load. Paging and keyword state live here in pageIndex and
 * searchKey and are exposed through getPageNo and getKeyword, while loadList itself receives only
 * jobFlag. The overridden PagedView methods show the items, the paging end, errors and the resume
 * count. Refresh, load-more, retry and a new filter choice each adjust this state before calling
 * loadList again.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeListManager;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.adapater.ResumeCollectAdapter;
import com.lorrera.recruit.view.contract.PagedView;
import com.lorrera.recruit.widget.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 简历收藏
 */
public class CollectioResumeActivity extends BaseActivity implements PagedView {
    private TextView resumeCountView, jobConditionView;
    private XListView listView;
    private ResumeCollectAdapter adapter;
    /**
     * Starts at 1; refresh and a new position filter reset it to 1, and load-more increments it.
     */
    private int pageIndex = 1;
    private String searchKey = "";
    /**
     * Empty means no position filter. It is replaced by the jobFlag returned from position
     * selection, even when the returned name is empty.
     */
    private String jobFlag = "";
    private ResumeListManager resumeManager;

    private void loadResumes() {
        showErrorMessage(1, "");
        resumeManager.loadList(jobFlag);
    }

    private void initListView() {
        listView = (XListView) findViewById(R.id.mListView);
        adapter = new ResumeCollectAdapter(this, resumeManager);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Page and keyword are reset before loadList, so getPageNo already reports page 1
                // during the call.
                pageIndex = 1;
                searchKey = "";
                resumeManager.loadList(jobFlag);
                listView.refreshAsync();
            }
        });
        //加载更多
        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // Incremented before loadList so the call sees the next page number, for example 2
                // on the first load-more.
                pageIndex++;
                resumeManager.loadList(jobFlag);
                listView.resetFooter();
            }
        });
    }

    private void initTitleViews() {
        initTitleBar("收藏的简历", "", true, false, "#ffffff");
        initLoadingLayout();
        resumeCountView = (TextView) findViewById(R.id.tv_get_resume_number);
        jobConditionView = (TextView) findClickableView(R.id.tv_select_all_job_condition, true);
        initListView();
    }

    @Override
    public void onBackClick() {
        finish();
        super.onBackClick();
    }

    @Override
    public void onLoadRetryClick() {
        showErrorMessage(1, "");
        resumeManager.loadList(jobFlag);
        super.onLoadRetryClick();
    }


    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showLoading(String text) {
        showLoadingDialog(this, text);
    }

    @Override
    public void showItems(List<JSONObject> itemList) {
        adapter.setData(itemList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int countOnPage, boolean emptyFlag) {
        // On the first page with data, the fixed 14 is passed instead of the real count, alongside
        // 15; every other case passes countOnPage, for example page 3 with 7 items.
        if (pageIndex == 1 && !emptyFlag) {
            listView.checkEndReached(pageIndex, 15, 14);
        } else {
            listView.checkEndReached(pageIndex, 15, countOnPage);
        }
    }

    @Override
    public void showErrorMessage(int loadingState, String msg) {
        // Only state 3 hides the resume count. showResumeCount shows it again.
        if (loadingState == 3) {
            resumeCountView.setVisibility(View.GONE);
        }
        setLoadingState(loadingState, listView, msg);
    }

    @Override
    public void showResumeCount(int resumeCount) {
        resumeCountView.setVisibility(View.VISIBLE);
        // Negative counts are shown as 0, and the number is wrapped in a font tag so Html.fromHtml
        // colours only the figure.
        resumeCountView.setText(Html.fromHtml("简历共<font color=#ff5105>" + (resumeCount > 0 ? resumeCount : 0) + "</font>份"));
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0x101 is the request code onClick uses for PositionSelectionActivity; the list reloads
        // from page 1 only when a position name came back.
        if (requestCode == 0x101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String choicePositionName = data.getStringExtra("positionName");
                jobFlag = data.getStringExtra("jobFlag");
                if (!TextUtils.isEmpty(choicePositionName)) {
                    showErrorMessage(1, "");
                    pageIndex = 1;
                    searchKey = "";
                    jobConditionView.setText(choicePositionName);
                    resumeManager.loadList(jobFlag);
                }
            }
            // Returns early, so this result is not passed on to super.
            return;
        } else if (requestCode == 0x162 && resultCode == Activity.RESULT_OK) {
            // 0x162 results carry a map under returnResumeListData; after it is read, the adapter
            // is asked to redraw.
            HashMap<String, String> params = (HashMap<String, String>) data.getSerializableExtra("returnResumeListData");
            String pos = AppUtils.getValue(params, "position");
            if (!TextUtils.isEmpty(pos)) {
                int position = Integer.valueOf(pos);
            }
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_select_all_job_condition) { // 选择职位
            Intent intent = new Intent(CollectioResumeActivity.this, PositionSelectionActivity.class);
            intent.putExtra("apiName", "get_fav_tag");
            startActivityForResult(intent, 0x101);
        }

        super.onClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_collection_resume);
        // The manager must exist before initTitleViews, because initListView hands resumeManager
        // to the adapter it builds.
        resumeManager = DataFactory.getInstance().createResumeListManager();
        resumeManager.bind(this, this);
        initTitleViews();
        loadResumes();
    }
}
