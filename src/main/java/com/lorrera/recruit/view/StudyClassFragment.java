/*
 * Shows a paged list of courses from CoursePresenter, with two filter tabs and a course count
 * line. onCreateView inflates the layout, creates and attaches the presenter and wires the tabs
 * and the list only once, caching them in rootView. Each load passes classType, and the presenter
 * answers through the MessageView callbacks, which set the count text, replace the adapter's items
 * and settle the footer. Tab clicks, pull-to-refresh, load-more and retry all call loadCourses
 * with the current classType; they differ only in how they change page and keyword first.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.CoursePresenter;
import com.lorrera.recruit.support.AppContextHolder;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.adapater.CourseListAdapter;
import com.lorrera.recruit.view.contract.MessageView;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class StudyClassFragment extends BaseFragment implements MessageView {
    private XListView listView;
    private View rootView;
    private TextView countText, allTab, goodTab;
    private int page = 1;
    private String keyword = "";
    /**
     * "0" selects the all tab and "1" the good tab, matching the two ids handled in onClick; the
     * default agrees with the first load.
     */
    private String classType = "0";

    private CourseListAdapter adapter;
    private CoursePresenter presenter;

    /**
     * Skips the request when the presenter already has courses, so returning to a cached view
     * keeps the current tab's data.
     */
    private void requestData() {
        if (!presenter.hasCourses()) {
            showErrorMessage(1, "");
            presenter.loadCourses(classType);
        }
    }

    private void initListView() {
        listView = rootView.findViewById(R.id.mListView);
        adapter = new CourseListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh keeps the selected classType and only rewinds paging, so it reloads the
                // tab already shown.
                page = 1;
                keyword = "";
                presenter.loadCourses(classType);
                listView.refreshAsync();
            }
        });
        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // Advanced before loadCourses so that getPageNo reports the new page during that
                // load.
                page++;
                presenter.loadCourses(classType);
                listView.resetFooter();
            }
        });
    }

    private void initViews() {
        countText = rootView.findViewById(R.id.tv_class_count);
        allTab = rootView.findViewById(R.id.tv_class_all);
        goodTab = rootView.findViewById(R.id.tv_class_good);
        allTab.setOnClickListener(this);
        goodTab.setOnClickListener(this);
        initLoadingLayout(rootView);
        initListView();
    }

    /**
     * The tab whose code equals value gets white text on the solid corner background, and the
     * other gets blue text on the off icon; a value other than "0" or "1" would leave both tabs
     * styled as unselected. Unlike requestData, a tab switch always reloads: it resets page and
     * keyword and stores classType before loadCourses, so the request uses the new filter.
     */
    private void switchTab(String value) {
        allTab.setTextColor(Color.parseColor(value.equals("0") ? "#ffffff" : "#4066f3"));
        allTab.setBackground(ContextCompat.getDrawable(AppContextHolder.getContext(), value.equals("0") ? R.drawable.enp_bg_solid_4066f3_corner : R.mipmap.enp_activity_choice_off_icon));
        goodTab.setTextColor(Color.parseColor(value.equals("1") ? "#ffffff" : "#4066f3"));
        goodTab.setBackground(ContextCompat.getDrawable(AppContextHolder.getContext(), value.equals("1") ? R.drawable.enp_bg_solid_4066f3_corner : R.mipmap.enp_activity_choice_off_icon));
        showErrorMessage(1, "");
        page = 1;
        keyword = "";
        classType = value;
        presenter.loadCourses(classType);
    }

    @Override
    public void onLoadRetryClick() {
        showErrorMessage(1, "");
        presenter.loadCourses(classType);
        super.onLoadRetryClick();
    }

    @Override
    public void showNotice(String value) {
        // The count is placed inside a coloured font tag; for value "12" the line reads 共12节相关课程
        // with "12节" coloured.
        countText.setText(Html.fromHtml("共<font color=#4e74d9>" + value + "节</font>相关课程"));
    }

    @Override
    public void showMessages(List<JSONObject> messages) {
        adapter.setItems(messages);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateMessageStatus(int loadState, boolean total) {
        // On page 1 with total false, 14 replaces loadState in the call; every other case forwards
        // loadState.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_class_all) {
            switchTab("0");
        } else if (id == R.id.tv_class_good) {
            switchTab("1");
        }
        super.onClick(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_study_class, null);
            presenter = DataFactory.getInstance().createCoursePresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }
        // A reused rootView can still hang on its previous parent, so it is removed to let the
        // caller attach it again without Android rejecting a view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        requestData();
        return rootView;
    }
}
