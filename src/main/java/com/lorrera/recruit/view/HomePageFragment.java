/*
 * Runs the recruiter home screen: a paged list of candidate resumes for the selected released job,
 * sorted by recommendation, distance or refresh time, with an optional filter and address, plus
 * notices and certification prompts. onCreateView builds the views once, creates a
 * SearchResumePresenter and starts the first load. The presenter answers through the InterviewView
 * callbacks: onResult for released jobs, showList and showErrorMessage for resumes, setLoading for
 * paging and showDetail for account details. It reads paging and keyword state back through
 * getPageNo and getKeyword. The static sReleasedJobs list is the shared job model: its indexes
 * match the tab indicator positions and selectedJobIndex, and choosing a tab copies that job's
 * flag and coordinates into jobFlag, mapX and mapY before reloading. Child screens report back
 * through onActivityResult, matched by request code.
 */
package com.lorrera.recruit.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.basic.location.GeoUtils;
import com.basic.location.LocationInfo;
import com.basic.location.LocationManager2;
import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.lorrera.component.weight.TabIndicator;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.SearchResumePresenter;
import com.lorrera.recruit.support.UserInfo2;
import com.lorrera.recruit.utils.ActivityResultUtils;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.ExceptionLogger;
import com.lorrera.recruit.utils.LinkSpan;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.adapater.HomePageResumeAdapter;
import com.lorrera.recruit.view.adapater.JobIndicatorTabAdapter;
import com.lorrera.recruit.view.contract.InterviewView;
import com.lorrera.recruit.widget.AppProtocolDialog;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.CompanyInfoDialog;
import com.lorrera.recruit.widget.BindCompanyDialog;
import com.lorrera.recruit.widget.SystemNoticeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页界面
 */
public class HomePageFragment extends BaseFragment implements InterviewView, BindCompanyDialog.ResultListener {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; they must stay
     * distinct from each other and from the literal 259 and 354 codes handled there.
     */
    private int requestReleaseJob = 0x202;
    private int requestSelectPosition = 0x102;
    private int requestRefreshHome = 0x203;
    private int requestSelectAddress = 0x401;
    private int requestFilterCondition = 0x501;

    private View rootView;
    private AppBarLayout appBarLayout;
    private TextView distanceTopText;
    private TextView refreshTopText;
    private TextView recommendTopText;
    private TextView selectedAddressText;
    private TextView systemNoticeText;
    private TextView interviewNewMsgBadge;
    private RecyclerView resumeRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ImageView spreadAdvertisingIcon;
    private TextView releaseJobText;
    private View gradientView;
    private TabIndicator jobTabIndicator;
    private TextView recommendSelectOtherText;
    private RelativeLayout selectedAddressLayout;
    private LinearLayout loadingRecommendLayout;
    private ImageView loadingProgressIcon;
    private TextView loadingRecommendText;
    private TextView generalizeOrIssueText;
    private HomePageResumeAdapter resumeAdapter;
    private JobIndicatorTabAdapter jobTabAdapter;
    private SearchResumePresenter jobPresenter = null;

    //预警信息区域
    private RelativeLayout uploadInfoLayout;
    private TextView warnMsgText;
    private TextView uploadInfoText;
    public static boolean sHomePageFlag;
    //发布职位列表
    public static List<UserInfo2> sReleasedJobs = new ArrayList<>();
    /**
     * One-based page of the resume list. reloadWithType and onRefreshData reset it to 1,
     * onLoadMore increments it, and getPageNo exposes it.
     */
    private int pageNumber = 1;
    //0 推荐，1 距离最近，2 刷新时间
    private String currentType = "0";
    //关键词搜索,如没有则为空
    private String searchKeyword = "";
    //当前选中职位标识
    private String jobFlag = "";
    //默认职位位置角标
    private int selectedJobIndex = 0;
    //当前人才列表数据
    private List<JSONObject> resumeList = new ArrayList<>();

    /**
     * 0 = 去发布职位
     */
    private int publishState = 0;
    //是否第一次加载(第一次先请求定位，拿到后马上进行请求列表)
    private boolean isFirstLoad = true;
    /**
     * Coordinates of the selected job's address, sent with every loadResumes call. They come
     * either from the job's map_x/map_y in onResult or from the address picker result.
     */
    private String mapX = "";
    private String mapY = "";
    //通知公告
    private String bulletinTitle = "";
    private String bulletinContent = "";
    private String bulletinSource = "";
    //appBarLayout 垂直偏移量，用来判断是否处于顶部
    private int appBarOffset = 0;


    /**
     * Must run after initViews has found refreshLayout and resumeRecyclerView, which is why
     * initViews calls it last. Without an activity it returns early and resumeAdapter stays null,
     * which the loading branch of showErrorMessage checks for.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        if (getActivity() == null) {
            return;
        }
        resumeAdapter = new HomePageResumeAdapter(getActivity(), this);
        //刷新控件颜色
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.enp_base_color));
        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getContext());
        resumeRecyclerView.setLayoutManager(layoutManager);
        //设置适配器
        resumeRecyclerView.setAdapter(resumeAdapter);
        //设置刷新监听
        refreshLayout.setOnRefreshListener(this::onRefreshData);
        //设置加载更多
        resumeAdapter.setEnableLoadMore(true);
        // Asks for the next page while one item is still left before the end, so paging starts
        // slightly before the user reaches the bottom.
        resumeAdapter.setPreLoadNumber(1);
        // Each load-more event goes to onLoadMore, which bumps pageNumber and requests again;
        // setLoading later reports whether that page completed, ended or failed.
        resumeAdapter.setOnLoadMoreListener(this::onLoadMore, resumeRecyclerView);
        //设置列表item点击事件
        resumeAdapter.setOnItemClickListener(this::onResumeItemClick);
    }

    /**
     * The views whose ids onClick dispatches on are looked up through findClickableView with true.
     * Plain findView is used for the rest.
     */
    private void initViews() {

        appBarLayout = findView(rootView,R.id.appBarLayout);
        distanceTopText = findClickableView(rootView, R.id.tv_distanceTop, true);
        refreshTopText = findClickableView(rootView, R.id.tv_refreshTop, true);
        recommendTopText = findClickableView(rootView, R.id.tv_recommendTop, true);
        selectedAddressText = findClickableView(rootView, R.id.tv_selectedAddress, true);
        systemNoticeText = findClickableView(rootView, R.id.tv_systemNotice, true);

        interviewNewMsgBadge = findView(rootView, R.id.tv_interviewManagementNewMsgTop);
        resumeRecyclerView = findView(rootView, R.id.rv_resumeList);
        refreshLayout = findView(rootView, R.id.swipeRefreshLayout);
        spreadAdvertisingIcon = findClickableView(rootView, R.id.iv_spreadAdvertisingJobTop, true);
        releaseJobText = findClickableView(rootView, R.id.tv_releaseJobTop, true);
        gradientView = findView(rootView, R.id.view_gradientTop);

        jobTabIndicator = findView(rootView, R.id.ti_advertisingJobTop);
        // A tab index from the indicator is treated as an index into sReleasedJobs, so tabs must
        // be built in the same order as that list.
        jobTabIndicator.setOnTabSelectedListener(this::selectJobPosition);
        // Starts with no tabs, so the first updateJobTabs call with any jobs sees a difference and
        // attaches this adapter to the indicator.
        jobTabAdapter = new JobIndicatorTabAdapter(new ArrayList<>());

        resumeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //列表未到顶部时禁用 SwipeRefreshLayout 下拉刷新
                boolean canScroll = resumeRecyclerView.canScrollVertically(-1);
                Log.d("home_page", "addOnScrollListener: appbarVerticalOffset = " + appBarOffset + " canScroll = " + canScroll);

                // Pull-to-refresh is allowed only when the list cannot scroll further up and the
                // app bar is fully expanded (offset 0). For example, with offset -120 or any
                // scrolled list it is switched off.
                if (!canScroll && appBarOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else if (refreshLayout.isEnabled()) {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        // The same enable rule is re-checked when the app bar moves, because either a list scroll
        // or an app bar change can be the last event before the user pulls.
        appBarLayout.addOnOffsetChangedListener(this::onAppBarOffsetChanged);


        // Three fixed explanatory lines for the paid promotion types, with the label part coloured
        // through an HTML font tag.
        TextView notice1 = findView(rootView, R.id.tv_notice1);//精准推广
        notice1.setText(AppUtils.fromHtml("<font color=#4066f3>精准推广：</font>展示在首页及搜索列表顶端，曝光付费"));

        TextView notice2 = findView(rootView, R.id.tv_notice2);//置顶
        notice2.setText(AppUtils.fromHtml("<font color=#4066f3>置顶：</font>展示在搜索列表精准推广之后，曝光付费"));

        TextView notice3 = findView(rootView, R.id.tv_notice3);//急聘
        notice3.setText(AppUtils.fromHtml("<font color=#4066f3>急聘：</font>急聘专区展示，特殊搜索条件，曝光付费"));

        findClickableView(rootView, R.id.iv_scan, true);
        findClickableView(rootView, R.id.tv_titleSearchMoreResume, true);
        findClickableView(rootView, R.id.rl_releasePositionTop, true);
        findClickableView(rootView, R.id.rl_positionManagementTop, true);
        findClickableView(rootView, R.id.rl_interviewManagementTop, true);
        findClickableView(rootView, R.id.rl_whoLookMeTop, true);

        recommendSelectOtherText = findClickableView(rootView, R.id.tv_recommendSelectOther, true);
        selectedAddressLayout = findView(rootView, R.id.rl_selectedAddress);
        //加载中状态
        loadingRecommendLayout = findView(rootView, R.id.ll_loadingRecommendPosition);
        loadingProgressIcon = findView(rootView, R.id.iv_loadingRecommendResumeProgress);
        loadingRecommendText = findClickableView(rootView, R.id.tv_loadingRecommendResume, true);
        generalizeOrIssueText = findClickableView(rootView, R.id.tv_generalizeOrIssuePosition, true);
        //预警信息区域
        uploadInfoLayout = findView(rootView, R.id.rl_uploadInfoArea);
        warnMsgText = findView(rootView, R.id.tv_warnMsg);
        uploadInfoText = findClickableView(rootView, R.id.tv_uploadInfo, true);
        // The recommend tab stays hidden until jobs exist. updateJobTabs and selectJobPosition
        // show it, and onResult hides it again when there are no jobs or loading fails.
        recommendTopText.setVisibility(View.GONE);
        selectedAddressLayout.setVisibility(View.VISIBLE);

        // Needs the list and refresh views found above.
        initRecyclerView();
        // The bulletin banner stays hidden until handleBulletin receives a msg_type containing
        // "1".
        systemNoticeText.setVisibility(View.GONE);
    }

    /**
     * AppBarLayout reports 0 when fully expanded and a negative offset while collapsing. The
     * stored value is also read by the scroll listener, so both paths apply the same rule from the
     * latest state.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        appBarOffset = verticalOffset;
        //列表未到顶部时禁用 SwipeRefreshLayout 下拉刷新
        boolean canScroll = resumeRecyclerView.canScrollVertically(-1);
        Log.d("home_page", "addOnOffsetChangedListener: appbarVerticalOffset = " + appBarOffset + " canScroll = " + canScroll);

        if (!canScroll && appBarOffset >= 0) {
            refreshLayout.setEnabled(true);
        } else if (refreshLayout.isEnabled()) {
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * 用户状况通知
     */
    private void handleHomeNotice(String response) {
        // Runs on every onResume through requestHomeNotice. Any exception, such as a body that is
        // not JSON or lacks data or audit_data, is logged and dropped, and the warning area keeps
        // its previous state.
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("success")) {
                JSONObject data = jsonObject.optJSONObject("data");
                JSONObject auditData = data.optJSONObject("audit_data");
                // The warning area is shown only for audit code "1"; any other value, including a
                // missing one, hides it.
                uploadInfoLayout.setVisibility("1".equals(auditData.optString("code")) ? View.VISIBLE : View.GONE);
                String content = auditData.optString("content");
                warnMsgText.setText(content);
                String title = auditData.optString("title");
                uploadInfoText.setText(title);
                // The action text is hidden when the title is empty. The link is stored as its tag
                // and opened by onClick, which ignores an empty tag.
                uploadInfoText.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
                String link = auditData.optString("link");
                uploadInfoText.setTag(link);

                //帐号没有绑定手机时打开绑定手机页面
                boolean hasMobile = data.optBoolean("has_mobile");
                String bindMobileLink = data.optString("account_bind_phone_link");
                // Returns before the certification checks, so an account without a phone is sent
                // to the bind page and sees none of the certification dialogs on that call.
                if (!hasMobile) {
                    AppUtils.openUrl(getActivity(), bindMobileLink, false);
                    return;
                }

                // For is_audit, environment_audit and identifica_audit, any value other than "0"
                // counts as done, so an absent field (optString returns "") also counts as done.
                // is_info_full is compared with "1" instead.
                boolean isAudit = !data.optString("is_audit").equals("0");  //营业执照认证。
                boolean isInfoFull = !data.optString("is_info_full").equals("1");//企业拓展资料完善。
                boolean environAudit = !data.optString("environment_audit").equals("0");//办公场所认证。
                boolean identifica_audit = !data.optString("identifica_audit").equals("0");//个人认证。
                //根据字段的值判断是否需要显示认证相关弹框
                showCertificationDialogs(isAudit, isInfoFull, environAudit, identifica_audit);
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Needs an activity, and shows nothing unless the account is bound.
     */
    private void showCertificationDialogs(boolean isAudit, boolean isInfoFull, boolean environAudit, boolean identitifyAudit) {
        if (getActivity() ==null){
            return;
        }
        // At most one dialog is shown per call, checked in this order: personal, license, company
        // info, office. Each is shown only when its saved show time is not today, and showing it
        // saves the current time.
        if (AppPrefs.getBindAccount()) {
            //优先提示个人认证
            if (!identitifyAudit && !AppUtils.isSameDay(AppPrefs.getPersonalCertificationShowTime(), System.currentTimeMillis())) {
                // For example, if personal certification is done and the license dialog was
                // already shown today, the same call skips to the company info check. So on one
                // day the dialogs can appear one per call, in turn.
                CompanyInfoDialog personalDialog = new CompanyInfoDialog(getActivity());
                personalDialog.show();
                personalDialog.setIconResource(R.mipmap.enp_auth_personal);
                personalDialog.setTipText(AppUtils.fromHtml("未进行<font color=#FC5C0E>个人认证</font><br>发布职位无法对外展示"));
                personalDialog.setCancelAction("下次再传", null);
                personalDialog.setOkAction("去认证", (dialog) -> openPersonalAuth(dialog));
                // The time is saved when the dialog is shown, not when a button is pressed, so
                // closing the dialog still keeps it from appearing again that day.
                AppPrefs.setPersonalCertificationShowTime(System.currentTimeMillis());
            } else if (!isAudit && !AppUtils.isSameDay(AppPrefs.getCompanyAuditShowTime(), System.currentTimeMillis())) {
                //营业执照认证
                CompanyInfoDialog companyDialog = new CompanyInfoDialog(getActivity());
                // Ok opens the license upload page through openLicenseUpload. Cancel has a null
                // action.
                companyDialog.show();
                companyDialog.setIconResource(R.mipmap.enp_upload_company_qulification);
                companyDialog.setTipText(AppUtils.fromHtml("未上传<font color=#FC5C0E>营业执照</font><br>发布职位无法对外展示"));
                companyDialog.setCancelAction("下次再传", null);
                companyDialog.setOkAction("去上传", (dialog) -> openLicenseUpload(dialog));

                //记录弹窗显示时间
                AppPrefs.setCompanyAuditShowTime(System.currentTimeMillis());
            } else if (!isInfoFull && !AppUtils.isSameDay(AppPrefs.getCompanyInfoFullFlagShowTime(), System.currentTimeMillis())) {
                //企业拓展资料认证
                CompanyInfoDialog companyDialog = new CompanyInfoDialog(getActivity());
                companyDialog.show();
                companyDialog.setIconResource(R.mipmap.enp_complete_company_info);
                companyDialog.setTipText(AppUtils.fromHtml("未完善<font color=#FC5C0E>企业资料</font><br>发布职位无法对外展示"));
                companyDialog.setCancelAction("下次吧", null);
                companyDialog.setOkAction("去完善", (dialog) -> openCompanyInfo(dialog));

                //记录弹窗显示时间
                AppPrefs.setCompanyInfoFullFlagShowTime(System.currentTimeMillis());
            } else if (!environAudit && !AppUtils.isSameDay(AppPrefs.getEnterpriseEnvironmentShowTime(), System.currentTimeMillis())) {
                //办公场所认证
                CompanyInfoDialog companyDialog = new CompanyInfoDialog(getActivity());
                companyDialog.show();
                companyDialog.setIconResource(R.mipmap.enp_company_env);
                companyDialog.setTipText(AppUtils.fromHtml("您还没有认证<font color=#FC5C0E>办公场所</font><br>发布职位无法对外展示"));
                companyDialog.setCancelAction("下次吧", null);
                companyDialog.setOkAction("去认证", (dialog) -> openEnvironmentAuth(dialog));

                //记录弹窗显示时间
                AppPrefs.setEnterpriseEnvironmentShowTime(System.currentTimeMillis());
            }

        }

    }

    /**
     * 打开个人认证页面
     */
    private void openPersonalAuth(CompanyInfoDialog dialog) {
        // Like the three helpers below, this opens the page inside X5WebViewActivity, passing the
        // address as the "url" extra.
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        String url = UrlConfig.buildAppcomUrl() + UrlConfig.buildAppcomUrl() + "companylicencevalidate&do=identifica_audit&is_force=1";
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 打开营业执照上传
     */
    private void openLicenseUpload(CompanyInfoDialog dialog) {
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        String url = UrlConfig.buildAppcomUrl() + UrlConfig.buildAppcomUrl() + "companylicencevalidate&do=licence_audit&is_force=1";
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 打开企业资料完善界面
     */
    private void openCompanyInfo(CompanyInfoDialog dialog) {
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        String url = UrlConfig.buildAppcomUrl() + UrlConfig.buildAppcomUrl() + "modify_company";
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 企业办公地点认证
     */
    private void openEnvironmentAuth(CompanyInfoDialog dialog) {
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        String url = UrlConfig.buildAppcomUrl() + UrlConfig.buildAppcomUrl() + "companylicencevalidate&do=environ_audit&is_force=1";
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * The "get_home_notice" response is handled by handleHomeNotice, which updates the warning
     * area and may open the bind-phone page or a certification dialog.
     */
    private void requestHomeNotice() {
        NetWorkRequestUtils.request(getActivity(), "get_home_notice", null, this::handleHomeNotice);
    }

    /**
     * 未登录时弹出登录框
     */
    private void showLoginPrompt() {
        // Registers this fragment as the dialog's ResultListener, and a
        // HomePageFragmentClickListener built around it as the company listener, before showing
        // the dialog.
        BindCompanyDialog dialog = new BindCompanyDialog(getActivity());
        dialog.setResultListener(this);
        dialog.setCompanyListener(new HomePageFragmentClickListener(this));
        dialog.show();
    }


    /**
     * 刷新简历列表数据
     */
    private void reloadResumes() {
        // With no resumes held, type 1 shows the loading animation and clears the list. With
        // resumes held, type 2 only hides the loading panel, so current rows stay visible while
        // the reload runs.
        if (!jobPresenter.hasResumes()) {
            showErrorMessage(1, "");
        } else {
            showErrorMessage(2, "");
        }
        // Passing false only recolours the sort tabs for "0" and does not trigger a load of its
        // own, since requestResumeList follows.
        switchTab("0", false);
        requestResumeList();
    }

    /**
     * 只在获取简历初次加载时先定位
     */
    private void requestResumeList() {
        // The first load waits for a location callback, whether or not locating succeeded. The
        // LocationInfo is not read here; mapX and mapY are sent as they stand.
        if (isFirstLoad) {
            GeoUtils.toRequest(this).requestLocation(new LocationManager2.LocationCallback() {
                @Override
                public void onLocated(boolean success, LocationInfo info) {
                    // Checked again inside the callback, so a callback that fires more than once
                    // still starts only one first load.
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        jobPresenter.loadResumes(jobFlag, currentType, mapX, mapY);
                    }
                }
            });
        } else {
            jobPresenter.loadResumes(jobFlag, currentType, mapX, mapY);
        }
    }

    /**
     * 获取全局通知公告
     */
    private void requestBulletin() {
        // Called on every onCreateView, so the banner is refreshed each time the view is shown
        // again.
        NetWorkRequestUtils.request(getActivity(), "get_bulletin", null, this::handleBulletin);
    }

    /**
     * 查询公告通知结果
     */
    private void handleBulletin(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("success")) {
                JSONObject data = jsonObject.optJSONObject("data");

                String title = data.optString("title");
                String content = data.optString("content");
                String msgType = data.optString("msg_type");
                String siteName = data.optString("site_name");
                String createTime = data.optString("create_time");

                // Both title and content must be non-empty. Otherwise the stored bulletin fields
                // and the banner are left unchanged.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                    bulletinContent = content;
                    bulletinTitle = title;
                    // The source shown in the dialog is the site name and the creation time on two
                    // lines, joined by CRLF.
                    bulletinSource = siteName + "\r\n" + createTime;
                    // msg_type is tested with contains. For example, "1,2" shows both the banner
                    // and the dialog, "2" hides the banner but shows the dialog, and an empty
                    // value leaves the banner as it was.
                    if (!TextUtils.isEmpty(msgType)) {
                        if (msgType.contains("1")) {
                            systemNoticeText.setVisibility(View.VISIBLE);
                            systemNoticeText.setText("公告：" + title);
                        } else {
                            systemNoticeText.setVisibility(View.GONE);
                        }

                        if (msgType.contains("2")) {
                            SystemNoticeDialog noticeDialog = new SystemNoticeDialog(getActivity(), bulletinContent, bulletinTitle, bulletinSource);
                            noticeDialog.show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e.getLocalizedMessage());
        }
    }

    /**
     * 加载发布中的职位标签
     */
    private void showJobTabs() {
        // Rebuilds the tabs from the cached static list when it has jobs. Otherwise it shows the
        // loading text and asks the presenter, whose answer arrives in onResult.
        if (sReleasedJobs != null && sReleasedJobs.size() > 0) {
            List<JobIndicatorTabAdapter.JobTabItem> tabs = new ArrayList<>();
            for (UserInfo2 info : sReleasedJobs) {
                // The tab label is the station name stored through setPhone, and the level through
                // setLevel; here the label is used at full length.
                tabs.add(new JobIndicatorTabAdapter.JobTabItem(info.getPhone(), info.getLevel()));
            }
            updateJobTabs(tabs);
        } else {
            showListState("0");
            jobPresenter.loadSearchJobs();
        }
    }

    /**
     * loadingProgressIcon's background must be an AnimationDrawable, or the cast throws
     * ClassCastException. A frame animation does not run until start() is called.
     */
    private void toggleLoadingAnimation(boolean show) {
        // 显示加载数据状态，开始加载图片帧动画
        AnimationDrawable loadingAnim = (AnimationDrawable) loadingProgressIcon.getBackground();
        // 帧动画需要启动
        if (show) {
            loadingAnim.start();
        } else {
            loadingAnim.stop();
        }
    }

    /**
     * 根据推荐，距离最近，刷新时间重新加载数据
     */
    private void reloadWithType(String type) {
        // Stores the sort type, then shows the loading state, which clears the current rows. It
        // resets to page 1 with no keyword so the new request starts a fresh list.
        currentType = type;
        showErrorMessage(1, "");
        pageNumber = 1;
        searchKeyword = "";
        requestResumeList();
    }

    /**
     * 根据状态显示在招职位区域的提示或职位标签
     */
    private void showListState(String type) {
        // The tag is read back by onClick on this text: "1" retries loading the jobs, "2" opens
        // the publish page (after login), and any other value makes the click do nothing.
        releaseJobText.setTag(type);
        // Codes: "0" loading, "1" load failed, "2" no open jobs, "4" jobs not shown to job
        // seekers. Any other code, such as the "3" from updateJobTabs, hides the message and shows
        // the tabs, promo icon and gradient.
        if ("1".equals(type)) {
            releaseJobText.setVisibility(View.VISIBLE);
            releaseJobText.setText("在招职位加载失败，=_=");
            jobTabIndicator.setVisibility(View.GONE);
            spreadAdvertisingIcon.setVisibility(View.GONE);
            gradientView.setVisibility(View.GONE);
        } else if ("0".equals(type)) {
            releaseJobText.setVisibility(View.VISIBLE);
            releaseJobText.setText("正在加载...");
            jobTabIndicator.setVisibility(View.GONE);
            spreadAdvertisingIcon.setVisibility(View.GONE);
            gradientView.setVisibility(View.GONE);
        } else if ("2".equals(type)) {
            releaseJobText.setVisibility(View.VISIBLE);
            releaseJobText.setText(AppUtils.fromHtml("当前无在招职位，<font color=#4066F3>发布职位</font>精准高效匹配求职者"));
            jobTabIndicator.setVisibility(View.GONE);
            spreadAdvertisingIcon.setVisibility(View.GONE);
            gradientView.setVisibility(View.GONE);
        } else if ("4".equals(type)) {
            releaseJobText.setVisibility(View.VISIBLE);
            releaseJobText.setText("职位未对求职者展示");
            jobTabIndicator.setVisibility(View.GONE);
            spreadAdvertisingIcon.setVisibility(View.GONE);
            gradientView.setVisibility(View.GONE);
        } else {
            releaseJobText.setVisibility(View.GONE);
            jobTabIndicator.setVisibility(View.VISIBLE);
            spreadAdvertisingIcon.setVisibility(View.VISIBLE);
            gradientView.setVisibility(View.VISIBLE);
        }
    }

    private void updateJobTabs(List<JobIndicatorTabAdapter.JobTabItem> tabAdapters) {
        // "3" falls to the last branch of showListState, revealing the tab row.
        showListState("3");
        // The adapter is replaced and the selection reset only when the new list is not equal to
        // the current one. A refresh that returns the same jobs leaves the indicator as it is.
        if (!jobTabAdapter.getTabs().equals(tabAdapters)) {
            jobTabAdapter.replaceTabs(tabAdapters);
            jobTabIndicator.setAdapter(jobTabAdapter);
            jobTabIndicator.setSelectedTab(selectedJobIndex);
        }
        recommendTopText.setVisibility(View.VISIBLE);
        // The address picker is offered only for the nearest sort "1", and the filter entry only
        // for recommend "0" and refresh time "2".
        selectedAddressText.setVisibility(TextUtils.equals(currentType, "1") ? View.VISIBLE : View.GONE);
        recommendSelectOtherText.setVisibility(TextUtils.equals("0", currentType) || TextUtils.equals("2", currentType) ? View.VISIBLE : View.GONE);
    }

    private void selectJobPosition(int position) {
        // Negative or out-of-range positions, or an empty cache, return without changing any state
        // or reloading.
        if (position < 0) return;
        if (sReleasedJobs == null || sReleasedJobs.size() == 0 || position >= sReleasedJobs.size()) {
            return;
        }
        UserInfo2 releasedJob = sReleasedJobs.get(position);
        if (releasedJob == null) return;
        // Uses the field mapping set in onResult: getPhotoUrl holds job_flag, getEmail map_x,
        // getCompany map_y, getTitle short_address and getAddress address_info.
        jobFlag = releasedJob.getPhotoUrl();
        selectedJobIndex = position;
        mapX = releasedJob.getEmail();
        mapY = releasedJob.getCompany();
        // Reloads with the current sort type, using the new jobFlag and coordinates set just
        // above.
        reloadWithType(currentType);
        jobTabIndicator.setSelectedTab(position);
        recommendTopText.setVisibility(View.VISIBLE);
        selectedAddressText.setText(releasedJob.getTitle());
        // The text shows the short address and the tag keeps the full one, matching how the
        // address picker result is stored.
        selectedAddressText.setTag(releasedJob.getAddress());
        selectedAddressText.setVisibility(TextUtils.equals(currentType, "1") ? View.VISIBLE : View.GONE);
        recommendSelectOtherText.setVisibility(TextUtils.equals("0", currentType) || TextUtils.equals("2", currentType) ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first four branches return before super; the address branch falls through to the
        // filter check and then to super.
        if (requestCode == requestSelectPosition && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // If the returned position is valid, selectJobPosition overwrites this jobFlag
                // with the job's own flag. If it is out of range, the extra's value stays and no
                // reload happens; a missing position defaults to 0.
                jobFlag = data.getStringExtra("jobFlag");
                selectJobPosition(data.getIntExtra("position", 0));
            }
            return;
        } else if (requestCode == requestReleaseJob && resultCode == Activity.RESULT_OK) {
            // Tabs and resumes are refreshed only when ActivityResultUtils.handleResult returns
            // true for the publish page result.
            if (ActivityResultUtils.handleResult(getActivity(),data)){
                showJobTabs();
                reloadResumes();
            }
            return;
        } else if (requestCode == 259 && resultCode == Activity.RESULT_OK) {
            // A 259 result marks the account as bound and resets the release-position flag, then
            // reloads tabs and resumes.
            AppPrefs.setBindAccount(true);
            AppPrefs.setReleasePosition(false);
            showJobTabs();
            reloadResumes();
            return;
        } else if (requestCode == requestRefreshHome && resultCode == Activity.RESULT_OK) {
            // "3" matches none of the sort tab ids, so all three tabs turn grey, the address and
            // filter entries are hidden, and the list reloads with type "3".
            switchTab("3", true);
            return;
        } else if (requestCode == 354 && resultCode == Activity.RESULT_OK) {
            // 354 is the code used when opening resume details, so returning from there just
            // redraws the current rows.
            resumeAdapter.notifyDataSetChanged();
            return;
        } else if (requestCode == requestSelectAddress && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                String address = data.getStringExtra("data");
                String shortAddress = data.getStringExtra("shortAddress");
                String mapX = data.getStringExtra("mapX");
                String mapY = data.getStringExtra("mapY");
                // A result with an empty shortAddress is ignored entirely, including its
                // coordinates.
                if (!TextUtils.isEmpty(shortAddress)) {
                    selectedAddressText.setText(shortAddress);
                    selectedAddressText.setTag(address);
                    this.mapX = mapX;
                    this.mapY = mapY;

                    // Writes the chosen address back into the cached job so that selecting that
                    // tab again keeps it. This requires sReleasedJobs to have an entry at
                    // selectedJobIndex; otherwise get throws IndexOutOfBoundsException.
                    sReleasedJobs.get(selectedJobIndex).setEmail(this.mapX);
                    sReleasedJobs.get(selectedJobIndex).setCompany(this.mapY);
                    sReleasedJobs.get(selectedJobIndex).setAddress(address);
                    sReleasedJobs.get(selectedJobIndex).setTitle(shortAddress);
                    reloadWithType(currentType);
                }
            }

        }
        if (requestCode == requestFilterCondition && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                @SuppressWarnings("all")
                HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("result");
                // The map comes from RecommendFilterActivity under "result" and replaces the
                // presenter's filter before the reload.
                jobPresenter.setFilterParams(map);
                // The filter entry turns the base colour while any filter is set, and dark grey
                // when the filter is empty.
                recommendSelectOtherText.setTextColor(getResources().getColor(jobPresenter.isFilterEmpty() ? R.color.color_222222 : R.color.enp_base_color));
                reloadWithType(currentType);
            }
        }
        // Reached by the address and filter results and by any code not matched above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 切换（距离、刷新、推荐）
     */
    private void switchTab(String id, boolean reload) {
        // Ids: "1" nearest, "2" refresh time, "0" recommend; the selected id is drawn black and
        // the others grey.
        if (getActivity() == null) {
            return;
        }
        int grayColor = ContextCompat.getColor(getActivity(), R.color.color_999999);
        int blackColor = ContextCompat.getColor(getActivity(), R.color.color_222222);
        distanceTopText.setTextColor("1".equals(id) ? blackColor : grayColor);
        refreshTopText.setTextColor("2".equals(id) ? blackColor : grayColor);
        recommendTopText.setTextColor("0".equals(id) ? blackColor : grayColor);
        // The address entry needs both the nearest sort and at least one cached job, because it
        // shows that job's address.
        selectedAddressText.setVisibility(TextUtils.equals(id, "1") && (sReleasedJobs != null && sReleasedJobs.size() > 0) ? View.VISIBLE : View.GONE);
        recommendSelectOtherText.setVisibility(TextUtils.equals("0", id) || TextUtils.equals("2", id) ? View.VISIBLE : View.GONE);
        // Without reload only the styling changes; it is reloadWithType that stores the id into
        // currentType.
        if (reload) {
            reloadWithType(id);
        }
    }

    /**
     * 列表刷新
     */
    private void onRefreshData() {
        // Pull-to-refresh restarts from page 1 with no keyword, and reloads the released jobs as
        // well as the resumes.
        pageNumber = 1;
        searchKeyword = "";
        requestResumeList();
        // Both branches reload the jobs. With no cached jobs, the loading placeholder is shown
        // first, since there are no tabs to keep on screen.
        if (sReleasedJobs != null && sReleasedJobs.size() > 0) {
            jobPresenter.loadSearchJobs();
        } else {
            showListState("0");
            jobPresenter.loadSearchJobs();
        }
    }

    /**
     * 加载下一页列表
     */
    private void onLoadMore() {
        // The presenter picks up the new page through getPageNo when requestResumeList runs.
        pageNumber++;
        requestResumeList();
    }

    private void onResumeItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Unbound accounts get the login prompt instead of the detail screen.
        if (AppPrefs.getBindAccount()) {
            JSONObject resumeData = resumeAdapter.getData().get(position);
            String currentResumeId = resumeData.optString("resume_id");
            // A row is treated as unavailable when has_resume is "0" or is_open is "0"; either
            // case shows the message dialog and opens nothing.
            boolean isResumeOpen = "0".equals(resumeData.optString("is_open"));
            if ("0".equals(resumeData.optString("has_resume")) || isResumeOpen) {
                new CommonDialog(getActivity(), "您查看的简历不存在或未向您公开", 1).show();
                return;
            }
            Intent intent = new Intent(getContext(), ResumeDetailSlideActivity.class);
            Bundle bundle = new Bundle();
            // The full list of resume maps is passed so the detail screen can swipe between
            // resumes, starting at resume_id.
            bundle.putSerializable("resumeSlideDataList", jobPresenter.getResumeMaps());
            bundle.putString("resume_id", currentResumeId);
            bundle.putString("apply_id", resumeData.optString("apply_id"));
            bundle.putString("resumeSource", "1");
            // The job name (getPhone) and job id (getNickname) of the selected tab are added only
            // when jobs are cached, since selectedJobIndex is meaningless otherwise.
            if (sReleasedJobs != null && sReleasedJobs.size() > 0) {
                bundle.putString("releaseJobName", sReleasedJobs.get(selectedJobIndex).getPhone());
                bundle.putString("releaseJobFlag", jobFlag);
                bundle.putString("releaseJobId", sReleasedJobs.get(selectedJobIndex).getNickname());
            }
            intent.putExtras(bundle);
            // Returns through request code 354, which redraws the list in onActivityResult.
            startActivityForResult(intent, 354);
        } else {
            showLoginPrompt();
        }
    }

    @Override
    public void onLoadRetryClick() {
        super.onLoadRetryClick();
        // Without a stored account id a bind dialog is shown instead of retrying; otherwise the
        // loading state is shown and the resume request is repeated.
        if (TextUtils.isEmpty(AppPrefs.getAccountId())) {
            BindCompanyDialog dialog = new BindCompanyDialog(getActivity());
            dialog.show();
        } else {
            showErrorMessage(1, "");
            requestResumeList();
        }
    }

    /**
     * 查询发布中职位结果
     */
    @Override
    public void onResult(int code, JSONArray jobs, JSONObject result) {
        // Codes 1 and 2 are handled as a successful job list; every other code shows the failure
        // text "1" and hides the recommend tab.
        if ((code == 1 || code == 2)) {
            sReleasedJobs.clear();//必须每次重新获取
            if (jobs == null || jobs.length() == 0) {
                if (result != null) {
                    // An empty list shows "4" when the result sets has_no_show_job, and "2"
                    // otherwise, including when result is null.
                    showListState(result.optBoolean("has_no_show_job") ? "4" : "2");
                } else {
                    showListState("2");
                }

                // With no jobs the selection is reset, so later resume requests carry an empty job
                // flag.
                selectedJobIndex = 0;
                jobFlag = "";
                recommendTopText.setVisibility(View.GONE);
            } else {
                List<JobIndicatorTabAdapter.JobTabItem> tabAdapters = new ArrayList<>(jobs.length());
                for (int i = 0; i < jobs.length(); i++) {
                    JSONObject job = jobs.optJSONObject(i);
                    String station = job.optString("station");
                    int level = job.optInt("red_text");
                    UserInfo2 releasedJob = new UserInfo2();
                    releasedJob.setNickname(job.optString("job_id"));
                    releasedJob.setAddress(job.optString("address_info"));
                    releasedJob.setTitle(job.optString("short_address"));
                    releasedJob.setPhone(station);
                    releasedJob.setPhotoUrl(job.optString("job_flag"));
                    releasedJob.setEmail(job.optString("map_x"));
                    releasedJob.setCompany(job.optString("map_y"));
                    // The flag records the job's index in the response, which is also its index in
                    // sReleasedJobs and its tab position.
                    releasedJob.setFlag(i);
                    releasedJob.setLevel(level);
                    sReleasedJobs.add(releasedJob);
                    // Only the tab label is shortened; the cached job keeps the full name. For
                    // example, a 10-character station keeps its first 8 characters plus "..",
                    // while an 8-character one is unchanged.
                    if (station.length() > 8) {
                        station = station.substring(0, 8) + "..";
                    }
                    tabAdapters.add(new JobIndicatorTabAdapter.JobTabItem(station, level));
                }
                updateJobTabs(tabAdapters);
            }
        } else {
            showListState("1");
            recommendTopText.setVisibility(View.GONE);
        }
    }

    /**
     * 显示人才列表
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void showList(List<JSONObject> data, boolean refreshMode) {
        // Keeps a reference to the delivered list; showErrorMessage decides which empty state to
        // show from its size.
        resumeList = data;
        if (refreshMode) {
            // refreshMode chooses setResumes and otherwise replaceResumes; both receive
            // currentType along with the rows.
            resumeAdapter.setResumes(resumeList, currentType);
        } else {
            resumeAdapter.replaceResumes(resumeList, currentType);
        }
    }

    //显示加载状态或空数据提示
    @SuppressLint("SetTextI18n")
    @Override
    public void showErrorMessage(int type, String errorMessage) {
        //准备加载推广职位
        generalizeOrIssueText.setVisibility(View.GONE);
        // Types: 1 starts loading, 2 reports a finished load, and 3 shows an empty or error
        // message. Type 2 with no rows recurses into type 3, for example with no rows and no
        // cached jobs it shows the "暂无公开招聘职位" text through the link-span branch.
        if (type == 2) {
            if (resumeList.size() <= 0) {
                if (sReleasedJobs.size() <= 0) {
                    showErrorMessage(3, "暂无公开招聘职位");
                } else {
                    showErrorMessage(3, "暂无信息");
                }
            } else {
                //有搜索到数据隐藏加载状态
                loadingRecommendLayout.setVisibility(View.GONE);
                toggleLoadingAnimation(false);
            }
            //刷新控件关闭显示
            refreshLayout.setRefreshing(false);
        } else if (type == 3) {
            //处理显示逻辑
            if (resumeList.size() <= 0) {
                // Type 3 changes the panel only when there are no rows; with rows on screen it
                // only stops the refresh spinner.
                toggleLoadingAnimation(false);
                //显示未加载相关内容
                loadingRecommendLayout.setVisibility(View.VISIBLE);
                loadingRecommendText.setText(errorMessage);
                // Network failures replace the given text with a string resource and the
                // no-network image.
                if (errorMessage.contains("网络不给力") || errorMessage.contains("网络不给力，请稍后再试")) {
                    loadingRecommendText.setText(getResources().getString(R.string.enp_loading_failed_network_error02));
                    loadingRecommendText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.enp_img_no_network, 0, 0);
                } else if (errorMessage.equals("NODATA")) {
                    loadingRecommendText.setText("暂无信息");
                    loadingRecommendText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.enp_img_no_information, 0, 0);
                } else if ("never_have_position".equals(errorMessage)) {
                    // This is the only branch that shows the action button. publishState 0 makes
                    // onClick open the publish page.
                    loadingRecommendText.setText("您现在没有招聘中的职位哦");
                    loadingRecommendText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.enp_img_no_information, 0, 0);
                    generalizeOrIssueText.setText("立即发布");
                    publishState = 0;
                    generalizeOrIssueText.setVisibility(View.VISIBLE);
                } else if ("暂无公开招聘职位".equals(errorMessage)) {
                    // The first part is empty, so the link span shows the two fixed lines in dark
                    // grey with a null click action.
                    String content01 = "", content02 = "职位未对求职者展示\n",
                            content03 = "（职位审核中或企业资料未认证）";
                    int color = R.color.color_222222;
                    LinkSpan.applyLinkSpan(loadingRecommendText, content01, content02, content03, color, null);
                    loadingRecommendText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.enp_img_no_information, 0, 0);
                    generalizeOrIssueText.setVisibility(View.GONE);
                } else {
                    // An empty message falls back to a default "not found" text.
                    errorMessage = TextUtils.isEmpty(errorMessage) ? "对不起没找到你想要的信息" : errorMessage;
                    loadingRecommendText.setText(errorMessage);
                    loadingRecommendText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.enp_img_no_information, 0, 0);
                }
                // The progress frames are hidden so only the message and its image remain.
                loadingProgressIcon.setVisibility(View.GONE);
            }
            //刷新控件关闭显示
            refreshLayout.setRefreshing(false);
        } else if (type == 1) {
            //开始加载数据
            loadingRecommendLayout.setVisibility(View.VISIBLE);
            //设置加载状态显示
            loadingRecommendText.setText("努力加载中...");
            // Clears any image left by an earlier empty or error state.
            loadingRecommendText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            loadingProgressIcon.setVisibility(View.VISIBLE);
            //清空数据重新加载人才
            resumeList.clear();
            // The rows are cleared in place before this adapter update; resumeAdapter is null only
            // if initRecyclerView returned early.
            if (resumeAdapter != null) {
                resumeAdapter.setResumes(resumeList, currentType);
            }
            toggleLoadingAnimation(true);
        }
    }

    /**
     * Exposes the flag of the currently selected released job, or an empty string when no job is
     * selected.
     */
    public String getJobFlag() {
        return jobFlag;
    }

    @Override
    public void showDetail(JSONObject data) {
        //根据 is_cq_city 显示距离排序
        if ("1".equals(data.optString("is_cq_city"))) {
            // The distance sort tab is visible only when is_cq_city is "1", and hidden for any
            // other value.
            distanceTopText.setVisibility(View.VISIBLE);
        } else {
            distanceTopText.setVisibility(View.GONE);
        }
        //有新面试消息时显示红点
        UrlConfig.hasNewInterviewMsg = data.optInt("new_interview_msg_num") != 0;
        UrlConfig.isFirstLaunch = "1".equals(data.optString("refresh_type"));
        // These flags live in static UrlConfig fields; onResume reads hasNewInterviewMsg again to
        // set the badge.
        interviewNewMsgBadge.setVisibility(UrlConfig.hasNewInterviewMsg ? View.VISIBLE : View.INVISIBLE);

        // The agreement text is stored in a static SettingActivity field. The agreement dialog
        // needs need_agreement "1", a bound account and non-empty text, all three together.
        SettingActivity.protocolContent = data.optString("agreement_word");
        if ("1".equals(data.optString("need_agreement")) && AppPrefs.getBindAccount()
                && !TextUtils.isEmpty(SettingActivity.protocolContent)) {
            //是否同意协议
            AppProtocolDialog protocolDialog = new AppProtocolDialog(getActivity(), SettingActivity.protocolContent);
            protocolDialog.show();
        }
        // Confirming the rating dialog opens the showGrade page in X5WebViewActivity; cancelling
        // does nothing.
        if ("1".equals(data.optString("is_show_grade"))) {
            CommonDialog dialog = new CommonDialog(getActivity(), AppUtils.fromHtml("为了提升汇博服务品质，花<font color=#ff0000>10秒</font>给我们打个分吧"), 2);
            dialog.setDialogTitle("满意度评价");
            dialog.setCallback(new CommonDialog.ButtonCallback() {

                @Override
                public void onConfirm() {
                    //打开评价页面
                    AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", UrlConfig.buildAppcomUrl() + "showGrade");
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }

    @Override
    public String getKeyword() {
        // Exposed to the presenter through InterviewView. reloadWithType and onRefreshData reset
        // it to empty, and setKeyword replaces it.
        return searchKeyword;
    }

    @Override
    public int getPageNo() {
        return pageNumber;
    }

    @Override
    public void setKeyword(String value) {
        searchKeyword = value;
    }

    @Override
    public void showInfo(JSONObject data) {
        data.optString("service_type");
    }

    @Override
    public void showSelection(String title, String btn_title, String retryUrl) {
        // Shows a one-button dialog whose confirm action opens retryUrl. The second button text is
        // passed as empty.
        CommonDialog dialog = new CommonDialog(getActivity(), title, 1);
        dialog.setButtonTexts(btn_title, "");
        dialog.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onConfirm() {
                AppUtils.openUrl(getActivity(), retryUrl, false);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
        // Ends load-more so the list footer stops asking for further pages after this dialog.
        resumeAdapter.loadMoreEnd();
    }

    @Override
    public void setLoading(boolean hasMore, int result_num) {
        // For example, (true, 20) completes the page and allows more, (true, 0) marks the end of
        // the list, and (false, any) marks the load as failed so the footer offers a retry.
        if (hasMore) {
            if (result_num > 0) {
                resumeAdapter.loadMoreComplete();
            } else {
                resumeAdapter.loadMoreEnd();
            }
        } else {
            //load data error
            resumeAdapter.loadMoreFail();
        }
    }


    //初始化相关操作
    @SuppressLint("FragmentLiveDataObserve")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflating, creating the presenter, wiring
        // the views and the first load happen only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_home_page, container, false);
            jobPresenter = DataFactory.getInstance().createSearchResumePresenter();
            jobPresenter.init(getActivity(), this);
            initViews();
            reloadResumes();
        }
        // A view that still has a parent cannot be added to a new container, so the kept rootView
        // is detached from its old parent first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // The bulletin and job tabs are refreshed on every onCreateView, not only the first.
        requestBulletin();
        //在每次切换到界面时更新一次发布职位
        showJobTabs();
        return rootView;
    }


    @Override
    public void onDestroy() {
        // The presenter is dropped with the fragment; onCreateView creates a new one only when
        // rootView is null.
        jobPresenter = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The home screen sets a white status bar each time it resumes.
        setStatusBarColor(R.color.white);
        // Account details are requested only for bound accounts.
        if (AppPrefs.getBindAccount()) {
            jobPresenter.refreshInfo();
        }
        // The badge follows the static flag set in showDetail.
        interviewNewMsgBadge.setVisibility(UrlConfig.hasNewInterviewMsg ? View.VISIBLE : View.GONE);
        // The home notice is requested on every resume, so the warning area and certification
        // dialogs are re-evaluated each time.
        requestHomeNotice();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Dispatches on the clicked view's id; ids not listed fall through with only the base
        // class handling.
        int id = view.getId();
        if (id == R.id.tv_titleSearchMoreResume) {
            //搜索更多简历
            AppUtils.startActivity(getActivity(), SearchResumeActivity.class);
        } else if (id == R.id.iv_spreadAdvertisingJobTop) {
            //职位选择广告
            if (AppPrefs.getBindAccount()) {
                Intent intent = new Intent(getActivity(), PositionSelectionActivity.class);
                intent.putExtra("apiName","get_search_job");
                startActivityForResult(intent, requestSelectPosition);
            } else {
                showLoginPrompt();
            }
        } else if (id == R.id.iv_scan) {
            //执行扫一扫功能
            PermissionRequester.Request request = getToolsComponent().newRequest();
            request.setPermissions(PermissionUtils.getCameraPermissions());
            request.start(new PermissionRequester.PermissionCallback() {
                @Override
                public void onResult(boolean success, List<String> fail) {
                    if (success) {
                        AppUtils.startActivity(getActivity(), ErWeiMaScanActivity.class);
                    }
                }
            });
        } else if (id == R.id.tv_distanceTop) {//1
            //选择距离最近
            switchTab("1", true);
        } else if (id == R.id.tv_refreshTop) {//2
            //选择刷新时间
            switchTab("2", true);
        } else if (id == R.id.tv_recommendTop) {//0
            //选择推荐职位
            switchTab("0", true);
        } else if (id == R.id.rl_releasePositionTop) {
            //发布职位
            if (AppPrefs.getBindAccount()) {
                // Returns through requestReleaseJob, which reloads the tabs and resumes when
                // ActivityResultUtils.handleResult returns true.
                Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                intent.putExtra("url", UrlConfig.buildAppcomUrl() + "pub_job");
                startActivityForResult(intent, requestReleaseJob);
            } else {
                showLoginPrompt();
            }
        } else if (id == R.id.rl_positionManagementTop) {
            //职位管理
            if (AppPrefs.getBindAccount()) {
                AppUtils.startActivity(getActivity(), PositionManagementActivity.class);
            } else {
                showLoginPrompt();
            }
        } else if (id == R.id.rl_interviewManagementTop) {
            //面试管理，进入后隐藏新消息红点
            if (AppPrefs.getBindAccount()) {
                AppUtils.startActivity(getActivity(), InterviewManagerActivity.class);
                // Hides the badge locally; the static UrlConfig flag is not changed here.
                if (interviewNewMsgBadge.getVisibility() == View.VISIBLE) {
                    interviewNewMsgBadge.setVisibility(View.INVISIBLE);
                }
            } else {
                showLoginPrompt();
            }
        } else if (id == R.id.rl_whoLookMeTop) {
            //谁看过我
            if (AppPrefs.getBindAccount()) {
                // Passes the selected job's flag, which is empty when no job is selected.
                AppUtils.startActivityWithExtra(getActivity(), WhoLookMeActivity.class, "jobFlag", jobFlag);
            } else {
                showLoginPrompt();
            }
        } else if (id == R.id.tv_loadingRecommendResume) {
            //重新加载
            onLoadRetryClick();
        } else if (id == R.id.tv_generalizeOrIssuePosition) {//0为去发布职位
            //发布职位或职位管理
            if (publishState == 0) {
                // publishState 0 opens the publish page, whose result reloads through
                // requestReleaseJob. Other values open position management, whose result switches
                // to tab "3" through requestRefreshHome.
                Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                intent.putExtra("url", UrlConfig.buildAppcomUrl() + "pub_job");
                startActivityForResult(intent, requestReleaseJob);
            } else {
                Intent intent = new Intent(getActivity(), PositionManagementActivity.class);
                startActivityForResult(intent, requestRefreshHome);
            }
        } else if (id == R.id.tv_uploadInfo) {
            //认证信息相关
            if (TextUtils.isEmpty(AppUtils.getTagString(uploadInfoText))) {
                // No link was stored by handleHomeNotice, so there is nothing to open.
                return;
            }
            AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", AppUtils.getTagString(uploadInfoText));
        } else if (id == R.id.tv_releaseJobTop) {
            //重新加载职位标签或去发布职位
            String code = AppUtils.getTagString(releaseJobText);
            // The code is the tag set by showListState: "1" retries loading the jobs, and "2"
            // sends bound users to the publish page.
            if ("1".equals(code)) {
                showJobTabs();
            } else if ("2".equals(code)) {
                //未登录时提示登录
                if (!AppPrefs.getBindAccount()) {
                    showLoginPrompt();
                    return;
                }
                //去发布职位(绑定回退刷新)
                Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                intent.putExtra("url", UrlConfig.buildAppcomUrl() + "pub_job");
                startActivityForResult(intent, requestReleaseJob);
            }
        } else if (id == R.id.tv_selectedAddress) {
            //选择地址
            Intent selectAddress = new Intent(getActivity(), HomePageAddressActivity.class);
            // Passes the selected tab index; the picked address is written back into the same
            // sReleasedJobs entry in onActivityResult.
            selectAddress.putExtra("selectedJobPosition", selectedJobIndex);
            startActivityForResult(selectAddress, requestSelectAddress);
        } else if (id == R.id.tv_systemNotice) {
            //系统公告弹窗
            if (!TextUtils.isEmpty(bulletinContent) && !TextUtils.isEmpty(bulletinTitle)) {
                // Reuses the bulletin stored by handleBulletin rather than requesting it again.
                SystemNoticeDialog noticeDialog = new SystemNoticeDialog(getActivity(), bulletinContent, bulletinTitle, bulletinSource);
                noticeDialog.show();
            }
        } else if (id == R.id.tv_recommendSelectOther) {
            Intent intent = new Intent(getContext(), RecommendFilterActivity.class);
            // Sends the current filter so the filter screen can show it; the new filter returns
            // through requestFilterCondition.
            intent.putExtra("intent_filter_condition", jobPresenter.getFilterParams());
            startActivityForResult(intent, requestFilterCondition);
        }
    }
}
