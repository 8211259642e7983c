/*
 * Lists the activities a given teacher has published, with the teacher id taken from the
 * "teacherId" intent extra. onCreate creates LecturerActivityPresenter, attaches this activity as
 * its MessageListView, sets up the list and title, then requests the first page. The presenter
 * reports back through showItems and updateItemStatus. Each load passes teacherId, while the page
 * and keyword fields are exposed through getPageNo and getKeyword.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.LecturerActivityPresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.adapater.ActivityListAdapter;
import com.lorrera.recruit.view.contract.MessageListView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 老师发布的活动列表
 */
public class TeacherActActivity extends BaseActivity implements MessageListView {
    private XListView listView;
    private int page = 1;
    private String keyword = "";
    /**
     * Replaced in initViews by the intent extra, which is null when the caller sets none.
     */
    private String teacherId = "";

    private ActivityListAdapter adapter;
    private LecturerActivityPresenter presenter;

    /**
     * Loads only when the presenter holds no items yet, showing state 1 before the request.
     */
    private void requestData() {
        if (!presenter.hasItems()) {
            showErrorMessage(1, "");
            presenter.loadLecturerActivities(teacherId);
        }
    }

    private void initListView() {
        listView = findViewById(R.id.mListView);
        adapter = new ActivityListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the same teacher from page 1 with the keyword cleared.
                page = 1;
                keyword = "";
                presenter.loadLecturerActivities(teacherId);
                listView.refreshAsync();
            }
        });
        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // Raised before the load so getPageNo returns the page being requested.
                page++;
                presenter.loadLecturerActivities(teacherId);
                listView.resetFooter();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_teacher_act);
        presenter = DataFactory.getInstance().createLecturerActivityPresenter();
        presenter.attach(this, this);
        // initViews must run before requestData so that teacherId is set and listView exists when
        // the loading state and the first request use them.
        initViews();
        requestData();
    }

    private void initViews() {
        initLoadingLayout();
        initListView();
        teacherId = getIntent().getStringExtra("teacherId");
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_titleSearchMoreResume)).setText("发布的活动");
    }

    @Override
    public void onLoadRetryClick() {
        showErrorMessage(1, "");
        presenter.loadLecturerActivities(teacherId);
        super.onLoadRetryClick();
    }

    @Override
    public void showItems(List<JSONObject> activitys) {
        adapter.setItems(activitys);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int loadState, boolean total) {
        // Page 1 with total false passes 14 instead of loadState; otherwise loadState goes
        // through, for example checkEndReached(2, 15, loadState) on the second page.
        if (page == 1 && !total)
            listView.checkEndReached(page, 15, 14);
        else
            listView.checkEndReached(page, 15, loadState);
    }

    @Override
    public void showErrorMessage(int loadState, String message) {
        setLoadingState(loadState, listView, message);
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
    public void setKeyword(String value) {
        keyword = value;
    }

    @Override
    public void onClick(View v) {
        // The title bar's back icon closes the screen; other ids fall through to the base handler.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
        super.onClick(v);
    }
}
