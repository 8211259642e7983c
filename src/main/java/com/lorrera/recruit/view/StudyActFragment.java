/*
 * Shows a pull-to-refresh list of activities from ActivityListPresenter, topped by an advert
 * carousel that is inflated as a list header. onCreateView builds the view, the presenter and the
 * listeners once and caches them in rootView, and later calls reuse them. The presenter reports
 * back through the JobListView callbacks: showFilterTags fills the carousel, showJobs replaces the
 * list items and updateJobStatus settles the end-of-list footer. The page and keyword fields hold
 * the fragment's paging state, which refresh resets, load-more advances and getPageNo and
 * getKeyword expose, since loadActivities itself takes no arguments.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ActivityListPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.view.adapater.ActivityListAdapter;
import com.lorrera.recruit.view.contract.JobListView;
import com.lorrera.recruit.widget.AdvertGallery;
import com.lorrera.recruit.widget.XListView;

import java.util.List;

import org.json.JSONObject;

public class StudyActFragment extends BaseFragment implements JobListView {
    private XListView listView;
    private View rootView;
    private AdvertGallery advertGallery;
    private LinearLayout ovalLayout;
    private RelativeLayout advLayout;

    /**
     * Starts at 1; refresh sets it back to 1, and each load-more adds 1 before the presenter is
     * called.
     */
    private int page = 1;
    private String keyword = "";

    private ActivityListAdapter adapter;
    private ActivityListPresenter presenter;

    /**
     * Loads only when the presenter holds no items, so a recreated view over a cached presenter
     * shows its existing data without a new request.
     */
    private void requestData() {
        if (!presenter.hasItems()) {
            showErrorMessage(1, "");
            presenter.loadActivities();
        }
    }

    @Override
    public void showFilterTags(List<String> pictures, List<String> redirects) {
        renderAdverts(pictures, redirects);
    }

    private void renderAdverts(List<String> pictures, List<String> redirects) {
        // An empty picture list hides the whole advert area instead of starting an empty carousel.
        if (pictures.size() > 0) {
            advLayout.setVisibility(View.VISIBLE);
            advertGallery.start(getActivity(), pictures, 3000, ovalLayout, R.drawable.enp_dot_focused, R.drawable.enp_dot_normal);
            advertGallery.setMyOnItemClickListener(new AdvertGallery.MyOnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The tapped position indexes redirects directly, so redirects must line up
                    // with pictures and hold at least as many entries; with three pictures,
                    // tapping the third opens the page at redirects.get(2).
                    AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", redirects.get(position));
                }
            });
        } else {
            advLayout.setVisibility(View.GONE);
        }
    }

    private void initListView() {
        adapter = new ActivityListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to the first page and clears the keyword before loading, so
                // getPageNo reports 1 while the request runs.
                page = 1;
                keyword = "";
                presenter.loadActivities();
                listView.refreshAsync();
            }
        });
        listView.setOnLoadListener(new XListView.LoadListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the load so getPageNo already returns the next page, for
                // example 2 after the first load-more.
                page++;
                presenter.loadActivities();
                listView.resetFooter();
            }
        });
    }

    private void initViews() {
        // The header is inflated without a parent because addHeaderView attaches it; its advert
        // views are looked up in this header view, not in rootView.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_fragment_study_act_adv, null);
        advertGallery = contentView.findViewById(R.id.adgallery);
        ovalLayout = contentView.findViewById(R.id.ovalLayout);
        advLayout = contentView.findViewById(R.id.rl_adv_area);
        listView = rootView.findViewById(R.id.mListView);
        initLoadingLayout(rootView);
        listView.addHeaderView(contentView);
        initListView();
    }

    @Override
    public void onLoadRetryClick() {
        showErrorMessage(1, "");
        presenter.loadActivities();
        super.onLoadRetryClick();
    }

    @Override
    public void showJobs(List<JSONObject> jobs) {
        adapter.setItems(jobs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateJobStatus(int loadState, boolean total) {
        // Only the first page with total false puts 14 in place of the reported state: page 1
        // gives checkEndReached(1, 15, 14), while page 3 passes loadState through unchanged.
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
    public void onClick(View view) {
        switch (view.getId()) {

        }
        super.onClick(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once per fragment instance, and the presenter is attached to this
        // fragment as its JobListView before any load can start.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_study_act, null);
            presenter = DataFactory.getInstance().createActivityListPresenter();
            presenter.attach(getActivity(), this);
            initViews();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A cached rootView may still be attached to the container from an earlier onCreateView,
        // and Android refuses to add a view that already has a parent, so it is detached first.
        if (parent != null) {
            parent.removeView(rootView);
        }
        requestData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
