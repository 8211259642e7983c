/*
 * Runs the home tab of a job-search app: a header of quick-entry links, interview sign-in cards,
 * an advert gallery and job-category tabs sits above a paged list of recommended jobs. Home data
 * comes from requestHomeData as typed blocks that handleHomeData dispatches: resume info, adverts,
 * the video-interview link and several dialogs. The job list comes page by page from
 * requestRecommendJobs, using the shared requestParams map. Tab, sort and filter choices live in
 * otherSelectedData, addressSelectedData, categoryKeywordMap and selectedPoi; updateFilterUi turns
 * them into request parameters and reloads from page one. The requestingHome and pullRefreshing
 * flags stop overlapping loads, and onResume compares the login token with lastLoginState to pick
 * what to reload.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.HomePageRecommendAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CityLocator;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ScreenExposureStatisticsUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.ViewModelStateUtils;
import com.app.lorrera.utils.cache.HomeAddressCache;
import com.app.lorrera.widget.AdvertDialog;
import com.app.lorrera.widget.AdvertGallery;
import com.app.lorrera.widget.AppMarketDialog;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.FeedbackDialog;
import com.app.lorrera.widget.InterviewInviteDialog;
import com.app.lorrera.widget.InterviewMoreDialog;
import com.app.lorrera.widget.InterviewSignPopup;
import com.app.lorrera.widget.NotInterestedDialog;
import com.app.lorrera.widget.RecommendCategoryPopup;
import com.app.lorrera.widget.XRecyclerView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.basic.location.GeoUtils;
import com.basic.location.LocationInfo;
import com.basic.location.LocationManager2;
import com.basic.debug.log.Logger;
import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;
import com.basic.tools.basic.BasicActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.lorrera.component.weight.TabIndicator;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomePageFragment extends BaseFragment implements HomePageRecommendAdapter.RecommendActionListener, PermissionRequester.PermissionCallback {
    /**
     * Created in initRecyclerView once the list exists, so every use is null-checked. It is reset
     * after each successful first-page load and asked to report visible rows whenever scrolling
     * stops.
     */
    private ScreenExposureStatisticsUtils.Builder exposureBuilder;
    /**
     * Inflated once and reused on every onCreateView call, so the views, adapter and loaded jobs
     * survive the fragment's view being recreated.
     */
    private View cachedView;
    private AppBarLayout appBarLayout;
    private TabIndicator tabIndicator;
    private TextView jobIntentTab, nearPositionTab, newPositionTab, jobFairText, videoInterviewText, leadToEditIntent, graduationText, jobClassificationText, allJobText, showMoreInterview, interviewSalary, interviewSalaryTwo, interviewCompanyName, interviewCompanyNameTwo, signInDate, signInTime, signInDateTwo, signInTimeTwo, selectAddressText, selectOtherText, keywordText, urgentJob, signInTitle, signInTitleTwo;
    private ImageView selectOtherIcon, selectAddressIcon, keywordIcon;
    private RoundedImageView companyLogo, companyLogoTwo;
    private Button signInButton, signInButtonTwo;
    private XRecyclerView recyclerView;
    private HomePageRecommendAdapter recommendAdapter = null;
    private RelativeLayout advertGalleryLayout, signInLayoutTwo, signInLayout, keywordLayout, selectAddressLayout, selectOtherLayout;
    private LinearLayout recommendTitleLayout, advertOvalPointLayout, quickEntryLayout, homeSignInLayout, headerTipsLayout;
    private AdvertGallery advertGallery;
    /**
     * "-1" means onResume has not run yet. After that it holds the token seen at the last
     * onResume, or empty when logged out, so onResume can tell a login from a logout.
     */
    private String lastLoginState = "-1";
    /**
     * Kept in step with recommendJobs: each job gets one small map holding its flag, spread id and
     * foot flag. The whole list goes to the job detail screen in onItemClick.
     */
    private ArrayList<HashMap<String, String>> recommendJobMaps = new ArrayList<>();//记录职位信息
    private List<JSONObject> recommendJobs = new ArrayList<>();//推荐职位
    /**
     * Shared by every job-list request, so later pages reuse the same filters. selectTab clears
     * and reseeds it, selectSort sets sort_type, and updateFilterUi rewrites the filter and
     * location keys.
     */
    private HashMap<String, String> requestParams = new HashMap<>();//请求参数
    private TextView headerTips, headerTipsOperation;//header tips
    /**
     * Positions as read by updateFilterUi: 0 is salary as "min,max", 1 is company property codes,
     * 2 is fast reply, 3 is work years, 4 is degree, 5 is company size, 6 is property, and 7 is
     * industry ids.
     */
    private ArrayList<String> otherSelectedData = new ArrayList<>();//选择的其他数据
    /**
     * Filled from the address screen's result. updateFilterUi reads index 3 as the code, index 4
     * equal to "1" to choose area over metro, and index 6 as the display text.
     */
    private ArrayList<String> addressSelectedData = new ArrayList<>();//选择的地址数据
    private SwipeRefreshLayout refreshLayout;//下拉刷新和加载更多
    /**
     * Maps a category code to a JSON array string of chosen keyword tags. updateFilterUi
     * serialises it into jobsort_tag_json, and a tab change or empty tag list clears it.
     */
    HashMap<String, String> categoryKeywordMap = new HashMap<>();//记录关键词
    private HashMap<String, String> resumeParams = new HashMap<>();//简历数据
    /**
     * Read from the first page's "page" object and inserted as the list's second row, but only
     * when it has a non-empty link.
     */
    private JSONObject blueAdvert;//蓝领广告
    /**
     * Read from the first page's "page" object and inserted as the third row when more than two
     * jobs are loaded.
     */
    private JSONObject spreadBrand;//品牌广告
    /**
     * Filled by home block type 15. A tap on the video-interview entry is ignored while it is
     * null, and its link is opened once the permissions are granted.
     */
    private JSONObject videoInterviewData = null;//远程面试数据

    /**
     * Held so that onResume can dismiss the daily create-resume prompt when the user returns to
     * this screen.
     */
    private ConfirmDialog tipDialog;//弹窗

    /**
     * 动作：1扫码 2视频面试
     */
    private int pendingAction = 0;

    /**
     * Set by refreshHomeData and cleared in handleHomeData's finally block. While it is true,
     * further refreshHomeData calls return without doing anything.
     */
    private boolean requestingHome = false;//是否正在请求首页数据
    /**
     * While it is true, refreshJobList returns at once. It is cleared in the finally block of each
     * job-list response.
     */
    private boolean pullRefreshing = false;//是否下拉刷新中

    /**
     * Set when a shared view-model state asks for a reload. It makes updateJobSortTabs reselect
     * the current tab even when the tab titles are unchanged, and is cleared there.
     */
    private boolean forceRefresh = false;//是否需要刷新
    /**
     * The tab list; its first entry may be a local "推荐" tab with an empty code. It stays null
     * until tabs are first built, which onLoadingFailClick and onViewModelState treat as "home
     * data not loaded yet".
     */
    private JSONArray jobSortArray = null;//职位分类数据
    private int selectedTabIndex = 0;//选择分类数据
    /**
     * Set by selectTab from the chosen tab. isCategoryMatch and openFilterActivity use them to
     * find the keyword category that fits the tab.
     */
    private String selectedJobSortCode = "", selectedJobSortName = "";
    /**
     * Taken from the first page's has_station_category_tag. updateCategoryTags resets it to null
     * when the server sends none.
     */
    private JSONArray categoryArray = null;//动态关键词分类列表
    /**
     * Cleared before each home request and set when a logged-in resume block is handled. If it is
     * still false after the response, a logged-in user sees the empty state.
     */
    private boolean hasRecommendData = false;

    /**
     * Invite id of the first sign-in card, set by showSignInInvites and used by its card tap and
     * sign-in button.
     */
    private String signInInviteId = "";
    /**
     * Invite id of the second sign-in card, used the same way by the second card and button.
     */
    private String signInInviteIdTwo = "";
    /**
     * Text from the first page. When it is non-empty and the user has no resume,
     * updateCreateResumeTip shows the create-resume header.
     */
    private String createResumeTip = "";
    /**
     * A comma list of quick-entry ids, each checked with contains. It starts with the first four
     * entries and is replaced by updateNavigation from home data.
     */
    private String navigationType = "1,2,3,4";
    /**
     * The point picked on the map screen. While it is null, the nearest sort uses the device's
     * current location instead.
     */
    private PoiInfo selectedPoi;
    private ConstraintLayout createResumeTipsLayout;//创建简历提示

    /**
     * Set to true when the user confirms the job-state change offered after making the resume
     * public, and to false when they cancel.
     */
    public static boolean resumeStatusChanged = false;
    /**
     * While true, each home request includes block type 8. It becomes false once the feedback
     * dialog is shown, and stays false for the whole process because it is static.
     */
    public static boolean feedbackEnabled = true;//是否可评价
    /**
     * Static, so once one city lookup has finished, later fragments skip it and show an empty city
     * instead of the "locating" text.
     */
    private static boolean locationResolved = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cachedView == null) {
            cachedView = inflater.inflate(R.layout.fragment_home_page, null);
            initViews();
        } else {
            observeViewModel();
        }
        // A view can have only one parent, so the cached view is detached from the container it
        // was last added to before it is returned.
        ViewGroup parent = (ViewGroup) cachedView.getParent();
        if (parent != null) {
            parent.removeView(cachedView);
        }
        refreshHomeData();
        return cachedView;
    }

    /**
     * 加载简历参数
     */
    private void loadResumeParams() {
        try {
            resumeParams.clear();
            String dataCache = UserPreferences.getGuideRecommendData();
            if (!TextUtils.isEmpty(dataCache)) {
                JSONObject jo = new JSONObject(dataCache);
                resumeParams.put("degree_id", jo.optString("degree_id"));
                resumeParams.put("start_work", jo.optString("start_work"));
                resumeParams.put("exp_salary", jo.optString("salary_text"));
                resumeParams.put("exp_jobsort", jo.optString("jobsorts_code"));
                resumeParams.put("exp_salary_code", jo.optString("salary"));
                JSONArray jobSortArray = jo.optJSONArray("jobsorts");
                resumeParams.put("jobsorts", jobSortArray.toString());
                resumeParams.put("areas_code", jo.optString("areas_code"));
                resumeParams.put("jobsort_ids", JsonUtils.joinField(jobSortArray, ",", "code"));
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 请求推荐职位数据
     */
    private void requestRecommendJobs() {
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", pageSize + "");
        requestParams.put("updateflag", updateFlag);
        requestParams.put("jobsort_ids", buildJobSortCodes());
        // The keyword row is hidden on the first page until updateCategoryTags decides from the
        // new response whether it fits the current tab.
        if (pageNo == 1) keywordLayout.setVisibility(View.GONE);
        NetWorkRequest.request(getActivity(), "job_recommend", requestParams, new StringCallback() {
            @Override
            public void onResult(String response) {
                boolean success = false;
                JSONArray advertData = null;
                int rowCount = 0;
                try {
                    JSONObject jo = new JSONObject(response);
                    success = jo.optBoolean("success");
                    if (success) {
                        if (pageNo == 1) {
                            // The server time from the first page becomes updateflag for the
                            // following pages of the same listing.
                            updateFlag = jo.optString("time");
                            recommendJobs.clear();
                            recommendJobMaps.clear();
                        }
                        JSONArray dataList = jo.optJSONArray("data");
                        rowCount = dataList.length();
                        JSONObject page = jo.optJSONObject("page");
                        if (pageNo == 1 && page != null) {
                            // getJSONObject throws when either key is missing, unlike the opt
                            // calls, which sends the response to the JSONException branch and its
                            // failure state.
                            spreadBrand = page.getJSONObject("spread_brand");
                            blueAdvert = page.getJSONObject("blue_advert");
                            updateCategoryTags(page.optJSONArray("has_station_category_tag"));
                            createResumeTip = page.optString("create_resume_tip");
                            updateCreateResumeTip();
                            // Custom rows from the previous listing are dropped before this first
                            // page inserts new ones, so a reload does not duplicate them.
                            recommendAdapter.clearCustomViewTypes();
                        }
                        // The information advert is read only from pages 1 and 2, the two pages
                        // where the finally block inserts it.
                        if (page != null && (pageNo == 1 || pageNo == 2)) {
                            advertData = page.optJSONArray("information_advert");
                        }
                        for (int i = 0; i < rowCount; i++) {
                            JSONObject job = dataList.optJSONObject(i);
                            String moreWord = job.optString("recommend_more_word");
                            if (!TextUtils.isEmpty(moreWord)) {
                                // The index is the job count before this job is added, so the word
                                // row lands right before the job it belongs to. For example, with
                                // 5 jobs loaded, both the row and the next job use position 5.
                                recommendAdapter.addItem(recommendJobs.size(), 1004, moreWord);
                            }
                            recommendJobs.add(job);
                            HashMap<String, String> jobMap = new HashMap<>();
                            jobMap.put("company_id", "");
                            jobMap.put("surplus_position_count", "0");
                            jobMap.put("normal_show", "1");
                            jobMap.put("job_flag", job.optString("job_flag"));
                            jobMap.put("searchtype", "");
                            jobMap.put("spread_id", job.optString("spread_id"));
                            jobMap.put("foot_flag", job.optString("foot_flag"));
                            recommendJobMaps.add(jobMap);
                        }
                    }
                    // Tells the list whether the request succeeded and whether any rows came back.
                    recyclerView.setLoadResult(success, rowCount > 0);
                    // A non-empty list stays visible even after a failed request, with only a
                    // toast. An empty list shows state 3 with either the "no jobs" text or the
                    // server's msg.
                    if (recommendJobs.size() > 0) {
                        showLoadingState(2);
                        if (!success) ToastUtil.showToast("加载数据失败!");
                    } else {
                        String msg = success ? "暂无推荐职位" : jo.optString("msg");
                        setLoadingState(3, msg);
                    }
                    // Exposure tracking restarts only on a successful fresh first page, so rows
                    // already counted on later pages are not reset.
                    if (exposureBuilder != null && pageNo == 1 && success) {
                        exposureBuilder.reset();
                    }
                } catch (JSONException e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // This runs after a parse error too, so the refresh spinner stops and
                    // refreshJobList is unblocked in every case.
                    pullRefreshing = false;
                    refreshLayout.setRefreshing(false);
                    // 将广告添加到合适的位置
                    if (pageNo == 1) {
                        // 将蓝领广告插入到列表第二条
                        if (blueAdvert != null && !TextUtils.isEmpty(blueAdvert.optString("link"))) {
                            recommendAdapter.addItem(1, 1000, blueAdvert);
                        }
                        // 将品牌广告插入到列表第三条
                        if (recommendJobs.size() > 2) {
                            recommendAdapter.addItem(2, 1001, spreadBrand);
                        }
                        // 资讯广告插入到列表第四条
                        if (recommendJobs.size() > 3 && advertData != null && advertData.length() > 0) {
                            recommendAdapter.addItem(3, 1002, advertData);
                        }
                    }
                    // The advert goes after the first page plus the three rows inserted on it. For
                    // example, with pageSize 20 it needs more than 23 jobs and goes in at position
                    // 23.
                    if (pageNo == 2 && recommendJobs.size() > pageSize + 3 && advertData != null && advertData.length() > 0) {
                        //在 pageSize + 3条位置插入信息广告
                        recommendAdapter.addItem(pageSize + 3, 1003, advertData);
                    }
                    // The adapter receives the whole list, the page number and the current sort
                    // type on every response, including a failed one.
                    recommendAdapter.setData(recommendJobs, pageNo, CommonUtils.getMapValue(requestParams, "sort_type"));
                    // A failed later page steps back so the next load-more asks for it again.
                    if (!success && pageNo > 1) {
                        pageNo--;
                    }
                }
            }
        });
    }

    /**
     * Calls the server to make the resume public. On success it stores the switch and re-evaluates
     * the header so the "resume hidden" tip goes away. A job_state_id of "4" brings up a dialog
     * whose confirm switches MainActivity to tab index 4. The loading dialog is dismissed on every
     * path, including a parse error.
     */
    private void openResume() {
        showLoadingDialog("公开中...");
        NetWorkRequest.request(getActivity(), "set_open&open_mode=1", null, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("success")) {
                        UserPreferences.setResumeSwitch(true);
                        updateCreateResumeTip();
                        //是否简历求职状态为不考虑工作
                        if (jo.optJSONObject("data").optString("job_state_id").equals("4")) {
                            ConfirmDialog jobStateDialog = new ConfirmDialog(getActivity(), "简历已公开，你的简历求职状态为“不考虑换工作”，HR不会主动联系你，是否更换求职状态");
                            jobStateDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onCancel() {
                                    resumeStatusChanged = false;
                                }

                                @Override
                                public void onConfirm() {
                                    resumeStatusChanged = true;
                                    MainActivity.instance.switchTab(4);
                                }
                            });
                            jobStateDialog.show();
                        } else {
                            ToastUtil.showToast("公开简历成功");
                        }
                    } else {
                        ToastUtil.showToast("公开简历失败");
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 获取首页数据
     */
    private void refreshHomeData() {
        if (requestingHome) {
            return;
        }
        requestingHome = true;
        String type = "1,5,11,13,14,15";
        if (TextUtils.isEmpty(UserPreferences.getGuideRecommendData())) {
            type += ",9";
        }
        if (feedbackEnabled) {
            type += ",8";
        }
        requestInterviewNotice();//请求面试通知
        requestSignInConfirm();//签到确认
        requestHomeData(type);
    }

    /**
     * Wires the list to the refresh layout, exposure tracking and the adapter, then adds two
     * headers in order: the resume tips first, then the create-resume prompt.
     */
    private void initRecyclerView() {
        refreshLayout = findViewOf(cachedView, R.id.swipeRefreshLayout);
        recyclerView = findViewOf(cachedView, R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Attached before the adapter is created because the adapter's constructor takes the
        // builder.
        exposureBuilder = ScreenExposureStatisticsUtils.attach(this, recyclerView);
        recommendAdapter = new HomePageRecommendAdapter(getActivity(), this, exposureBuilder);
        recyclerView.setAdapter(recommendAdapter);
        recyclerView.setSwipeRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(() -> onRefreshData());
        recyclerView.setUpPullRefreshListener(new XRecyclerView.PullRefreshScrollListener() {//滚动到底部读取更多，滚动列表读取曝光数据
            @Override
            public void onLoadMore() {
                // The page number goes up before the request; the response handler steps it back
                // if that page fails.
                pageNo++;
                requestRecommendJobs();
            }

            @Override
            public void onScrollIdle(RecyclerView recyclerView) {
                if (exposureBuilder != null) exposureBuilder.reportVisibleItems();
            }
        });
        // Inflated against the list without attaching, so it gets the list's layout params; the
        // adapter then adds it as a header.
        View headerTipsView = getLayoutInflater().inflate(R.layout.home_page_list_header_tips, recyclerView, false);
        headerTips = headerTipsView.findViewById(R.id.tv_headerTips);
        headerTipsOperation = headerTipsView.findViewById(R.id.tv_headerTipsOperation);
        headerTipsLayout = headerTipsView.findViewById(R.id.ll_headerTipsLayout);

        View headerCreateResumeTipsView = getLayoutInflater().inflate(R.layout.home_page_list_header_create_resume_tips, recyclerView, false);
        createResumeTipsLayout = headerCreateResumeTipsView.findViewById(R.id.cl_createResumeTips);
        headerCreateResumeTipsView.findViewById(R.id.tv_createResume);
        LinkSpan.setClickableText(headerCreateResumeTipsView.findViewById(R.id.tv_createResumeTitle), "上传附件 ", "/", " 创建简历", R.color.color_c7c7c7, null);
        createResumeTipsLayout.setOnClickListener(v -> onCreateResumeClick(v));
        recommendAdapter.addHeaderView(headerTipsView);
        recommendAdapter.addHeaderView(headerCreateResumeTipsView);
    }

    /**
     * Null or empty block data hides the gallery and stops its auto-scroll. With data, the gallery
     * shows only while the sign-in section is hidden, because the two share that space and
     * showSignInInvites also hides the gallery.
     */
    public void handleAdvert(JSONObject response) {
        try {
            if (response == null) {
                advertGalleryLayout.setVisibility(View.GONE);
                advertGallery.stopAutoScroll();
                return;
            }
            JSONArray arr = response.optJSONArray("data");
            if (arr != null && arr.length() > 0) {
                advertGalleryLayout.setVisibility(homeSignInLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                advertGallery.initGallery((BasicActivity) getActivity(), advertOvalPointLayout, arr);
            } else {
                advertGalleryLayout.setVisibility(View.GONE);
                advertGallery.stopAutoScroll();
            }
        } catch (Exception e) {
            advertGalleryLayout.setVisibility(View.GONE);
            advertGallery.stopAutoScroll();
            e.getLocalizedMessage();
        }
    }

    /**
     * Returns while a pull refresh is running, and marks one as running only when it will reload.
     * The update flag is cleared and the spinner shown when the list is empty or force is set. The
     * page goes back to 1 either way. With reloadData false it only prepares the state for a later
     * request, as selectTab does before selectSort reloads.
     */
    private void refreshJobList(boolean force, boolean reloadData) {
        if (pullRefreshing) {
            return;
        }
        pullRefreshing = reloadData;
        if (recommendJobs.size() == 0 || force) {
            updateFlag = "";
            showLoadingState(1);
        }
        pageNo = 1;
        if (reloadData) {
            requestRecommendJobs();
        }
    }

    /**
     * Reloads home data and the first page together. It calls requestRecommendJobs directly, so
     * the pullRefreshing check in refreshJobList is not used here.
     */
    private void onRefreshData() {
        refreshLayout.setRefreshing(true);
        refreshHomeData();
        pageNo = 1;
        showLoadingState(1);
        requestRecommendJobs();
    }

    /**
     * Sends a logged-out user to login and a logged-in user to resume creation.
     */
    private void onCreateResumeClick(View view) {
        if (TextUtils.isEmpty(UserPreferences.getTokens())) {
            LoginActivity.launch(getActivity());
        } else {
            CommonUtils.startActivity(this, CreateResumeActivity.class);
        }
    }


    /**
     * The loading views and the list must exist before anything else here uses them. Header
     * sections start hidden until data arrives. loadResumeParams runs before the location text and
     * the view-model observer, since they read it.
     */
    private void initViews() {
        initLoadingFailViews(cachedView);
        initLoadingViews(cachedView);
        initRecyclerView();
        jobIntentTab = findClickableViewOf(cachedView, R.id.tv_recommendJobIntentPosition, true);
        newPositionTab = findClickableViewOf(cachedView, R.id.tv_recommendNewPosition, true);
        nearPositionTab = findClickableViewOf(cachedView, R.id.tv_recommendNearPosition, true);
        jobClassificationText = findClickableViewOf(cachedView, R.id.tv_jobClassification, true);
        allJobText = findClickableViewOf(cachedView, R.id.tv_allJob, true);
        jobFairText = findClickableViewOf(cachedView, R.id.tv_jobFair, true);
        videoInterviewText = findClickableViewOf(cachedView, R.id.tv_videoInterView, true);
        graduationText = findClickableViewOf(cachedView, R.id.tv_graduation, true);
        interviewCompanyName = findViewOf(cachedView, R.id.tv_interviewSignInCompanyName);
        interviewCompanyNameTwo = findViewOf(cachedView, R.id.tv_interviewSignInCompanyNameTwo);
        interviewSalary = findViewOf(cachedView, R.id.tv_interviewSignInSalary);
        interviewSalaryTwo = findViewOf(cachedView, R.id.tv_interviewSignInSalaryTwo);
        signInDate = findViewOf(cachedView, R.id.tv_signInTimeDate);
        signInDateTwo = findViewOf(cachedView, R.id.tv_signInTimeDateTwo);
        signInTime = findViewOf(cachedView, R.id.tv_signInTime);
        signInTimeTwo = findViewOf(cachedView, R.id.tv_signInTimeTwo);
        showMoreInterview = findClickableViewOf(cachedView, R.id.tv_showMoreInterview, true);
        selectAddressText = findViewOf(cachedView, R.id.tv_recommendSelectAddress);
        selectOtherText = findViewOf(cachedView, R.id.tv_recommendSelectOther);
        keywordText = findViewOf(cachedView, R.id.tv_recommendKeyword);
        leadToEditIntent = findClickableViewOf(cachedView, R.id.tv_leadToEditIntent, true);
        urgentJob = findClickableViewOf(cachedView, R.id.tv_urgentJob, true);
        signInTitle = findViewOf(cachedView, R.id.tv_signInTitle);
        signInTitleTwo = findViewOf(cachedView, R.id.tv_signInTitleTwo);

        selectOtherIcon = findViewOf(cachedView, R.id.iv_recommendSelectOtherIcon);
        selectAddressIcon = findViewOf(cachedView, R.id.iv_recommendSelectAddressIcon);
        companyLogo = findViewOf(cachedView, R.id.iv_interviewSignInCompanyLogo);
        companyLogoTwo = findViewOf(cachedView, R.id.iv_interviewSignInCompanyLogoTwo);
        keywordIcon = findViewOf(cachedView, R.id.iv_recommendKeywordIcon);

        keywordLayout = findClickableViewOf(cachedView, R.id.rl_recommendKeyword, true);
        selectAddressLayout = findClickableViewOf(cachedView, R.id.rl_recommendSelectAddress, true);
        selectOtherLayout = findClickableViewOf(cachedView, R.id.rl_recommendSelectOther, true);
        advertGalleryLayout = findViewOf(cachedView, R.id.rl_advertGallery);
        signInLayout = findClickableViewOf(cachedView, R.id.rl_interviewSign, true);
        signInLayoutTwo = findClickableViewOf(cachedView, R.id.rl_interviewSignTwo, true);
        recommendTitleLayout = findViewOf(cachedView, R.id.ll_recommendTitle);
        homeSignInLayout = findViewOf(cachedView, R.id.ll_homeSignIn);
        advertOvalPointLayout = findViewOf(cachedView, R.id.ll_advertGalleryOvalPoint);
        advertGallery = findViewOf(cachedView, R.id.advertGallery);
        appBarLayout = findViewOf(cachedView, R.id.appBarLayout);
        tabIndicator = findViewOf(cachedView, R.id.ti_category);
        findClickableViewOf(cachedView, R.id.iv_jobCategory, true);
        findClickableViewOf(cachedView, R.id.rl_search, true);
        // The fragment itself handles this tap, as it does for the views made clickable above,
        // through onClick.
        findViewOf(cachedView, R.id.iv_editRecommendCategory).setOnClickListener(this);
        quickEntryLayout = findViewOf(cachedView, R.id.ll_quickEntry);
        signInButton = findClickableViewOf(cachedView, R.id.btn_signIn, true);
        signInButtonTwo = findClickableViewOf(cachedView, R.id.btn_signInTwo, true);

        // The cast picks the AppBarLayout listener overload for the lambda.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> onAppBarOffset(appBarLayout, verticalOffset));
        tabIndicator.setOnTabSelectedListener(index -> selectTab(index));
        recommendTitleLayout.setVisibility(View.GONE);
        homeSignInLayout.setVisibility(View.GONE);
        advertGalleryLayout.setVisibility(View.GONE);
        keywordLayout.setVisibility(View.GONE);
        categoryKeywordMap.clear();
        quickEntryLayout.setVisibility(View.GONE);
        loadResumeParams();
        updateLocationText(true);
        observeViewModel();
    }

    /**
     * Pull-to-refresh works only while the app bar is fully expanded, at offset 0. A refresh
     * already running keeps it enabled while the bar collapses.
     */
    private void onAppBarOffset(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            refreshLayout.setEnabled(true);
        } else if (!refreshLayout.isRefreshing()) {
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * Handles two state values posted by the shared view model. 257 forces a home reload. 258 also
     * reloads the resume params: a logged-out user gets locally built tabs, and a logged-in user
     * gets a forced home reload. The spinner appears only when no tabs exist yet and the list is
     * hidden, so visible content is not replaced.
     */
    private void onViewModelState(@Nullable Integer viewModelState) {
        if (viewModelState == null) {
            return;
        }
        if (viewModelState == 257) {
            if (jobSortArray == null && recyclerView.getVisibility() == View.GONE) {
                showLoadingState(1);
            }
            forceRefresh = true;
            refreshHomeData();
        } else if (viewModelState == 258) {
            loadResumeParams();
            if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                //未登录
                updateJobSortTabs(null, true, true, true);
            } else {
                //已登录
                if (jobSortArray == null && recyclerView.getVisibility() == View.GONE) {
                    showLoadingState(1);
                }
                forceRefresh = true;
                refreshHomeData();
            }
        }
    }

    private void onCreateResumeTipsClick(View view) {
        openResume();
    }

    /**
     * ViewModel观察设置
     */
    private void observeViewModel() {
        if (getActivity() == null) {
            return;
        }
        ViewModelProviders.of(MainActivity.instance)
                .get(ViewModelStateUtils.class).getLiveData()
                .observe(getViewLifecycleOwner(), this::onViewModelState);
    }

    /**
     * Sets the job-fair entry's visibility from navigationType and the stored city code. The
     * address text changes only when the nearest sort (tag "2") is off and no address is chosen.
     * With no stored city name it shows "定位中" until the city lookup finishes; after that the empty
     * name makes setAddressText show its placeholder.
     */
    private void updateLocationText(boolean refresh) {
        String currentCityName = UserPreferences.getHistoryLocationCityName();
        String currentCityCode = UserPreferences.getHistoryLocationCityCode();
        // 导航入口，1：职位分类，2：全部职位，3：招聘会，4：远程面试，5：校园招聘
        if (TextUtils.isEmpty(navigationType) || !navigationType.contains("3")) {
            jobFairText.setVisibility(View.GONE);
        } else {
            //非重庆城市不显示招聘会
            boolean hideJobFair = !TextUtils.isEmpty(currentCityCode) && !currentCityCode.startsWith("03");
            jobFairText.setVisibility(hideJobFair ? View.GONE : View.VISIBLE);
        }

        if (!TextUtils.equals(CommonUtils.getViewTag(selectAddressLayout), "2") && (addressSelectedData == null || addressSelectedData.isEmpty())) {
            if (!TextUtils.isEmpty(currentCityName)) {
                setAddressText(currentCityName, false);
            } else {
                setAddressText(locationResolved ? currentCityName : "定位中", false);
            }
        }
    }

    /**
     * Shows the create-resume prompt at most once per calendar day. The timestamp is written
     * before the dialog appears, and the dialog is kept so onResume can close it.
     */
    private void showCreateResumeDialog(boolean showTip) {
        if (showTip && !CommonUtils.isSameDay(UserPreferences.getHomePageOldUserNoResumeHintTime(), System.currentTimeMillis())) {
            //没有简历时每天最多提醒一次创建
            UserPreferences.setHomePageOldUserNoResumeHintTime(System.currentTimeMillis());
            tipDialog = new ConfirmDialog(getActivity(), "一份优秀的简历能让各大名企hr主动找上门，获得更多面试邀请", "立即创建", "取消");
            tipDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    CommonUtils.startActivity(getActivity(), CreateResumeActivity.class);
                }
            });
            tipDialog.show();
        }
    }

    /**
     * An empty id means no card, so nothing is sent. The current location is sent as map_x
     * (longitude) and map_y (latitude). Position 1 updates the first button; any other value
     * updates the second. On success the button is greyed and disabled, then the invite detail
     * opens.
     */
    private void signIn(String inviteId, int position) {
        if (TextUtils.isEmpty(inviteId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("map_x", GeoUtils.getCurrentLocation().getLongitude() + "");
        params.put("map_y", GeoUtils.getCurrentLocation().getLatitude() + "");
        params.put("invite_id", inviteId);
        showLoadingDialog("签到中...");
        NetWorkRequest.request(getActivity(), "invite_signed", params, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.optBoolean("success")) {
                        ToastUtil.showToast("签到成功");
                        if (position == 1) {
                            signInButton.setBackgroundResource(R.drawable.common_position_address_background);
                            signInButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_aaaaaa));
                            signInButton.setText("已签到");
                            signInButton.setEnabled(false);
                        } else {
                            signInButtonTwo.setBackgroundResource(R.drawable.common_position_address_background);
                            signInButtonTwo.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_aaaaaa));
                            signInButtonTwo.setText("已签到");
                            signInButtonTwo.setEnabled(false);
                        }
                        CommonUtils.startActivity(getActivity(), InterviewNoteDetailActivity.class, "invite_id", inviteId);
                    } else {
                        ToastUtil.showToast(jo.optString("msg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * One invite opens a single invite dialog, and more than one opens a list dialog with the
     * total count; none opens nothing. When the shown dialog closes, the app-rating dialog follows
     * if is_app_grade is set.
     */
    private void requestInterviewNotice() {
        NetWorkRequest.request(getActivity(), "invite_notice", null, new StringCallback() {

            private void showAppGradeTip(JSONObject data, DialogInterface dialogInterface) {
                if (data.optBoolean("is_app_grade")) {
                    AppMarketDialog appMarketDialog = new AppMarketDialog(HomePageFragment.this.getContext());
                    appMarketDialog.show();
                }
            }

            @Override
            public void onResult(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.optBoolean("success")) {
                        JSONObject data = jo.optJSONObject("data");
                        int totalNum = data.optInt("total_num");
                        JSONArray array = data.optJSONArray("invites");
                        if (array != null) {
                            Dialog dialog = null;
                            if (array.length() == 1) {
                                JSONObject item = array.optJSONObject(0);
                                dialog = new InterviewInviteDialog(getActivity(), item, false);
                                dialog.show();
                            } else if (array.length() > 1) {
                                dialog = new InterviewMoreDialog(getActivity(), array, totalNum);
                                dialog.show();
                            }
                            if (dialog != null) {
                                dialog.setOnDismissListener(dialogInterface -> showAppGradeTip(data, dialogInterface));
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Gets a location fix first and skips the request if that fails. Each returned item opens its
     * own invite dialog, so several can stack.
     */
    private void requestSignInConfirm() {
        GeoUtils.toRequest(this).requestLocation(new LocationManager2.LocationCallback() {
            @Override
            public void onLocated(boolean success, LocationInfo info) {
                if (!success) {
                    return;
                }
                HashMap<String, String> params = new HashMap<>();//签到确认
                params.put("map_x", info.getLongitude() + "");
                params.put("map_y", info.getLatitude() + "");
                params.put("is_need_step", "0");
                NetWorkRequest.request(getActivity(), "invite_sign_confirm", params, new StringCallback() {
                    @Override
                    public void onResult(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            if (jo.optBoolean("success")) {
                                JSONArray array = jo.optJSONArray("data");
                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = array.optJSONObject(i);
                                        Dialog dialog = new InterviewInviteDialog(getActivity(), item, true);
                                        dialog.show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logError(e.getLocalizedMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Sort types 1, 2 and 3 map to sort_type "0", "2" and "1", and the chosen button is drawn dark
     * and bold. The edit-intent link shows only for a logged-out user with no guide data. The type
     * is stored as a tag on both filter layouts, which updateFilterUi, openFilterActivity,
     * updateLocationText and updateCreateResumeTip read. It ends by calling updateFilterUi, which
     * reloads the list.
     */
    private void selectSort(int type, boolean refresh) {
        leadToEditIntent.setVisibility(TextUtils.isEmpty(UserPreferences.getTokens()) && TextUtils.isEmpty(UserPreferences.getGuideRecommendData()) ? View.VISIBLE : View.GONE);
        GeoUtils.toRequest(this).requestLocation(new LocationManager2.LocationCallback() {
            // Writes the city only when a stored code or name is missing. It uses the matched
            // pair, or the fallback pair when the lookup returns nothing. locationResolved is set
            // either way, so later location callbacks skip the lookup.
            private void onCityMatched(boolean matched, String cityCode, String cityName) {
                if (TextUtils.isEmpty(UserPreferences.getHistoryLocationCityCode()) || TextUtils.isEmpty(UserPreferences.getHistoryLocationCityName())) {
                    if (!TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(cityName)) {
                        UserPreferences.setHistoryLocationCityCode(cityCode);
                        UserPreferences.setHistoryLocationCityName(cityName);
                    } else {
                        UserPreferences.setHistoryLocationCityName("重庆");
                        UserPreferences.setHistoryLocationCityCode("0300");
                    }
                    updateLocationText(true);
                }
                locationResolved = true;
            }

            @Override
            public void onLocated(boolean bool, LocationInfo info) {
                // The address is matched to a city only until a lookup has finished, and only when
                // no city is stored.
                if (!locationResolved && (TextUtils.isEmpty(UserPreferences.getHistoryLocationCityCode()) || TextUtils.isEmpty(UserPreferences.getHistoryLocationCityName()))) {
                    CityLocator cityLocator = new CityLocator(getActivity());
                    cityLocator.matchCity(info.getAddress(), (matched, cityCode, cityName) -> onCityMatched(matched, cityCode, cityName));
                }
            }
        });
        int greyTextColor = ContextCompat.getColor(getActivity(), R.color.color_aaaaaa);
        int darkTextColor = ContextCompat.getColor(getActivity(), R.color.color_333333);
        jobIntentTab.setTextColor(type == 1 ? darkTextColor : greyTextColor);
        nearPositionTab.setTextColor(type == 2 ? darkTextColor : greyTextColor);
        newPositionTab.setTextColor(type == 3 ? darkTextColor : greyTextColor);
        jobIntentTab.getPaint().setFakeBoldText(type == 1);
        nearPositionTab.getPaint().setFakeBoldText(type == 2);
        newPositionTab.getPaint().setFakeBoldText(type == 3);
        if (type == 1) {
            requestParams.put("sort_type", "0");//求职意向
        } else if (type == 2) {
            requestParams.put("sort_type", "2");//离我最近
        } else if (type == 3) {
            requestParams.put("sort_type", "1");//最新职位
        }
        selectAddressLayout.setTag(String.valueOf(type));
        selectOtherLayout.setTag(String.valueOf(type));
        updateFilterUi(refresh);
    }

    /**
     * Adds the "06" company-property code unless it is already applied. An empty list first gets
     * two blank entries so index 1 exists. For example, slot 1 "03" becomes "03,06" and an empty
     * slot becomes "06". The list is then reloaded and the toast shown even when nothing changed.
     */
    private void blockJobs(boolean hasBlocked, boolean shouldBlock) {//屏蔽公司
        if (shouldBlock && !hasBlocked) {
            if (otherSelectedData.size() == 0) {
                otherSelectedData.add(0, "");
                otherSelectedData.add(1, "");
            }
            String selectedCompanyProperties = CommonUtils.getListItem(otherSelectedData, 1);
            if (TextUtils.isEmpty(selectedCompanyProperties)) {
                otherSelectedData.set(1, "06");
            } else {
                otherSelectedData.set(1, selectedCompanyProperties + "," + "06");
            }
        }
        updateFilterUi(false);
        ToastUtil.showToast("屏蔽成功");
    }

    /**
     * Restyles the filter buttons and address text, then rewrites every filter key in
     * requestParams from the saved choices. It ends by reloading the list from page 1, with
     * refresh deciding whether the spinner replaces existing rows.
     */
    private void updateFilterUi(boolean refresh) {//更新数据
        boolean hasSelectedOtherData = otherSelectedData.size() > 0;
        selectOtherLayout.setBackgroundResource(hasSelectedOtherData ? R.drawable.common_position_address_selected_background : R.drawable.common_position_address_background);
        selectOtherText.setTextColor(ContextCompat.getColor(getActivity(), hasSelectedOtherData ? R.color.base_color : R.color.color_666666));
        selectOtherIcon.setImageResource(hasSelectedOtherData ? R.mipmap.home_arrow_blue_icon : R.mipmap.home_recommend_select_address_arrow);
        selectOtherText.setText("筛选");
        boolean nearestSort = TextUtils.equals(CommonUtils.getViewTag(selectAddressLayout), "2");
        if (nearestSort) {
            String selectData = "";
            if (selectedPoi != null) {
                selectData = selectedPoi.name;
            } else {
                PoiInfo currentPoiInfo = GeoUtils.getCurrentLocation().getPoiInfo();
                if (currentPoiInfo != null) {
                    selectData = currentPoiInfo.name;
                }
                if (TextUtils.isEmpty(selectData)) {
                    selectData = GeoUtils.getCurrentLocation().getAddress();
                }
            }
            setAddressText(selectData, true);
        } else {
            // Only a list of at least seven entries has the display text at index 6; otherwise the
            // stored city name is shown.
            if (addressSelectedData.size() > 6) {
                setAddressText(addressSelectedData.get(6), false);
            } else {
                setAddressText(UserPreferences.getHistoryLocationCityName(), false);
            }
        }
        // Keyword styling is updated only while the keyword row is visible.
        if (keywordLayout.getVisibility() == View.VISIBLE) {
            boolean hasSelectedKeyword = categoryKeywordMap.size() > 0;
            keywordLayout.setBackgroundResource(!hasSelectedKeyword ? R.drawable.common_position_address_background : R.drawable.common_position_address_selected_background);
            keywordText.setTextColor(ContextCompat.getColor(getActivity(), !hasSelectedKeyword ? R.color.color_666666 : R.color.base_color));
            keywordIcon.setImageResource(hasSelectedKeyword ? R.mipmap.home_arrow_blue_icon : R.mipmap.home_recommend_select_address_arrow);
            keywordText.setText("关键词");
        }
        // Both salary keys are cleared first so a removed salary filter is not sent again.
        requestParams.put("salary_min", "");//最低薪资
        requestParams.put("salary_max", "");//最高薪资
        String stringSalary = CommonUtils.getListItem(otherSelectedData, 0);
        if (!TextUtils.isEmpty(stringSalary)) {
            // For example, "3000,5000" gives min 3000 and max 5000, while "3000" alone gives min
            // 3000 and an empty max.
            String[] arraySalary = stringSalary.split(",");
            requestParams.put("salary_min", arraySalary.length > 0 ? arraySalary[0] : "");//最低薪资
            requestParams.put("salary_max", arraySalary.length > 1 ? arraySalary[1] : "");//最高薪资
        }

        String companyPropertyTemp = CommonUtils.getListItem(otherSelectedData, 1);
        String fastReplyTemp = CommonUtils.getListItem(otherSelectedData, 2);
        if (TextUtils.isEmpty(fastReplyTemp)) fastReplyTemp = "";
        // fast_reply joins slot 2, then slot 1, then "02" for the urgent toggle. For example,
        // "01", then "06", then urgent gives "01,06,02".
        if (!TextUtils.isEmpty(companyPropertyTemp))
            fastReplyTemp = TextUtils.isEmpty(fastReplyTemp) ? companyPropertyTemp : fastReplyTemp + "," + companyPropertyTemp;
        boolean onlyFastReply = TextUtils.equals("1", CommonUtils.getViewTag(urgentJob));
        if (onlyFastReply)
            fastReplyTemp = TextUtils.isEmpty(fastReplyTemp) ? "02" : fastReplyTemp + ",02";
        requestParams.put("fast_reply", fastReplyTemp);
        requestParams.put("workyear", CommonUtils.getListItem(otherSelectedData, 3));//工作经验
        requestParams.put("degree_id", CommonUtils.getListItem(otherSelectedData, 4));//学历
        requestParams.put("com_size", CommonUtils.getListItem(otherSelectedData, 5));//公司规模
        requestParams.put("property", CommonUtils.getListItem(otherSelectedData, 6));//公司性质
        requestParams.put("calling_ids", CommonUtils.getListItem(otherSelectedData, 7));//所属行业
        // All location keys are cleared so switching between nearest sort and area filtering
        // leaves no stale coordinates or codes behind.
        requestParams.put("map_x", "");//经度或定位经度
        requestParams.put("map_y", "");//纬度或定位纬度
        requestParams.put("metro", "");//地铁编码
        requestParams.put("area", "");//地区编码
        if (nearestSort) {
            if (selectedPoi == null) {
                requestParams.put("map_x", GeoUtils.getCurrentLocation().getLongitude() + "");//经度或定位经度
                requestParams.put("map_y", GeoUtils.getCurrentLocation().getLatitude() + "");//纬度或定位纬度
            } else {
                LatLng latLng = selectedPoi.location;
                requestParams.put("map_x", latLng == null ? "" : latLng.longitude + "");//经度或定位经度
                requestParams.put("map_y", latLng == null ? "" : latLng.latitude + "");//纬度
            }
        } else {
            //地铁或地区编码的处理
            boolean hasAreaCode = TextUtils.equals(CommonUtils.getListItem(addressSelectedData, 4), "1");
            // Index 4 equal to "1" sends the code in index 3 as an area; any other value sends it
            // as a metro code.
            requestParams.put(hasAreaCode ? "area" : "metro", CommonUtils.getListItem(addressSelectedData, 3));
        }
        // Builds an array of {"code": key, "station_category_tag": [...]} objects, one per
        // category, with an empty tag array for an empty value. A parse failure is logged and the
        // key is not rewritten on that call.
        try {
            JSONArray keywordArray = new JSONArray();
            for (String key : categoryKeywordMap.keySet()) {
                JSONObject jo = new JSONObject();
                jo.put("code", key);
                String keywords = categoryKeywordMap.get(key);
                if (TextUtils.isEmpty(keywords)) {
                    jo.put("station_category_tag", new JSONArray());
                } else {
                    jo.put("station_category_tag", new JSONArray(keywords));
                }
                keywordArray.put(jo);
            }
            requestParams.put("jobsort_tag_json", keywordArray.toString());
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }

        refreshJobList(refresh, true);
    }

    /**
     * Caches the user's address only when a name and both coordinates are present. LatLng takes
     * latitude first, so the y value is passed before the x value.
     */
    private void saveLocation(String name, String address, String city, String longitude, String latitude) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            PoiInfo info = new PoiInfo();
            info.address = address;
            info.name = name;
            info.city = city;
            info.location = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
            HomeAddressCache.cacheHomeAddress(info);
        }
    }

    /**
     * 预约面试邀请列表
     */
    private void showSignInInvites(JSONArray inviteArray) {
        if (inviteArray == null || inviteArray.length() == 0) {
            homeSignInLayout.setVisibility(View.GONE);
            return;
        }
        try {
            int length = inviteArray.length();
            showMoreInterview.setVisibility(length >= 3 ? View.VISIBLE : View.GONE);//显示全部的按钮
            signInLayoutTwo.setVisibility(length > 1 ? View.VISIBLE : View.GONE);//第二个面试数据
            if (length > 2) {
                length = 2;
            }
            for (int i = 0; i < length; i++) {
                JSONObject invite = inviteArray.optJSONObject(i);
                String logoPath = invite.optString("logo_path");
                String companyName = invite.optString("company_shortname");
                String station = invite.optString("station");
                String salaryText = invite.optString("salary_text");
                String auditionTimeDay = invite.optString("audition_time_day");
                String auditionTimeHour = invite.optString("audition_time_hour");
                String isSign = invite.optString("is_sign");
                if (i == 0) {
                    signInInviteId = invite.optString("invite_id");
                } else {
                    signInInviteIdTwo = invite.optString("invite_id");
                }
                boolean signed = TextUtils.equals("1", isSign);//已签到
                // Only the exact day text "今天" counts as today; any other day gets the tomorrow
                // title, a grey button and no sign-in tag.
                boolean isToday = TextUtils.equals("今天", auditionTimeDay);
                if (i == 0) {
                    signInTitle.setText(isToday ? "今天的面试" : "明天的面试");
                } else {
                    signInTitleTwo.setText(isToday ? "今天的面试" : "明天的面试");
                }
                if (i == 0) {
                    signInButton.setBackgroundResource(!signed && isToday ? R.drawable.common_submit_btn_style : R.drawable.common_position_address_background);
                } else {
                    signInButtonTwo.setBackgroundResource(!signed && isToday ? R.drawable.common_submit_btn_style : R.drawable.common_position_address_background);
                }
                if (i == 0) {
                    signInButton.setTextColor(ContextCompat.getColor(getActivity(), !signed && isToday ? R.color.white : R.color.color_aaaaaa));
                } else {
                    signInButtonTwo.setTextColor(ContextCompat.getColor(getActivity(), !signed && isToday ? R.color.white : R.color.color_aaaaaa));
                }
                if (i == 0) {
                    signInButton.setText(signed ? "已签到" : "打卡签到");
                } else {
                    signInButtonTwo.setText(signed ? "已签到" : "打卡签到");
                }
                //加载公司logo
                RequestBuilder<Drawable> logoRequest = Glide.with(getActivity()).load(logoPath)
                        .placeholder(R.mipmap.company_default_img);

                RoundedImageView logoView = i == 0 ? companyLogo : companyLogoTwo;
                logoRequest.into(logoView);
                if (i == 0) {
                    interviewCompanyName.setText(companyName);
                } else {
                    interviewCompanyNameTwo.setText(companyName);
                }
                if (i == 0) {
                    interviewSalary.setText(station + " · " + salaryText);
                } else {
                    interviewSalaryTwo.setText(station + " · " + salaryText);
                }
                if (i == 0) {
                    signInDate.setText(auditionTimeDay);
                } else {
                    signInDateTwo.setText(auditionTimeDay);
                }
                if (i == 0) {
                    signInTime.setText(auditionTimeHour);
                } else {
                    signInTimeTwo.setText(auditionTimeHour);
                }
                if (i == 0) {
                    // Tag "1" marks the interview as today; onClick reads it to allow signing in.
                    signInLayout.setTag(isToday ? "1" : "");
                } else {
                    signInLayoutTwo.setTag(isToday ? "1" : "");
                }
                if (i == 0) {
                    signInButton.setEnabled(!signed);
                } else {
                    signInButtonTwo.setEnabled(!signed);
                }
            }
            homeSignInLayout.setVisibility(View.VISIBLE);
            advertGalleryLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            homeSignInLayout.setVisibility(View.GONE);
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * When logged out, or when notLogin is set, tabs come from the guide job sorts with a "推荐" tab
     * always put first. When logged in, they come from the server array, with "推荐" put first only
     * if hasRecommend. The field is assigned through this because the parameter shares its name.
     */
    private void updateJobSortTabs(JSONArray jobSortArray, boolean hasRecommend, boolean notLogin, boolean currentResume) {
        if (notLogin || TextUtils.isEmpty(UserPreferences.getTokens())) {
            String jobsortsStr = CommonUtils.getMapValue(resumeParams, "jobsorts");//使用简历参数中的jobsorts数据
            try {
                this.jobSortArray = null;
                if (!TextUtils.isEmpty(jobsortsStr)) {
                    this.jobSortArray = new JSONArray(jobsortsStr);
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
            //推荐tab
            try {
                JSONObject tabRecommend = new JSONObject();
                tabRecommend.put("name", "推荐");
                tabRecommend.put("code", "");
                if (this.jobSortArray == null || this.jobSortArray.length() == 0) {
                    this.jobSortArray = new JSONArray();
                }
                this.jobSortArray = JsonUtils.insertJsonObject(0, this.jobSortArray, tabRecommend);
            } catch (Exception e) {
                Logger.log(e);
            }
        } else {
            this.jobSortArray = jobSortArray == null ? new JSONArray() : jobSortArray;
            if (hasRecommend) {
                try {
                    JSONObject tabRecommend = new JSONObject();
                    tabRecommend.put("name", "推荐");
                    tabRecommend.put("code", "");
                    this.jobSortArray = JsonUtils.insertJsonObject(0, this.jobSortArray, tabRecommend);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }
        if (this.jobSortArray != null) {
            List<String> jobSortNames = new ArrayList<>();
            for (int i = 0; i < this.jobSortArray.length(); i++) {
                JSONObject jo = this.jobSortArray.optJSONObject(i);
                String name = jo.optString("name");
                jobSortNames.add(name);
            }
            // List equality checks both names and order. New titles reset the selection to the
            // first tab. Unchanged titles reselect the current tab only for currentResume or
            // forceRefresh; otherwise an empty hidden list just shows the "no jobs" state.
            if (!jobSortNames.equals(tabIndicator.getTabTitles())) {
                selectedTabIndex = 0;
                tabIndicator.setTabTitles(jobSortNames);
                tabIndicator.setSelectedTab(selectedTabIndex);
            } else {
                if (currentResume || forceRefresh) {
                    selectTab(selectedTabIndex);
                } else if (recyclerView.getVisibility() == View.GONE) {
                    if (recommendJobs == null || recommendJobs.size() == 0) {
                        setLoadingState(3, "暂无推荐职位");
                    }
                }
            }
            forceRefresh = false;
            recommendTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the first tab is selected and is named "推荐". A logged-in list without the
     * recommend tab starts with a real category, so it returns false there.
     */
    private boolean isRecommendTab() {
        if (jobSortArray != null && jobSortArray.length() != 0) {
            String firstTabName = jobSortArray.optJSONObject(0).optString("name");
            return selectedTabIndex == 0 && TextUtils.equals(firstTabName, "推荐");
        }
        return false;
    }

    /**
     * Non-empty tags are stored and the keyword row shows when they fit the current tab. Empty or
     * missing tags hide the row and clear both the array and any chosen keywords, so stale
     * keywords are not sent.
     */
    private void updateCategoryTags(JSONArray categoryTagsArray) {
        if (categoryTagsArray != null && categoryTagsArray.length() != 0) {
            categoryArray = categoryTagsArray;
            keywordLayout.setVisibility(isCategoryMatch() ? View.VISIBLE : View.GONE);
        } else {
            keywordLayout.setVisibility(View.GONE);
            categoryKeywordMap.clear();
            categoryArray = null;
        }
    }

    /**
     * Stores the list for updateLocationText, then shows each entry whose id appears in it. The
     * whole entry bar is hidden when the list is empty or none of the five entries is present.
     */
    private void updateNavigation(String navigationType) {
        this.navigationType = navigationType;
        if (TextUtils.isEmpty(navigationType)) {
            quickEntryLayout.setVisibility(View.GONE);
            return;
        }
        boolean existJobSort = navigationType.contains("1");
        boolean existAllJob = navigationType.contains("2");
        boolean existJobFair = navigationType.contains("3");
        boolean existVideo = navigationType.contains("4");
        boolean existGraduation = navigationType.contains("5");
        jobClassificationText.setVisibility(existJobSort ? View.VISIBLE : View.GONE);
        allJobText.setVisibility(existAllJob ? View.VISIBLE : View.GONE);
        if (!existJobFair) {
            jobFairText.setVisibility(View.GONE);
        } else {
            //非重庆城市不显示招聘会
            String currentCityCode = UserPreferences.getHistoryLocationCityCode();
            boolean hideJobFair = !TextUtils.isEmpty(currentCityCode) && !currentCityCode.startsWith("03");
            jobFairText.setVisibility(hideJobFair ? View.GONE : View.VISIBLE);
        }
        videoInterviewText.setVisibility(existVideo ? View.VISIBLE : View.GONE);
        graduationText.setVisibility(existGraduation ? View.VISIBLE : View.GONE);
        if (!existJobSort && !existAllJob && !existJobFair && !existVideo && !existGraduation) {
            quickEntryLayout.setVisibility(View.GONE);
        } else {
            quickEntryLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * On the recommend tab any non-empty tag list matches; on other tabs an entry must share the
     * tab's code or name.
     */
    public boolean isCategoryMatch() {
        boolean tagFilterVisible = false;
        if (categoryArray != null && categoryArray.length() > 0) {
            if (isRecommendTab()) {
                tagFilterVisible = true;
            } else {
                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject jo = categoryArray.optJSONObject(i);
                    if (TextUtils.equals(jo.optString("code"), selectedJobSortCode) || TextUtils.equals(jo.optString("name"), selectedJobSortName)) {
                        tagFilterVisible = true;
                        break;
                    }
                }
            }
        }
        return tagFilterVisible;
    }

    /**
     * Text longer than four characters is cut to its first three characters, "..." and its last
     * character; for example "ABCDEFG" becomes "ABC...G", while "ABCD" stays whole. Empty text
     * shows the "地区" placeholder with unselected styling. The pin icon appears only for
     * current-location text.
     */
    private void setAddressText(String addressText, boolean currentLocation) {
        boolean hasAddressText = !TextUtils.isEmpty(addressText);
        if (hasAddressText) {
            selectAddressText.setCompoundDrawablesWithIntrinsicBounds(currentLocation ? R.mipmap.address_location_blue_icon : 0, 0, 0, 0);
            int size = addressText.length();
            if (size > 4) {
                String front = addressText.substring(0, 3);
                String behind = addressText.substring(size - 1, size);
                selectAddressText.setText(front + "..." + behind);
            } else {
                selectAddressText.setText(addressText);
            }
        } else {
            selectAddressText.setText("地区");
        }
        selectAddressLayout.setBackgroundResource(hasAddressText ? R.drawable.common_position_address_selected_background : R.drawable.common_position_address_background);
        selectAddressText.setTextColor(ContextCompat.getColor(getActivity(), hasAddressText ? R.color.base_color : R.color.color_666666));
        selectAddressIcon.setImageResource(hasAddressText ? R.mipmap.home_arrow_blue_icon : R.mipmap.home_recommend_select_address_arrow);
    }

    /**
     * Headers show only for sort type 1 with no address, filter or keyword chosen. A logged-out
     * user, or one with no resume and a tip text, sees the create-resume header. A logged-in user
     * on the recommend tab whose resume is hidden sees a tip that calls openResume. Any other case
     * hides the tips.
     */
    private void updateCreateResumeTip() {
        try {
            if (!TextUtils.equals(CommonUtils.getViewTag(selectAddressLayout), "1")//不是第一种排序
                    || !addressSelectedData.isEmpty() || !otherSelectedData.isEmpty()//已选地区或筛选
                    || !categoryKeywordMap.isEmpty()/*选中关键词*/) {
                headerTipsLayout.setVisibility(View.GONE);
                createResumeTipsLayout.setVisibility(View.GONE);
                return;
            }
            if (TextUtils.isEmpty(UserPreferences.getTokens()) ||
                    (!UserPreferences.getResumeFlag() && !TextUtils.isEmpty(createResumeTip)))
            //未登录或没有简历
            {
                //创建简历提示
                createResumeTipsLayout.setVisibility(View.VISIBLE);
                headerTipsLayout.setVisibility(View.GONE);
                recommendAdapter.setShowTopDivider(true);
                return;
            } else {
                createResumeTipsLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(UserPreferences.getTokens()) || !isRecommendTab()) {
                headerTipsLayout.setVisibility(View.GONE);
                return;
            }
            if (!UserPreferences.getResumeSwitch()) {
                LinkSpan.setClickableText(headerTips, "", "简历已隐藏", "，企业无法主动发现你", R.color.base_color, null);
                headerTips.setVisibility(View.VISIBLE);
                headerTipsOperation.setText("去公开");
                headerTipsOperation.setVisibility(View.VISIBLE);
                headerTipsLayout.setOnClickListener(v -> onCreateResumeTipsClick(v));
                headerTipsLayout.setVisibility(View.VISIBLE);
                createResumeTipsLayout.setVisibility(View.GONE);
                recommendAdapter.setShowTopDivider(false);
            } else {
                headerTipsLayout.setVisibility(View.GONE);
                recommendAdapter.setShowTopDivider(false);
            }
        } catch (Exception e) {
            headerTipsLayout.setVisibility(View.GONE);
            createResumeTipsLayout.setVisibility(View.GONE);
            e.getLocalizedMessage();
        }
    }

    /**
     * Does nothing for a negative index or when there are no tabs. Otherwise it drops every filter
     * and rebuilds requestParams from the resume params and the chosen tab. The recommend tab
     * relabels the first sort as "综合", hides the newest sort and blanks the category name.
     * refreshJobList(true, false) only resets the list; selectSort(1, true) then reloads it
     * through updateFilterUi.
     */
    private void selectTab(int index) {
        if (index < 0 || jobSortArray == null || jobSortArray.length() == 0) {
            return;
        }
        JSONObject jo = jobSortArray.optJSONObject(index);
        selectedJobSortName = jo.optString("name");
        selectedJobSortCode = jo.optString("code");
        tabIndicator.setSelectedTab(index);
        selectedTabIndex = index;
        otherSelectedData.clear();
        addressSelectedData.clear();
        categoryKeywordMap.clear();
        selectedPoi = null;
        requestParams.clear();
        pageNo = 1;
        updateFlag = "";
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", updateFlag);
        requestParams.put("exp_degree_id", CommonUtils.getMapValue(resumeParams, "degree_id"));
        requestParams.put("start_work", CommonUtils.getMapValue(resumeParams, "start_work"));
        requestParams.put("exp_salary", CommonUtils.getMapValue(resumeParams, "exp_salary_code"));
        requestParams.put("exp_jobsort", CommonUtils.getMapValue(resumeParams, "exp_jobsort"));
        requestParams.put("exp_area_ids", CommonUtils.getMapValue(resumeParams, "areas_code"));
        requestParams.put("select_jobsort_code", selectedJobSortCode);
        requestParams.put("select_jobsort_name", selectedJobSortName);
        if (index == 0 && TextUtils.isEmpty(selectedJobSortCode)
                && TextUtils.equals(selectedJobSortName, "推荐")) {
            //当用户选中的是“推荐tab”
            jobIntentTab.setText("综合");
            newPositionTab.setVisibility(View.GONE);
            requestParams.put("select_jobsort_name", "");
        } else {
            jobIntentTab.setText("推荐");
            newPositionTab.setVisibility(View.VISIBLE);
        }
        refreshJobList(true, false);
        selectSort(1, true);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_search://搜索
                CommonUtils.startActivity(getActivity(), HomePageSearchActivity.class);
                break;
            case R.id.tv_recommendJobIntentPosition:
                // The sort buttons pass refresh false, so loaded rows stay visible until the new
                // data replaces them.
                selectSort(1, false);
                break;
            case R.id.tv_recommendNearPosition://离我最近
                selectSort(2, false);
                break;
            case R.id.tv_recommendNewPosition:
                selectSort(3, false);
                break;
            case R.id.iv_editRecommendCategory://编辑推荐分类
            case R.id.tv_leadToEditIntent://编辑求职意向
                // A logged-out user edits the guide data in mode "1" and a user without a resume
                // in mode "2". A user with a resume goes to the job-intention screen, told which
                // screen opened it.
                if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                    //未登录
                    CommonUtils.startActivity(getActivity(), TempPersonResumeInfoActivity.class, "key_modify_temp_data", "1");
                } else {
                    if (!UserPreferences.getResumeFlag()) {
                        //没有简历
                        CommonUtils.startActivity(getActivity(), TempPersonResumeInfoActivity.class, "key_modify_temp_data", "2");
                    } else {
                        //有简历 跳转到编辑求职意向
                        Intent intent = new Intent(getActivity(), ResumeJobIntentionActivity.class);
                        intent.putExtra("comeFromThatActivity", HomePageFragment.class.getSimpleName());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.iv_jobCategory://职位分类
            case R.id.tv_jobClassification://职位分类
                Intent intent = CategorySelectWidgetActivity.createJobCategoryIntent(getContext(), "");
                // The category chosen there comes back under request code 279, and
                // onActivityResult opens the job list for it.
                startActivityForResult(intent, 279);
                break;
            case R.id.tv_allJob://所有职位
                HashMap<String, String> browseMap = new HashMap<>();
                browseMap.put("searchtype", "job");
                CommonUtils.startActivity(getActivity(), JobListActivity.class, browseMap);
                break;
            case R.id.tv_jobFair://招聘会
                CommonUtils.startActivity(getActivity(), JobFairActivity.class);
                break;
            case R.id.tv_videoInterView://远程面试
                // Needs the video-interview block and a login. Permissions are chained through
                // onResult with pendingAction 2, starting with the camera.
                if (videoInterviewData == null) {
                    return;
                }
                if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                    LoginActivity.launch(getActivity());
                    return;
                }
                // Camera first; onResult then asks for the microphone.
                pendingAction = 2;
                PermissionRequester.Request request = getToolsComponent().newRequest();
                request.setPermissions(PermissionUtils.getCameraPermissions());
                request.request(this);
                break;
            case R.id.tv_graduation://应届生
                if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                    LoginActivity.launch(getActivity());
                } else {
                    CommonUtils.startActivity(getActivity(), SchoolRecruitActivity.class);
                }
                break;
            case R.id.rl_interviewSign://面试通知
                if (!TextUtils.isEmpty(signInInviteId)) {
                    CommonUtils.startActivity(getActivity(), InterviewNoteDetailActivity.class, "invite_id", signInInviteId);
                }
                break;
            case R.id.rl_interviewSignTwo://面试通知
                if (!TextUtils.isEmpty(signInInviteIdTwo)) {
                    CommonUtils.startActivity(getActivity(), InterviewNoteDetailActivity.class, "invite_id", signInInviteIdTwo);
                }
                break;
            case R.id.tv_urgentJob://急招岗位
                // Toggles the tag between "1" and "0"; updateFilterUi then adds or drops the "02"
                // code and reloads.
                boolean selectedUrgentJob = !TextUtils.equals("1", CommonUtils.getViewTag(urgentJob));
                urgentJob.setTag(selectedUrgentJob ? "1" : "0");
                urgentJob.setBackgroundResource(selectedUrgentJob ? R.drawable.common_position_address_selected_background : R.drawable.common_position_address_background);
                urgentJob.setTextColor(ContextCompat.getColor(requireContext(), selectedUrgentJob ? R.color.base_color : R.color.color_666666));
                updateFilterUi(false);
                break;
            case R.id.tv_showMoreInterview://更多面试
                CommonUtils.startActivity(getActivity(), InterviewNoteActivity.class);
                break;
            case R.id.btn_signIn://签到，tag等于1表示面试当天
                // Signing in is refused unless showSignInInvites tagged this card as today's
                // interview.
                if (!TextUtils.equals(CommonUtils.getViewTag(signInLayout), "1")) {
                    ToastUtil.showToast("未到面试当天");
                    return;
                }
                signIn(signInInviteId, 1);
                break;
            case R.id.btn_signInTwo:
                if (!TextUtils.equals(CommonUtils.getViewTag(signInLayoutTwo), "1")) {
                    ToastUtil.showToast("未到面试当天");
                    return;
                }
                signIn(signInInviteIdTwo, 2);
                break;
            case R.id.rl_recommendSelectAddress://地址
                openFilterActivity(1);
                break;
            case R.id.rl_recommendSelectOther://其他选择
                openFilterActivity(2);
                break;
            case R.id.rl_recommendKeyword://动态关键词
                openFilterActivity(3);
                break;
        }
    }

    /**
     * @param type 筛选类型：1：地址，2：其他筛选，3：关键词
     */
    private void openFilterActivity(int type) {
        if (type == 1) {
            boolean mapVisible = TextUtils.equals(CommonUtils.getViewTag(selectAddressLayout), "2");
            Intent intent = new Intent(getActivity(), mapVisible ? MapSelectAddressActivity.class : HomePageSelectAddressActivity.class);
            if (mapVisible) {
                intent.putExtra("key_location_address", selectedPoi);
                startActivityForResult(intent, 277);
            } else {
                intent.putExtra("selectedAddressAndMetroData", addressSelectedData);//传递地址数据
                startActivityForResult(intent, 276);
            }
        } else if (type == 2) {//筛选：其他
            Intent intent = new Intent(getActivity(), HomePageOtherSelectActivity.class);
            intent.putExtra("selectedIndustryAndOtherData", otherSelectedData);//其他选择，薪资或紧迫度
            startActivityForResult(intent, 275);
        } else if (type == 3) {//筛选：大分类的标签关键词
            Intent intent = new Intent(getActivity(), HomePageCategoryKeywordActivity.class);//大分类的关键词选择
            intent.putExtra("selectedPositionCategoryKeywordData", categoryKeywordMap);//关键词数据
            JSONArray categoryArrayTemp = new JSONArray();
            if (!isRecommendTab()) {
                //过滤出和职位分类匹配的数据
                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject jo = categoryArray.optJSONObject(i);
                    if (TextUtils.equals(jo.optString("code"), selectedJobSortCode) || TextUtils.equals(jo.optString("name"), selectedJobSortName)) {
                        categoryArrayTemp.put(jo);
                        break;
                    }
                }
            } else {
                categoryArrayTemp = categoryArray;
            }
            intent.putExtra("selectedPositionCategoryData", categoryArrayTemp == null ? "" : categoryArrayTemp.toString());//分类数据
            startActivityForResult(intent, 278);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 260 && resultCode == BasicActivity.RESULT_OK) {
            recommendAdapter.notifyDataSetChanged();
        } else if (requestCode == 277 && resultCode == BasicActivity.RESULT_OK) {
            if (data != null) {
                PoiInfo info = data.getParcelableExtra("key_result_map_selected_address");
                if (info != null) {
                    selectedPoi = info;
                    updateFilterUi(false);
                }
            }
        } else if (requestCode == 276 && resultCode == BasicActivity.RESULT_OK) {

            if (data != null) {
                ArrayList<String> selectedAddressAndMetroSelectedData = data.getStringArrayListExtra("selectedAddressAndMetroData");//选择的地址
                if (selectedAddressAndMetroSelectedData != null) {
                    if (selectedAddressAndMetroSelectedData.size() == 0) {
                        addressSelectedData.clear();//为空时，数据清空
                    } else {
                        // An empty result clears the list; otherwise the returned list replaces
                        // the field and becomes the filter state.
                        this.addressSelectedData = selectedAddressAndMetroSelectedData;
                    }
                    updateFilterUi(false);
                }
            }
        } else if (requestCode == 275 && resultCode == BasicActivity.RESULT_OK) {
            if (data != null) {
                ArrayList<String> selectedIndustryAndOtherData = data.getStringArrayListExtra("selectedIndustryAndOtherData");
                if (selectedIndustryAndOtherData != null) {
                    if (selectedIndustryAndOtherData.size() == 0) {
                        otherSelectedData.clear();//为空时，数据清空
                    } else {
                        this.otherSelectedData = selectedIndustryAndOtherData;
                    }
                    updateFilterUi(false);
                }
            }
        }
        if (requestCode == 278 && resultCode == BasicActivity.RESULT_OK) {//动态关键词
            if (data != null) {
                HashMap<String, String> intentKeywordMaps = (HashMap<String, String>) data.getSerializableExtra("selectedPositionCategoryKeywordData");

                if (intentKeywordMaps != null) {
                    boolean canRefresh = false;
                    // Keywords are kept if at least one category has a non-empty value. For
                    // example, {"A": "", "B": "[..]"} is kept whole, while all-empty values clear
                    // the map.
                    for (String key : intentKeywordMaps.keySet()) {
                        if (!TextUtils.isEmpty(intentKeywordMaps.get(key))) {
                            canRefresh = true;
                            break;
                        }
                    }
                    if (!canRefresh) {//没有关键词时清空
                        categoryKeywordMap.clear();
                    } else {
                        categoryKeywordMap = intentKeywordMaps;
                    }
                    updateFilterUi(false);
                }
            }
        }
        if (requestCode == 279 && resultCode == BasicActivity.RESULT_OK) {
            if (data != null) {
                try {
                    String jobSortData = data.getStringExtra("selectData");
                    // Only the first selected category is used: its code goes to the job list as
                    // jobsort, with the full selection passed alongside.
                    JSONArray array = new JSONArray(jobSortData);
                    if (array.length() > 0) {
                        JSONObject item = array.optJSONObject(0);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("jobSortObject", jobSortData);
                        params.put("jobsort", item.optString("code"));
                        CommonUtils.startActivity(this, JobListActivity.class, params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onApplyPosition(String companyId, String companyAd, String companyName, int index, boolean showLink, boolean normalShow) {
        String fastReply = CommonUtils.getMapValue(requestParams, "fast_reply");
        boolean blocked = false;
        if (!TextUtils.isEmpty(fastReply) && fastReply.contains("06")) {
            blocked = true;
        }
        boolean finalBlocked = blocked;
        NotInterestedDialog notInterestedDialog = new NotInterestedDialog(getActivity(), companyId, companyName, companyAd, refresh -> blockJobs(finalBlocked, refresh));
        notInterestedDialog.setIntermediaryHidden(blocked);//是否点击过屏蔽公司
        notInterestedDialog.setIntermediaryAllowed(showLink);
        notInterestedDialog.setPositionAllowed(normalShow);
        notInterestedDialog.show();
    }

    @Override
    public void onCloseFootprint(String favoritePositionFlag, int resultIndex) {
        showLoadingDialog("关闭中...");
        NetWorkRequest.request(getActivity(), "set_jobvisit_history_close&job_flag=" + favoritePositionFlag, null, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("success")) {
                        updateFlag = "";
                        pageNo = 1;
                        requestRecommendJobs();
                        ToastUtil.showToast("关闭成功...");
                    } else {
                        ToastUtil.showToast(jo.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    protected void setLoadingState(int loadingState, String failInfo) {
        super.setLoadingState(loadingState, failInfo);
        recyclerView.setVisibility(2 == loadingState ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onLoadingFailClick() {
        super.onLoadingFailClick();
        if (jobSortArray == null) {
            refreshHomeData();
            if (recyclerView.getVisibility() == View.GONE) {
                showLoadingState(1);
            }
        } else {
            refreshJobList(false, true);
        }
    }

    @Override
    public void showLoadingDialog(String message) {
        super.showLoadingDialog(message);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void onResult(boolean success, List<String> failed) {
        if (getActivity() == null) {
            return;
        }
        if (!success) {
            return;
        }
        boolean isGrantedCamera = PermissionUtils.isAllPermissionsGranted(PermissionUtils.getCameraPermissions());
        if (pendingAction == 1 && isGrantedCamera) {
            pendingAction = 0;
            CommonUtils.startActivity(getActivity(), ErWeiMaScanActivity.class);
        } else if (pendingAction == 2 || pendingAction == 3) {
            boolean isGrantedAudio = PermissionUtils.isAllPermissionsGranted(PermissionUtils.getAudioPermissions());
            if (!isGrantedCamera) {
                PermissionRequester.Request request = getToolsComponent().newRequest();
                request.setPermissions(PermissionUtils.getCameraPermissions());
                request.request(this);
            } else if (!isGrantedAudio) {//请求麦克风权限
                PermissionRequester.Request request = getToolsComponent().newRequest();
                request.setPermissions(PermissionUtils.getAudioPermissions());
                request.request(this);
            } else {
                if (!CommonUtils.isNotificationEnabled()) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "您未开启消息通知权限，无法收到HR给你的远程视频通知", "打开通知栏", "跳过");
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            CommonUtils.openNotificationSettings();//去通知设置
                        }
                    });
                    confirmDialog.show();
                } else if (videoInterviewData != null) {//跳转视频面试
                    CommonUtils.openUrl(getActivity(), videoInterviewData.optString("link"), videoInterviewData.optString("show_top"));
                }
                pendingAction = 0;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBarWithDarkFont(R.color.base_color, false);
        String token = UserPreferences.getTokens();
        boolean loggedOut = TextUtils.isEmpty(token);
        if (TextUtils.equals(lastLoginState, "-1")) {
            if (loggedOut) {
                updateJobSortTabs(null, true, true, false);
                refreshJobList(true, true);
            } else {
                refreshHomeData();
                refreshJobList(true, false);
            }
            lastLoginState = token;
        }
        if (TextUtils.isEmpty(lastLoginState) && !loggedOut) {
            refreshHomeData();
            selectedTabIndex = 0;
            lastLoginState = token;
            recommendTitleLayout.setVisibility(View.GONE);
            // Only resets the list state here; the tabs from the new home data pick the category
            // and load it.
            refreshJobList(false, false);
        }
        if (!TextUtils.isEmpty(lastLoginState) && loggedOut) {
            refreshHomeData();
            selectedTabIndex = 0;
            updateJobSortTabs(null, true, true, true);
            refreshJobList(true, true);
            lastLoginState = token;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    /**
     * Collects labels with trailing commas but opens only one screen, in this order: job
     * intention, education, work, then incomplete intention. For example, education and work both
     * due give "更新教育经历,更新工作经历," and open the education screen.
     */
    private void showUpdateResumeTip(boolean updateJobSort, boolean updateEdu, boolean updateWork, boolean noCompleteJobIntentions) {
        String tip = "";
        if (updateEdu) {
            tip += "更新教育经历,";
        }
        if (updateWork) {
            tip += "更新工作经历,";
        }
        if (updateJobSort) {
            tip += "更新求职意向,";
            CommonUtils.startActivity(getActivity(), ResumeJobIntentionActivity.class, "oneYearLoginLaterUpdateData", tip);
        } else if (updateEdu) {
            CommonUtils.startActivity(getActivity(), ResumeCreateEduActivity.class, "oneYearLoginLaterUpdateData", tip);
        } else if (updateWork) {
            CommonUtils.startActivity(getActivity(), ResumeCreateWorkActivity.class, "oneYearLoginLaterUpdateData", tip);
        } else if (noCompleteJobIntentions) {
            CommonUtils.startActivity(getActivity(), ResumeJobIntentionActivity.class, "key_supplement_job_intent", "1");
        }
    }

    /**
     * Most fields are used only while logged in; navigation is applied in every case. Preferences
     * are written first because the dialogs and headers that follow read them.
     */
    public void handleResumeInfo(JSONObject resumeInfo) {
        if (resumeInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(UserPreferences.getTokens())) {//已登录下使用
            boolean hasResume = resumeInfo.optBoolean("has_resume");
            UserPreferences.setResumeSwitch(resumeInfo.optString("is_open").equals("1"));
            UserPreferences.setResumeFlag(hasResume);
            showCreateResumeDialog(resumeInfo.optBoolean("no_resume_tip"));//判断是否弹框
            showUpdateResumeTip(TextUtils.equals(resumeInfo.optString("year_update_jobsort"), "1") /*更新提示-求职意向*/,
                    TextUtils.equals(resumeInfo.optString("year_update_edu"), "1")/*更新提示-教育经历*/, TextUtils.equals(resumeInfo.optString("year_update_work"), "1")/*更新提示-工作经历*/,
                    TextUtils.equals(resumeInfo.optString("complete_jobsort"), "0")/*0=没求职意向*/);
            JSONArray jobSortArray = resumeInfo.optJSONArray("jobsort_data");//职位分类数据
            // recommend_show decides whether the local "推荐" tab is put first.
            updateJobSortTabs(jobSortArray, resumeInfo.optBoolean("recommend_show"), false, false);
            JSONArray inviteAsk = resumeInfo.optJSONArray("invite_ask");//面试确认
            if (inviteAsk != null && inviteAsk.length() > 0) {
                new InterviewSignPopup(getActivity(), inviteAsk).showPopup();
            }
            JSONArray tipAddJobSorts = resumeInfo.optJSONArray("tip_add_jobsort");//推荐分类提示
            if (tipAddJobSorts != null && tipAddJobSorts.length() > 0) {
                // The popup gets the server's category array, without the local recommend tab.
                new RecommendCategoryPopup(getActivity(), jobSortArray, tipAddJobSorts, resumeInfo.optString("user_name")).showPopup();
            }
            showSignInInvites(resumeInfo.optJSONArray("invite_schedule"));
            saveLocation(resumeInfo.optString("person_building_name"),
                    resumeInfo.optString("person_curaddress"),
                    resumeInfo.optString("person_city"),
                    resumeInfo.optString("person_map_x"),
                    resumeInfo.optString("person_map_y"));
            hasRecommendData = true;
        }
        String navigation = resumeInfo.optString("navigation");
        updateNavigation(navigation);
    }

    /**
     * Sends the guide-derived resumeParams with the request, and clears hasRecommendData so
     * handleHomeData can tell whether a resume block arrived.
     */
    private void requestHomeData(String type) {
        hasRecommendData = false;
        String url = "home_data&type=" + type;
        NetWorkRequest.request(getActivity(), url, resumeParams, response -> handleHomeData(response));
    }

    /**
     * Dispatches each data item by its type; unknown types are ignored. Type 11 reads
     * app_market_tip from the top-level response, not from the item. The finally block runs after
     * the early return too, so requestingHome is always cleared.
     */
    private void handleHomeData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if (!jo.optBoolean("success")) {
                return;
            }
            JSONArray array = jo.optJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                int blockType = item.optInt("type");
                switch (blockType) {
                    case 1:
                        handleResumeInfo(item.optJSONObject("data"));
                        break;
                    case 5:
                        JSONObject advertData = item.optJSONObject("data");
                        handleAdvert(advertData);
                        break;
                    case 11:
                        if (TextUtils.equals(jo.optString("app_market_tip"), "1")) {
                            AppMarketDialog appMarketDialog = new AppMarketDialog(getContext());
                            appMarketDialog.show();
                        }
                        break;
                    case 15:
                        videoInterviewData = item.optJSONObject("data");
                        break;
                    case 13:
                        JSONObject interviewAdvert = item.optJSONObject("data");
                        if (interviewAdvert != null) {
                            if (!TextUtils.isEmpty(interviewAdvert.optString("station"))) {
                                new AdvertDialog(getActivity(), interviewAdvert).show();
                            }
                        }
                        break;
                    case 8:
                        JSONObject data = item.optJSONObject("data");
                        if (data != null && data.optString("is_show_feedback").equals("1")) {
                            // Once shown, feedback is switched off so later home requests leave
                            // out type 8.
                            feedbackEnabled = false;
                            FeedbackDialog feedbackDialog = new FeedbackDialog(getActivity(), data);
                            feedbackDialog.show();
                        }
                        break;
                    case 9:
                        JSONObject recommendData = item.optJSONObject("data");
                        // Guide data is stored only when start_work is present; after that
                        // refreshHomeData leaves out type 9.
                        if (recommendData != null && !TextUtils.isEmpty(recommendData.optString("start_work"))) {
                            UserPreferences.setGuideRecommendData(recommendData.toString());
                        }
                        break;
                    case 14:
                        JSONObject refuseReason = item.optJSONObject("data");
                        if (refuseReason != null && refuseReason.optString("show_tip").equals("1")) {
                            ConfirmDialog refuseDialog = new ConfirmDialog(getActivity(), refuseReason.optString("tip"), "重新申请申请面试");
                            refuseDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {
                                    CommonUtils.startActivity(getActivity(), VideoInterviewResultListActivity.class);
                                }
                            });
                            refuseDialog.show();
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            requestingHome = false;
            if (!TextUtils.isEmpty(UserPreferences.getTokens()) && !hasRecommendData) {
                //登录成功后才提示
                setLoadingState(3, "暂无信息！");
            }
        }
    }

    /**
     * On the recommend tab it joins each later tab's code, or its name when the code is empty,
     * each followed by a comma. For example, tabs [推荐, code "A", name "X" with empty code] give
     * "A,X,". Other tabs send their own code or name, and no tabs gives "".
     */
    public String buildJobSortCodes() {
        String jobSortCodes = "";
        if (selectedTabIndex >= 0 && jobSortArray != null && jobSortArray.length() != 0) {
            if (isRecommendTab()) {
                for (int i = 1; i < jobSortArray.length(); i++) {
                    String code = jobSortArray.optJSONObject(i).optString("code");
                    String name = jobSortArray.optJSONObject(i).optString("name");
                    jobSortCodes += (TextUtils.isEmpty(code) ? name : code) + ",";
                }
            } else {
                String code = CommonUtils.getMapValue(requestParams, "select_jobsort_code");
                String name = CommonUtils.getMapValue(requestParams, "select_jobsort_name");
                jobSortCodes = TextUtils.isEmpty(code) ? name : code;
            }
        }
        return jobSortCodes;
    }

    @Override
    public void onItemClick(String jobFlag, String spreadId) {
        Intent intent = new Intent(getActivity(), JobDetailSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", recommendJobMaps);//存放列表
        bundle.putString("job_flag", jobFlag);
        bundle.putString("spread_id", spreadId);
        bundle.putString("is_recommend", "1");
        intent.putExtras(bundle);
        startActivityForResult(intent, 260);
    }
}
