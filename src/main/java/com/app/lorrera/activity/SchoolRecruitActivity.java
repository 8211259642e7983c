/*
 * Builds the campus recruiting home screen. It is a list whose header holds an advert gallery, a
 * quick-entry row, a famous-company strip and a two-line rotating campus-talk ticker, and whose
 * rows are paged recommended positions. loadHomeSections asks the server only for the section
 * types not already held in memory or in KeyValueCache. requestHomeData then passes each returned
 * section, by its type, to a render method. Pull-to-refresh, load-more, the retry row and a return
 * from the job-intention screen each re-request type 5 alone, sharing pageNo, updateFlag and
 * recommendPositions. A Timer started in onResume or applyCachedData and cancelled in onPause
 * drives the ticker through scrollHandler.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.RecommendJobAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.AdvertGallery;
import com.app.lorrera.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//校园招聘
public class SchoolRecruitActivity extends BaseActivity {
    /**
     * setLoadingState shows this only in page state 2, so requestHomeData's failure branch uses
     * its visibility to tell whether the page has ever loaded.
     */
    private SwipeRefreshLayout refreshLayout;
    private SListView listView;

    private TextView firstGraduateText, secondGraduateText;

    private RecommendJobAdapter adapter;
    /**
     * Collects recommended positions across pages. It is cleared on page 1 and when the list state
     * goes to loading, and it is handed to the adapter after every type-5 response. Whether it is
     * empty decides if the loading/retry row is shown.
     */
    private List<JSONObject> recommendPositions = new ArrayList<>();

    private ImageView loadingProgress;

    /**
     * loadingLayout is the header row that shows the spinner, the empty message or the offline
     * message for recommendations, and a tap on it retries. civilGraduateLayout is the ticker row.
     */
    private RelativeLayout loadingLayout, civilGraduateLayout;

    private TextView loadingText;

    private View headerView;

    private LinearLayout advertPointLayout, quickEntryLayout, famousCompanyLayout;
    private AdvertGallery advertGallery;//焦点图
    private FrameLayout advertFrame;//焦点图


    /**
     * The advert section from the last response. While it is non-null, loadHomeSections rebinds it
     * instead of requesting type 1 again.
     */
    private JSONObject advertData;
    /**
     * Ticker entries from the cached type-4 section, read two at a time by scrollHandler.
     */
    private JSONArray cachedEntries = null;
    private String schoolUrl;

    private LinearLayout quickEntryContainer;
    private LinearLayout famousCompanyContainer;


    /**
     * The same map is reused for every request, so each call overwrites the three paging keys.
     */
    private HashMap<String, String> requestParams = new HashMap<>();


    private Timer scrollTimer = null;
    /**
     * The index just past the pair currently shown.
     */
    private int scrollIndex = 0;
    /**
     * The handler is built during construction, so it runs on the activity's thread. Messages
     * posted from the Timer's background thread therefore have their view changes done there.
     */
    private Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0x101) {
                if (cachedEntries != null && cachedEntries.length() > 0) {
                    JSONObject item1, item2;
                    // Steps forward by two, then reads the pair just passed. A missing item resets
                    // the index to 0 so the next tick starts over. With 5 entries the ticks show
                    // 0-1, then 2-3, then 4 with the second line still holding entry 3, then 0-1
                    // again. With 4 entries the third tick finds 4 and 5 both null, changes no
                    // text and only resets.
                    scrollIndex += 2;
                    item1 = cachedEntries.optJSONObject(scrollIndex - 2);
                    item2 = cachedEntries.optJSONObject(scrollIndex - 1);
                    civilGraduateLayout.setVisibility(View.VISIBLE);
                    if (item1 != null) {
                        firstGraduateText.setText(item1.optString("title"));
                    } else {
                        scrollIndex = 0;
                    }

                    if (item2 != null) {
                        secondGraduateText.setText(item2.optString("title"));
                    } else {
                        scrollIndex = 0;
                    }
                }
            }
            return false;
        }
    });


    /**
     * The header is attached here, before initListView sets the adapter.
     */
    public void initViews() {
        initLoadingViews();
        initLoadingFailViews();
        listView = findViewSafely(R.id.listView);
        initHeaderView();
        initListView();

        findClickableView(R.id.iv_back, true);
        findClickableView(R.id.tv_search, true);

        showLoadingState(1);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_school_recruit);
        initViews();
        loadHomeSections();
        initStatusBar(R.color.color_ffffff);
    }


    private void initListView() {
        refreshLayout = findViewSafely(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(refreshLayout);
        adapter = new RecommendJobAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing updateFlag and setting pageNo to 1 makes onRecruitListLoaded treat the
                // reply as a first page: it replaces the list and stores the new flag. Only type 5
                // is requested, so the other header sections keep their content.
                refreshLayout.setRefreshing(true);
                updateFlag = "";
                pageNo = 1;
                requestHomeData("5");
            }
        });
        listView.setUpPullRefreshListener(new SListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is advanced before the request. requestHomeData steps it back if
                // the server reports failure.
                pageNo++;
                requestHomeData("5");
            }
        });
    }

    private void initHeaderView() {
        // The header is inflated once and kept, so a second call only re-adds the same view.
        if (headerView == null) {
            headerView = LayoutInflater.from(this).inflate(R.layout.actvity_school_recruit_header, null);
            firstGraduateText = findViewOf(headerView, R.id.tv_civilGraduate01);
            secondGraduateText = findViewOf(headerView, R.id.tv_civilGraduate02);
            // Views fetched with findClickableViewOf are the ones whose ids onClick handles.
            findClickableViewOf(headerView, R.id.tv_moreFamousCompany, true);
            loadingText = findViewOf(headerView, R.id.tv_loadingRecommendPosition);
            findClickableViewOf(headerView, R.id.tv_editRecommendCondition, true);
            loadingProgress = findViewOf(headerView, R.id.iv_loadingRecommendPositionProgress);

            advertFrame = findViewOf(headerView, R.id.fl_advertGallery);
            loadingLayout = findClickableViewOf(headerView, R.id.rl_loadingRecommendPosition, true);
            civilGraduateLayout = findClickableViewOf(headerView, R.id.rl_civilGraduate, true);
            advertPointLayout = findViewOf(headerView, R.id.ll_advertGalleryOvalPoint);
            quickEntryContainer = findViewOf(headerView, R.id.ll_addQuickEntry);
            famousCompanyContainer = findViewOf(headerView, R.id.ll_addFamousCompany);
            quickEntryLayout = findViewOf(headerView, R.id.ll_quickEntry);
            famousCompanyLayout = findViewOf(headerView, R.id.ll_famousCompany);
            advertGallery = findViewOf(headerView, R.id.advertGallery);
        }
        listView.addHeaderView(headerView);
    }

    //更新列表所在的位置,比如一开始是加载中状态,后面如果有数据就会隐藏,没有数据就会显示无网络或无职位
    //status: 1 加载中, 2 加载成功, 3 加载失败
    private void updateListState(int status) {
        if (listView.getVisibility() == View.GONE) {
            return;
        }

        if (1 == status) {
            // Clearing here means a loading state always starts from an empty list, so a later
            // state 3 will show its message.
            recommendPositions.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingText.setText("努力加载中...");
            setAnimationPlaying(loadingProgress, true);
        } else if (3 == status) {
            // A failure changes the row only when nothing is listed, so a failed load-more keeps
            // existing rows. The text is the offline message when CommonUtils reports no network,
            // and otherwise the no-positions message.
            if (recommendPositions == null || recommendPositions.size() <= 0) {
                setAnimationPlaying(loadingProgress, false);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
                loadingText.setText(CommonUtils.isNetworkAvailable() ? "暂无推荐职位" : "网络不给力，请稍后再试");
                loadingText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.wuwangluox1), null, null, null);

            }
        } else if (2 == status) {
            // A success with an empty list falls through to state 3, so it reads as no positions.
            if (recommendPositions != null && recommendPositions.size() > 0) {
                setAnimationPlaying(loadingProgress, false);
                loadingLayout.setVisibility(View.GONE);
            } else {
                updateListState(3);
            }
        }
    }


    /**
     * Reads the type-4 section stored by requestHomeData under key "12" and takes the ticker list
     * and the campus-talk URL from it. If no timer is running, one is started; an empty cache
     * instead stops the timer. The row stays hidden until the next tick finds entries. A parse
     * error is only logged and leaves the previous values in place.
     */
    private void applyCachedData() {
        try {
            civilGraduateLayout.setVisibility(View.GONE);
            String cacheData = KeyValueCache.getValue("12");
            if (!TextUtils.isEmpty(cacheData)) {
                JSONObject cacheObject = new JSONObject(cacheData);
                cachedEntries = cacheObject.optJSONArray("list");
                schoolUrl = cacheObject.optString("criut_url");

                if (scrollTimer == null) {
                    startScrollTimer();
                }
            } else {
                if (scrollTimer != null) {
                    scrollTimer.cancel();
                    scrollTimer = null;
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            LogUtils.logError(e.getLocalizedMessage());
        }
    }


    private void renderQuickEntries(JSONArray quickEntries) {
        try {
            // The section is hidden and emptied first, so a re-render never duplicates tiles. It
            // also stays hidden on empty input or on error.
            quickEntryLayout.setVisibility(View.GONE);
            quickEntryContainer.removeAllViews();
            // Each tile takes a fifth of the screen width. For example, 1080 px gives 216 px per
            // tile, whatever the number of entries.
            int width = CommonUtils.getDisplayMetrics(this).widthPixels / 5;
            if (quickEntries != null && quickEntries.length() > 0) {
                for (int i = 0; i < quickEntries.length(); i++) {
                    JSONObject item = quickEntries.optJSONObject(i);
                    View addView = LayoutInflater.from(this).inflate(R.layout.item_graduate_quick_entry, null);
                    TextView quickEntryName = addView.findViewById(R.id.tv_quickEntry);
                    ImageView quickEntryIcon = addView.findViewById(R.id.iv_quickEntryIcon);
                    LinearLayout containLayout = addView.findViewById(R.id.ll_quickEntry);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containLayout.getLayoutParams();
                    params.width = width;
                    containLayout.setLayoutParams(params);
                    quickEntryName.setText(item.optString("title"));
                    String entryIconUrl = item.optString("icon");
                    ImageLoader.getInstance().loadImage(this, entryIconUrl, quickEntryIcon, R.mipmap.campus_default_icon);
                    // face picks the target. "0" opens the web view with the entry's url and
                    // show_top, "11" and "12" open the two campus screens, and any other or empty
                    // value makes the tap do nothing.
                    String face = item.optString("face");
                    addView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(face)) {
                                if (face.equals("0")) {
                                    Intent intent = new Intent(SchoolRecruitActivity.this, X5WebView.class);
                                    intent.putExtra("url", item.optString("url"));
                                    intent.putExtra("show_top", item.optString("show_top"));
                                    startActivity(intent);
                                } else if (face.equals("11")) {
                                    CommonUtils.startActivity(SchoolRecruitActivity.this, CampusRecruitmentActivity.class);
                                } else if (face.equals("12")) {
                                    CommonUtils.startActivity(SchoolRecruitActivity.this, CampusTalkActivity.class);
                                }
                            }
                        }
                    });
                    quickEntryContainer.addView(addView);
                }
            } else {
                return;
            }
            quickEntryLayout.setVisibility(View.VISIBLE);//显示出来
            // The page is marked loaded as soon as this section renders.
            showLoadingState(2);
        } catch (Exception e) {
            quickEntryLayout.setVisibility(View.GONE);//隐藏掉
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    private void renderFamousCompanies(JSONArray companies) {
        try {
            famousCompanyLayout.setVisibility(View.GONE);
            famousCompanyContainer.removeAllViews();
            // An empty array returns here with the strip hidden.
            if (companies != null && companies.length() > 0) {
            } else {
                return;
            }
            // At least two companies are needed; a single company leaves the strip hidden.
            if (companies.length() >= 2) {
                for (int i = 0; i < companies.length(); i++) {
                    JSONObject item = companies.optJSONObject(i);
                    View addView = LayoutInflater.from(this).inflate(R.layout.item_graduate_famous_company, null);
                    TextView companyName = findViewOf(addView, R.id.tv_famousCompanyName);
                    TextView companyJob = findViewOf(addView, R.id.tv_famousCompanyRecruitJob);
                    TextView companyUpdatedDate = findViewOf(addView, R.id.tv_famousCompanyUpdateDate);
                    ImageView companyLogo = findViewOf(addView, R.id.iv_famousCompanyLog);
                    companyName.setText(item.optString("company_shortname"));
                    companyUpdatedDate.setText(item.optString("refresh_time_text") + "更新");
                    companyJob.setText(item.optString("job_count") + "个职位");
                    ImageLoader.getInstance().loadImage(this, item.optString("logo_path"), companyLogo, R.mipmap.company_default_img);
                    addView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("company_flag", item.optString("company_flag"));
                            params.put("showWhichPage", "1");
                            params.put("from_school", "1");
                            CommonUtils.startActivity(SchoolRecruitActivity.this, CompanyDetailActivity.class, params);
                        }
                    });
                    famousCompanyContainer.addView(addView);
                }
                // With more than two, for example three companies, all three rows are added,
                // followed by one "more" tile that opens the famous-company page. Exactly two
                // companies get no such tile.
                if (companies.length() > 2) {
                    View addView = LayoutInflater.from(this).inflate(R.layout.item_gradurate_famous_company_more, null);
                    addView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtils.openUrl(SchoolRecruitActivity.this, ApiUrls.buildBaseUrl() + "school_famous_company&hddIsFamous=3", "0");
                        }
                    });
                    famousCompanyContainer.addView(addView);
                }
            } else {
                return;
            }
            famousCompanyLayout.setVisibility(View.VISIBLE);
            showLoadingState(2);
        } catch (Exception e) {
            famousCompanyLayout.setVisibility(View.GONE);
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * The timer fires at once and then every 3000 ms. Its task only posts 0x101, and scrollHandler
     * does the view work. Every caller checks that scrollTimer is null first, so only one timer
     * runs at a time.
     */
    private void startScrollTimer() {
        scrollTimer = new Timer();
        scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                scrollHandler.sendEmptyMessage(0x101);
            }
        }, 0, 3000);
    }

    /**
     * type is a comma-separated list of section ids added to the endpoint. pageNo, pageSize and
     * updateFlag are sent even when type 5 is not in the list. On success, each element of "data"
     * is handled by its own "type" field, in the order the server lists them.
     */
    public void requestHomeData(String type) {
        requestParams.put("page_pageno", "" + pageNo);
        requestParams.put("page_pagesize", "" + pageSize);
        requestParams.put("updateflag", updateFlag);
        NetWorkRequest.request(this, "school_home_data&type=" + type, requestParams, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject bodyObject = new JSONObject(response);
                    if (bodyObject.optBoolean("success")) {
                        JSONObject item;
                        JSONArray childData = bodyObject.optJSONArray("data");
                        int sectionType;
                        for (int i = 0; i < childData.length(); i++) {
                            item = childData.optJSONObject(i);
                            sectionType = item.optInt("type");
                            switch (sectionType) {
                                case 1://广告
                                    advertData = item.optJSONObject("data");
                                    bindAdvertGallery();
                                    break;
                                case 2://快捷入口
                                    JSONArray entries = item.optJSONArray("data");
                                    if (entries != null) {
                                        renderQuickEntries(entries);
                                    }
                                    break;
                                case 3://著名公司
                                    JSONArray companies = item.optJSONArray("data");
                                    if (companies != null) {
                                        renderFamousCompanies(companies);
                                    }
                                    break;
                                case 4://校招说
                                    JSONObject cacheChildObject = item.optJSONObject("data");
                                    // The section is cached before it is applied, so later
                                    // loadHomeSections calls skip requesting type 4. A null
                                    // section is stored as an empty string, which makes
                                    // applyCachedData stop the ticker.
                                    KeyValueCache.put("12", cacheChildObject == null ? "" : cacheChildObject.toString());
                                    applyCachedData();
                                    break;
                                case 5://职位推荐
                                    // The response-level "time" becomes updateFlag when this reply
                                    // is page 1.
                                    onRecruitListLoaded(item.optJSONArray("data"), bodyObject.optString("time"));
                                    break;
                                default:
                                    break;
                            }
                        }
                        showLoadingState(2);
                    } else {
                        // A failure before the page ever reached state 2 shows the page-level
                        // failure state. Once the page is shown, a failed type-5 request only
                        // undoes the page step, so a failed load of page 3 sets pageNo back to 2,
                        // and load-more is reported as failed.
                        if (refreshLayout.getVisibility() != View.VISIBLE) {
                            showLoadingState(3);
                        } else {
                            // This is the requested type string, not the sectionType read in the
                            // success branch.
                            if (type.equals("5")) {
                                if (pageNo > 1) {
                                    pageNo--;
                                }
                                listView.setLoadStatus(false, false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    showLoadingState(3);
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // The refresh spinner is stopped on every reply, including one that fails to
                    // parse.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x102 is the request code used by tv_editRecommendCondition. A saved intention reloads
        // recommendations from page 1 with an empty updateFlag, and the loading row is shown only
        // if the list is empty.
        if (requestCode == 0x102 && resultCode == RESULT_OK) {
            if (recommendPositions == null || recommendPositions.size() <= 0) {
                updateListState(1);
            }
            updateFlag = "";
            pageNo = 1;
            requestHomeData("5");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_moreFamousCompany:
                CommonUtils.openUrl(this, ApiUrls.buildBaseUrl() + "school_famous_company&hddIsFamous=3", "0");
                break;
            case R.id.tv_editRecommendCondition:
                // Users without a token go to login, and users without a resume go to resume
                // editing. Only users with both edit the job intention, and that screen's result
                // comes back to onActivityResult.
                if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                    LoginActivity.launch(this);
                } else {
                    if (!UserPreferences.getResumeFlag()) {
                        CommonUtils.startActivity(this, ResumeEditActivity.class);
                    } else {
                        Intent intent = new Intent(this, ResumeJobIntentionActivity.class);
                        intent.putExtra("comeFromThatActivity", SchoolRecruitActivity.class.getSimpleName());
                        startActivityForResult(intent, 0x102);
                    }
                }
                break;
            case R.id.rl_civilGraduate://校招说
                // schoolUrl is filled from the cached campus-talk section; until then taps here do
                // nothing.
                if (!TextUtils.isEmpty(schoolUrl)) {
                    CommonUtils.startActivity(this, X5WebView.class, "url", schoolUrl);
                }
                break;
            case R.id.tv_search://搜索
                CommonUtils.openUrl(this, ApiUrls.buildBaseUrl() + "school_famous_company", "0");
                break;
            case R.id.rl_loadingRecommendPosition://推荐职位加载中的控件
                // Reloads page 1. Unlike pull-to-refresh, this keeps the current updateFlag.
                if ((recommendPositions == null || recommendPositions.size() <= 0)) {
                    updateListState(1);
                }
                pageNo = 1;
                requestHomeData("5");
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * When the inner "data" array is non-empty, the frame is shown and the array is given to the
     * gallery. A null section, an empty array or an exception hides the frame and stops
     * auto-scroll.
     */
    public void bindAdvertGallery() {
        try {
            if (advertData == null) {
                advertFrame.setVisibility(View.GONE);
                advertGallery.stopAutoScroll();
                return;
            }
            JSONArray datas = advertData.optJSONArray("data");
            if (datas != null && datas.length() > 0) {
                advertFrame.setVisibility(View.VISIBLE);
                advertGallery.initGallery(this, advertPointLayout, datas);
            } else {
                advertFrame.setVisibility(View.GONE);
                advertGallery.stopAutoScroll();
            }
        } catch (Exception e) {
            advertFrame.setVisibility(View.GONE);
            advertGallery.stopAutoScroll();
            e.getLocalizedMessage();
        }
    }

    @Override//加载失败时重新加载数据
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        // The retry reloads all sections. Ones already held in memory or the cache are rebound
        // rather than requested.
        loadHomeSections();
    }

    @Override
    public void setLoadingState(int whichState, String errorMsg) {
        super.setLoadingState(whichState, errorMsg);
        // The list and its refresh gesture are available only in state 2, not while the page is
        // loading or has failed.
        refreshLayout.setVisibility(whichState == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * On a first launch with an empty cache this requests "2,3,5,1,4". Once positions, advert and
     * cache all exist, it requests only "2,3".
     */
    private void loadHomeSections() {//type	1:广告、2:快捷入口、3:著名公司、4:校园招聘,校招说
        String types = "2,3";
        if (recommendPositions == null || recommendPositions.size() <= 0) {
            types += (",5");
            updateListState(1);
        }
        if (advertData == null) {
            types += (",1");
        } else {
            bindAdvertGallery();
        }
        if (TextUtils.isEmpty(KeyValueCache.getValue("12"))) {
            types += (",4");
        } else {
            applyCachedData();
        }
        requestHomeData(types);
    }

    /**
     * Page 1 stores the new flag and replaces the list; later pages append to it. setLoadStatus
     * receives whether this page returned any rows. A null array keeps the list and only
     * re-evaluates the state. The finally block always gives the adapter the current list, even
     * after an error.
     */
    private void onRecruitListLoaded(JSONArray childData, String updateFlag) {
        try {
            if (childData != null) {
                if (pageNo == 1) {
                    this.updateFlag = updateFlag;
                    recommendPositions.clear();
                }
                for (int i = 0; i < childData.length(); i++) {
                    recommendPositions.add(childData.optJSONObject(i));
                }
                listView.setLoadStatus(true, childData.length() > 0);
                if (recommendPositions.size() > 0) {
                    updateListState(2);
                } else {
                    updateListState(3);
                }
            } else {
                if (recommendPositions == null || recommendPositions.size() == 0) {
                    updateListState(3);
                } else {
                    updateListState(2);
                }
            }
        } catch (Exception e) {
            updateListState(3);
            LogUtils.logError(e.getLocalizedMessage());
        } finally {
            adapter.setJobs(recommendPositions);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ticker stops while the screen is hidden. onResume restarts it, and if there are no
        // entries its ticks do nothing.
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scrollTimer == null) {
            startScrollTimer();
        }
    }
}
