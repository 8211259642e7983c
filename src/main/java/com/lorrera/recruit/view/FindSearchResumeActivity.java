/*
 * Searches for resumes and shows the results in an XListView with paging, using the same
 * page-and-cursor scheme as the other resume lists. onCreate sets up the presenter and views, then
 * restores searchParams from the launching intent into a JobConditionFilter; the first fetch waits
 * for the GeoUtils location callback. Whenever the filter reports new conditions, they replace
 * searchParams and the list reloads from page 1. The filter's popup takes priority over back
 * presses and title taps. Tapping the title opens SearchResumeActivity and closes this screen.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.basic.location.GeoUtils;
import com.basic.location.LocationInfo;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeSearchPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.JobConditionFilter;
import com.app.lorrera.utils.JsonUtils;
import com.lorrera.recruit.view.adapater.SearchResumeAdapter;
import com.lorrera.recruit.view.contract.SelectionView;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索人才
 */
public class FindSearchResumeActivity extends BaseActivity implements SelectionView {
    private ResumeSearchPresenter presenter = null;
    private XListView listView;
    private SearchResumeAdapter adapter;
    private TextView  titleSearchView;  private View lineView;
    /**
     * Holds the filter popup; its callback replaces searchParams wholesale through
     * onSearchConditionChanged.
     */
    private JobConditionFilter conditionHelper;
    private int pageIndex = 1;
    private String cursor = "";
    private HashMap<String, String> searchParams = new HashMap<>();

    private void subscribeData() {
        // Each location callback starts a search with the current searchParams; the first fetch
        // after onCreate happens only here.
        GeoUtils.toRequest(this).register((isCache, locationInfo) -> {
            loadResumes(isCache, locationInfo);
        });
    }


    private void restoreSearchParams() {
        // Intent parameters replace the map as a whole and also set the filter UI. A non-empty
        // keyword sets the title, and the adapter gets the keyword even when it is null.
        HashMap searchItem = AppUtils.getIntentParams(this);
        if (searchItem != null && !searchItem.isEmpty()) {
            searchParams = searchItem;
            conditionHelper.setConditions(searchParams);
            String keyword = searchParams.get("keyword");
            if(!TextUtils.isEmpty(keyword)){
                titleSearchView.setText(keyword);
            }
            adapter.setSearchKeyword(keyword);

        } else {
            searchParams = new HashMap<>();
        }
        // Loading state is shown before subscribing because no results arrive until the location
        // callback fires.
        showLoadState(1, "");
        subscribeData();
    }

    private void initListView() {
        listView = (XListView) findView(R.id.mListView);
        adapter = new SearchResumeAdapter(this, presenter, this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(() -> refreshResumes());

        listView.setOnLoadListener(() -> loadMoreResumes());
    }

    private void initViews() {
        // Views must exist before restoreSearchParams, which uses conditionHelper, titleSearchView
        // and adapter.
        conditionHelper =new JobConditionFilter(this,(params)-> onSearchConditionChanged(params));
        titleSearchView = (TextView) findClickableView(R.id.tv_titleSearch, true);
        lineView = findClickableView(R.id.view_line, true);
        findClickableView(R.id.iv_back, true);
        initLoadingLayout();
        initListView();
    }

    private void loadResumes(boolean isCache, LocationInfo locationInfo) {
        presenter.searchResumes(searchParams);
    }

    private void loadMoreResumes() {
        // Incremented before the search so getPageIndex already reports the next page.
        pageIndex += 1;
        presenter.searchResumes(searchParams);
        listView.resetFooter();
    }

    private void onSearchConditionChanged(HashMap params) {
        // The filter's map replaces the old one, so keys it omits are dropped; the reload then
        // starts from page 1.
        searchParams = params;
        showLoadState(1, "");
        refreshResumes();
    }

    private void refreshResumes() {
        pageIndex = 1;
        cursor = "";
        presenter.searchResumes(searchParams);
        listView.refreshAsync();
    }


    @Override
    public void onBackClick() {

    }

    @Override
    public void onLoadRetryClick() {
        showLoadState(1, "");
        presenter.searchResumes(searchParams);
        super.onLoadRetryClick();
    }

    @Override
    public void showItems(List<JSONObject> items) {
        adapter.setResumes(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemStatus(int unReadCount, boolean ishost) {
        // Follows the same end-of-list rule as the filtered resume list: page 1 with ishost false
        // passes a fixed 14; otherwise unReadCount is passed.
        if (pageIndex!=1||ishost) {
            listView.checkEndReached(pageIndex,15, unReadCount);

        } else {
            listView.checkEndReached(pageIndex,15, 14);

        }
    }

    @Override
    public void showLoadState(int loadingState, String msg) {
        setLoadingState(loadingState, listView, msg);
        // Only the empty-result state 3 with that exact message moves focus onto lineView.
        if(loadingState==3&&"暂无信息".equals(msg)){
            lineView.requestFocusFromTouch();
        }
    }

    @Override
    public String getCursor() {
        return cursor;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void setCursor(String cursor) {
        this.cursor=cursor;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request code, the result only redraws the adapter.
        if (requestCode == 354 && resultCode == RESULT_OK) {
            HashMap remarkMap = (HashMap) data.getSerializableExtra("returnResumeListData");
            String positionStr = AppUtils.getValue(remarkMap, "position");
            if(!TextUtils.isEmpty(positionStr)){
                int position=Integer.valueOf(positionStr);
            }
            adapter.notifyDataSetChanged();

        }
        if (requestCode == 261
                && resultCode == RESULT_OK) {
            // The extra is a JSON array whose "code" fields are joined with commas; for example,
            // [{"code":"a"},{"code":"b"}] gives "a,b". Both the raw JSON and the joined string go
            // to setHopeJob. An empty extra clears both, and malformed JSON is only logged,
            // leaving the filter unchanged.
            String hopeJobData = data.getStringExtra("data");
            if (!TextUtils.isEmpty(hopeJobData)) {
                try {
                    JSONArray array = new JSONArray(hopeJobData);
                    String educationStr = JsonUtils.joinField(array,",", "code");
                    conditionHelper.setHopeJob(hopeJobData,educationStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                conditionHelper.setHopeJob("","");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open filter popup consumes the back press and is closed instead of leaving the
        // activity.
        if(conditionHelper.dismissPopup()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_titleSearch) {
            // With the popup open, the tap only closes it; otherwise this screen is replaced by
            // SearchResumeActivity.
            if(!conditionHelper.dismissPopup()){
                AppUtils.startActivity(this, SearchResumeActivity.class);
                finish();

            }
        } else if (id == R.id.iv_back) {
            // Goes through onBackPressed so the popup rule above also applies to the back icon.
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_find_search_resume);
        // The presenter must exist before initViews because the adapter receives it.
        presenter = DataFactory.getInstance().createResumeSearchPresenter();
        presenter.init(this, this);
        initViews();
        restoreSearchParams();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showSelection(String title, String msg, String selectSubmitUrl) {
        // Shows a dialog whose confirm button, labeled with msg, opens selectSubmitUrl through
        // AppUtils.openUrl; cancel only closes it.
        CommonDialog dialog = new CommonDialog(this, title,1);
        dialog.setButtonTexts(msg,"");
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                AppUtils.openUrl(FindSearchResumeActivity.this, selectSubmitUrl, false);

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }
}
