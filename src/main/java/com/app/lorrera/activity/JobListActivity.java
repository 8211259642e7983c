/*
 * Shows job search results: search parameters come from the launching intent, pages are requested
 * from the "query_position" endpoint, and each company's positions are flattened into one list for
 * JobListActivityAdapter. onCreate builds the views first, then initData restores filter
 * conditions and calls loadJobs; swipe refresh, load-more, reload and filter changes reset or
 * advance pageNo and call loadJobs again. searchParams, jobList, jobParamsList and pageNo are
 * shared state: each request is built from searchParams, and each response replaces (page 1) or
 * extends the two lists. Page-one responses also fill a job-fair banner header and a company card
 * header, and insert extra typed rows at fixed positions.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.JobListActivityAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.JobListConditionHelper;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ScreenExposureStatisticsUtils;
import com.app.lorrera.utils.SearchHistoryUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.XRecyclerView;
import com.basic.location.GeoUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位列表；搜索职位后的第一个列表页面
 */
public class JobListActivity extends BaseActivity {
    private com.app.lorrera.widget.XRecyclerView xRecyclerView;
    private TextView tvSearchKeyword;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rl_searchCompanyItem;
    private View viewCompanyLine;
    private View viewCompanyBottomLine;
    private RelativeLayout rl_fairLayout;
    private TextView tv_advertisementContent;
    private TextView tv_companyName;
    private TextView tv_companyIntroduce;
    private TextView tv_interviewEvaluate;
    private RoundedImageView riv_companyLogo;
    private TextView tv_position;
    private TextView tv_companyPositionCount;
    private RelativeLayout rl_position;
    private AutoLineFeedWidget al_sizeAndCalling;
    /**
     * Owns the filter UI; it is created in initViews and is needed by initData, onClick, onPause
     * and onBackPressed, so it must exist before any of them run.
     */
    private JobListConditionHelper conditionHelper;
    private JobListActivityAdapter adapter;
    // 列表曝光统计
    private ScreenExposureStatisticsUtils.Builder exposureBuilder;
    // 职位详情页使用的参数列表
    private ArrayList<HashMap<String, String>> jobParamsList = new ArrayList<>();
    // 搜索职位参数
    private HashMap<String, String> searchParams = new HashMap<>();
    // 职位列表
    private List<JSONObject> jobList = new ArrayList<>();
    // 是否是第一次加载
    private boolean firstLoad = true;
    /**
     * Name of the screen that launched this one, read from the intent; loadJobs compares it with
     * GroupSearchActivity to decide whether the filter conditions are also saved to history.
     */
    private String comeFromThatActivity = "";
    /**
     * Set from each successful response's page object and handed to the adapter through setKeyword
     * after every load, even a failed one.
     */
    public String miaDianLink = "";

    /**
     * 初始化数据
     */
    private void initData() {
        // Asks for a location fix up front; loadJobs later reads GeoUtils.getCurrentLocation() for
        // the map_x and map_y parameters.
        GeoUtils.toRequest(this).requestLocation(null);
        HashMap<String, String> readArgument = CommonUtils.getIntentParams(this);
        if (readArgument != null) {
            comeFromThatActivity = readArgument.get("comeFromThatActivity");
            // The intent map itself becomes the shared search map, so later puts also change the
            // launching map object.
            searchParams = readArgument;
        }
        // Overwrites the caller's name in searchParams with this class's name, which
        // startKeywordSearch and the company header links then pass on when they copy
        // searchParams; the original caller is kept only in comeFromThatActivity.
        searchParams.put("comeFromThatActivity", JobListActivity.class.getSimpleName());
        // 初始化标题栏的搜索关键字
        tvSearchKeyword.setText(CommonUtils.getMapValue(searchParams, "keyword"));
        // 搜索区域取自所选城市
        searchParams.put("search_main_area", CommonUtils.getMapValue(searchParams, "search_city"));

        // With no keyword, a default fast_reply filter is added; the finally block of loadJobs
        // later reads fast_reply to choose the list display mode.
        if (TextUtils.isEmpty(tvSearchKeyword.getText().toString())) {
            searchParams.put("fast_reply", "05,06");
        }

        // 还原筛选条件
        conditionHelper.restoreConditions(searchParams);
        // First request; pageNo and updateFlag are used as they stand, so they are expected to
        // start at page 1 with an empty update flag.
        loadJobs();
    }

    /**
     * Must run before initHeaderViews, which adds headers to the adapter created here.
     */
    private void initListView() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        xRecyclerView.setSwipeRefreshLayout(swipeRefreshLayout);
        // The exposure builder is shared with the adapter and is reported on scroll idle and reset
        // after each successful first page.
        exposureBuilder = ScreenExposureStatisticsUtils.attach(this, xRecyclerView);
        adapter = new JobListActivityAdapter(this, true, xRecyclerView, exposureBuilder);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        xRecyclerView.setAdapter(adapter);

        adapter.setKeywordClickListener(new JobListActivityAdapter.KeywordClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                startKeywordSearch(keyword);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(() -> onRefresh());
        // Load-more advances pageNo before requesting; loadJobs rolls it back by one if the
        // request fails or throws, so a retry asks for the same page.
        xRecyclerView.setUpPullRefreshListener(new XRecyclerView.PullRefreshScrollListener() {
            @Override
            public void onLoadMore() {
                pageNo++;
                loadJobs();
            }

            @Override
            public void onScrollIdle(RecyclerView recyclerView) {
                if (exposureBuilder != null) {
                    exposureBuilder.reportVisibleItems();
                }
            }
        });
    }

    /**
     * Both headers start hidden and are shown only when a first-page response carries fair_data or
     * company_data; the advertisement header is added first, so it sits above the company card.
     */
    private void initHeaderViews() {
        LayoutInflater inflater = LayoutInflater.from(this);

        View advertisementView = inflater.inflate(R.layout.item_job_list_advertisement, null);
        tv_advertisementContent = advertisementView.findViewById(R.id.tv_advertisementContent);
        rl_fairLayout = advertisementView.findViewById(R.id.rl_fairLayout);
        rl_fairLayout.setVisibility(View.GONE);
        adapter.addHeaderView(advertisementView);

        View companyHeaderView = inflater.inflate(R.layout.item_job_list_company_header, null);
        tv_companyName = companyHeaderView.findViewById(R.id.tv_companyName);
        tv_companyIntroduce = companyHeaderView.findViewById(R.id.tv_companyIntroduce);
        tv_interviewEvaluate = companyHeaderView.findViewById(R.id.tv_interviewEvaluate);
        riv_companyLogo = companyHeaderView.findViewById(R.id.riv_companyLogo);
        tv_position = companyHeaderView.findViewById(R.id.tv_position);
        tv_companyPositionCount = companyHeaderView.findViewById(R.id.tv_companyPositionCount);
        rl_searchCompanyItem = companyHeaderView.findViewById(R.id.rl_searchCompanyItem);
        rl_position = companyHeaderView.findViewById(R.id.rl_position);
        al_sizeAndCalling = companyHeaderView.findViewById(R.id.al_sizeAndCalling);
        viewCompanyLine = companyHeaderView.findViewById(R.id.view_companyLine);
        viewCompanyBottomLine = companyHeaderView.findViewById(R.id.view_companyBottomLine);
        rl_searchCompanyItem.setVisibility(View.GONE);
        adapter.addHeaderView(companyHeaderView);
    }

    /**
     * Order matters: xRecyclerView must be found before initListView uses it, and conditionHelper
     * is created here so initData can restore conditions into it.
     */
    private void initViews() {
        initTitleBar();
        initLoadingFailViews();
        initLoadingViews();

        xRecyclerView = findViewById(R.id.listView);
        tvSearchKeyword = (TextView) findClickableView(R.id.tv_searchKeyword, true);
        findClickableView(R.id.iv_back, true);

        initListView();
        initHeaderViews();

        conditionHelper = new JobListConditionHelper(this, this);

        // State 1 is the loading state; loadJobs later switches to 2 (list) or 3 (empty or error
        // message).
        showLoadingState(1);
    }

    /**
     * 开始搜索函数
     */
    private void startKeywordSearch(String keyword) {
        // Copies the current search so the new keyword search keeps every other filter; the new
        // screen is started on top of this one, which stays open.
        HashMap<String, String> params = new HashMap<>(searchParams);
        params.put("keyword", keyword);
        CommonUtils.startActivity(JobListActivity.this, JobListActivity.class, params);
    }

    /**
     * 下拉刷新事件
     */
    private void onRefresh() {
        // Refresh restarts at page 1 with an empty update flag, so the response path clears
        // jobList and jobParamsList instead of appending.
        swipeRefreshLayout.setRefreshing(true);
        pageNo = 1;
        updateFlag = "";
        loadJobs();
    }

    /**
     * 展示招聘会
     */
    private void showAdvertisement(final JSONObject jsonObject) {
        // Any exception while binding hides the banner instead of showing half-filled content.
        try {
            if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("content"))) {
                // The click opens the job fair search using the keyword, day_week and search_date
                // fields of the same fair object.
                tv_advertisementContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("keyword", jsonObject.optString("keyword"));
                        params.put("day_week", jsonObject.optString("day_week"));
                        params.put("date_url", jsonObject.optString("search_date"));
                        CommonUtils.startActivity(JobListActivity.this, JobFairSearchListActivity.class, params);
                    }
                });
                // The content text gets " >>" appended and the keyword_new part coloured as a
                // clickable span.
                LinkSpan.setClickableText(tv_advertisementContent, jsonObject.optString("content"), jsonObject.optString("keyword_new"), " >>",
                        R.color.color_f85e28, null);
                rl_fairLayout.setVisibility(View.VISIBLE);
            } else {
                rl_fairLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            rl_fairLayout.setVisibility(View.GONE);
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * 展示公司
     */
    private void showCompanyInfo(final JSONObject jsonObject) {
        // Runs after showAdvertisement in loadJobs, because the divider above the card reads the
        // banner's visibility, and after the page's jobs are added, because the bottom divider
        // reads jobList.size().
        try {
            if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("company_flag"))) {
                // The top divider is shown only when the fair banner above is visible.
                viewCompanyLine.setVisibility(rl_fairLayout.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
                // With no jobs in the list, the bottom divider closes off the card; with jobs, the
                // first job row follows directly.
                viewCompanyBottomLine.setVisibility(jobList.size() == 0 ? View.VISIBLE : View.GONE);

                List<String> datas = new ArrayList<>();
                rl_searchCompanyItem.setVisibility(View.VISIBLE);
                al_sizeAndCalling.setSpacing(10, 10);
                final String companyFlag = jsonObject.optString("company_flag");
                String companyShortName = jsonObject.optString("company_shortname");
                final String keyword = jsonObject.optString("keyword");
                String interviewEvaluate = jsonObject.optString("appraise_text");
                tv_interviewEvaluate.setText(interviewEvaluate);

                String logoPath = jsonObject.optString("company_logo_path");
                //配置默认图片
                riv_companyLogo.setImageResource(R.mipmap.company_default_img);
                // 加载企业logo
                ImageLoader.getInstance().loadImageWithFlag(this, logoPath, riv_companyLogo, R.mipmap.company_default_img, true);

                String count = jsonObject.optString("total");
                // Builds HTML with the keyword inside a coloured font tag; the keyword is inserted
                // as-is.
                tv_position.setText(CommonUtils.fromHtml("查看<font color=#0ddfce>\"" + keyword + "\"</font>相关公司"));
                // An empty total hides the count instead of showing a blank badge.
                tv_companyPositionCount.setVisibility(TextUtils.isEmpty(count) ? View.GONE : View.VISIBLE);
                tv_companyPositionCount.setText(count);

                String companyIntroduce = jsonObject.optString("company_bright_spot");
                tv_companyIntroduce.setText("\"" + companyIntroduce + "\"");

                String size = jsonObject.optString("company_size");
                String property = jsonObject.optString("company_property");
                String calling = jsonObject.optString("calling_name");
                // Only non-empty size, property and industry values become labels, so 0 to 3
                // labels are shown; removeAllViews below clears labels left by a previous page-one
                // load.
                datas.clear();
                if (!TextUtils.isEmpty(size)) {
                    datas.add(size);
                }
                if (!TextUtils.isEmpty(property)) {
                    datas.add(property);
                }
                if (!TextUtils.isEmpty(calling)) {
                    datas.add(calling);
                }

                al_sizeAndCalling.removeAllViews();
                for (int i = 0; i < datas.size(); i++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.item_search_company_label, null);
                    TextView tv = view.findViewById(R.id.tv_companyLabel);
                    tv.setText(datas.get(i));
                    al_sizeAndCalling.addView(view);
                }
                // recruit_type is checked before is_famous, so a company with recruit_type "2" and
                // is_famous "1" gets the recruit_type badge; if neither matches any case, the
                // badge is cleared.
                String recruitType = jsonObject.optString("recruit_type");
                String isFamous = jsonObject.optString("is_famous");
                if ("-1".equals(recruitType)) {
                    tv_companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_generation_img, 0);
                } else if ("2".equals(recruitType)) {
                    tv_companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_intermediary_img, 0);
                } else if ("3".equals(recruitType)) {
                    tv_companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_false_img, 0);
                } else if ("4".equals(recruitType)) {
                    tv_companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_generation_icon, 0);
                } else if ("2".equals(isFamous)) {
                    tv_companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_famous_icon, 0);
                } else if ("3".equals(isFamous)) {
                    tv_companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enterprise_star_icon, 0);
                } else if ("1".equals(isFamous)) {
                    tv_companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.home_excellent_img, 0);
                } else {
                    tv_companyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                tv_companyName.setText(companyShortName);

                rl_searchCompanyItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the company flag in KeyValueCache before opening the company
                        // detail screen.
                        KeyValueCache.putKey(companyFlag);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("company_flag", companyFlag);
                        CommonUtils.startActivity(JobListActivity.this, CompanyDetailActivity.class, params);
                    }
                });
                // Opens the company search for the same keyword with company search type and an
                // empty code.
                rl_position.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("keyword", keyword);
                        params.put("search_type", "2");
                        params.put("searchtype", "company");
                        params.put("code", "");
                        CommonUtils.startActivity(JobListActivity.this, SearchCompanyActivity.class, params);
                    }
                });
            } else {
                rl_searchCompanyItem.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            rl_searchCompanyItem.setVisibility(View.GONE);
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * 在职位列表中插入广告及推荐内容
     *
     * @param pageObject      分页信息对象
     * @param currentPosition 当前企业索引值
     * @param adapterSize     本页企业数量
     * @param isWordShow      是否展示关联词
     */
    private void addAdvertisements(JSONObject pageObject, int currentPosition, int adapterSize,
                                   boolean isWordShow) {
        // Called once per company after that company's jobs are added, so each row inserted here
        // uses jobList.size() as its position and lands right after the company's last job.
        if (pageObject == null) {
            return;
        }
        // Example for page 1 with 10 companies: index 0 gets type 1000, index 7 gets type 1004,
        // and index 8 gets type 1001. With 5 companies, index 0 gets 1000 and index 4 (the last)
        // gets 1001. With a single company, index 0 takes the first branch, so the 1001 row is not
        // added.
        if (pageNo == 1) {
            // 只有第1页有快米广告，其它页没有
            if (currentPosition == 0) {
                JSONObject kuaiMiAdObject = pageObject.optJSONObject("kuaimi_drainage");
                if (kuaiMiAdObject != null && !TextUtils.isEmpty(kuaiMiAdObject.optString("link"))) {
                    adapter.addItemOfType(jobList.size(), 1000, kuaiMiAdObject);
                }
            } else if (adapterSize > 7 && currentPosition == 7) {
                // 招聘信息广告,当且仅当集合size>=8时才插入
                JSONArray informationAdvert = pageObject.optJSONArray("information_advert");
                if (informationAdvert != null && informationAdvert.length() > 0) {
                    adapter.addItemOfType(jobList.size(), 1004, informationAdvert);
                }
            } else if (adapterSize > 8 && currentPosition == 8 || //
                    adapterSize <= 8 && adapterSize - 1 == currentPosition) {
                // 职位名称搜索
                // 集合size>=9时,插入索引为8，即第9个
                // 不足9时，插入到最后
                JSONArray searchRecommend = pageObject.optJSONArray("searchRecommend");
                if (searchRecommend != null && searchRecommend.length() > 0) {
                    adapter.addItemOfType(jobList.size(), 1001, searchRecommend);
                }
            }
        } else if (pageNo == 2 && adapterSize > 7 && currentPosition == 7) {
            JSONArray informationAdvert = pageObject.optJSONArray("information_advert");
            if (informationAdvert != null && informationAdvert.length() > 0) {
                adapter.addItemOfType(jobList.size(), 1005, informationAdvert);
            }
        }

        // Independent of the page checks above: any company flagged is_word_show gets a type 1002
        // row of search_words after its jobs, on any page.
        if (isWordShow) {
            // 展示关联词
            JSONArray searchWords = pageObject.optJSONArray("search_words");
            if (searchWords != null && searchWords.length() > 0) {
                adapter.addItemOfType(jobList.size(), 1002, pageObject.optJSONArray("search_words"));
            }
        }
    }

    /**
     * 添加关联词
     */
    private void addSearchWords(JSONObject pageObject) throws JSONException {
        // Called after the page's jobs and ads are added, but inserts at position 0, so this row
        // goes to the top of the list above the first job.
        if (pageObject == null) {
            return;
        }
        if (pageNo == 1) {
            String isWordShowNull = pageObject.optString("is_word_show_null");
            if ("1".equals(isWordShowNull)) {
                JSONArray searchWords = pageObject.optJSONArray("search_words");
                if (searchWords != null && searchWords.length() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("keyword", searchParams.get("keyword"));
                    jsonObject.put("search_words", searchWords);
                    // The row combines the current search keyword with the returned search_words
                    // array.
                    adapter.addItemOfType(0, 1003, jsonObject);
                }
            }
        }
    }

    /**
     * 打开职位详情
     */
    public void openJobDetail(String jobFlag, String spreadId) {
        // Records the job as recently viewed, then opens the detail slider with the whole
        // jobParamsList; request code 260 is matched in onActivityResult.
        KeyValueCache.addRecent(jobFlag);

        JobDetailSlideActivity.startJobList(this, jobFlag, spreadId, "", 260, jobParamsList);
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect the next loadJobs
     * request.
     */
    public HashMap<String, String> getSearchParams() {
        return searchParams;
    }

    /**
     * Retrying from the failure view restarts from page 1 through reload.
     */
    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        reload();
    }

    /**
     * HTTP接口，加载职位列表
     */
    public void loadJobs() {
        // Every request refreshes the area, page, size, update flag and coordinates in the shared
        // map, so the values set in initData are overwritten here.
        searchParams.put("search_main_area", UserPreferences.getSearchLocationCityCode());
        searchParams.put("page_pageno", pageNo + "");
        searchParams.put("page_pagesize", pageSize + "");
        // Empty on a fresh or refreshed load; after a successful first page it holds the
        // response's "time" value, which is then sent with every following page request.
        searchParams.put("updateflag", updateFlag);
        searchParams.put("map_x", String.valueOf(GeoUtils.getCurrentLocation().getLongitude()));
        searchParams.put("map_y", String.valueOf(GeoUtils.getCurrentLocation().getLatitude()));

        NetWorkRequest.request(this, "query_position", searchParams, new StringCallback() {

            @Override
            public void onResult(String result) {
                try {
                    JSONObject joData = new JSONObject(result);
                    boolean success = joData.optBoolean("success");
                    // Undoes the pageNo++ from onLoadMore when the server reports failure, so the
                    // next load-more asks for the same page again.
                    if (!success && pageNo > 1) {
                        pageNo--;
                    }
                    int dataLength = 0;
                    if (success) {
                        JSONObject pageObject = joData.optJSONObject("page");
                        JSONArray dataArray = joData.optJSONArray("data");
                        dataLength = dataArray.length();
                        if (pageObject != null) {
                            miaDianLink = pageObject.optString("searchRecommendMiaDianLink");
                        }

                        // A first page resets both lists and the adapter's inserted custom rows,
                        // then stores the new update flag; later pages only append.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateFlag = joData.optString("time");
                            jobParamsList.clear();
                            jobList.clear();
                            adapter.clearCustomViewTypes();
                        }

                        // 首次加载时保存搜索历史
                        if (firstLoad) {
                            // Runs once per activity instance, after the first successful
                            // response, so later pages and refreshes do not save history again.
                            SearchHistoryUtils.saveJobSearchHistory(searchParams);
                            if (!TextUtils.isEmpty(comeFromThatActivity) && pageObject != null
                                    && comeFromThatActivity.equals(GroupSearchActivity.class.getSimpleName())) {
                                SearchHistoryUtils.saveSearchConditionHistory(searchParams, pageObject.optString("page_totalnum"));
                            }
                            firstLoad = false;
                        }

                        onJobCountChanged(dataLength);

                        // Each element of data is one company holding its own data array of
                        // positions; the positions are flattened into jobList in order, with
                        // company fields copied onto each job.
                        for (int i = 0; i < dataLength; i++) {
                            boolean showMore = false;
                            JSONObject dataObject = dataArray.optJSONObject(i);
                            JSONArray positionData = dataObject.optJSONArray("data");
                            int totalJob = dataObject.optInt("total_count");
                            String companyId = dataObject.optString("company_id");
                            boolean isWordShow = "1".equals(dataObject.optString("is_word_show"));
                            //是否有多的职位
                            boolean hasOther = TextUtils.equals("1", dataObject.optString("has_other"));

                            // A company with a missing positions array adds no jobs, but
                            // addAdvertisements below still runs for its index.
                            for (int j = 0; positionData != null && j < positionData.length(); j++) {
                                JSONObject jsonObject = positionData.optJSONObject(j);
                                String jobFlag = jsonObject.optString("job_flag");
                                String spreadId = jsonObject.optString("spread_id");
                                String moduleId = jsonObject.optString("foot_flag");
                                showMore = false;

                                // Only the company's last position gets the show-more flag.
                                // Example: has_other "1" and 3 positions gives isShowMore false,
                                // false, true.
                                if (hasOther) {
                                    showMore = j == positionData.length() - 1;
                                }

                                // These derived fields let the adapter draw company-level
                                // information on each job row without looking up the company
                                // object.
                                jsonObject.put("totalJob", totalJob);
                                jsonObject.put("companyPosition", i);
                                jsonObject.put("rowNumber", j + 1);
                                jsonObject.put("positionLength", positionData.length());
                                jsonObject.put("isShowMore", showMore);
                                jsonObject.put("recruit_type", dataObject.optString("recruit_type"));
                                jsonObject.put("company_name", dataObject.optString("company_name"));
                                jsonObject.put("is_famous", dataObject.optString("is_famous"));
                                jsonObject.put("is_top", dataObject.optString("is_top"));
                                jsonObject.put("issue_time", dataObject.optString("issue_time"));
                                jsonObject.put("company_id", companyId);
                                jsonObject.put("company_bright_spot", dataObject.optString("company_bright_spot"));
                                jsonObject.put("logo_path", dataObject.optString("logo_path"));
                                // One detail-param entry is added per job; the searchParams map is
                                // passed only for the show-more job.
                                jobParamsList.add(JobDetailSlideActivity.buildJobParams(JobListActivity.class.getSimpleName(), jobFlag, spreadId, moduleId, "", "", (showMore) ? searchParams : null));

                                // A show-more job adds a second entry after its own, so
                                // jobParamsList can be longer than jobList. Example: 3 jobs with
                                // show-more on the last gives 4 entries, the extra one carrying
                                // offset "3".
                                if (showMore) {
                                    HashMap<String, String> params = new HashMap<>(searchParams);
                                    params.put("comeFromThatActivity", JobListActivity.class.getSimpleName());
                                    params.put("spread_id", spreadId);
                                    params.put("company_id", companyId);
                                    params.put("offset", String.valueOf(positionData.length()));
                                    jobParamsList.add(params);
                                }
                                jobList.add(jsonObject);
                            }
                            // The ad check uses the company index i and the number of companies on
                            // this page, not the number of jobs.
                            addAdvertisements(pageObject, i, dataLength, isWordShow);
                        }
                        //如果是第一页时才显示招聘会、企业标签和筛选跳转的职位标题
                        if (pageObject != null && pageNo <= 1) {
                            showAdvertisement(pageObject.optJSONObject("fair_data"));
                            showCompanyInfo(pageObject.optJSONObject("company_data"));
                            //加载筛选跳转的职位名称
                            conditionHelper.buildJobSortTitles(pageObject.optJSONArray("jobsort_tags"));
                        }
                        // Runs for every successful page, but addSearchWords only acts when pageNo
                        // is 1.
                        addSearchWords(pageObject);
                    }
                    // 根据是否有数据返回关闭加载更多框
                    xRecyclerView.setLoadResult(success, dataLength > 0);

                    //加载数据若为空时显示的提示语
                    if (jobList.size() > 0) {
                        // State 2 shows the list; a failed load-more with earlier pages still
                        // present keeps the list and only shows a toast.
                        showLoadingState(2);
                        if (!success) {
                            ToastUtil.showToast("加载数据失败!");
                        }
                    } else {
                        // With an empty list, success shows a fixed no-results hint and failure
                        // shows the server's msg.
                        String info = success ? "哎呀，没有搜到职位，修改关键字或筛选条件重新试试！" : joData.optString("msg");
                        setLoadingState(3, info);
                    }

                    // Exposure tracking starts over only after a successful first page, matching
                    // the list having just been rebuilt.
                    if (exposureBuilder != null && pageNo == 1 && success) {
                        exposureBuilder.reset();
                    }

                } catch (Exception e) {
                    // A parse or binding error rolls back a load-more page just like a reported
                    // failure, then shows the error message.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());

                } finally {
                    // Runs after success, failure or exception, so the refresh spinner always
                    // stops and the adapter always gets the current list.
                    swipeRefreshLayout.setRefreshing(false);
                    boolean hasFastReply = false;
                    // fast_reply 含 06 时列表按快速回复方式展示
                    String fastReply = CommonUtils.getMapValue(searchParams, "fast_reply");
                    // The display mode is switched on when the fast_reply string contains "06" or
                    // "6".
                    if (!TextUtils.isEmpty(fastReply) && (fastReply.contains("06") || fastReply.contains("6"))) {
                        hasFastReply = true;
                    }
                    adapter.setData(jobList, pageNo, hasFastReply);
                    adapter.setKeyword(miaDianLink);
                }
            }
        });

    }

    /**
     * 重新加载数据
     */
    public void reload() {
        // Like onRefresh, but shows the loading view instead of the swipe spinner.
        showLoadingState(1);
        pageNo = 1;
        updateFlag = "";
        loadJobs();
    }

    /**
     * 重新加载或应用筛选条件
     *
     * @param isReload true 时重新加载
     */
    public void reloadOrLoadMore(boolean isReload) {
        // true restarts the search at page 1 with the current searchParams; false hands off to the
        // condition helper's quick filter.
        if (isReload) {
            pageNo = 1;
            updateFlag = "";
            loadJobs();

        } else {
            conditionHelper.applyQuickFilter();
        }
    }

    /**
     * When an empty or error result comes back but a header (fair banner or company card) is
     * visible, state 2 is used instead of 3 so the headers stay on screen with the list; the msg
     * is still passed to the base class.
     */
    @Override
    public void setLoadingState(int loadingState, String msg) {
        if (3 == loadingState && (rl_fairLayout.getVisibility() == View.VISIBLE || rl_searchCompanyItem.getVisibility() == View.VISIBLE)) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            super.setLoadingState(2, msg);
        } else {
            super.setLoadingState(loadingState, msg);
            // In every other case the list container is visible only in state 2.
            swipeRefreshLayout.setVisibility(loadingState == 2 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Request code 260 matches the one passed to startJobList in openJobDetail; on RESULT_OK the
     * whole list is redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 260 && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Back handling is left entirely to the condition helper; super.onBackPressed is not called
     * here.
     */
    @Override
    public void onBackPressed() {
        conditionHelper.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Every click is offered to the condition helper first, before the back and search cases
        // below are checked.
        conditionHelper.onConditionClick(id);
        if (id == R.id.iv_back) {// 后退
            conditionHelper.onBackPressed();
        } else if (id == R.id.tv_searchKeyword) {// 搜索
            CommonUtils.startActivity(JobListActivity.this, HomePageSearchActivity.class, "keywords", tvSearchKeyword.getText().toString());
            // Opens the search page with the current keyword and closes this list, so going back
            // from search does not return here.
            finish();
        }
    }

    /**
     * Content view first, then initViews before initData, because initData writes to the title
     * view and the condition helper that initViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_list);
        initViews();
        initData();
        initStatusBar(R.color.color_ffffff);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the helper reference and empties the detail params list; onPause runs before this
        // in the Android lifecycle, so it still finds the helper.
        conditionHelper = null;
        jobParamsList.clear();
    }

    /**
     * Calls refreshTitles(0) on the condition helper each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        conditionHelper.refreshTitles(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void onJobCountChanged(int jobCount) {

    }
}
