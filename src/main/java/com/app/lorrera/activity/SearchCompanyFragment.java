/*
 * Shows a paged, filterable list of companies fetched with the "search_company" request, with a
 * keyword box and three drop-down filters for size, nature and industry. The view is built once
 * and cached. Each load runs location first: requestLocation stores latitude and longitude, then
 * requestCompanyList writes paging, filters, keyword and coordinates into the shared params map
 * and either replaces or extends companyList. Refresh, filter changes, keyword results and retry
 * all reset pageNo to 1 and clear updateFlag before loading, while load-more only advances pageNo.
 * updateConditionTabs keeps the filter tabs, their popups and MainActivity.interceptBack in step.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CompanySearchAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.FilterListPopup;
import com.app.lorrera.widget.IndustryPickerPopup;
import com.app.lorrera.widget.SListView;
import com.basic.location.GeoUtils;
import com.basic.location.LocationInfo;
import com.basic.location.LocationManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCompanyFragment extends BaseFragment implements View.OnClickListener, MainActivity.BackPressListener {

    private SListView listView;
    private EditText keywordEdit;
    private CompanySearchAdapter adapter;
    /**
     * Rows gathered across pages. It is cleared only when a successful page-1 response arrives, so
     * older rows stay in place until then.
     */
    private List<JSONObject> companyList = new ArrayList<>();
    private RelativeLayout titleBarLayout;
    private RelativeLayout conditionTitleLayout;
    private TextView companySizeText;
    private TextView companyNatureText;
    private TextView companyIndustryText;
    private ImageView companySizeArrow;
    private ImageView companyNatureArrow;
    private ImageView companyIndustryArrow;
    private ImageView backIcon;
    View rootView;
    private double latitude;
    private double longitude;
    private View conditionLine;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Request parameters. They start as the fragment arguments, and requestCompanyList overwrites
     * its paging, filter and location keys on every call.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Set by refreshTitleVisibility: true unless whichPage is SearchCompanyActivity. It decides
     * whether the adapter header is shown.
     */
    private boolean embedded;
    private String searchType = "";
    private String searchCity = "";

    private FilterListPopup sizePopup = null;
    private FilterListPopup naturePopup = null;
    private IndustryPickerPopup industryPopup = null;

    /**
     * Size and nature each hold at most one id, because a selection clears the list before adding.
     * Only the first entry is sent with the request.
     */
    private List<String> selectedSizes = new ArrayList<>();
    private List<String> selectedNatures = new ArrayList<>();
    private List<String> selectedIndustries = new ArrayList<>();

    /**
     * City code from the history preference, recorded at the last resetAndLoad. refreshIfStale
     * compares it with the current search-location city code.
     */
    private String loadedCityCode = "";
    private String isFamous = "0";
    private String searchMode = "0";

    /**
     * Stores the map as the "data" argument. With null, no arguments are set and the fragment
     * keeps its empty default map.
     */
    public static SearchCompanyFragment newInstance(HashMap<String, String> params) {
        SearchCompanyFragment searchCompanyFragment = new SearchCompanyFragment();
        if (params != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", params);
            searchCompanyFragment.setArguments(bundle);
        }
        return searchCompanyFragment;
    }

    /**
     * initViews hides the title bar only when this value is exactly "0".
     */
    public static SearchCompanyFragment newInstanceWithTitle(boolean showSearchTitle) {
        HashMap<String, String> params = new HashMap<>();
        params.put("showSearchTitle", showSearchTitle ? "1" : "0");
        return newInstance(params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The map from the arguments replaces the default empty map before any view code reads it.
        if (getArguments() != null) {
            params = (HashMap<String, String>) getArguments().getSerializable("data");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates the layout and starts a load. Later calls reuse the cached
        // view, so the rows and filter choices survive view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_company, null);
            initViews();

            resetAndLoad();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);

        // Runs on every call, including the first one, just after resetAndLoad has recorded the
        // city code.
        refreshIfStale();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A whichPage of SearchCompanyActivity gets a white status bar, and any other or missing
        // value gets the base colour. Nothing happens when params is null.
        if (params != null) {
            String whichPage = CommonUtils.getMapValue(params, "whichPage");
            if (TextUtils.isEmpty(whichPage) || !whichPage.equals("SearchCompanyActivity")) {
                initStatusBarWithDarkFont(R.color.base_color, false);
            } else {
                initStatusBarWithDarkFont(R.color.white, false);
            }
        }
    }

    /** 根据来源页面设置返回按钮显隐及列表模式 */
    private void refreshTitleVisibility() {
        if (params != null) {
            String whichPage = CommonUtils.getMapValue(params, "whichPage");
            if (!TextUtils.isEmpty(whichPage) && whichPage.equals("SearchCompanyActivity")) {
                embedded = false;
                conditionTitleLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);
            } else {
                embedded = true;
                conditionTitleLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Collapses the tabs only when a filter popup is open. updateConditionTabs(0) both
        // dismisses the popup and clears interceptBack. With no popup open, nothing happens.
        boolean isIndustryShown = false, isSizeShown = false, isNatureShown = false;
        if (industryPopup != null && industryPopup.isShowing())
            isIndustryShown = true;
        if (sizePopup != null && sizePopup.isShowing())
            isSizeShown = true;
        if (naturePopup != null && naturePopup.isShowing())
            isNatureShown = true;

        if (isIndustryShown || isNatureShown || isSizeShown)
            updateConditionTabs(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the request code the keyword box uses when the condition bar is visible. The
        // result carries the new keyword and city, and data is read without a null check.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            applyKeywordSearch(data.getStringExtra("keyword"), data.getStringExtra("search_city"));
        }
    }

    private void initViews() {
        initLoadingViews(rootView);
        initLoadingFailViews(rootView);
        companySizeText = (TextView) findViewOf(rootView, R.id.tv_companySize);
        companyNatureText = (TextView) findViewOf(rootView, R.id.tv_companyNature);
        companyIndustryText = (TextView) findViewOf(rootView, R.id.tv_companyIndustry);
        companySizeArrow = (ImageView) findViewOf(rootView, R.id.iv_companySize);
        companyNatureArrow = (ImageView) findViewOf(rootView, R.id.iv_companyNature);
        companyIndustryArrow = (ImageView) findViewOf(rootView, R.id.iv_companyIndustry);
        conditionTitleLayout = (RelativeLayout) findViewOf(rootView, R.id.rl_conditionTitle);
        conditionLine = findViewOf(rootView, R.id.view_conditionLine);
        backIcon = (ImageView) findClickableViewOf(rootView, R.id.iv_back, true);
        keywordEdit = (EditText) findClickableViewOf(rootView, R.id.et_key, true);
        LinearLayout companySize = (LinearLayout) findClickableViewOf(rootView, R.id.ll_companySize, true);
        LinearLayout companyNature = (LinearLayout) findClickableViewOf(rootView, R.id.ll_companyNature, true);
        LinearLayout companyIndustry = (LinearLayout) findClickableViewOf(rootView, R.id.ll_companyIndustry, true);
        titleBarLayout = (RelativeLayout) findViewOf(rootView, R.id.rl_titleBar);
        // Registers for back presses only when hosted by MainActivity.
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();

            mainActivity.setBackListener(this);
        }
        keywordEdit.setText(CommonUtils.getMapValue(params, "keyword"));
        searchType = CommonUtils.getMapValue(params, "searchtype");

        // Each of these is sent back unchanged on every request, except searchType and searchCity,
        // which applyKeywordSearch replaces.
        isFamous = CommonUtils.getMapValue(params, "is_famous");
        searchMode = CommonUtils.getMapValue(params, "search_type");
        searchCity = CommonUtils.getMapValue(params, "search_city");

        String showSearchTitle = CommonUtils.getMapValue(params, "showSearchTitle");
        titleBarLayout.setVisibility(TextUtils.equals("0", showSearchTitle) ? View.GONE : View.VISIBLE);
        // Must run before setupListView, because embedded has to be set before the adapter header
        // flag is applied.
        refreshTitleVisibility();
        setupListView();
    }

    /** 定位城市变化时重新加载 */
    private void refreshIfStale() {
        // Reloads only when three things hold: a load has already recorded a city code, that code
        // differs from the search-location city code, and the condition bar is visible.
        if (!TextUtils.isEmpty(loadedCityCode) && !loadedCityCode.equals(
                UserPreferences.getSearchLocationCityCode()) && conditionTitleLayout.getVisibility() == View.VISIBLE) {
            resetAndLoad();
        }
    }

    /**
     * Applies a keyword and city from the search screen. It forces searchType to "company", drops
     * all three filters, collapses the tabs and reloads with a fresh adapter.
     */
    public void applyKeywordSearch(String keyword, String city) {
        searchCity = city;
        searchType = "company";
        keywordEdit.setText(keyword);
        selectedIndustries.clear();
        selectedSizes.clear();
        selectedNatures.clear();
        updateConditionTabs(0);
        resetAdapterAndReload();
    }

    /**
     * The loading state is shown only when no rows exist yet, so a reload keeps existing rows on
     * screen until the response arrives.
     */
    private void resetAndLoad() {
        loadedCityCode = UserPreferences.getHistoryLocationCityCode();
        if (companyList == null || companyList.size() <= 0)
            setLoadingState(1, "努力加载中...");
        pageNo = 1;
        updateFlag = "";
        requestLocation();
    }

    /** 定位后发起列表请求 */
    private void requestLocation() {
        // The callback copies the coordinates without checking success, so a failed fix sends
        // whatever the location object holds. The list request always follows.
        GeoUtils.toRequest(this)
                .startLocation(new LocationManager2.LocationCallback() {
                    @Override
                    public void onLocated(boolean success, LocationInfo location) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        requestCompanyList();
                    }
                });
    }

    private void setupListView() {
        listView = (SListView) findViewOf(rootView, R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewOf(rootView, R.id.swipeRefreshLayout);
        adapter = new CompanySearchAdapter(getActivity());
        listView.setSwipeRefreshLayout(swipeRefreshLayout);
        listView.setAdapter(adapter);
        adapter.setHeaderVisible(embedded);
        // Pull-to-refresh restarts from page 1 with an empty updateFlag and takes a new location
        // fix.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                pageNo = 1;
                updateFlag = "";
                requestLocation();
            }
        });
        // Advances pageNo before requesting. requestCompanyList rolls it back if the page fails.
        listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageNo++;
                requestCompanyList();
            }
        });
    }

    private void requestCompanyList() {
        // Captures the page for this request. A reply whose page no longer matches pageNo is
        // dropped. For example, a page-2 reply arriving after a refresh has set pageNo back to 1
        // is ignored.
        final int requestPage = pageNo;
        params.put("page_pageno", "" + pageNo);
        params.put("page_pagesize", "" + pageSize);
        params.put("updateflag", updateFlag);
        params.put("searchtype", searchType);
        params.put("keyword", keywordEdit.getText().toString());
        // Sends the first selected size and nature id, or an empty string when none is chosen.
        params.put("size_id", selectedSizes.size() > 0 ? selectedSizes.get(0) : "");
        params.put("com_property", selectedNatures.size() > 0 ? selectedNatures.get(0) : "");
        String industryIds = "";
        // Joins industry ids with a trailing comma, so ["3","7"] becomes "3,7," and no selection
        // gives "".
        for (int i = 0; i < selectedIndustries.size(); i++) {
            industryIds += selectedIndustries.get(i);
            industryIds += ",";
        }
        params.put("calling_id", industryIds);
        params.put("is_famous", isFamous);
        params.put("search_type", searchMode);
        // map_x carries the longitude and map_y the latitude.
        params.put("map_x", longitude + "");
        params.put("map_y", latitude + "");
        params.put("is_simple", "0");
        params.put("search_main_area", searchCity);
        NetWorkRequest.request(getActivity(), "search_company", params, new StringCallback() {
            @Override
            public void onResult(final String result) {
                if (requestPage != pageNo)
                    return;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSuccess = jsonObject.optBoolean("success");
                    int count = 0;
                    if (isSuccess) {
                        // On a successful page 1, "time" is kept as the updateFlag for later
                        // pages, and the old rows are cleared so this page replaces them.
                        if (pageNo == 1) {
                            pageNo = 1;
                            updateFlag = jsonObject.optString("time");
                            companyList.clear();
                        }
                        JSONArray array = jsonObject.optJSONArray("data");
                        // If "data" is missing, optJSONArray returns null and length() throws,
                        // which lands in the catch branch.
                        count = array.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject object = array.optJSONObject(i);
                            companyList.add(object);
                        }
                    }
                    // A failed later page rolls pageNo back. For example, if page 3 fails, pageNo
                    // returns to 2 and the next load-more asks for page 3 again.
                    if (!isSuccess && requestPage > 1)
                        pageNo = requestPage - 1;
                    listView.setLoadStatus(isSuccess, count > 0);
                    // With rows, the list state is shown, plus a toast if this page failed. With
                    // no rows, the empty state shows either the "no info" text or the server's
                    // "msg".
                    if (companyList.size() > 0) {
                        showLoadingState(2);
                        if (!isSuccess)
                            ToastUtil.showToast("加载数据失败!");
                    } else {
                        String message = isSuccess ? "暂无信息！" : jsonObject.optString("msg");
                        setLoadingState(3, message);
                    }
                } catch (Exception e) {
                    // Any exception while parsing rolls the page back and switches to state 3,
                    // whether or not rows are already loaded.
                    if (requestPage > 1)
                        pageNo = requestPage - 1;
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                } finally {
                    // Runs for every outcome, so the refresh spinner always stops and the adapter
                    // always receives the current list.
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setCompanies(companyList);
                }
            }
        });
    }

    /**
     * A new adapter makes the old rows vanish at once. companyList itself is cleared only when the
     * page-1 response succeeds.
     */
    private void resetAdapterAndReload() {
        pageNo = 1;
        updateFlag = "";
        showLoadingState(1);
        adapter = null;
        adapter = new CompanySearchAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setHeaderVisible(embedded);
        requestLocation();
    }

    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        setLoadingState(1, "努力加载中...");
        pageNo = 1;
        updateFlag = "";
        requestLocation();
    }

    @Override
    public void setLoadingState(int state, String msg) {
        super.setLoadingState(state, msg);
        // The list container is visible only in state 2. Every other state hides it, even when
        // rows are loaded.
        swipeRefreshLayout.setVisibility(2 == state ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // For each filter tab, the first tap creates the popup, opens it and attaches the
        // listener. Later taps close the popup if it is open, or reopen it with the current
        // selection. Picking an item stores that single id and reloads. Dismissing only collapses
        // the tabs.
        switch (v.getId()) {
            case R.id.ll_companySize:
                if (sizePopup == null) {
                    sizePopup = new FilterListPopup(getActivity(), "1", selectedSizes);
                    sizePopup.setBackgroundDrawable(null);
                    updateConditionTabs(1);
                    sizePopup.showAsDropDown(conditionLine);
                    sizePopup.setListener(new FilterListPopup.FilterSelectListener() {
                        @Override
                        public void onItemSelected(String id, String name) {
                            selectedSizes.clear();
                            selectedSizes.add(id);
                            updateConditionTabs(0);
                            resetAdapterAndReload();
                        }

                        @Override
                        public void dismiss() {
                            updateConditionTabs(0);
                        }
                    });
                } else {
                    if (sizePopup.isShowing()) {
                        updateConditionTabs(0);
                    } else {
                        updateConditionTabs(1);
                        sizePopup.showAsDropDown(conditionLine);
                        // The existing popup is shown first and then given the current selection.
                        sizePopup.setFilterData("1", selectedSizes);
                    }
                }
                break;
            case R.id.ll_companyNature:
                if (naturePopup == null) {
                    naturePopup = new FilterListPopup(getActivity(), "2", selectedNatures);
                    updateConditionTabs(2);
                    naturePopup.showAsDropDown(conditionLine);
                    naturePopup.setListener(new FilterListPopup.FilterSelectListener() {
                        @Override
                        public void onItemSelected(String id, String name) {
                            selectedNatures.clear();
                            selectedNatures.add(id);
                            updateConditionTabs(0);
                            resetAdapterAndReload();
                        }

                        @Override
                        public void dismiss() {
                            updateConditionTabs(0);
                        }
                    });
                } else {
                    if (naturePopup.isShowing()) {
                        updateConditionTabs(0);
                    } else {
                        updateConditionTabs(2);
                        naturePopup.showAsDropDown(conditionLine);
                        naturePopup.setFilterData("2", selectedNatures);
                    }
                }
                break;
            case R.id.ll_companyIndustry:
                if (industryPopup == null) {
                    industryPopup = new IndustryPickerPopup(getActivity(), selectedIndustries);
                    updateConditionTabs(3);
                    industryPopup.showAsDropDown(conditionLine);
                    industryPopup.setListener(new IndustryPickerPopup.IndustrySelectListener() {
                        @Override
                        public void onItemsSelected(List<String> ids) {
                            // The list from the popup replaces the field and is sent comma-joined
                            // on the next request.
                            selectedIndustries = ids;
                            updateConditionTabs(0);
                            resetAdapterAndReload();
                        }
                    });
                } else {
                    if (industryPopup.isShowing()) {
                        updateConditionTabs(0);
                    } else {
                        updateConditionTabs(3);
                        // Unlike the size and nature popups, the industry popup receives its
                        // selection before it is shown.
                        industryPopup.setSelectedItems(selectedIndustries);
                        industryPopup.showAsDropDown(conditionLine);
                    }
                }
                break;
            case R.id.iv_back:
                if (getActivity() != null) getActivity().finish();
                break;
            // When the condition bar is visible, the search screen returns its keyword through
            // request 257 to onActivityResult. Otherwise the search screen is started and the host
            // activity is finished.
            case R.id.et_key:
                Intent intent = new Intent(getActivity(), HomePageSearchActivity.class);
                intent.putExtra("keywords", keywordEdit.getText().toString());
                if (conditionTitleLayout.getVisibility() == View.VISIBLE) {
                    updateConditionTabs(0);
                    intent.putExtra("comeFromThatActivity", SearchCompanyFragment.class.getSimpleName());
                    startActivityForResult(intent, 257);
                } else {
                    intent.putExtra("comeFromThatActivity", SearchCompanyActivity.class.getSimpleName());
                    startActivity(intent);
                    if (getActivity() != null) getActivity().finish();
                }
                break;
        }
    }

    /**
     * 更新筛选条件标签高亮
     *
     * @param selected 0=全部收起，1=规模，2=性质，3=行业
     */
    private void updateConditionTabs(int selected) {
        // True whenever a tab is open, and false once all are collapsed.
        MainActivity.interceptBack = selected != 0;

        // 规模标签（已选或展开时蓝色，否则用固定文字色）
        if ((selectedSizes.size() > 0 && !selectedSizes.get(0).equals("")) || selected == 1)
            companySizeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.base_color));
        else
            companySizeText.setTextColor(Color.parseColor("#3d4b4d"));
        companySizeArrow.setImageResource(selected == 1 ? R.mipmap.arrow_up_icon :
                ((selectedSizes.size() > 0 && !selectedSizes.get(0).equals("")) ? R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon));

        // 性质标签
        if ((selectedNatures.size() > 0 && !selectedNatures.get(0).equals("")) || selected == 2)
            companyNatureText.setTextColor(ContextCompat.getColor(getActivity(), R.color.base_color));
        else
            companyNatureText.setTextColor(Color.parseColor("#3d4b4d"));
        companyNatureArrow.setImageResource(selected == 2 ? R.mipmap.arrow_up_icon :
                ((selectedNatures.size() > 0 && !selectedNatures.get(0).equals("")) ? R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon));

        // 行业标签
        if ((selectedIndustries.size() > 0 && !selectedIndustries.get(0).equals("")) || selected == 3)
            companyIndustryText.setTextColor(ContextCompat.getColor(getActivity(), R.color.base_color));
        else
            companyIndustryText.setTextColor(Color.parseColor("#3d4b4d"));
        companyIndustryArrow.setImageResource(selected == 3 ? R.mipmap.arrow_up_icon :
                ((selectedIndustries.size() > 0 && !selectedIndustries.get(0).equals("")) ? R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon));

        // Dismisses every open popup except the selected one, so 0 closes them all.
        if (selected != 1 && sizePopup != null && sizePopup.isShowing())
            sizePopup.dismiss();
        if (selected != 2 && naturePopup != null && naturePopup.isShowing())
            naturePopup.dismiss();
        if (selected != 3 && industryPopup != null && industryPopup.isShowing())
            industryPopup.dismiss();
    }
}
