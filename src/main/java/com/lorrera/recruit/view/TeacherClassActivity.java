/*
 * Lists the courses a given teacher has published, with the teacher id taken from the "teacherId"
 * extra. onCreate creates LecturerCoursePresenter, attaches this activity as its ItemListView,
 * builds the list and title bar, and then requests data. Pull-to-refresh, load-more and retry each
 * call loadLecturerCourses with teacherId after adjusting page and keyword, which the presenter
 * can read back through getPageNo and getKeyword. Results come back through showItems and
 * updateItemStatus.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.LecturerCoursePresenter;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.adapater.CourseListAdapter;
import com.lorrera.recruit.view.contract.ItemListView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 老师发布的课程列表
 */
public class TeacherClassActivity extends BaseActivity implements ItemListView {
    private XListView listView;
    private int page = 1;
    private String keyword = "";
    /**
     * Overwritten from the intent in initViews; a missing extra leaves it null.
     */
    private String teacherId = "";

    private CourseListAdapter adapter;
    private LecturerCoursePresenter presenter;

    /**
     * Skips the request when courses are already loaded; otherwise it shows state 1 first.
     */
    private void requestData() {
        if (!presenter.hasCourses()) {
            showErrorMessage(1, "");
            presenter.loadLecturerCourses(teacherId);
        }
    }

    private void initListView() {
        listView = findViewById(R.id.mListView);
        adapter = new CourseListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging to the first page and clears the keyword before reloading this
                // teacher's courses.
                page = 1;
                keyword = "";
                presenter.loadLecturerCourses(teacherId);
                listView.refreshAsync();
            }
        });
        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // Incremented ahead of the load, so the presenter sees page 2 after the first
                // load-more.
                page++;
                presenter.loadLecturerCourses(teacherId);
                listView.resetFooter();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_teacher_class);
        presenter = DataFactory.getInstance().createLecturerCoursePresenter();
        presenter.attach(this, this);
        // The teacher id and the list view are set up in initViews, so requestData has to come
        // after it.
        initViews();
        requestData();
    }

    private void initViews() {
        initLoadingLayout();
        initListView();
        this.teacherId = getIntent().getStringExtra("teacherId");
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_titleSearchMoreResume)).setText("发布的课程");
    }

    @Override
    public void onLoadRetryClick() {
        showErrorMessage(1, "");
        presenter.loadLecturerCourses(teacherId);
        super.onLoadRetryClick();
    }

    @Override
    public void showItems(List<JSONObject> messages) {
        adapter.setItems(messages);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int loadState, boolean total) {
        // Only page 1 with total false swaps 14 in for loadState; every later page forwards
        // loadState unchanged.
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
        // The back icon finishes the activity before the base click handling runs.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
        super.onClick(v);
    }
}
