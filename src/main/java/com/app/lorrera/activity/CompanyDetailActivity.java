/*
 * Shows a company's detail page: a collapsing header filled from one company-info request, and a
 * bottom sheet holding a paged, label-filtered list of the company's positions from a second
 * request. onCreate binds every view first, then initPageState copies the intent parameters into
 * requestParams, which both requests share and change (page keys, the selected label code, the
 * update flag). bindCompanyData spreads each successful info response over the header, welfare,
 * photo, product, video, team and business sections, and ends by starting a transit route lookup.
 * Taps go through onClick, where most actions first check for a stored user token and open the
 * login screen without one. A screenshot callback briefly shows a thumbnail overlay that leads to
 * a posting screen.
 */
package com.app.lorrera.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.CompanyPositionAdapter;
import com.app.lorrera.activity.adapter.DialogJobAddressAdapter;
import com.app.lorrera.activity.adapter.ManagerPagerAdapter;
import com.app.lorrera.activity.adapter.ProductPagerAdapter;
import com.app.lorrera.activity.adapter.WelfareAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DurationFormatter;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ScreenExposureStatisticsUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.cache.HomeAddressCache;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.ListBottomSheetDialog;
import com.app.lorrera.widget.ShareDialog;
import com.app.lorrera.widget.ViewPagerBottomSheetDialog;
import com.app.lorrera.widget.XRecyclerView;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.basic.location.GeoUtils;
import com.basic.location.RoutePlanner;
import com.basic.file.BitmapUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.gyf.immersionbar.ImmersionBar;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.lorrera.recruit.view.LookAtTheBigPictureActivity;

/**
 * Keeps per-page state in its fields: attentionFollowed, pageNo and positionItems change as
 * responses arrive, and every response handler writes straight into views bound in initViews.
 */
public class CompanyDetailActivity extends BaseActivity {

    /**
     * Receives the company data object as a JSON string after each successful company-info load,
     * but only when a listener has been stored in dataCallback.
     */
    public interface DataCallback {
        void onResult(String resultString);
    }

    /**
     * Watches the position sheet and calls loadMore(false) on the job list each time the sheet
     * settles fully expanded; it does nothing while the sheet is sliding.
     */
    private class BottomSheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_EXPANDED) { //展开状态
                jobListView.loadMore(false);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }

    }

    /**
     * Used only as the tag of the debug log in setLoadingState.
     */
    private static final String TAG = CompanyDetailActivity.class.getSimpleName();

    /**
     * Each company-info load overwrites it, and toggleAttention flips it.
     */
    private boolean attentionFollowed = false;

    /**
     * A non-empty server attention_msg replaces the follow or unfollow dialog with a toast in
     * confirmAttention; the empty default lets the dialogs show.
     */
    private String attentionMsg = "";
    /**
     * Intent parameters, reused as the body of both the info and the position requests;
     * loadPositionList and reloadByJobCode write page, page size, update flag and label code into
     * this same map, so a later info reload also carries those keys.
     */
    private HashMap<String, String> requestParams;
    /**
     * Set from map_y and map_x on each info load and always passed on in y, x order, to
     * RoutePlanner and to AddressRouteActivity; optString makes them empty strings when the
     * response lacks them.
     */
    private String mapY, mapX;
    /**
     * Null until the first successful info load; used by photo reminders, reports and screenshot
     * posts.
     */
    private String companyId;
    /**
     * Null before loading or when the response has no share_data object, and showShareDialog then
     * does nothing.
     */
    private JSONObject shareData;
    private DataCallback dataCallback;
    /**
     * Label list from the first position page that carries one; once a non-null array is stored it
     * is not replaced, so later pages and label reloads keep the first set of labels.
     */
    private JSONArray jobSortArray;
    /**
     * Addresses listed by the tv_allAddressTitle tap; that tap does nothing while this is null or
     * empty.
     */
    private JSONArray jobAddressArray;
    /**
     * Items of all pages loaded so far; a successful first-page response clears it before adding,
     * and later pages append.
     */
    private List<JSONObject> positionItems = new ArrayList<>();
    /**
     * Page size sent with every position request, so one load-more asks for 30 items.
     */
    private int positionPageSize = 30;
    private LocationHelper screenShotObserver;

    /**
     * Attached to jobListView; reset after each successful first page and asked to report visible
     * items whenever scrolling stops.
     */
    private ScreenExposureStatisticsUtils.Builder exposureBuilder;

    /**
     * Back arrow drawn over the loading layer; setLoadingState hides it once the page reaches
     * state 2.
     */
    private ImageView loadBackImage;
    private ImageView collectionImage;

    private TextView shortNameText;
    private TextView sizeText;
    private TextView thirdPartyText;
    private TextView trainNoticeText;
    private ImageView logoImage;
    private TextView allAddressText;
    private TextView addressText;
    private TextView callingText;
    private TextView routeTimeText;
    private TextView abstractText;
    private TextView abstractTitleText;

    private LinearLayout welfareLayout;
    private LinearLayout photoLayout;
    private LinearLayout productLayout;
    private HorizontalScrollView photoScroll;
    private HorizontalScrollView productScroll;
    private RelativeLayout businessInfoLayout;

    /**
     * Screenshot overlay; showScreenshot shows it for 3 seconds and the tap on it goes to
     * GossipReleaseActivity.
     */
    private LinearLayout screenShotLayout;
    private ImageView screenShotImage;

    private ImageView videoImage;
    private Group videoGroup;
    private TextView videoNumText;
    private ImageView playIcon;

    private LinearLayout teamLayout;
    private LinearLayout teamContentLayout;

    private TextView photoTitleText;

    private ConstraintLayout interviewLayout;

    private TextView fullNameText;
    private TextView legalPersonText;
    private TextView registerTimeText;
    private TextView registerMoneyText;
    private TextView moreInfoText;

    private TextView productTitleText;

    private TextView wantPhotoText, wantProjectText, photoRemindText, projectRemindText;

    private RelativeLayout noPhotoLayout, noProductLayout;
    /**
     * Controls bottomContainer; read by onBackPressed and the sheet tap in onClick to collapse or
     * expand it.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private LinearLayoutCompat bottomContainer;

    private TextView positionListTitleText;
    private LinearLayout jobLabelLayout;
    private CompanyPositionAdapter positionAdapter;
    private TextView loadingFailText;
    private TextView jobLoadFailText;
    /**
     * Position list; its load-more callback advances pageNo and loadPositionList reports each
     * result back to it.
     */
    private XRecyclerView jobListView;

    /**
     * Passes four share_data fields and a fixed "0" to ShareDialog; fields missing from share_data
     * arrive as empty strings through optString.
     */
    private void showShareDialog() {
        if (shareData != null) {
            new ShareDialog(this,
                    shareData.optString("share_title"),
                    shareData.optString("share_photo"),
                    shareData.optString("share_content"),
                    shareData.optString("share_link"),
                    "0")
                    .show();
        }
    }

    /**
     * Must run after initViews, because it sets the state of the bottomSheetBehavior created
     * there. A showWhichPage value of "1" opens the sheet expanded, and any other value leaves it
     * collapsed.
     */
    private void initPageState() {
        requestParams = CommonUtils.getIntentParams(this);
        String showWhichPage = CommonUtils.getMapValue(requestParams, "showWhichPage");
        boolean isSpread = showWhichPage.equals("1"); //是否是展开状态
        bottomSheetBehavior.setState(isSpread ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);

        GeoUtils.toRequest(this).register(null);

        // Both requests are sent at once without waiting for each other; either may answer first,
        // and both read and write requestParams.
        loadCompanyInfo();

        loadPositionList();
    }

    /**
     * Runs last in onCreate; onResume and onPause then resume and pause this helper. Each uri it
     * reports reaches showScreenshot after the 300 ms delay of delayShowScreenshot.
     */
    private void initScreenshotObserver() {
        screenShotObserver = new LocationHelper(this);
        screenShotObserver.setCallback(uri -> delayShowScreenshot(uri));
    }

    /**
     * Looks up every view and wires the listeners; views found through findClickableView with true
     * send their taps to onClick. It must run before initPageState and before any response
     * arrives, because those write straight into the fields set here.
     */
    private void initViews() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(false).statusBarColor(R.color.company_detail_bg_color).init();
        initTitleBar();
        initLoadingViews();
        initLoadingFailViews();
        loadingFailText = findViewById(R.id.tv_LoadingFail);

        // Made clickable so a tap on the sheet reaches the ll_bottomContainer case of onClick,
        // which toggles it.
        bottomContainer = findClickableView(R.id.ll_bottomContainer, true);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomContainer);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetStateCallback());

        findClickableView(R.id.iv_back, true);
        loadBackImage = findClickableView(R.id.iv_loadBack, true);
        collectionImage = findClickableView(R.id.iv_companyCollection, true);
        ImageView reportImage = findClickableView(R.id.iv_companyReport, true);
        ImageView shareImage = findClickableView(R.id.iv_companyShare, true);
        shortNameText = findViewSafely(R.id.tv_companyShortName);
        sizeText = findViewSafely(R.id.tv_companySize);
        thirdPartyText = findViewSafely(R.id.tv_thirdPartyRecruitment);
        trainNoticeText = findViewSafely(R.id.tv_recruitTrainNotice);
        logoImage = findViewSafely(R.id.iv_companyLogo);
        allAddressText = findClickableView(R.id.tv_allAddressTitle, true);
        addressText = findViewSafely(R.id.tv_companyAddress);
        callingText = findViewSafely(R.id.tv_companyCalling);
        routeTimeText = findViewSafely(R.id.tv_addressRouteTime);
        findClickableView(R.id.tv_addressRoute, true);
        abstractText = findViewSafely(R.id.tv_companyAbstract);
        abstractTitleText = findViewSafely(R.id.tv_companyAbstractTitle);
        welfareLayout = findViewSafely(R.id.ll_welfare);
        photoLayout = findViewSafely(R.id.ll_companyPhoto);
        productLayout = findViewSafely(R.id.ll_productAbstract);
        teamLayout = findViewSafely(R.id.ll_companyTeam);
        teamContentLayout = findViewSafely(R.id.ll_companyTeamContent);
        photoTitleText = findViewSafely(R.id.tv_companyPhotoTitle);
        interviewLayout = findViewSafely(R.id.cl_companyInterview);
        findClickableView(R.id.tv_interviewAll, true);
        RatingBar ratingBarJob = findViewSafely(R.id.ratingBarJob);
        RatingBar ratingBarWelfare = findViewSafely(R.id.ratingBarWelfare);
        TextView interviewTitleText = findViewSafely(R.id.tv_interviewTitle);
        LinearLayout jobScoreLayout = findViewSafely(R.id.ll_jobScore);
        LinearLayout welfareScoreLayout = findViewSafely(R.id.ll_welfareScore);
        AutoLineFeedWidget interviewLabelLayout = findViewSafely(R.id.al_companyEvaluation);
        RelativeLayout interviewMoreLayout = findViewSafely(R.id.rl_companyEvaluationArea);
        fullNameText = findViewSafely(R.id.tv_businessFullName);
        legalPersonText = findViewSafely(R.id.tv_legalPerson);
        registerTimeText = findViewSafely(R.id.tv_companyRegisterTime);
        registerMoneyText = findViewSafely(R.id.tv_companyRegisterMoney);
        TextView jobInterviewScoreText = findViewSafely(R.id.tv_jobScore);
        TextView welfareInterviewScoreText = findViewSafely(R.id.tv_welfareScore);
        productTitleText = findViewSafely(R.id.tv_productAbstractTitle);
        photoRemindText = findViewSafely(R.id.tv_howMuchPersonWanToSeeCompanyPhoto);
        wantPhotoText = findClickableView(R.id.tv_wantToSeeCompanyPhoto, true);
        noPhotoLayout = findViewSafely(R.id.rl_noCompanyPhoto);
        wantProjectText = findClickableView(R.id.tv_wantToSeeCompanyProject, true);
        projectRemindText = findViewSafely(R.id.tv_howMuchPersonWanToSeeProject);
        noProductLayout = findViewSafely(R.id.rl_noCompanyProduct);
        photoScroll = findViewSafely(R.id.hsv_companyPhoto);
        productScroll = findViewSafely(R.id.hsv_productAbstract);
        businessInfoLayout = findViewSafely(R.id.rl_businessInfo);

        screenShotLayout = findClickableView(R.id.ll_screenShot, true);
        screenShotImage = findViewSafely(R.id.iv_screenShot);

        videoImage = findClickableView(R.id.iv_companyVideo, true);
        videoGroup = findViewSafely(R.id.group_companyVideo);
        videoNumText = findViewSafely(R.id.tv_videoNum);
        playIcon = findViewSafely(R.id.iv_playNumIcon);

        TextView titleBarNameText = findViewById(R.id.tv_titleBarName);

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        // Fades the title-bar name in as the header collapses: alpha is the absolute offset
        // divided by the total scroll range, capped at 1. Example: an offset of -150 with a range
        // of 300 gives alpha 0.5, and full collapse gives 1.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            float scale = Math.abs(verticalOffset * 1f / appBarLayout.getTotalScrollRange());
            scale = Math.min(scale, 1f);
            titleBarNameText.setAlpha(scale);
        });


        positionListTitleText = findViewSafely(R.id.tv_positionListTitle);
        moreInfoText = findClickableView(R.id.tv_moreBusinessInfo, true);

        jobLabelLayout = findViewSafely(R.id.ll_jobLabel);
        jobLoadFailText = findViewSafely(R.id.tv_jobLoadingFail);
        jobListView = findViewSafely(R.id.rv_jobList);
        jobListView.setLayoutManager(new LinearLayoutManager(this));
        exposureBuilder = ScreenExposureStatisticsUtils.attach(this, jobListView);
        // The adapter draws the job labels into jobLabelLayout and shares exposureBuilder with the
        // list.
        positionAdapter = new CompanyPositionAdapter(this, jobLabelLayout, exposureBuilder);
        jobListView.setAdapter(positionAdapter);

        // Picking a label restarts the list from page 1, filtered by that label's code.
        positionAdapter.setOnLabelSelectedListener(code -> reloadByJobCode(code));

        jobListView.setUpPullRefreshListener(new XRecyclerView.PullRefreshScrollListener() {
            @Override
            public void onLoadMore() {
                // Advances the page before the request; loadPositionList steps it back if the
                // request fails, so the same page is asked for again on the next load-more.
                pageNo++;
                loadPositionList();
            }

            @Override
            public void onScrollIdle(RecyclerView recyclerView) {
                // Reports the items on screen once scrolling stops, rather than on every scroll
                // step.
                if (exposureBuilder != null) {
                    exposureBuilder.reportVisibleItems();
                }
            }
        });

        // Nothing in this class makes the interview section visible again, so it stays hidden.
        interviewLayout.setVisibility(View.GONE);
    }

    /**
     * Copies the image at uri to a new app image path, decodes it at the current size of the
     * thumbnail view, and shows the overlay. The copy's path stays in the image's tag so the
     * ll_screenShot tap in onClick can pass it to GossipReleaseActivity. If saving returns false
     * nothing is shown; exceptions are only printed.
     */
    private void showScreenshot(Uri uri) {
        String path = AppPaths.newImagePath();
        try {
            if (BitmapUtils.saveUri(uri, path)) {
                File file = new File(path);
                Bitmap bitmap = BitmapUtils.decodeUriSized(this, Uri.fromFile(file), screenShotImage.getWidth(), screenShotImage.getHeight());
                screenShotImage.setImageBitmap(bitmap);
                screenShotLayout.setVisibility(View.VISIBLE);
                screenShotImage.setTag(path);

                // Hides the overlay after 3000 ms and clears the tag to an empty string, so a
                // later tap carries no old path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screenShotLayout.setVisibility(View.GONE);
                        screenShotImage.setTag("");
                    }
                }, 3000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 300 ms before showScreenshot copies the image at uri.
     */
    private void delayShowScreenshot(Uri uri) {
        new Handler().postDelayed(() -> showScreenshot(uri), 300);
    }

    //根据职位类别重新加载招聘职位列表
    private void reloadByJobCode(String code) {
        showLoadingDialog("职位加载中...");
        requestParams.put("code", code);
        pageNo = 1;
        loadPositionList();
    }

    /**
     * Opens X5WebView at ApiUrls.buildBaseUrl() followed by "appjobhelp"; the link of the training
     * notice leads here.
     */
    private void openJobHelp(String url) {
        String baseUrl = ApiUrls.buildBaseUrl();
        CommonUtils.startActivity(this, X5WebView.class, "url", (baseUrl + "appjobhelp"));
    }

    /**
     * Disables the tapped button until the response is handled, so repeated taps don't send
     * duplicate requests. Type 1 is company photos and type 2 is products, matching
     * handlePhotoRemind; companyId is inserted into the action string as is.
     */
    private void requestPhotoRemind(TextView targetView, int type) {
        targetView.setEnabled(false);
        String url = "company_picture_remind&company_id=" + companyId + "&type=" + type;
        NetWorkRequest.request(this, url, null, response -> handlePhotoRemind(type, targetView, response));
    }

    /**
     * On success hides the whole section of the given type (title, empty-state box and scroll);
     * any other type value only toasts. A server failure shows its msg. The finally block enables
     * the button again even when parsing throws.
     */
    private void handlePhotoRemind(int type, TextView targetView, String resultString) {
        try {
            JSONObject result = new JSONObject(resultString);
            if (result.optBoolean("success")) {
                if (type == 1) {
                    photoTitleText.setVisibility(View.GONE);
                    noPhotoLayout.setVisibility(View.GONE);
                    photoScroll.setVisibility(View.GONE);
                } else if (type == 2) {
                    productTitleText.setVisibility(View.GONE);
                    noProductLayout.setVisibility(View.GONE);
                    productScroll.setVisibility(View.GONE);
                }
                ToastUtil.showToast("提醒成功");
            } else {
                ToastUtil.showToast(result.optString("msg"));
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        } finally {
            targetView.setEnabled(true);
        }
    }

    //设置摘要更多链接点击行为
    private void setBriefText(String briefText, String linkText) {
        abstractText.setText(briefText); //直接显示全部文本
    }

    /**
     * Takes the start index from the item view's tag, which addPhotoViews sets to the item's loop
     * index; the tag must hold an Integer or the cast fails.
     */
    private void openPhotoPreview(View view, ArrayList thumbList, ArrayList picList, View ignoredView) {
        LookAtTheBigPictureActivity.start(this, (Integer) view.getTag(), thumbList, picList);
    }

    /**
     * Opens a swipeable bottom sheet over all managers, starting at the one tapped.
     */
    private void showManagerPager(JSONArray managers, int position, View ignoredView) {
        ManagerPagerAdapter pagerAdapter = new ManagerPagerAdapter(this, managers);
        ViewPagerBottomSheetDialog pagerBottomSheetDialog = new ViewPagerBottomSheetDialog(this, pagerAdapter);
        pagerBottomSheetDialog.setCurrentPage(position);
        pagerBottomSheetDialog.show();
    }

    /**
     * Opens the HR page for the tapped account through its account_id.
     */
    private void openHrInfo(JSONObject item, View ignoredView) {
        CommonUtils.startActivity(this, HRInfoPageActivity.class, "key_company_account_id", item.optString("account_id"));
    }

    /**
     * Opens the viewer at the first picture, with the picture list and null as the second list.
     */
    private void openBigPicture(ArrayList picUrlList, View ignoredView) {
        LookAtTheBigPictureActivity.start(this, 0, picUrlList, null);
    }

    /**
     * Opens a swipeable bottom sheet over all products, starting at the one tapped.
     */
    private void showProductPager(JSONArray products, int position, View ignoredView) {
        ProductPagerAdapter pagerAdapter = new ProductPagerAdapter(this, products);
        ViewPagerBottomSheetDialog pagerBottomSheetDialog = new ViewPagerBottomSheetDialog(this, pagerAdapter);
        pagerBottomSheetDialog.setCurrentPage(position);
        pagerBottomSheetDialog.show();
    }

    //设置公共交通时间
    private void updateRouteTime(TransitRouteLine line) {
        int time;
        if (line != null) {
            routeTimeText.setVisibility(View.VISIBLE);
            time = line.getDuration();
            int distanceOfMeter = line.getDistance();
            String distanceMeterText = distanceOfMeter > 1000 ? String.format(Locale.getDefault(), "%.1f千米", distanceOfMeter / 1000f) : String.format(Locale.getDefault(), "%d米", distanceOfMeter);
            routeTimeText.setText(MessageFormat.format("距你当前{0}，公交地铁需要{1}", distanceMeterText, DurationFormatter.formatDuration(time)));
        } else {
            routeTimeText.setVisibility(View.GONE);
        }
    }

    //显示员工福利列表
    private void showWelfareDialog(JSONArray welfares, View ignoredView) {
        WelfareAdapter adapter = new WelfareAdapter(this, welfares);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        new ListBottomSheetDialog(this, "员工福利", adapter, layoutManager).show();
    }

    //获取公司信息
    private void loadCompanyInfo() {
        //公司信息
        showLoadingState(1);
        resetStatistics();
        NetWorkRequest.request(this, "query_company_info", requestParams, new StringCallback() {
            @Override
            public void onResult(String resultString) {
                try {
                    JSONObject result = new JSONObject(resultString);
                    if (result.optBoolean("success")) {
                        JSONObject data = result.optJSONObject("data");
                        bindCompanyData(data);
                        if (dataCallback != null) {
                            dataCallback.onResult(data.toString());
                        }
                        showLoadingState(2);
                    } else {
                        // getString throws when msg is missing, so that case also ends in the
                        // catch below with the fixed text.
                        setLoadingState(3, result.getString("msg"));
                    }
                } catch (JSONException e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Only refreshes HomeAddressCache, whose getHomeAddress value onClick later passes to the
     * route screen and the address list.
     */
    private void resetStatistics() {
        HomeAddressCache.refreshHomeAddress();
    }

    /**
     * Writes the current page, page size and update flag into the shared requestParams and asks
     * for one page. The update flag holds the time value of the last successful first page and
     * goes along with every later page.
     */
    private void loadPositionList() {
        //刷新职位列表
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", positionPageSize + "");
        requestParams.put("updateflag", updateFlag);
        //职位列表
        NetWorkRequest.request(this, "query_company_position", requestParams, new StringCallback() {
            @Override
            public void onResult(String resultString) {
                // itemCount stays 0 and success stays false unless the response parses and reports
                // success; the finally block relies on both.
                int itemCount = 0;
                boolean success = false;
                try {
                    JSONObject result = new JSONObject(resultString);
                    success = result.optBoolean("success");
                    if (success) {
                        // A successful first page replaces the list: a pageNo below 1 becomes 1,
                        // the server time becomes the new update flag, and earlier items are
                        // dropped.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateFlag = result.optString("time");
                            positionItems.clear();
                        }
                        JSONObject data = result.optJSONObject("data");
                        JSONArray pageItems = data.optJSONArray("data");
                        itemCount = pageItems.length();

                        for (int i = 0; i < itemCount; i++) {
                            positionItems.add(pageItems.optJSONObject(i));
                        }

                        // Labels come from the first response that has them and are handed to the
                        // adapter once.
                        if (jobSortArray == null) {
                            jobSortArray = data.optJSONArray("jobsort_list");
                            positionAdapter.setLabels(jobSortArray);
                        }
                    }
                    // Tells the list whether this load succeeded and whether it brought any items.
                    jobListView.setLoadResult(success, itemCount > 0);

                    // With items already on screen a failure shows a generic toast; with none, it
                    // shows the server's msg.
                    if (positionItems.size() > 0) {
                        if (!success) {
                            ToastUtil.showToast("加载数据失败!");
                        }
                    } else {
                        if (!success) {
                            ToastUtil.showToast(result.optString("msg"));
                        }
                    }

                    // Resets exposure counting after a successful first page, so items are counted
                    // again from the start.
                    if (exposureBuilder != null && pageNo == 1 && success) {
                        exposureBuilder.reset();
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    // Runs even after a parse error, where success is still false. Steps back a
                    // page advanced by onLoadMore when the request failed; page 1 is never stepped
                    // back. Example: onLoadMore makes pageNo 3, the request fails, and pageNo
                    // returns to 2.
                    if (!success && pageNo > 1) {
                        pageNo--;
                    }
                    // Both branches hand the list to the adapter and dismiss the loading dialog;
                    // only visibility differs, with the list shown when any item exists and the
                    // failure text otherwise.
                    if (positionItems.size() > 0) {
                        jobListView.setVisibility(View.VISIBLE);
                        jobLoadFailText.setVisibility(View.GONE);
                        positionAdapter.setData(positionItems);
                        dismissLoadingDialog();
                    } else {
                        jobListView.setVisibility(View.GONE);
                        jobLoadFailText.setVisibility(View.VISIBLE);
                        positionAdapter.setData(positionItems);
                        dismissLoadingDialog();
                    }
                }
            }
        });
    }

    /**
     * Shown only for recruit type "3"; its link text "查看详情" opens the job-help page through
     * openJobHelp.
     */
    private void updateRecruitNotice(boolean shouldShow) {
        if (!shouldShow)
            trainNoticeText.setVisibility(View.GONE);
        else {
            trainNoticeText.setVisibility(View.VISIBLE);
            LinkSpan.setClickableText(trainNoticeText, "该企业存在假借招聘名义进行培训招生的行为,面试时可能会要求付费培训，", "查看详情", "", R.color.color_0fd4c5, s -> openJobHelp(s));
        }
    }

    /**
     * Fills the registration fields from tian_yan_data when it is present and keeps its link in
     * moreInfoText's tag for the tv_moreBusinessInfo tap. Visibility is decided by reading the
     * four TextViews back, so with a null object it depends on text already in them, and the
     * section hides only when all four are empty.
     */
    private void updateBusinessInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            fullNameText.setText(jsonObject.optString("company_name"));
            legalPersonText.setText(jsonObject.optString("legal_person_name"));
            registerTimeText.setText(jsonObject.optString("estiblish_time"));
            registerMoneyText.setText(jsonObject.optString("reg_capital"));

            moreInfoText.setTag(jsonObject.optString("link"));
            moreInfoText.setVisibility(View.VISIBLE);
        }

        String fullName = fullNameText.getText().toString();
        String legalPerson = legalPersonText.getText().toString();
        String registerTime = registerTimeText.getText().toString();
        String registerMoney = registerMoneyText.getText().toString();
        if (TextUtils.isEmpty(fullName) && TextUtils.isEmpty(legalPerson) && TextUtils.isEmpty(registerTime) && TextUtils.isEmpty(registerMoney)) {
            businessInfoLayout.setVisibility(View.GONE);
        } else {
            businessInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on every successful info load, retries included, so each section builder either clears
     * its container before adding views or sets visibility outright. The order matters: mapY and
     * mapX are set before loadRouteTime reads them at the end, and the photo and product
     * empty-state checks run after the builders so they can show the titles again.
     */
    private void bindCompanyData(JSONObject data) {
        shareData = data.optJSONObject("share_data");
        companyId = data.optString("company_id");
        attentionMsg = data.optString("attention_msg");

        // is_attention 1 means followed; any other value, including a missing one that optInt
        // reads as 0, means not followed.
        attentionFollowed = data.optInt("is_attention") == 1;
        jobAddressArray = data.optJSONArray("job_address");

        String isAddressDiffer = data.optString("is_address_differ");
        // The all-addresses link shows only when is_address_differ equals "1".
        allAddressText.setVisibility(TextUtils.equals("1", isAddressDiffer) ? View.VISIBLE : View.GONE);

        collectionImage.setImageResource(attentionFollowed ? R.mipmap.enterprise_follow_on_icon : R.mipmap.enterprise_follow_icon);

        String companyName = data.optString("company_name");
        String companyShortName = data.optString("company_shortname");
        setTitleText(companyShortName);

        List<Integer> imageResIds = new ArrayList<>();

        String isFamous = data.optString("is_famous");
        String recruitType = data.optString("recruit_type"); //招聘类型

        sizeText.setText(data.optString("company_long_base"));
        callingText.setText(data.optString("calling"));
        updateRecruitNotice(recruitType.equals("3"));

        // Recruit type "4" gets the generation badge and type "3" gets none; any other type gets a
        // badge chosen by is_famous values "1", "2" or "3", or none for other values. At most one
        // badge is ever added.
        if ("4".equals(recruitType)) {
            imageResIds.add(R.mipmap.enterprise_generation_icon);
        } else if (!"3".equals(recruitType)) {
            if ("1".equals(isFamous)) {
                imageResIds.add(R.mipmap.home_excellent_img);
            } else if ("2".equals(isFamous)) {
                imageResIds.add(R.mipmap.enterprise_famous_icon);
            } else if ("3".equals(isFamous)) {
                imageResIds.add(R.mipmap.enterprise_star_icon);
            }
        }
        // The title is the short name plus two ideographic spaces. For badge i, two spaces and two
        // more ideographic spaces are appended, and an ImageSpan covers the one character at name
        // length plus i. Example: a short name of length 4 puts the only badge over index 4, the
        // first ideographic space after the name.
        SpannableStringBuilder ssb = new SpannableStringBuilder(companyShortName);
        ssb.append("\u3000\u3000");

        Drawable badge;
        for (int i = 0, len = imageResIds.size(); i < len; i++) {
            ssb.append("  ");
            badge = ContextCompat.getDrawable(this, imageResIds.get(i));
            if (badge != null) {
                // Bounds start 5 dp from the left, so the badge is drawn shifted right by 5 dp
                // while keeping its own width and height.
                badge.setBounds(CommonUtils.dp2px(5), 0, badge.getIntrinsicWidth() + CommonUtils.dp2px(5), badge.getIntrinsicHeight());
                ssb.append("\u3000\u3000");
                ssb.setSpan(new ImageSpan(badge, ImageSpan.ALIGN_BASELINE), companyShortName.length() + i, companyShortName.length() + 1 + i, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        shortNameText.setText(ssb);

        mapY = data.optString("map_y");
        mapX = data.optString("map_x");
        String companyAddress = data.optString("address");
        addressText.setText(companyAddress);

        positionListTitleText.setText(MessageFormat.format("职位({0})", data.optString("job_count")));

        ImageLoader.getInstance().loadGlideResized(this, data.optString("logo_path"), logoImage, R.mipmap.company_default_img, CommonUtils.dp2px(8));

        // Recruit type "-1" adds a line naming hr_company_name in red as the company recruiting on
        // this one's behalf.
        if (recruitType.equals("-1")) {
            thirdPartyText.setText(CommonUtils.fromHtml("(由<font color=#ff5959>" + data.optString("hr_company_name") + "</font>代为招聘)"));
            thirdPartyText.setVisibility(View.VISIBLE);
        } else
            thirdPartyText.setVisibility(View.GONE);

        // The abstract is the highlight, then "。" and a line break, then the info text; with no
        // highlight it is the info text alone. Example: highlight "A" and info "B" give "A。" then
        // "B" on the next line.
        String companyBrightSpot = data.optString("company_bright_spot");
        String companyInfo = data.optString("info");
        String abstractText;
        if (!TextUtils.isEmpty(companyBrightSpot)) {
            companyBrightSpot += "。\n";
            abstractText = companyBrightSpot + companyInfo;
        } else
            abstractText = companyInfo;
        // finalAbstractText is needed because the lambda can only capture an effectively final
        // local, and abstractText is assigned in two branches. The text is cut to 4 lines with a
        // see-more link that shows the full text.
        if (!TextUtils.isEmpty(abstractText)) {
            String finalAbstractText = abstractText;
            LinkSpan.ellipsizeWithLink(this.abstractText, abstractText, 4, "  查看更多", R.color.color_0fd5c6, text -> setBriefText(finalAbstractText, text));
        } else {
            // this.abstractText names the field, which the local abstractText above hides.
            this.abstractText.setVisibility(View.GONE);
            this.abstractTitleText.setVisibility(View.GONE);
        }

        addWelfareViews(data.optJSONArray("reward_arr"));

        JSONArray photoJsonArray = data.optJSONArray("photo");//公司照片
        JSONArray productJsonArray = data.optJSONArray("introducel_list");//产品与服务

        addPhotoViews(photoJsonArray);
        addProductViews(productJsonArray);

        // With no photos the scroll is hidden, and the title and empty-state box show only when
        // show_no_company_photos is "1", with the count of job seekers who asked to see photos.
        // This runs after addPhotoViews, so it can show the title that method just hid.
        if (photoJsonArray == null || photoJsonArray.length() == 0) {
            photoScroll.setVisibility(View.GONE);
            int visibility = TextUtils.equals(data.optString("show_no_company_photos"), "1") ? View.VISIBLE : View.GONE;
            photoTitleText.setVisibility(visibility);
            noPhotoLayout.setVisibility(visibility);
            photoRemindText.setText("有" + data.optString("company_photos_remind_num") + "位求职者想了解");
        } else {
            noPhotoLayout.setVisibility(View.GONE);
        }

        // Same rule for products, driven by show_no_project and project_remind_num.
        if (productJsonArray == null || productJsonArray.length() == 0) {
            productScroll.setVisibility(View.GONE);
            int visibility = TextUtils.equals(data.optString("show_no_project"), "1") ? View.VISIBLE : View.GONE;
            productTitleText.setVisibility(visibility);
            noProductLayout.setVisibility(visibility);
            projectRemindText.setText("有" + data.optString("project_remind_num") + "位求职者想了解");
        } else {
            noProductLayout.setVisibility(View.GONE);
        }

        //视频
        JSONObject videoJSONObject = data.optJSONObject("company_video");
        // The video url goes into the image's tag for the iv_companyVideo tap; the play icon
        // animates only when its drawable is an AnimationDrawable.
        if (videoJSONObject != null) {
            videoGroup.setVisibility(View.VISIBLE);
            videoImage.setTag(videoJSONObject.optString("url"));
            ImageLoader.getInstance().loadGlide(this, videoJSONObject.optString("video_pic_path"), videoImage, R.mipmap.find_loading);
            videoNumText.setText(videoJSONObject.optString("play_num"));
            Drawable drawable = playIcon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        } else
            videoGroup.setVisibility(View.GONE);


        // Manager rows come first, then HR account rows.
        addTeamViews(data.optJSONArray("manager_list"), data.optJSONArray("account_list"));

        updateBusinessInfo(data.optJSONObject("tian_yan_data"));

        loadRouteTime(companyAddress);
    }

    /**
     * Each item view's tag holds its index, and all items share the same two URL lists filled
     * during the loop, so a tap after binding sees the complete lists. The cell image is loaded
     * from the full-size url, not the thumbnail.
     */
    private void addPhotoViews(JSONArray photoJsonArray) {
        if (photoJsonArray != null && photoJsonArray.length() > 0) {
            photoScroll.setVisibility(View.VISIBLE);

            photoLayout.removeAllViews();
            photoLayout.setVisibility(View.VISIBLE);
            photoTitleText.setVisibility(View.VISIBLE);
            ArrayList<String> bigPicUrlList = new ArrayList<>();
            ArrayList<String> thumbnailUrlList = new ArrayList<>();
            for (int i = 0; i < photoJsonArray.length(); i++) {
                JSONObject photoItem = photoJsonArray.optJSONObject(i);
                final View itemView = LayoutInflater.from(this).inflate(R.layout.item_company_photo, photoLayout, false);
                final ImageView photoImage = itemView.findViewById(R.id.iv_photo);
                String bigUrl = photoItem.optString("url");
                String thumbnailUrl = photoItem.optString("thumbnail_url");
                bigPicUrlList.add(bigUrl);
                thumbnailUrlList.add(thumbnailUrl);

                ImageLoader.getInstance().loadGlideResized(this, bigUrl, photoImage, R.mipmap.weijiazaizhaopianx1, CommonUtils.dp2px(5));

                itemView.setTag(i);
                itemView.setOnClickListener(v -> openPhotoPreview(itemView, thumbnailUrlList, bigPicUrlList, v));
                photoLayout.addView(itemView);
            }
        } else {
            photoLayout.setVisibility(View.GONE);
            photoTitleText.setVisibility(View.GONE);
        }
    }

    /**
     * Manager rows show the member label and open the manager pager; account rows hide the label
     * and open that account's HR page. The whole team area hides when neither array adds a row.
     */
    private void addTeamViews(JSONArray managerJsonArray, JSONArray accountJsonArray) {
        teamLayout.removeAllViews();

        if (managerJsonArray != null && managerJsonArray.length() > 0) {
            for (int i = 0; i < managerJsonArray.length(); i++) {
                JSONObject managerItem = managerJsonArray.optJSONObject(i);
                final View itemView = LayoutInflater.from(this).inflate(R.layout.item_company_team, teamLayout, false);
                final RoundedImageView photoImage = itemView.findViewById(R.id.iv_companyManagerPhoto);
                final TextView memberLabelText = itemView.findViewById(R.id.tv_memberLabel);
                TextView nameText = itemView.findViewById(R.id.tv_companyManagerName);
                TextView positionText = itemView.findViewById(R.id.tv_companyManagerPosition);

                ImageLoader.getInstance().loadGlideCenterCrop(this, managerItem.optString("single_img"), photoImage, R.mipmap.chat_user_default);
                memberLabelText.setVisibility(View.VISIBLE);
                nameText.setText(managerItem.optString("name"));
                positionText.setText(managerItem.optString("position"));
                // Copies i into an effectively final local so the listener keeps this row's index.
                int position = i;
                itemView.setOnClickListener(v -> showManagerPager(managerJsonArray, position, v));
                teamLayout.addView(itemView);
            }
        }
        if (accountJsonArray != null && accountJsonArray.length() > 0) {
            for (int i = 0; i < accountJsonArray.length(); i++) {
                JSONObject accountItem = accountJsonArray.optJSONObject(i);
                final View itemView = LayoutInflater.from(this).inflate(R.layout.item_company_team, teamLayout, false);
                final RoundedImageView photoImage = itemView.findViewById(R.id.iv_companyManagerPhoto);
                final TextView memberLabelText = itemView.findViewById(R.id.tv_memberLabel);
                TextView nameText = itemView.findViewById(R.id.tv_companyManagerName);
                TextView positionText = itemView.findViewById(R.id.tv_companyManagerPosition);

                ImageLoader.getInstance().loadGlideCenterCrop(this, accountItem.optString("head_photo"), photoImage, R.mipmap.chat_user_default);
                memberLabelText.setVisibility(View.GONE);
                nameText.setText(accountItem.optString("user_name"));
                positionText.setText(accountItem.optString("station"));

                itemView.setOnClickListener(v -> openHrInfo(accountItem, v));
                teamLayout.addView(itemView);
            }
        }
        teamContentLayout.setVisibility(teamLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Each card shows its product's first image. Tapping the image opens all of that product's
     * images from the first; tapping elsewhere on the card opens the product pager at that
     * product. A product without images has no image listener, so a tap on its image reaches the
     * card's listener.
     */
    private void addProductViews(JSONArray productJsonArray) {
        if (productJsonArray != null && productJsonArray.length() > 0) {
            productScroll.setVisibility(View.VISIBLE);

            productLayout.removeAllViews();
            productTitleText.setVisibility(View.VISIBLE);
            for (int i = 0; i < productJsonArray.length(); i++) {
                final View itemView = LayoutInflater.from(this).inflate(R.layout.item_product_abstract, productLayout, false);
                final ImageView photoImage = itemView.findViewById(R.id.iv_productPhoto);
                TextView nameText = itemView.findViewById(R.id.tv_productName);
                TextView abstractText = itemView.findViewById(R.id.tv_productAbstract);

                JSONObject productItem = productJsonArray.optJSONObject(i);
                nameText.setText(productItem.optString("name"));
                abstractText.setText(productItem.optString("details"));

                JSONArray imgsJSONArray = productItem.optJSONArray("imgs");
                if (imgsJSONArray != null && imgsJSONArray.length() > 0) {
                    ArrayList<String> picUrlList = new ArrayList<>();
                    for (int imgIndex = 0; imgIndex < imgsJSONArray.length(); imgIndex++) {
                        String urlItem = imgsJSONArray.optString(imgIndex);
                        picUrlList.add(urlItem);
                    }
                    ImageLoader.getInstance().loadGlideResized(this, imgsJSONArray.optString(0), photoImage, R.mipmap.weijiazaizhaopianx1, CommonUtils.dp2px(5));
                    photoImage.setOnClickListener(v -> openBigPicture(picUrlList, v));
                }
                int position = i;
                itemView.setOnClickListener(v -> showProductPager(productJsonArray, position, v));
                productLayout.addView(itemView);
            }
        } else {
            productTitleText.setVisibility(View.GONE);
            productScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Reads mapY and mapX, so it must run after bindCompanyData has set them from the same
     * response.
     */
    private void loadRouteTime(String address) {
        RoutePlanner.getInstance().planRoute(address, mapY, mapX, line -> updateRouteTime(line));
    }

    //添加员工福利视图
    private void addWelfareViews(JSONArray rewardJSONArray) {
        if (rewardJSONArray != null && rewardJSONArray.length() > 0) {
            welfareLayout.removeAllViews();
            welfareLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < rewardJSONArray.length(); i++) {
                JSONObject rewardItem = rewardJSONArray.optJSONObject(i);
                View itemView = LayoutInflater.from(this).inflate(R.layout.item_company_welfare, welfareLayout, false);
                ImageView iconImage = itemView.findViewById(R.id.iv_welfareImg);
                TextView welfareText = itemView.findViewById(R.id.tv_welfareText);

                String iconUrl = rewardItem.optString("img_white");
                ImageLoader.getInstance().loadGlide(this, iconUrl, iconImage, R.mipmap.details_icon_nothing);
                welfareText.setText(rewardItem.optString("reward_name"));
                itemView.setOnClickListener(v -> showWelfareDialog(rewardJSONArray, v));

                welfareLayout.addView(itemView);
            }
            View view = new View(this);
            view.setBackgroundColor(Color.TRANSPARENT);
            welfareLayout.addView(view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.setMarginStart(CommonUtils.dp2px(20));
            view.setLayoutParams(params);
        } else
            welfareLayout.setVisibility(View.GONE);
    }

    //关注企业
    private void toggleAttention() {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_flag", CommonUtils.getMapValue(requestParams, "company_flag"));
        params.put("status", attentionFollowed ? "0" : "1");
        String attentionString = !attentionFollowed ? "正在关注..." : "正在取消...";
        showLoadingDialog(attentionString);

        NetWorkRequest.request(this, "set_attention_company", params, new StringCallback() {
            @Override
            public void onResult(String resultString) {
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    if (jsonObject.optBoolean("success")) {
                        attentionFollowed = !attentionFollowed;
                        collectionImage.setImageResource(attentionFollowed ? R.mipmap.enterprise_follow_on_icon : R.mipmap.enterprise_follow_icon);
                        ToastUtil.showToast(attentionFollowed ? "关注成功" : "取消成功");
                    } else {
                        String statusMsg = jsonObject.optString("msg");
                        ToastUtil.showToast(statusMsg);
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
     * A server attention message blocks both dialogs. Unfollowing asks for confirmation in a
     * dialog that outside taps can't dismiss; following shows a dialog about new job alerts.
     * Either confirm button calls toggleAttention, and cancel does nothing.
     */
    private void confirmAttention() {
        if (!TextUtils.isEmpty(attentionMsg)) {
            ToastUtil.showToast(attentionMsg);
        } else {
            if (attentionFollowed) {
                final ConfirmDialog cancelFocusDialog = new ConfirmDialog(this, "确定要取消对公司的关注吗?");
                cancelFocusDialog.setCanceledOnTouchOutside(false);
                cancelFocusDialog.show();
                cancelFocusDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        toggleAttention();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                ConfirmDialog focusDialog = new ConfirmDialog(this, "关注后,企业新发布职位会第一时间通知你");
                focusDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        toggleAttention();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                focusDialog.show();
            }
        }
    }

    /**
     * Retry reloads both the company info and the position list, the list from page 1.
     */
    @Override
    public void onLoadingFailClick() {
        super.onLoadingFailClick();
        pageNo = 1;
        loadCompanyInfo();
        loadPositionList();
    }

    /**
     * States as used here: 1 while loading, 2 when content is shown, 3 on failure. State 3 puts
     * the failure image above the fail text, and the back arrow over the loading layer shows in
     * every state but 2.
     */
    @Override
    public void setLoadingState(int appVisibleState, String tips) {
        super.setLoadingState(appVisibleState, tips);

        Log.d(TAG, "showCommonLoadingLayout: tv_LoadingFail: " + loadingFailText + " appVisibleState: " + appVisibleState);
        if (loadingFailText != null && appVisibleState == 3) {
            loadingFailText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.company_load_failed, 0, 0);
        }
        loadBackImage.setVisibility(appVisibleState == 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * An expanded sheet takes the first back press and collapses; only a back press with the sheet
     * not expanded leaves the page.
     */
    @Override
    public void onBackPressed() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) { //如果底部展开则点击返回收起
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Report, share, follow, screenshot post, reviews and both reminder buttons first check for a
     * stored user token and open the login screen without one.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_loadBack:
                onBackPressed();
                break;
            case R.id.tv_addressRoute:
                // Passes the address as currently shown, with the stored coordinates and the
                // cached home address.
                String address = addressText.getText().toString();
                AddressRouteActivity.startWithDestinationCoordinates(this, address, mapY, mapX, HomeAddressCache.getHomeAddress());
                break;
            case R.id.tv_allAddressTitle:
                if (jobAddressArray != null && jobAddressArray.length() > 0) {
                    DialogJobAddressAdapter adapter = new DialogJobAddressAdapter(this, jobAddressArray, HomeAddressCache.getHomeAddress());
                    new ListBottomSheetDialog(this, "公司地址", adapter).show();
                }
                break;
            case R.id.iv_companyReport:
                if (TextUtils.isEmpty(UserPreferences.getUserToken())) {
                    LoginActivity.launch(this);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("company_id", companyId);
                    CommonUtils.startActivity(this, JobAndCompanyReportActivity.class, map);
                }
                break;
            case R.id.iv_companyShare:
                if (TextUtils.isEmpty(UserPreferences.getUserToken())) {
                    LoginActivity.launch(this);
                } else {
                    showShareDialog();
                }
                break;
            case R.id.iv_companyCollection:
                if (TextUtils.isEmpty(UserPreferences.getUserToken())) {
                    LoginActivity.launch(this);
                } else {
                    confirmAttention();
                }
                break;
            case R.id.ll_screenShot:
                if (TextUtils.isEmpty(UserPreferences.getUserToken())) {
                    LoginActivity.launch(this);
                } else {
                    HashMap<String, String> gossipParams = new HashMap<>();
                    gossipParams.put("whichPage", "CompanyDetailActivity");
                    // The image path comes from the tag set in showScreenshot and is empty once
                    // the 3-second timer has run.
                    gossipParams.put("imagePath", CommonUtils.getViewTag(screenShotImage));
                    gossipParams.put("param_ids", companyId);
                    gossipParams.put("gossip_type", "2");
                    CommonUtils.startActivity(this, GossipReleaseActivity.class, gossipParams);
                }
                break;
            case R.id.iv_companyVideo:
                String videoUrl = CommonUtils.getViewTag(videoImage);
                if (!TextUtils.isEmpty(videoUrl)) {
                    // The tag holds the video url set in bindCompanyData; toFullUrl expands it
                    // before it is opened.
                    CommonUtils.openUrl(this, CommonUtils.toFullUrl(videoUrl), "1");
                }
                break;
            case R.id.tv_interviewAll:
                if (TextUtils.isEmpty(UserPreferences.getUserToken())) {
                    LoginActivity.launch(this);
                } else {
                    String baseUrl = ApiUrls.buildBaseUrl();
                    String companyFlag = requestParams.get("company_flag");
                    CommonUtils.startActivity(this, X5WebView.class, "url", (baseUrl + "company_appraise_list&company_flag=" + companyFlag));
                }
                break;
            case R.id.tv_moreBusinessInfo:
                String url = CommonUtils.getViewTag(moreInfoText);
                if (!TextUtils.isEmpty(url)) {
                    CommonUtils.openUrl(this, url, "1");
                }
                break;
            case R.id.tv_wantToSeeCompanyPhoto:
                if (TextUtils.isEmpty(UserPreferences.getUserToken())) {
                    LoginActivity.launch(this);
                } else {
                    requestPhotoRemind(wantPhotoText, 1);
                }
                break;
            case R.id.tv_wantToSeeCompanyProject:
                if (TextUtils.isEmpty(UserPreferences.getUserToken())) {
                    LoginActivity.launch(this);
                } else {
                    requestPhotoRemind(wantProjectText, 2);
                }
                break;
            // Toggles only between expanded and collapsed; a tap while the sheet is dragging or
            // settling does nothing.
            case R.id.ll_bottomContainer:
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) { //点击展开,收起底部sheet视图
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                break;
            default:
                break;
        }
    }

    /**
     * initViews must come before initPageState, which uses the views and starts both requests; the
     * screenshot helper starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail2);

        initViews();
        initPageState();
        initScreenshotObserver();
    }

    /**
     * Pauses the screenshot helper; any exception it throws is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (screenShotObserver != null) {
                screenShotObserver.pause();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Resumes the screenshot helper; an exception is logged through LogUtils.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (screenShotObserver != null) {
                screenShotObserver.resume();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
