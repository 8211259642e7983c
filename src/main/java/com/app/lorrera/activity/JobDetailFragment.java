/*
 * Shows the details of one job as a page inside JobDetailSlideActivity, which it casts its host to
 * for the shared favourite icon, paging and recommend flag. newInstance stores the argument map,
 * onCreate reads it back, and onCreateView inflates the layout once and runs initData. initData
 * either shows a "slide on" placeholder when there is no job_flag, or starts the detail and
 * similar-jobs requests. The detail response goes to bindJobDetailData, which fills each section
 * through helper binders and keeps the JSON in jobDetailData. Click handlers for delivering,
 * chatting, calling, favouriting, sharing and reporting read the ids, phone list and chat map that
 * the binders stored. The static pendingAction, plus onResume, carries an action across a detour
 * to the resume screens.
 */
package com.app.lorrera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.JobDetailCompanyJobsAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.presenter.LoginPresenter;
import com.app.lorrera.presenter.PersonAccountPresenter;
import com.app.lorrera.utils.AddressUtils;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.DurationFormatter;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.ImageUtils;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.LocationHelper;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.LoginManager;
import com.app.lorrera.utils.MobileDecoder;
import com.app.lorrera.utils.NimChatManager;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.cache.HomeAddressCache;
import com.app.lorrera.utils.stat.AppStatReporter;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.CallPhoneDialog;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.CustomTextImageMix;
import com.app.lorrera.widget.DeliverySuccessDialog;
import com.app.lorrera.widget.PhoneBindDialog;
import com.app.lorrera.widget.ShareDialog;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.basic.file.BitmapUtils;
import com.basic.location.GeoUtils;
import com.basic.location.RoutePlanner;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位详情页面
 */
public class JobDetailFragment extends BaseFragment {
    /**
     * Static, so it is shared by every instance of this fragment. onDeliverClick writes "1" and
     * the chat confirm dialog writes "2" before they send the user to build a resume. onResume
     * acts only on "3": it delivers, or asks for login, and then clears the value. bindViews
     * resets it to empty each time any instance inflates its layout.
     */
    public static String pendingAction = "";
    /**
     * Argument map taken from the bundle in onCreate. initData reads its keys, and the
     * more-positions click passes it on unchanged to MorePositionsActivity.
     */
    private HashMap<String, String> argParams = new HashMap<>();
    /**
     * Extras for ChatActivity. bindJobDetail fills it only while the chat button is visible.
     * startChat opens the chat only when the map is non-empty.
     */
    private HashMap<String, String> chatParams = new HashMap<>();
    /**
     * Scratch map that deliverResume and several click handlers reuse. Its keys are written just
     * before each screen launch or request.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    private View rootView; //布局组装
    private TextView chatButton; //聊天
    private TextView callPhoneButton;//打电话
    private TextView deliverResumeButton;//投递简历
    private TextView showNextPositionText;//下一个职位提示
    private TextView requirementsText; //岗位要求
    private TextView preciseSalaryText; //岗位的精确薪酬
    private TextView trainNoticeText; //培训须知
    private TextView hrNameText; //HR姓名
    private TextView activeTimeText; //活跃时间
    private TextView hrIntroduceText; //HR介绍
    private TextView dutyPreciseText; //岗位职责的精确内容
    private TextView workQualificationsTitle; //工作资质标题
    private TextView workQualificationsText; //工作资质内容
    private TextView welfareTitle; //福利待遇标题
    private TextView detailAddressText; //公司详细地址
    private TextView lineDescriptionText; //交通路线描述文字
    private TextView chatNextButton; //下一个职位
    private TextView uninterestedButton;  //不感兴趣
    private TextView goingChatButton; //开始聊天
    private TextView completeResumeText; //完善简历
    private ImageView completeResumeArrow; //完善简历前面的图标
    private TextView createResumeText; //创建简历
    private TextView emergencyTipsText; //紧急通知
    private TextView multiCompanyJobsTitle; //多公司岗位标题
    private TextView multiAddressMoreText; //多地址更多文字
    private TextView stationText; //岗位名称
    private LinearLayout multiCompanyJobsLayout; //多公司岗位布局
    private LinearLayout multiAddressLayout; //多地址布局
    private LinearLayout multiAddressContainer; //多地址容器
    private TextView salaryText; //薪资
    private TextView salaryMoreText; //薪资附加信息
    private ScrollView scrollView; //滚动布局
    private TextView specialtyText; //专业要求
    private TextView companyNatureText; //公司性质
    private TextView workDutiesText; //工作职责信息
    private CustomTextImageMix companyNameMix; //公司名字
    private RecyclerView multiCompanyJobsList; //多公司岗位列表
    private JobDetailCompanyJobsAdapter multiCompanyJobsAdapter; //多公司岗位适配器
    private ImageView companyLogoView; //公司LOGO
    private ImageView screenShotView; //截图界面
    private ImageView recruitAdvView; //蓝色招聘的广告栏
    private ImageView bannerView; //横幅广告栏
    private ImageView hrPhotoView; //HR头像
    private ImageView collectionIconView; //收藏图标
    private AutoLineFeedWidget workDutyLabels; //工作职责的标签
    private AutoLineFeedWidget welfareLabels; //福利待遇标签
    private TextureMapView mapView; //地图显示
    private RelativeLayout companyInfoLayout; //公司信息
    private LinearLayout bottomButtonLayout; //下方按钮布局
    private LinearLayout morePositionLayout; // 查看更多职位
    private LinearLayout screenShotLayout; //截图
    private LinearLayout allLayout; //内容布局
    private LinearLayout similarJobsContainer; //上下滑竖向视图添加进该容器
    private LinearLayout similarPositionsLayout; //类似职位界面
    private LinearLayout defaultBottomLayout; //默认底部布局
    private LinearLayout chatBottomLayout; //聊天过来的底部布局
    private LinearLayout createResumeLayout; //创建简历提示布局
    private LocationHelper locationHelper;
    /**
     * Read from the arguments. It only picks the placeholder text that initData shows when there
     * is no job_flag.
     */
    private boolean isLastPosition = false;
    private boolean fromSchool = false;
    private String jobFlag;
    private String jobId;
    private String companyFlag;
    private String companyId;
    private String accountId;
    private String shareUrl;
    private String logoPath;
    private String extraFlag;
    private String spreadId;
    private String recruitType;
    /**
     * Set from the detail response and flipped by toggleFavourite only after the server reports
     * success. It picks which collection icon the host shows.
     */
    private boolean isFavourite = false;//是否已经收藏
    private String sourceActivity = "";
    private String footFlag = ""; //足迹标志
    /**
     * Rebuilt by bindJobDetail from up to three decoded numbers. With exactly one entry the call
     * button dials at once; otherwise CallPhoneDialog lets the user pick.
     */
    private List<String> phoneNumbers = new ArrayList<>(); //电话
    /**
     * Recorded on every bind. setUserVisibleHint reloads the job when this is true and a token now
     * exists, so the delivery button reflects the logged-in user.
     */
    private boolean isNotLoggedIn = false;
    private String schoolApplySid = "";
    private String advertId = "";
    private String accountPhoto = "";
    /**
     * True when the arguments say the page was opened from a chat. It swaps the default bottom
     * buttons for the chat-specific ones.
     */
    private boolean isChatGoJobDetail = false;//聊天是否过来的岗位详情
    /**
     * Makes setUserVisibleHint mark the IM conversation as read at most once for each fragment
     * instance.
     */
    private boolean hasReportedBrowse = false;//是否已上报过聊天的已浏览
    private String imTargetUserId = "";
    /**
     * Set by bindResumeTips. Once a response carried neither resume tip, onResume stops requesting
     * it. It starts as false, so the first onResume always asks.
     */
    private boolean hasNoResumeContent = false;//没有简历完整度和创建简历提示文本
    private String pushMessageId = ""; //消息推送的id
    /**
     * Makes the automatic delivery click in bindJobDetailData happen once, even if the job is
     * reloaded later.
     */
    private boolean hasAutoDelivered = false;
    /**
     * Last detail object that was bound. The "more addresses" click re-renders the address list
     * from it with every entry shown.
     */
    private JSONObject jobDetailData = null; //缓存岗位详情的综合信息
    /**
     * Set when a multi-address entry opens another detail screen. onResume then reloads this job
     * once and clears the flag.
     */
    private boolean needRefreshOnResume = false;
    /**
     * Starts as true and is updated from is_need_att_resume. When the user has no resume it sends
     * them to CreateResumeActivity when true and to ResumeBaseInfoActivity when false.
     */
    private boolean isNeedAttResume = true;
    /**
     * Computed as show_exception == "0", so any other value, including a missing one, makes it
     * false. When it is false and exceptionText is non-empty, startChat shows that text and stops.
     */
    private boolean showException = true;//为false时聊天前弹出异常提示
    private String exceptionText = "";

    /**
     * Packs the map under "data" and the flag under "lastPosition". onCreate reads both back
     * before calling super.onCreate.
     */
    public static JobDetailFragment newInstance(HashMap<String, String> params, boolean isLastPosition) {
        JobDetailFragment fragment = new JobDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", params);
        bundle.putBoolean("lastPosition", isLastPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs on every onCreateView, even when the cached rootView is reused, so the requests and the
     * browse report below repeat each time the view is recreated.
     */
    private void initData() {
        sourceActivity = CommonUtils.getMapValue(argParams, "comeFromThatActivity");
        fromSchool = CommonUtils.getMapValue(argParams, "from_school").equals("1");
        jobFlag = CommonUtils.getMapValue(argParams, "job_flag");
        extraFlag = CommonUtils.getMapValue(argParams, "");
        spreadId = CommonUtils.getMapValue(argParams, "spread_id");
        footFlag = CommonUtils.getMapValue(argParams, "foot_flag");
        isChatGoJobDetail = TextUtils.equals(CommonUtils.getMapValue(argParams, "chatGoJobDetail"), "1");
        imTargetUserId = CommonUtils.getMapValue(argParams, "im_targetUserId");
        pushMessageId = CommonUtils.getMapValue(argParams, "push_message_id");
        // A new LocationHelper is made on each call. Its screenshot callback waits 3 seconds
        // before loading the image (see delayLoadScreenshot).
        locationHelper = new LocationHelper(getActivity());
        locationHelper.setCallback(new LocationHelper.Callback() {
            @Override
            public void onScreenshotTaken(Uri currentLocationUri) {
                delayLoadScreenshot(currentLocationUri);
            }
        });
        companyInfoLayout.setVisibility(View.VISIBLE);
        // Without a job_flag the page is only a marker between companies: content, bottom buttons
        // and screenshot strip are hidden, and the text says whether more pages follow.
        if (TextUtils.isEmpty(jobFlag)) {
            morePositionLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            bottomButtonLayout.setVisibility(View.GONE);
            screenShotLayout.setVisibility(View.GONE);
            showNextPositionText.setText(isLastPosition ? "已经是最后一个公司了" : "继续滑动查看下一个公司职位");
        } else {
            // The detail request and the similar-jobs request run independently. The detail result
            // fills the page through bindJobDetailData; the other fills the horizontal
            // company-jobs list.
            loadJobInfo();
            loadSimilarJobs();
        }
        // First choice of bottom bar, based on the entry path. bindJobDetail narrows it later from
        // which buttons stay visible.
        chatBottomLayout.setVisibility(isChatGoJobDetail ? View.VISIBLE : View.GONE);
        defaultBottomLayout.setVisibility(isChatGoJobDetail ? View.GONE : View.VISIBLE);
        // Refreshes the cached home address that the address-route click passes on, then reports a
        // browse (type 1). That report is sent only when a push message id came in the arguments.
        HomeAddressCache.refreshHomeAddress();
        //1浏览量上报，2投递量上报，3聊天上报
        reportBroadcastInfo(1);
    }

    /**
     * Binds three independent parts of the resume-tip response: the urgent notice, the
     * complete-resume prompt and the create-resume prompt. A null response returns early and
     * leaves every view as it was.
     */
    private void bindResumeTips(JSONObject json) {
        if (json == null)
            return;
        // The urgent notice shows only when account_job_urgent is non-empty. It gets no click
        // listener and a leading icon.
        if (!TextUtils.isEmpty(json.optString("account_job_urgent"))) {
            LinkSpan.setClickableText(emergencyTipsText, "", json.optString("account_job_urgent"), "", R.color.color_f45f3c, null);
            emergencyTipsText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.emergency_icon, 0, 0, 0);
            emergencyTipsText.setVisibility(View.VISIBLE);
        } else {
            emergencyTipsText.setVisibility(View.GONE);
        }
        //完善简历
        String completeResumeTip = json.optString("resume_info_complete");
        // The user name is put in front of the completion tip. The trailing link text calls
        // openResumeEdit when tapped.
        String personUserName = json.optString("person_user_name");
        if (!TextUtils.isEmpty(completeResumeTip)) {
            LinkSpan.setClickableText(completeResumeText, personUserName + (TextUtils.isEmpty(personUserName) ? "" : "") + completeResumeTip + "", "", "更及时。去完善 >>", R.color.color_ffdd41, new LinkSpan.LinkClickListener() {
                @Override
                public void onLinkClick(String text) {
                    openResumeEdit(text);
                }
            });
            // Tag "2" arms the row itself: onClick opens ResumeEditActivity for tv_completeResume
            // only when this tag is "2".
            completeResumeText.setTag("2");
            completeResumeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            completeResumeText.setVisibility(View.VISIBLE);
            completeResumeArrow.setVisibility(View.VISIBLE);
        } else {
            completeResumeText.setVisibility(View.GONE);
            completeResumeArrow.setVisibility(View.GONE);
        }
        //创建简历
        String createResume = json.optString("create_resume_tip");
        if (!TextUtils.isEmpty(createResume)) {
            // Two tap ranges are placed on the create-resume text. Each is applied only when its
            // phrase is found at an index greater than 0, so a phrase at the very start or a
            // missing phrase gets no span.
            SpannableString builder = new SpannableString(createResume);
            LinkSpan createLinkSpan = new LinkSpan(ContextCompat.getColor(requireContext(), R.color.color_ffc018));
            createLinkSpan.setListener(new LinkSpan.SpanClickListener() {
                @Override
                public void onSpanClick() {
                    openCreateResume();
                }
            });
            int contentStartIndex = createResume.indexOf("");
            if (contentStartIndex > 0) {
                builder.setSpan(createLinkSpan, contentStartIndex, contentStartIndex + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // The span covers exactly the six characters of 上传附件简历. For example, if that phrase
            // starts at index 9, the span runs from 9 to 15 and opens the attachment flow.
            int uploadResumeLinkStartIndex = createResume.indexOf("上传附件简历");
            LinkSpan linkSpan1 = new LinkSpan(ContextCompat.getColor(requireContext(), R.color.color_ffc018), false);
            linkSpan1.setListener(new LinkSpan.SpanClickListener() {
                @Override
                public void onSpanClick() {
                    openCreateResumeForAttachment();
                }
            });
            if (uploadResumeLinkStartIndex > 0) {
                builder.setSpan(linkSpan1, uploadResumeLinkStartIndex, uploadResumeLinkStartIndex + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            createResumeText.setText(builder);
            createResumeText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.recruit_icon, 0, 0, 0);
            // Without LinkMovementMethod the TextView does not send taps to the ClickableSpans,
            // and neither link would react.
            createResumeText.setMovementMethod(LinkMovementMethod.getInstance());
            createResumeLayout.setVisibility(View.VISIBLE);
        } else {
            createResumeLayout.setVisibility(View.GONE);
        }
        // True only when both the completion tip and the create tip were empty. onResume reads
        // this to skip further tip requests.
        hasNoResumeContent = TextUtils.isEmpty(completeResumeTip) && TextUtils.isEmpty(createResume);
    }

    /**
     * Opens the resume editor. The clicked link text passed in is not used to choose a screen.
     */
    private void openResumeEdit(String key) {
        CommonUtils.startActivity(this, ResumeEditActivity.class);
    }

    /**
     * Both create-resume links, the normal one and the attachment one, open CreateResumeActivity.
     */
    private void openCreateResume() {
        CommonUtils.startActivity(this, CreateResumeActivity.class);
    }

    private void openCreateResumeForAttachment() {
        CommonUtils.startActivity(this, CreateResumeActivity.class);
    }

    /**
     * Looks up every view once per inflated layout. The ids handled in onClick are fetched here
     * through findClickableViewOf.
     */
    private void bindViews() {
        initLoadingFailViews(rootView);
        initLoadingViews(rootView);
        stationText = findViewOf(rootView, R.id.tv_station);
        salaryText = findViewOf(rootView, R.id.tv_salary);
        salaryMoreText = findViewOf(rootView, R.id.tv_salaryMore);
        specialtyText = findViewOf(rootView, R.id.tv_specialty);
        chatButton = findClickableViewOf(rootView, R.id.tv_chat, true);
        callPhoneButton = findClickableViewOf(rootView, R.id.tv_callPhone, true);
        companyNatureText = findViewOf(rootView, R.id.tv_companyNature);
        workDutiesText = findViewOf(rootView, R.id.tv_workDuties);
        deliverResumeButton = findClickableViewOf(rootView, R.id.tv_deliverResume, true);
        showNextPositionText = findViewOf(rootView, R.id.tv_showNextPosition);
        requirementsText = findViewOf(rootView, R.id.tv_recruitBasicRequirements);
        preciseSalaryText = findViewOf(rootView, R.id.tv_salaryPrecise);
        trainNoticeText = findClickableViewOf(rootView, R.id.tv_recruitTrainNotice, true);
        hrNameText = findViewOf(rootView, R.id.tv_hrName);
        activeTimeText = findViewOf(rootView, R.id.tv_reversionRateAndTime);
        hrIntroduceText = findViewOf(rootView, R.id.tv_hrIntroduce);
        dutyPreciseText = findViewOf(rootView, R.id.tv_dutyPrecise);
        workQualificationsTitle = findViewOf(rootView, R.id.tv_workQualificationsTitle);
        workQualificationsText = findViewOf(rootView, R.id.tv_workQualifications);
        welfareTitle = findViewOf(rootView, R.id.tv_welfareTitle);
        chatNextButton = findClickableViewOf(rootView, R.id.tv_chatNext, true);
        uninterestedButton = findClickableViewOf(rootView, R.id.tv_chatUninterested, true);
        goingChatButton = findClickableViewOf(rootView, R.id.tv_goingChat, true);
        workDutyLabels = findViewOf(rootView, R.id.al_workDutyLabel);
        welfareLabels = findViewOf(rootView, R.id.al_welfare);
        mapView = findViewOf(rootView, R.id.mapView);
        detailAddressText = findViewOf(rootView, R.id.tv_detailAddress);
        lineDescriptionText = findViewOf(rootView, R.id.tv_lineDescription);
        companyInfoLayout = findClickableViewOf(rootView, R.id.rl_companyInfo, true);
        companyLogoView = findViewOf(rootView, R.id.iv_companyLogo);
        screenShotView = findViewOf(rootView, R.id.iv_screenShot);
        bannerView = findClickableViewOf(rootView, R.id.iv_banner, true);
        recruitAdvView = findClickableViewOf(rootView, R.id.iv_blueRecruitAdv, true);
        hrPhotoView = findViewOf(rootView, R.id.iv_hrPhoto);
        bottomButtonLayout = findViewOf(rootView, R.id.ll_bottomButton);
        morePositionLayout = findViewOf(rootView, R.id.ll_morePosition);
        screenShotLayout = findClickableViewOf(rootView, R.id.ll_screenShot, true);
        allLayout = findViewOf(rootView, R.id.ll_allLayout);
        similarJobsContainer = findViewOf(rootView, R.id.ll_addSimilarPositions);
        similarPositionsLayout = findViewOf(rootView, R.id.ll_similarPositions);
        completeResumeText = findClickableViewOf(rootView, R.id.tv_completeResume, true);
        completeResumeArrow = findViewOf(rootView, R.id.iv_completeResumeArrow);
        createResumeText = findViewOf(rootView, R.id.tv_createResume);
        createResumeLayout = findViewOf(rootView, R.id.ll_createResume);
        emergencyTipsText = findViewOf(rootView, R.id.tv_emergencyTips);
        multiCompanyJobsLayout = findViewOf(rootView, R.id.ll_multiCompanyJobs);
        multiAddressLayout = findViewOf(rootView, R.id.ll_multiAddress);
        multiCompanyJobsTitle = findClickableViewOf(rootView, R.id.tv_multiCompanyJobsTitle, true);
        multiAddressMoreText = findClickableViewOf(rootView, R.id.tv_multiAddressMore, true);
        multiCompanyJobsList = findViewOf(rootView, R.id.rv_multiCompanyJobs);
        multiAddressContainer = findViewOf(rootView, R.id.ll_multiAddressLayout);
        // These ids are looked up only so that their taps reach onClick; no field keeps them.
        findClickableViewOf(rootView, R.id.rl_address, true);
        findClickableViewOf(rootView, R.id.btn_morePosition, true);
        findClickableViewOf(rootView, R.id.rl_hrInfo, true);
        findClickableViewOf(rootView, R.id.ll_addressInfo, true);
        scrollView = findViewOf(rootView, R.id.scrollview);
        companyNameMix = findViewOf(rootView, R.id.customTextImageMix_companyName);
        // Sets the spacing used between the label chips in both wrapping label groups.
        welfareLabels.setSpacing(10, 10);
        workDutyLabels.setSpacing(10, 10);
        // The company-jobs list scrolls sideways, and its adapter is filled by
        // onSimilarJobsResponse.
        multiCompanyJobsList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        multiCompanyJobsAdapter = new JobDetailCompanyJobsAdapter(getActivity());
        multiCompanyJobsList.setAdapter(multiCompanyJobsAdapter);
        defaultBottomLayout = findViewOf(rootView, R.id.ll_positionBottomDefaultButton);
        chatBottomLayout = findViewOf(rootView, R.id.ll_positionBottomChatButton);
        // Starts the similar-jobs, banner and ad areas empty or hidden; their loaders show them
        // only when data or images arrive.
        similarJobsContainer.removeAllViews();
        similarPositionsLayout.setVisibility(View.GONE);
        bannerView.setVisibility(View.GONE);
        recruitAdvView.setVisibility(View.GONE);
        // Clearing the static value here drops any pending action set by another instance whenever
        // a new layout is bound.
        pendingAction = "";
    }

    /**
     * Asks RoutePlanner for a transit route from the current position to the company. It may
     * deliver a null result, which showTransitRoute treats as "no route".
     */
    private void locateMap(String mapAddress, String areaLat, String areaLng) {
        RoutePlanner.getInstance().planRoute(mapAddress, areaLat, areaLng, this::showTransitRoute);
    }

    /**
     * Fills the distance and time line from the route, or hides the line when there is no route.
     */
    private void showTransitRoute(TransitRouteLine result) {
        if (result != null) {
            lineDescriptionText.setVisibility(View.VISIBLE);
            int distance = result.getDistance();
            String distanceText;
            // Distances above 1000 metres take the kilometre branch with one division. For
            // example, 2500 becomes 2.5f; 800 stays as the integer 800.
            if (distance > 1000) {
                distanceText = String.format(Locale.getDefault(), "", (distance / 1000.0f));
            } else {
                distanceText = String.format(Locale.getDefault(), "", distance);
            }
            String durationText = DurationFormatter.formatDuration(result.getDuration());
            // MessageFormat puts the distance into {0} and the duration into {1}. fromHtml then
            // renders the two font tags so both values appear in red.
            lineDescriptionText.setText(CommonUtils.fromHtml(MessageFormat.format("距你当前<font color=#FF4148>{0}</font>，公交地铁需要<font color=#FF4148>{1}</font>", distanceText, durationText)));
        } else {
            lineDescriptionText.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a login and a visible, loaded page. The share text is built from what the views
     * already show, not from jobDetailData.
     */
    public void showShareDialog() {
        if (!checkCanOperate())
            return;
        String companyNameText = companyNameMix.getText();
        String stationName = stationText.getText().toString();
        String salaryValue = salaryText.getText().toString();
        String salaryMoreValue = salaryMoreText.getText().toString();
        String shareText = companyNameText + "" + stationName + "" + salaryValue + salaryMoreValue;
        ShareDialog shareDialog = new ShareDialog(getActivity(), companyNameMix.getText(), logoPath, shareText, shareUrl, "1");
        shareDialog.show();
        // After a share completes, the page is captured and sent to the gossip-release screen.
        shareDialog.setShareCallback(() -> scheduleGossipRelease());
    }

    /**
     * Shows a loading dialog, then waits 1000 ms before the capture.
     */
    private void scheduleGossipRelease() {
        showLoadingDialog("");
        new Handler().postDelayed(this::sendScreenshotToGossip, 1000);
    }

    /**
     * Captures the whole content layout into a bitmap and compresses it into a new image file,
     * passing 150 to the compressor. Only when that succeeds is the release screen opened with the
     * path and job id.
     */
    private void sendScreenshotToGossip() {
        String saveFilePath = AppPaths.newImagePath();
        Bitmap bitmap = ImageUtils.captureView(allLayout);
        boolean success = ImageUtils.compressBitmapToFile(bitmap, saveFilePath, 150);
        if (success) {
            HashMap<String, String> params = new HashMap<>();
            params.put("whichPage", JobDetailFragment.class.getSimpleName());
            params.put("imagePath", saveFilePath);
            params.put("param_ids", jobId);
            params.put("gossip_type", "1");
            Intent intent = new Intent(getActivity(), GossipReleaseActivity.class);
            intent.putExtra("param_map", params);
            startActivityForResult(intent, 258);
        }
        // Dismissed whether or not the file was written, so the dialog never stays up after a
        // failed capture.
        dismissLoadingDialog();
    }

    /**
     * Retry from the failure view reloads the job details.
     */
    @Override
    protected void onLoadingFailClick() {
        super.onLoadingFailClick();
        loadJobInfo();
    }

    /**
     * State 2 shows the content and bottom buttons; any other state hides them. The screenshot
     * strip and the placeholder are always hidden here. loadJobInfo passes 1 and bindJobDetailData
     * passes 2.
     */
    @Override
    public void showLoadingState(int state) {
        int visibility = state == 2 ? View.VISIBLE : View.GONE;
        bottomButtonLayout.setVisibility(visibility);
        screenShotLayout.setVisibility(View.GONE);
        morePositionLayout.setVisibility(View.GONE);
        scrollView.setVisibility(visibility);
        super.showLoadingState(state);
    }

    /**
     * Operations need both a token and a shown content area. A missing token also opens login,
     * while a hidden page (loading, failed or placeholder) just refuses.
     */
    public boolean checkCanOperate() {
        if (TextUtils.isEmpty(UserPreferences.getTokens())) {
            promptLogin();
            return false;
        } else if (scrollView.getVisibility() == View.GONE) {
            return false;
        }
        return true;
    }

    /**
     * Login is started with request code 273. On success the job is reloaded so buttons match the
     * new account. On failure the message is shown and the login-flow flag is cleared.
     */
    private void promptLogin() {
        LoginActivity.launchForResultWithCallback(this, 273, new LoginPresenter.LoginCallback() {
            @Override
            public void onSuccess() {
                if (!TextUtils.isEmpty(UserPreferences.getTokens())) {
                    loadJobInfo();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.showToast(msg);
                LoginManager.getInstance().setInLoginFlow(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x101 is 257, the code startChat uses. After returning from chat the template is
        // emptied, so a later chat from this page sends none.
        if (requestCode == 0x101 && resultCode == Activity.RESULT_OK) {
            chatParams.put("msg_template_content", "");
            if (data != null) {
                // When the chat screen returns a canDeliver label, the delivery button shows it
                // and becomes greyed and disabled.
                String canDeliver = data.getStringExtra("canDeliver");
                if (!TextUtils.isEmpty(canDeliver) && !canDeliver.equals(""))
                    setDeliverButton(false, false, canDeliver);
            }
        } else if (requestCode == 273 && !TextUtils.isEmpty(UserPreferences.getTokens())) {
            loadJobInfo();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_callPhone:
                if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                    promptLogin();
                    break;
                }
                // A single number is counted with call_phone_stat and dialled directly. Any other
                // count opens the picker; bindJobDetail hides this button when there are none.
                if (phoneNumbers.size() == 1) {
                    NetWorkRequest.request(getActivity(), "call_phone_stat&job_flag=" + jobFlag, null, null);
                    CommonUtils.callPhone(getActivity(), phoneNumbers.get(0));
                } else {
                    new CallPhoneDialog(getActivity(), phoneNumbers, jobFlag).show();
                }
                break;
            case R.id.tv_deliverResume:
                if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                    promptLogin();
                    break;
                }
                onDeliverClick();
                break;
            case R.id.tv_chat:
                startChat();
                break;
            // The image path comes from the screenshot view's tag, which loadScreenshot sets and
            // clears after 3 seconds. Outside that window the path is empty.
            case R.id.ll_screenShot:
                if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                    promptLogin();
                    break;
                } else {
                    requestParams.clear();
                    requestParams.put("whichPage", "JobDetailFragment");
                    requestParams.put("imagePath", CommonUtils.getViewTag(screenShotView));
                    requestParams.put("param_ids", jobId);
                    requestParams.put("gossip_type", "1");
                    CommonUtils.startActivity(getActivity(), GossipReleaseActivity.class, requestParams);
                }
                break;
            // Opens the navigation screen with the shown address, company name and job. The
            // MAP_LAYOUT_KEY value "1" is passed to that screen.
            case R.id.rl_address:
                requestParams.clear();
                requestParams.put("address", detailAddressText.getText().toString());
                requestParams.put("company_name", companyNameMix.getText());
                requestParams.put("job_flag", jobFlag);
                requestParams.put(BaiDuNavigationActivity.MAP_LAYOUT_KEY, "1");
                CommonUtils.startActivity(getActivity(), BaiDuNavigationActivity.class, requestParams);
                break;
            // Both company ids open the company detail with company_flag and school source.
            // requestParams is not cleared before these puts.
            case R.id.rl_companyInfo:
                requestParams.put("company_flag", companyFlag);
                requestParams.put("from_school", fromSchool ? "1" : "0");
                requestParams.put("", extraFlag);
                CommonUtils.startActivity(getActivity(), CompanyDetailActivity.class, requestParams);
                break;
            case R.id.rl_company:
                requestParams.put("company_flag", companyFlag);
                requestParams.put("from_school", fromSchool ? "1" : "0");
                requestParams.put("", extraFlag);
                CommonUtils.startActivity(getActivity(), CompanyDetailActivity.class, requestParams);
                break;
            case R.id.btn_morePosition:
                // The more-positions button reacts only when this page was opened from
                // JobListActivity; from other sources the tap does nothing.
                if (sourceActivity.equals(JobListActivity.class.getSimpleName())) {
                    CommonUtils.startActivity(getActivity(), MorePositionsActivity.class, argParams);
                }
                break;
            case R.id.rl_hrInfo:
                // The HR page gets only the account id stored by bindJobDetailData.
                CommonUtils.startActivity(getActivity(), HRInfoPageActivity.class, "key_company_account_id", accountId);
                break;
            // CLEAR_TOP returns to an existing ChatActivity in the task instead of stacking a new
            // one.
            case R.id.tv_goingChat:
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("im_targetUserId", imTargetUserId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            // Moves the host pager forward. This cast assumes the host is JobDetailSlideActivity,
            // as do the other host casts in this class.
            case R.id.tv_chatNext:
                ((JobDetailSlideActivity) getActivity()).goNextPage();
                break;
            case R.id.tv_chatUninterested:
                toggleNotInterested();
                break;
            case R.id.tv_completeResume:
                // Only the tag written by bindResumeTips enables this tap, so a hidden or
                // never-bound tip does nothing.
                if (TextUtils.equals("2", CommonUtils.getViewTag(completeResumeText))) {
                    CommonUtils.startActivity(this, ResumeEditActivity.class);
                }
                break;
            case R.id.tv_multiAddressMore:
                // Re-renders the address list from the cached detail with every entry shown, which
                // also hides the "more" link.
                bindMultiAddress(jobDetailData, true);
                break;
            // Opens the full company-jobs list for this job, naming this fragment as the source.
            case R.id.tv_multiCompanyJobsTitle:
                HashMap<String, String> params = new HashMap<>();
                params.put("job_flag", jobFlag);
                params.put("comeFromThatActivity", JobDetailFragment.class.getSimpleName());
                CommonUtils.startActivity(getActivity(), MorePositionsActivity.class, params);
                break;
            // The ad link comes from the tag set in showKuaimiDrainage, and the banner link from
            // the tag set in showSchoolBanner. An empty tag makes the tap do nothing.
            case R.id.iv_blueRecruitAdv:
                String recruitAdvLink = CommonUtils.getViewTag(recruitAdvView);
                if (!TextUtils.isEmpty(recruitAdvLink)) {
                    CommonUtils.openAdvert(getActivity(), recruitAdvLink, "1", advertId, "6");
                }
                break;
            case R.id.iv_banner:
                String bannerUrl = CommonUtils.getViewTag(bannerView);
                if (!TextUtils.isEmpty(bannerUrl)) {
                    CommonUtils.openUrl(getActivity(), bannerUrl, "1");
                }
                break;
            // Routing needs an address text. The coordinates come from the view tags written in
            // bindCompanyInfo.
            case R.id.ll_addressInfo:
                if (!TextUtils.isEmpty(detailAddressText.getText())) {
                    String lat = CommonUtils.getViewTag(detailAddressText, R.id.address_lat);
                    String lng = CommonUtils.getViewTag(detailAddressText, R.id.address_lng);
                    AddressRouteActivity.startWithDestinationCoordinates(getContext(), detailAddressText.getText().toString(), lat, lng, HomeAddressCache.getHomeAddress());
                }
                break;
        }
    }

    /**
     * 聊天过来的不感兴趣设置
     */
    private void toggleNotInterested() {
        // Tag "1" means the job is currently marked as not interested. The request asks for the
        // opposite state, and the button stays disabled until the result arrives.
        boolean notInterested = TextUtils.equals(CommonUtils.getViewTag(uninterestedButton), "1");
        uninterestedButton.setEnabled(false);
        new PersonAccountPresenter(getActivity()).setNotInterested(imTargetUserId, !notInterested, success -> handleNotInterestedResult(notInterested, success));
    }

    /**
     * notInterested holds the state before the toggle. Only the success branch enables the button
     * again.
     */
    private void handleNotInterestedResult(boolean notInterested, Boolean success) {
        if (success) {
            uninterestedButton.setEnabled(true);
            // After clearing the mark, the chat button comes back and the next button follows the
            // pager's last-page check. After setting it, both disappear.
            uninterestedButton.setText(notInterested ? "" : "已设置不感兴趣(点击取消)");
            goingChatButton.setVisibility(notInterested ? View.VISIBLE : View.GONE);
            uninterestedButton.setTag(notInterested ? "0" : "1");
            if (notInterested) {
                if (((JobDetailSlideActivity) getActivity()).isLastPage()) {
                    findViewOf(rootView, R.id.tv_chatNext).setVisibility(View.GONE);
                } else {
                    findViewOf(rootView, R.id.tv_chatNext).setVisibility(View.VISIBLE);
                }
            } else {
                chatNextButton.setVisibility(View.GONE);
            }
        } else {
            ToastUtil.showToast("");
        }
    }

    /**
     * The pager calls this on every visibility change. The spread click is checked each time, and
     * the shared favourite icon is repainted for the page that became visible, because the icon
     * belongs to the host.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        reportSpreadClick();
        if (getActivity() != null && isVisibleToUser) {
            collectionIconView = ((JobDetailSlideActivity) getActivity()).getCollectionView();
            if (collectionIconView != null && getUserVisibleHint()) {
                collectionIconView.setImageResource(isFavourite ? R.mipmap.details_collection_on_icon : R.mipmap.details_collection_icon);
            }
        }
        // The rest runs only for a visible page with a job_flag whose content is already shown.
        if (!isVisibleToUser || TextUtils.isEmpty(jobFlag) || scrollView.getVisibility() != View.VISIBLE)
            return;
        //加入职位浏览历史
        KeyValueCache.addRecent(jobFlag);
        //保存到后台
        NetWorkRequest.request(getActivity(), "set_jobvisit_history&job_flag=" + jobFlag + "&foot_flag=" + footFlag, null, null);
        // If the last bind happened while logged out and a token now exists, the job is reloaded
        // so the delivery button state is current.
        if (isNotLoggedIn && !TextUtils.isEmpty(UserPreferences.getTokens())) {
            loadJobInfo();//注册登录后重新加载，控制投递按钮显示情况
        }
        // Marks the IM conversation as read on the first visible showing only.
        if (!hasReportedBrowse) {
            hasReportedBrowse = true;
            NimChatManager.getInstance().markRecentAsRead(imTargetUserId, null);
        }
    }

    /**
     * Counts a click on a promoted job. It sends only when the page is both visible and loaded, so
     * whichever of setUserVisibleHint or bindJobDetailData happens last triggers it. Repeated
     * visibility changes send it again.
     */
    private void reportSpreadClick() {
        if (TextUtils.isEmpty(spreadId))
            return;
        //已经可见
        if (getUserVisibleHint() && scrollView.getVisibility() == View.VISIBLE) {
            NetWorkRequest.request(getActivity(), "spread_job_click&spread_id=" + spreadId, null, null);
        }
    }

    /**
     * Builds the delivery request from the job, the host's recommend flag and the school id.
     * handleDeliveryResponse dismisses the loading dialog.
     */
    public void deliverResume() {
        requestParams.clear();
        requestParams.put("job_flag", jobFlag);
        requestParams.put("is_recommend", ((JobDetailSlideActivity) getActivity()).getRecommend());
        requestParams.put("code", jobFlag);
        requestParams.put("must_apply", "1");
        requestParams.put("is_show_school_apply_sid", schoolApplySid);
        requestParams.put("", extraFlag);
        // not_recommend is "1" only when this page was opened from
        // DeliverResumeRecommendPositionActivity.
        String notRecommend = TextUtils.equals(sourceActivity, DeliverResumeRecommendPositionActivity.class.getSimpleName()) ? "1" : "0";
        requestParams.put("not_recommend", notRecommend);
        showLoadingDialog("");
        NetWorkRequest.request(getActivity(), "deliver_resume", requestParams, response -> handleDeliveryResponse(response));
    }

    /**
     * On success exactly one follow-up runs, in this order: the complete-resume screen, the
     * update-resume screen, the recommended jobs, then a success dialog or toast. After any
     * success the button is greyed and a delivery report (type 2) is sent.
     */
    private void handleDeliveryResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when msg is missing. That lands in the catch block and is handled
            // as a failed delivery.
            String msg = jsonObject.getString("msg");
            if (jsonObject.getBoolean("success")) {
                JSONObject deliveryData = jsonObject.getJSONObject("data");
                String completeResumeFlag = deliveryData.optString("complete_resume_show");
                if (TextUtils.equals("1", completeResumeFlag)) {
                    Intent intent = new Intent(getActivity(), CompleteResumeActivity.class);
                    intent.putExtra("key_complete_resume_type", true);
                    intent.putExtra("key_complete_resume_data", deliveryData.toString());
                    intent.putExtra("key_complete_job_flag", jobFlag);
                    startActivity(intent);
                } else {
                    String updateResumeShow = deliveryData.optString("update_resume_show");
                    if (TextUtils.equals("1", updateResumeShow)) {
                        Intent intent = new Intent(getActivity(), CompleteResumeActivity.class);
                        intent.putExtra("key_complete_resume_type", false);
                        intent.putExtra("key_complete_resume_data", deliveryData.toString());
                        intent.putExtra("key_complete_job_flag", jobFlag);
                        startActivity(intent);
                    } else if (TextUtils.equals("1", deliveryData.optString("need_recommend_jobs"))) {
                        showRecommendJobs(TextUtils.equals(deliveryData.optString("need_recommend_jobs"), "1"));
                    } else {
                        String applyFlag = deliveryData.optString("is_show_job_apply_count");
                        if (TextUtils.equals("1", applyFlag)) {
                            new DeliverySuccessDialog(getActivity(), deliveryData).show();
                            //再toast一次后端文案
                            if (!TextUtils.isEmpty(msg))
                                ToastUtil.showToast(msg);
                        } else {
                            ToastUtil.showToast(TextUtils.isEmpty(msg) ? "" : msg);
                        }
                    }
                }
                setDeliverButton(false, false, "");
                reportBroadcastInfo(2);
                if (TextUtils.equals(sourceActivity, DeliverResumeRecommendPositionActivity.class.getSimpleName()))
                    AppStatReporter.report("");
            } else {
                // A rejected delivery restores the normal, clickable button so the user can try
                // again.
                setDeliverButton(true, true, "");
                ToastUtil.showToast(msg);
            }
        } catch (Exception e) {
            // A response that cannot be parsed is treated like a rejection. The finally block
            // still removes the loading dialog.
            setDeliverButton(true, true, "");
            e.printStackTrace();
            ToastUtil.showToast("");
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * Types: 1 browse, 2 delivery, 3 chat. Nothing is sent unless the page came from a push
     * message, and the request passes no activity and no callback.
     */
    private void reportBroadcastInfo(int type) {
        //1浏览量上报，2投递量上报，3聊天上报
        if (!TextUtils.isEmpty(pushMessageId)) {
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            params.put("push_recommend_id", pushMessageId);
            params.put("job_flag", jobFlag);
            NetWorkRequest.request(null, "set_broadcast_info", params, null);
        }
    }

    /**
     * An empty text keeps the current label. normal picks the active or greyed background,
     * independently of clickEnable.
     */
    private void setDeliverButton(boolean normal, boolean clickEnable, String text) {
        if (!TextUtils.isEmpty(text))
            deliverResumeButton.setText(text);
        deliverResumeButton.setEnabled(clickEnable);
        deliverResumeButton.setBackgroundResource(normal ? R.drawable.job_detail_bottom_delivery_resume : R.drawable.job_detail_bottom_no_delivery_resume_);
    }

    /**
     * Checks run in order: the server exception dialog, a return to an already open chat, login,
     * resume existence, then opening the chat. The first one that applies ends the method.
     */
    private void startChat() {
        if (!showException && !TextUtils.isEmpty(exceptionText)) {
            new ConfirmDialog(getActivity(), exceptionText, "").show();
            return;
        }
        // When this page was opened from a chat, pressing chat just returns RESULT_OK and closes,
        // instead of opening a second chat.
        if (TextUtils.equals(sourceActivity, ChatActivity.class.getSimpleName())) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            return;
        }
        if (TextUtils.isEmpty(UserPreferences.getTokens())) {
            promptLogin();
        } else {
            if (!UserPreferences.getResumeFlag()) {
                ConfirmDialog dialog = new ConfirmDialog(getActivity(), "", "", "");
                dialog.show();
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Both branches record "2" as the pending action. isNeedAttResume only
                        // decides which resume screen opens.
                        if (isNeedAttResume) {
                            pendingAction = "2";
                            CommonUtils.startActivity(getActivity(), CreateResumeActivity.class);
                        } else {
                            pendingAction = "2";
                            CommonUtils.startActivity(getActivity(), ResumeBaseInfoActivity.class);
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                // An empty chatParams means bindJobDetail saw no chat permission, so nothing opens
                // and no chat report is sent.
                if (chatParams.size() > 0) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("param_map", chatParams);
                    startActivityForResult(intent, 0x101);
                    //1浏览量上报，2投递量上报，3聊天上报
                    reportBroadcastInfo(3);
                }
            }
        }
    }

    public void onDeliverClick() {
        // Without a resume, "1" is recorded as the pending action and the user is sent to build
        // one, picked by isNeedAttResume.
        if (!UserPreferences.getResumeFlag()) {
            pendingAction = "1";
            if (isNeedAttResume) {
                CommonUtils.startActivity(getActivity(), CreateResumeActivity.class);
            } else {
                CommonUtils.startActivity(getActivity(), ResumeBaseInfoActivity.class);
            }
        } else {
            // recruit_type "3" asks for confirmation with a warning dialog before delivering.
            // Other types deliver at once.
            if ("3".equals(recruitType)) {
                ConfirmDialog dialog = new ConfirmDialog(getActivity(), "该企业为假招聘转招生机构，面试时可能会要求参与岗前付费培训，您确定要继续投递简历吗？", "", "");
                dialog.show();
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deliverResume();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                deliverResume();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so the map and the flag are set before any
        // later lifecycle step uses them.
        if (getArguments() != null) {
            argParams = (HashMap<String, String>) getArguments().getSerializable("data");
            isLastPosition = getArguments().getBoolean("lastPosition");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated and bound only once per instance. Later calls reuse rootView.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_job_detail, null);
            bindViews();
        }
        //缓存的view需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        // A reused rootView may still be attached to the old container. Detaching it avoids the
        // "child already has a parent" error when it is returned again.
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        // Runs on every call, so a recreated view reloads the job and reports a browse again.
        initData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clearing the callback stops a pending screenshot callback from reaching this fragment
        // after it is destroyed.
        if (locationHelper != null) {
            locationHelper.setCallback(null);
            locationHelper = null;
        }
        // The map view must receive the lifecycle calls forwarded here and in onPause and onResume
        // to stop and free its rendering.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationHelper != null)
            locationHelper.pause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * On each resume: phone-bind check, status bar colour, map resume, the resume-tip request
     * (until hasNoResumeContent is true), a pending reload, and the pending action "3".
     */
    @Override
    public void onResume() {
        super.onResume();
        if (locationHelper != null)
            locationHelper.resume();
        checkAndShowPhoneBind();
        initStatusBar(R.color.white);
        if (mapView != null)
            mapView.onResume();
        // Re-requesting the tip lets a resume created on another screen update or hide the prompts
        // when the user comes back.
        if (!hasNoResumeContent)
            loadCompleteResumeTip();
        if (needRefreshOnResume) {
            loadJobInfo();
            needRefreshOnResume = false;
        }
        if (!TextUtils.isEmpty(pendingAction)) {
            if (TextUtils.equals(pendingAction, "3")) {
                if (TextUtils.isEmpty(UserPreferences.getTokens())) {
                    promptLogin();
                } else {
                    onDeliverClick();
                }
                pendingAction = "";
            }
        }

    }

    /**
     * 收藏或者取消收藏
     */
    public void toggleFavourite() {
        if (!checkCanOperate()) {
            return;
        }
        // The endpoint depends on the current state; the local flag and the icon change only after
        // the server reports success.
        String url = isFavourite ? "del_job_favourite" : "do_job_favour";
        NetWorkRequest.request(getActivity(), url + "&job_flag=" + jobFlag, null, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        isFavourite = !isFavourite;
                        ToastUtil.showToast(isFavourite ? "" : "取消收藏成功!");
                        collectionIconView.setImageResource(isFavourite ? R.mipmap.details_collection_on_icon : R.mipmap.details_collection_icon);
                    } else {
                        ToastUtil.showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Needs a login and a loaded page. It passes the company and job ids with the names as shown
     * to the report screen.
     */
    public void openReport() {
        if (!checkCanOperate()) {
            return;
        }
        requestParams.clear();
        requestParams.put("company_id", companyId);
        requestParams.put("company_name", companyNameMix.getText());
        requestParams.put("job_name", stationText.getText().toString());
        requestParams.put("job_flag", jobFlag);
        CommonUtils.startActivity(getActivity(), JobAndCompanyReportActivity.class, requestParams);
    }

    /**
     * Central binder for the job detail. It returns if the fragment is detached. Any exception
     * stops binding at that point and is only logged, so later sections keep their old or default
     * state.
     */
    @SuppressLint("")
    public void bindJobDetailData(JSONObject jsonObject) {
        try {
            if (!isAdded() || getActivity() == null)
                return;
            jobDetailData = jsonObject;
            isNeedAttResume = TextUtils.equals("1", jsonObject.optString("is_need_att_resume"));
            // Visit history is also sent here because setUserVisibleHint skips it while the
            // content is still hidden. This covers a page that became visible before the data
            // arrived.
            if (getUserVisibleHint() && !TextUtils.isEmpty(jobFlag)) {
                //保存到后台
                NetWorkRequest.request(getActivity(), "set_jobvisit_history&job_flag=" + jobFlag + "&foot_flag=" + footFlag, null, null);
            }
            // Remembers the login state of this bind, so a later login can trigger a reload.
            isNotLoggedIn = TextUtils.isEmpty(UserPreferences.getTokens());
            // Content has to be visible before checkAndShowPhoneBind and reportSpreadClick run
            // below, because both check the scroll view's visibility.
            showLoadingState(2);
            shareUrl = jsonObject.optString("share_url");
            String favour = jsonObject.optString("");
            isFavourite = "1".equals(favour);
            // The icon is fetched again here because the host owns it. It is painted only when
            // this page is the visible one.
            collectionIconView = ((JobDetailSlideActivity) getActivity()).getCollectionView();
            if (collectionIconView != null && getUserVisibleHint()) {
                collectionIconView.setImageResource(isFavourite ? R.mipmap.details_collection_on_icon : R.mipmap.details_collection_icon);
            }
            checkAndShowPhoneBind();
            companyFlag = jsonObject.optString("company_flag");
            companyId = jsonObject.optString("company_id");
            accountId = jsonObject.optString("account_id");
            jobId = jsonObject.optString("job_id");
            recruitType = jsonObject.optString("recruit_type");
            String urgent = jsonObject.optString("is_urgent");
            String stationValue = jsonObject.optString("station");
            // recruitType is stored first because setStationText and setRecruitType read it, and
            // so does the confirm step in onDeliverClick.
            setStationText(stationValue, urgent, recruitType);
            requirementsText.setText(jsonObject.optString("job_requirment_text"));
            String salaryValue = jsonObject.optString("salary_text");
            String salaryMoreValue = jsonObject.optString("base_salary_text");
            salaryText.setText(salaryValue);
            salaryMoreText.setText(salaryMoreValue);
            JSONObject appraiseObject = jsonObject.optJSONObject("appraise");
            // The precise-salary view gets its text but is always hidden here.
            preciseSalaryText.setVisibility(View.GONE);
            if (appraiseObject != null) {
                String appraiseValue = appraiseObject.optString("salary_avg_str");
                preciseSalaryText.setText(appraiseValue);
            }
            setRecruitType(recruitType, jsonObject.optString("recruit_type_text"));
            JSONObject accountObject = jsonObject.optJSONObject("account_info");
            // account_info is read without a null check, so a missing object throws and ends
            // binding through the outer catch.
            accountPhoto = accountObject.optString("account_photo");
            ImageLoader.getInstance().loadGlide(getActivity(), accountPhoto, hrPhotoView, R.mipmap.chat_user_default);
            hrNameText.setText(accountObject.optString("user_name"));
            String onLineText = accountObject.optString("active_time");
            activeTimeText.setText(onLineText);
            if (TextUtils.equals("", onLineText)) {
                activeTimeText.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_color));
                activeTimeText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.point_online_base_color, 0, 0, 0);
            } else {
                activeTimeText.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_6e727e));
                activeTimeText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.point_offline_gray, 0, 0, 0);
            }
            String hrStation = accountObject.optString("station");
            hrIntroduceText.setText(jsonObject.optString("company_shortname") + (TextUtils.isEmpty(hrStation) ? "" : "" + hrStation));
            // Sections are bound in this order: description, welfare, company and map, similar
            // jobs, banner, buttons, spread click, cached area and job sort, then addresses.
            bindJobDescription(jsonObject);
            renderWelfareLabels(jsonObject.optString("rewards"));
            bindCompanyInfo(jsonObject);
            // The similar-jobs list is shown only when extraFlag is empty; otherwise it stays
            // hidden.
            if (TextUtils.isEmpty(extraFlag))
                renderSimilarJobs(jsonObject.optJSONArray("similar_job_list"));
            else
                similarPositionsLayout.setVisibility(View.GONE);
            showSchoolBanner(jsonObject);
            bindJobDetail(jsonObject);
            reportSpreadClick();
            saveTrackingData(jsonObject);
            bindMultiAddress(jsonObject, false);
            // Opened from a multi-address apply tap, the page delivers once by itself through the
            // normal click path, unless can_apply_resume is "0".
            if (!TextUtils.equals(jsonObject.optString("can_apply_resume"), "0") && TextUtils.equals(sourceActivity, "page_multi_address_job") && !hasAutoDelivered) {
                hasAutoDelivered = true;
                deliverResumeButton.performClick();
            }
            // Read last, so before the first successful bind startChat uses the defaults:
            // showException true and an empty exceptionText.
            showException = TextUtils.equals("0", jsonObject.optString("show_exception"));
            exceptionText = jsonObject.optString("exception_text");
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Shows the recruit-type notice, or hides it when either value is empty.
     */
    private void setRecruitType(String recruitType, String text) {
        try {
            if (TextUtils.isEmpty(recruitType) || TextUtils.isEmpty(text)) {
                trainNoticeText.setVisibility(View.GONE);
                return;
            }
            //末尾两个字可点击举报
            if (TextUtils.equals(recruitType, "-1") || TextUtils.equals(recruitType, "3") || TextUtils.equals(recruitType, "4")) {
                // For types -1, 3 and 4 the last two characters become a red link that opens the
                // report screen.
                SpannableString spannableString = new SpannableString(text);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openReport();
                    }
                };
                // For example, a 12-character text gets a span from 10 to 12. A text shorter than
                // two characters gives a negative start and lands in the catch, which hides the
                // notice.
                spannableString.setSpan(clickableSpan, spannableString.length() - 2, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.base_color)), spannableString.length() - 2, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                trainNoticeText.setText(spannableString);
                // The link needs LinkMovementMethod, otherwise the ClickableSpan ignores taps.
                trainNoticeText.setMovementMethod(LinkMovementMethod.getInstance());
                trainNoticeText.setVisibility(View.VISIBLE);
            } else {
                trainNoticeText.setVisibility(View.VISIBLE);
                trainNoticeText.setText(text);
            }
        } catch (Exception e) {
            trainNoticeText.setVisibility(View.GONE);
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Sets the job title and then appends one type badge image for recruit types -1, 2 and 6. Any
     * other type shows the plain title.
     */
    private void setStationText(String station, String urgent, String recruit_type) {
        stationText.setText(station);
        // With an empty title or a detached fragment no badge is appended.
        if (TextUtils.isEmpty(station) || getActivity() == null)
            return;
        // 代招
        if (TextUtils.equals(recruit_type, "-1")) {
            stationText.append(CommonUtils.getImageSpan(getActivity(), R.mipmap.home_generation_img, 10));
        }
        // 中介
        else if (TextUtils.equals(recruit_type, "2")) {
            stationText.append(CommonUtils.getImageSpan(getActivity(), R.mipmap.home_intermediary_img, 10));
        }
        // 猎头
        else if (TextUtils.equals(recruit_type, "6")) {
            stationText.append(CommonUtils.getImageSpan(getActivity(), R.mipmap.lietou, 10));
        }
    }

    /**
     * Each piece of the rewards text becomes one label chip. An empty text hides the chips and
     * their title.
     */
    private void renderWelfareLabels(String rewardsText) {
        if (TextUtils.isEmpty(rewardsText)) {
            welfareLabels.setVisibility(View.GONE);
            welfareTitle.setVisibility(View.GONE);
        } else {
            welfareTitle.setVisibility(View.VISIBLE);
            welfareLabels.setVisibility(View.VISIBLE);
            welfareLabels.removeAllViews();
            String[] rewardsList = rewardsText.split("");
            for (String item : rewardsList) {
                View childView = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_company_label, welfareLabels, false);
                TextView textView = childView.findViewById(R.id.tv_companyLabel);
                textView.setText(item);
                welfareLabels.addView(childView);
            }
        }
    }

    /**
     * Builds one card per similar job into the container. Any exception while building hides the
     * whole section, including cards already added.
     */
    private void renderSimilarJobs(JSONArray similarJobs) {
        if (similarJobs == null || similarJobs.length() == 0) {
            similarPositionsLayout.setVisibility(View.GONE);
            return;
        }
        try {
            // Old cards are removed first, so a reload does not duplicate them.
            similarJobsContainer.removeAllViews();
            similarPositionsLayout.setVisibility(View.VISIBLE);
            similarJobsContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < similarJobs.length(); i++) {
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_job_detail_similar_position, similarJobsContainer, false);
                RelativeLayout morePositionLayout = itemView.findViewById(R.id.rl_morePosition);
                LinearLayout allLayout = itemView.findViewById(R.id.ll_allLayout);
                CustomTextImageMix positionNameMix = itemView.findViewById(R.id.customTextImageMix_positionName);
                CustomTextImageMix companyNameMix = itemView.findViewById(R.id.customTextImageMix_companyName);
                ImageView labelImage = itemView.findViewById(R.id.iv_newReleasePositionLabel);
                ImageView companyLogo = itemView.findViewById(R.id.iv_companyLogo);
                TextView salaryText = itemView.findViewById(R.id.tv_salary);
                TextView videoInterviewFlagText = itemView.findViewById(R.id.tv_videoInterviewFlag);
                TextView companyCallingText = itemView.findViewById(R.id.tv_companyCalling);
                AutoLineFeedWidget addressEduLabels = itemView.findViewById(R.id.al_positionAddressEduLabel);
                TextView timeText = itemView.findViewById(R.id.tv_time);
                TextView footPrintRecommendFlagText = itemView.findViewById(R.id.tv_footPrintRecommendFlag);
                View topDivisionLine = itemView.findViewById(R.id.view_topDivisionLine);
                View view_positionBottomLine = itemView.findViewById(R.id.view_positionBottomLine);
                View view_companyBottomLine = itemView.findViewById(R.id.view_companyBottomLine);
                // Shared card layout adjusted for this page: the top divider is 0.5 dp tall with
                // 15 dp side margins. The first card has no divider.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topDivisionLine.getLayoutParams();
                layoutParams.height = CommonUtils.dp2px(0.5f);
                layoutParams.rightMargin = CommonUtils.dp2px(15);
                layoutParams.leftMargin = CommonUtils.dp2px(15);
                topDivisionLine.setLayoutParams(layoutParams);
                morePositionLayout.setVisibility(View.GONE);
                view_positionBottomLine.setVisibility(View.INVISIBLE);
                view_companyBottomLine.setVisibility(View.GONE);
                allLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
                topDivisionLine.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
                JSONObject jsonObject = similarJobs.optJSONObject(i);
                String jobFlag = jsonObject.optString("job_flag");
                String videoWord = jsonObject.optString("video_word");
                videoInterviewFlagText.setVisibility(TextUtils.isEmpty(videoWord) ? View.GONE : View.VISIBLE);
                videoInterviewFlagText.setText(videoWord);
                // is_applied is read as an integer, so only the number 1 (or a string that parses
                // to it) counts as applied.
                boolean isCast = jsonObject.optInt("is_applied") == 1;
                String spreadId = jsonObject.optString("spread_id");
                timeText.setText("");
                String areaText = jsonObject.optString("area_name");
                String degreeText = jsonObject.optString("degree_text");
                String workYearText = jsonObject.optString("workyear_text");
                AddressUtils.setLabels(getActivity(), addressEduLabels, areaText, degreeText, workYearText);
                boolean isFromFoot = TextUtils.equals(jsonObject.optString("is_from_foot"), "1");
                footPrintRecommendFlagText.setVisibility(isFromFoot ? View.VISIBLE : View.GONE);
                String salaryValue = jsonObject.optString("salary_text");
                salaryText.setText(salaryValue);
                String calling = jsonObject.optString("company_bright_spot");
                companyCallingText.setText(calling);
                String logoPath = jsonObject.optString("company_photo");
                // The default logo is set first, so a recycled card never keeps the previous image
                // while the new one loads.
                companyLogo.setImageResource(R.mipmap.company_default_img);
                if (!TextUtils.isEmpty(logoPath)) {
                    companyLogo.setTag(logoPath);
                    ImageLoader.getInstance().loadImageWithFlag(getActivity(), logoPath, companyLogo, R.mipmap.company_default_img, true);
                } else {
                    companyLogo.setTag("");
                }
                // Badge order next to the title: the online-chat icon first, then either the
                // applied icon or a reply-time icon.
                List<Integer> tagList = new ArrayList<>();
                labelImage.setVisibility("1".equals(jsonObject.optString("is_new")) ? View.VISIBLE : View.GONE);
                if (jsonObject.optString("allow_online_talk").equals("1")) {
                    tagList.add(R.mipmap.position_chat_icon);
                }
                // A promoted job shows its own icon instead of the urgent icon. Without either
                // flag the icon is cleared.
                if (!TextUtils.isEmpty(spreadId)) {
                    timeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.jizhao, 0);
                } else {
                    if (jsonObject.optString("is_urgent").equals("1")) {
                        timeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.jipinx1, 0);
                    } else {
                        timeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
                // An applied job shows the applied badge. Otherwise re_apply_type 2 or 5 adds a
                // two-day or five-day reply badge, and other values add none.
                if (isCast) {
                    tagList.add(R.mipmap.have_cast_img);
                } else {
                    String reApplyType = jsonObject.optString("re_apply_type");
                    /*投递之后可以使用标签-0什么也不展示；2两日回复；5五日回复；*/
                    if (reApplyType.equals("2")) {
                        tagList.add(R.mipmap.liangrihuifu);
                    } else if (reApplyType.equals("5")) {
                        tagList.add(R.mipmap.wurihuifu);
                    }
                }
                positionNameMix.setContent(tagList, jsonObject.optString("station"));
                companyNameMix.setText(jsonObject.optString("company_name"));
                // The lambda captures this card's local jobFlag and spreadId, which hide the
                // fields of the same names.
                itemView.setOnClickListener(v -> openJobDetail(jobFlag, spreadId, v));
                similarJobsContainer.addView(itemView);
            }
        } catch (Exception e) {
            similarPositionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the full detail flow for the chosen similar job, naming this fragment as the source
     * and passing the spread id.
     */
    private void openJobDetail(String jobFlag, String spreadId, View v) {
        JobDetailSlideActivity.startJobDetailFull(getActivity(), JobDetailFragment.class.getSimpleName(), jobFlag, spreadId, "", "", 0);
    }

    /**
     * Fills the appraise line, the specialty, the duties and the supplement, then decides after
     * layout whether to collapse the long description.
     */
    private void bindJobDescription(JSONObject data) {
        JSONObject appraiseObject = data.optJSONObject("appraise");
        dutyPreciseText.setVisibility(View.GONE);
        if (appraiseObject != null) {
            String appraiseText = appraiseObject.optString("job_avg_str");
            dutyPreciseText.setVisibility(TextUtils.isEmpty(appraiseText) ? View.GONE : View.VISIBLE);
            dutyPreciseText.setText(appraiseText);
        }
        String specialtyValue = data.optString("profession_text");
        specialtyText.setText("" + specialtyValue);
        specialtyText.setVisibility(!TextUtils.isEmpty(specialtyValue) ? View.VISIBLE : View.GONE);
        // Windows line breaks are removed before display. The supplement is rendered as HTML.
        String rawDesc = data.optString("content").replace("\r\n", "");
        String rawSupplement = data.optString("other_need").replace("\r\n", "");
        final String workDuties = rawDesc.replace("", "\n");
        final boolean hasSupplement = !TextUtils.isEmpty(rawSupplement);
        workQualificationsText.setText(CommonUtils.fromHtml(rawSupplement));
        workDutiesText.setText(workDuties);
        // Posting waits until the text is laid out, since getLineCount is only valid after layout.
        workDutiesText.post(() -> layoutDescription(hasSupplement, specialtyValue, workDuties));
        bindWorkDutyLabels(data.optJSONArray("tag_names"));
    }

    /**
     * Up to 18 lines the whole description is shown with its neighbouring sections. Longer text
     * hides those sections and hands the text to ellipsizeToLines with an 18-line limit.
     */
    private void layoutDescription(boolean hasSupplement, String specialtyValue, String workDuties) {
        // For example, 20 lines takes the collapse path; exactly 18 lines is still shown in full.
        boolean isSpread = workDutiesText.getLineCount() <= 18;
        if (isSpread) {
            workQualificationsTitle.setVisibility(hasSupplement ? View.VISIBLE : View.GONE);
            workQualificationsText.setVisibility(hasSupplement ? View.VISIBLE : View.GONE);
            specialtyText.setVisibility(!TextUtils.isEmpty(specialtyValue) ? View.VISIBLE : View.GONE);
            welfareTitle.setVisibility(welfareLabels.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            welfareLabels.setVisibility(welfareLabels.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            return;
        }
        workQualificationsTitle.setVisibility(View.GONE);
        workQualificationsText.setVisibility(View.GONE);
        specialtyText.setVisibility(View.GONE);
        welfareTitle.setVisibility(View.GONE);
        welfareLabels.setVisibility(View.GONE);
        // When LinkSpan calls back, applyJobDescription puts the full text back and shows the
        // sections hidden above again.
        LinkSpan.ellipsizeToLines(workDutiesText, workDuties, 18, "", R.color.base_color, hasSupplement, ellipsized -> applyJobDescription(workDuties, hasSupplement, specialtyValue, ellipsized));
    }

    /**
     * Shows the full duties text and restores each section's visibility from its own content, as
     * the short path does.
     */
    private void applyJobDescription(String text, boolean hasSupplement, String specialtyValue, String ellipsized) {
        workDutiesText.setText(text);
        workQualificationsTitle.setVisibility(hasSupplement ? View.VISIBLE : View.GONE);
        workQualificationsText.setVisibility(hasSupplement ? View.VISIBLE : View.GONE);
        specialtyText.setVisibility(!TextUtils.isEmpty(specialtyValue) ? View.VISIBLE : View.GONE);
        welfareTitle.setVisibility(welfareLabels.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        welfareLabels.setVisibility(welfareLabels.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * One chip per tag. A null or empty array hides the group without removing old chips.
     */
    private void bindWorkDutyLabels(JSONArray tagArray) {
        if (tagArray == null || tagArray.length() == 0) {
            workDutyLabels.setVisibility(View.GONE);
            return;
        }
        workDutyLabels.removeAllViews();
        for (int i = 0; i < tagArray.length(); i++) {
            View childView = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_company_label, welfareLabels, false);
            TextView textView = childView.findViewById(R.id.tv_companyLabel);
            textView.setText(tagArray.optString(i));
            workDutyLabels.addView(childView);
        }
        workDutyLabels.setVisibility(workDutyLabels.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Lists other addresses for the same job. When collapsed, at most two rows show and a "more"
     * link counts the rest.
     */
    private void bindMultiAddress(JSONObject data, boolean showAll) {
        if (data == null) {
            multiAddressLayout.setVisibility(View.GONE);
            return;
        }
        JSONArray jobAreaSimilar = data.optJSONArray("job_area_similar");
        if (jobAreaSimilar == null || jobAreaSimilar.length() <= 0) {
            multiAddressLayout.setVisibility(View.GONE);
            return;
        }
        multiAddressLayout.setVisibility(View.VISIBLE);
        multiAddressContainer.removeAllViews();
        // For example, 5 addresses collapsed show 2 rows and "查看更多（3个）". With showAll the link
        // hides and all 5 show.
        if (!showAll && jobAreaSimilar.length() > 2) {
            multiAddressMoreText.setVisibility(View.VISIBLE);
            multiAddressMoreText.setText(MessageFormat.format("查看更多（{0}个）", jobAreaSimilar.length() - 2));
        } else {
            multiAddressMoreText.setVisibility(View.GONE);
        }
        int limit = showAll ? jobAreaSimilar.length() : Math.min(jobAreaSimilar.length(), 2);
        for (int i = 0; i < limit; i++) {
            JSONObject areaJob = jobAreaSimilar.optJSONObject(i);
            View itemView = getLayoutInflater().inflate(R.layout.item_multi_address_job_apply, multiAddressContainer, false);
            TextView addressNameText = itemView.findViewById(R.id.tv_addressName);
            TextView addressTimeText = itemView.findViewById(R.id.tv_addressTime);
            TextView applyResumeText = itemView.findViewById(R.id.tv_applyResume);
            View multiAddressLine = itemView.findViewById(R.id.view_multiAddressLine);
            addressNameText.setText(areaJob.optString("add_info"));
            addressTimeText.setText(areaJob.optString("distance_text"));
            // Every row except the last gets a divider line.
            multiAddressLine.setVisibility(i < limit - 1 ? View.VISIBLE : View.GONE);
            boolean applied = TextUtils.equals("1", areaJob.optString("is_apply"));
            // Applied rows are greyed and disabled. Others stay tappable and open that address's
            // detail with auto-delivery.
            if (applied) {
                applyResumeText.setText("");
                applyResumeText.setEnabled(false);
                applyResumeText.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_aaaaaa));
            } else {
                applyResumeText.setText("");
                applyResumeText.setEnabled(true);
                applyResumeText.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_color));
                applyResumeText.setOnClickListener(v -> onMultiAddressApplyClick(areaJob, v));
            }
            itemView.setOnClickListener(v -> onMultiAddressItemClick(areaJob, v));
            multiAddressContainer.addView(itemView);
        }
    }

    /**
     * Sets needRefreshOnResume so this page reloads when the user returns, then opens the detail
     * of the chosen address.
     */
    private void onMultiAddressItemClick(JSONObject areaJob, View v) {
        needRefreshOnResume = true;
        JobDetailSlideActivity.startJobDetail(getActivity(), "", areaJob.optString("job_flag"));
    }

    /**
     * The "page_multi_address_job" source makes the opened page deliver by itself once (see
     * bindJobDetailData).
     */
    private void onMultiAddressApplyClick(JSONObject areaJob, View v) {
        needRefreshOnResume = true;
        JobDetailSlideActivity.startJobDetail(getActivity(), "page_multi_address_job", areaJob.optString("job_flag"));
    }

    /**
     * Fills the logo, the company badges, the description and the address. It also stores the
     * coordinates in view tags, plans the route and centres the map.
     */
    private void bindCompanyInfo(JSONObject data) {
        logoPath = data.optString("logo_path");
        if (!TextUtils.isEmpty(logoPath)) {
            ImageLoader.getInstance().loadGlideResized(getActivity(), logoPath, companyLogoView, R.mipmap.company_default_img, 5);
        }
        List<Integer> tagList = new ArrayList<>();
        // Badges in order: the audited icon, then one icon for is_famous 1, 2 or 3. Other values
        // add nothing.
        if ("1".equals(data.optString("is_audit"))) {
            tagList.add(R.mipmap.yirenzhengx1);
        }
        String famousValue = data.optString("is_famous");
        if (!TextUtils.isEmpty(famousValue)) {
            if (famousValue.equals("1")) {
                tagList.add(R.mipmap.home_excellent_img);
            } else if (famousValue.equals("2")) {
                tagList.add(R.mipmap.enterprise_famous_icon);
            } else if (famousValue.equals("3")) {
                tagList.add(R.mipmap.enterprise_star_icon);
            }
        }
        companyNameMix.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_222222));
        companyNameMix.setContent(tagList, data.optString("company_shortname"));
        String companyInfoText = data.optString("company_info_text");
        companyNatureText.setText(companyInfoText);
        String mapY = data.optString("map_y");
        String mapX = data.optString("map_x");
        detailAddressText.setText(data.optString("add_info"));
        // map_y is used as latitude and map_x as longitude, here and in the LatLng below.
        detailAddressText.setTag(R.id.address_lat, mapY);
        detailAddressText.setTag(R.id.address_lng, mapX);
        // Route planning runs even when the coordinates are empty; RoutePlanner gets them as
        // strings.
        locateMap(detailAddressText.getText().toString(), mapY, mapX);
        // The map moves only when both values parse as doubles; a parse error is logged and the
        // map stays where it was.
        if (!TextUtils.isEmpty(mapY) && !TextUtils.isEmpty(mapX)) {
            try {
                LatLng latLng = new LatLng(Double.valueOf(mapY), Double.valueOf(mapX));
                moveMapToLocation(latLng);
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Shows a fixed, non-interactive map: the view is disabled, the controls are hidden and all
     * gestures are off.
     */
    private void moveMapToLocation(LatLng latLng) {
        mapView.setEnabled(false);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        mapView.getMap().getUiSettings().setAllGesturesEnabled(false);
        MapStatus.Builder mapStatusBuilder = new MapStatus.Builder();
        // Zoom 16 centred on the company location.
        int MAP_ZOOM = 16;
        mapStatusBuilder.zoom(MAP_ZOOM).target(latLng);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build());
        mapView.getMap().setMapStatus(mapStatusUpdate);
    }

    /**
     * Copies the screenshot into an app image path and shows it, sized to the view, in the strip
     * for 3 seconds. After that the strip hides and the path tag clears.
     */
    private void loadScreenshot(Uri imageUri) {
        String imagePath = AppPaths.newImagePath();
        try {
            boolean saved = BitmapUtils.saveUri(imageUri, imagePath);
            if (saved) {
                screenShotView.setImageBitmap(BitmapUtils.decodeUriSized(getActivity(), Uri.fromFile(new File(imagePath)), screenShotView.getWidth(), screenShotView.getHeight()));
                screenShotView.setTag(imagePath);
                screenShotLayout.setVisibility(View.VISIBLE);
                // Once this delay ends, the screenshot click finds an empty path tag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screenShotLayout.setVisibility(View.GONE);
                        screenShotView.setTag("");
                    }
                }, 3000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by LocationHelper when a screenshot is taken. The 3-second wait comes before the
     * copy.
     */
    private void delayLoadScreenshot(Uri currentLocationUri) {
        new Handler().postDelayed(() -> loadScreenshot(currentLocationUri), 3000);
    }

    /**
     * Puts the page in loading state, sends the job ids and the current coordinates, and binds the
     * result or shows the failure view.
     */
    private void loadJobInfo() {
        showLoadingState(1);
        Map<String, String> params = new HashMap<>();
        params.put("job_flag", jobFlag);
        params.put("from_school", fromSchool ? "1" : "0");
        params.put("", extraFlag);
        params.put("rong_id", imTargetUserId);
        params.put("spread_id", spreadId);
        // map_x carries longitude and map_y latitude, matching the order bindCompanyInfo reads
        // back.
        params.put("map_x", String.valueOf(GeoUtils.getCurrentLocation().getLongitude()));
        params.put("map_y", String.valueOf(GeoUtils.getCurrentLocation().getLatitude()));
        params.put("foot_flag", footFlag);
        NetWorkRequest.request(getActivity(), "query_job_info", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A success response binds its data object. Otherwise the server message goes
                    // to the failure view (state 3).
                    if (jsonObject.optBoolean("success")) {
                        bindJobDetailData(jsonObject.optJSONObject("data"));
                    } else {
                        setLoadingState(3, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    // An unparsable response shows a fixed "not found" message.
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Requests the resume prompts with the same job ids as the detail, but without coordinates.
     */
    private void loadCompleteResumeTip() {
        Map<String, String> params = new HashMap<>();
        params.put("job_flag", jobFlag);
        params.put("from_school", fromSchool ? "1" : "0");
        params.put("", extraFlag);
        params.put("rong_id", imTargetUserId);
        params.put("spread_id", spreadId);
        NetWorkRequest.request(getActivity(), "job_details_resume_complete_tip", params, new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject jo = jsonObject.optJSONObject("data");
                        // The same data object feeds both the resume tips and the recruiting ad.
                        bindResumeTips(jo);
                        showKuaimiDrainage(jo);
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Caches the job's area and job sort as {code, name} JSON under the keys "13" and "14". Each
     * pair is written only when both its values are non-empty.
     */
    private void saveTrackingData(JSONObject data) {
        try {
            JSONObject jsonObject = data.optJSONObject("other_data");
            String areaId = jsonObject.optString("area_id");
            String areaName = jsonObject.optString("area_name");
            String jobSort = jsonObject.optString("jobsort");
            String jobSortName = jsonObject.optString("jobsort_name");
            if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
                JSONObject areaJo = new JSONObject();
                areaJo.put("code", areaId);
                areaJo.put("name", areaName);
                KeyValueCache.put("13", areaJo.toString());
            }
            if (!TextUtils.isEmpty(jobSort) && !TextUtils.isEmpty(jobSortName)) {
                JSONObject jobSortJo = new JSONObject();
                jobSortJo.put("code", jobSort);
                jobSortJo.put("name", jobSortName);
                KeyValueCache.put("14", jobSortJo.toString());
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Asks a logged-in user without a stored phone to bind one. It does nothing unless the page is
     * visible and loaded.
     */
    private void checkAndShowPhoneBind() {
        if (!getUserVisibleHint() || scrollView.getVisibility() != View.VISIBLE)
            return;
        if (TextUtils.isEmpty(UserPreferences.getTokens())) {
            return;
        }
        if (TextUtils.isEmpty(UserPreferences.getPhone())) {
            PhoneBindDialog dialog = new PhoneBindDialog(getActivity());
            dialog.setListener(new PhoneBindDialog.PhoneDialogListener() {
                @Override
                public void onCancel() {
                    // Cancelling the dialog closes the whole host screen.
                    getActivity().finish();
                }

                @Override
                public void onSubmit(String phone, String code) {
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", phone);
                    params.put("vcode", code);
                    showLoadingDialog("");
                    NetWorkRequest.request(getActivity(), "save_mobile", params, new StringCallback() {
                        @Override
                        public void onResult(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // On success the phone is stored locally and the dialog closes. On
                                // failure only the message is shown and the dialog stays open.
                                if (jsonObject.optBoolean("success")) {
                                    ToastUtil.showToast(jsonObject.optString("msg"));
                                    UserPreferences.setPhone(phone);
                                    dialog.dismiss();
                                } else {
                                    ToastUtil.showToast(jsonObject.optString("msg"));
                                }
                            } catch (Exception e) {
                                LogUtils.logError(e.getLocalizedMessage());
                            } finally {
                                dismissLoadingDialog();
                            }
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    /**
     * Sets up the bottom buttons from the detail: phones, delivery, chat, the not-interested
     * state, and which bottom bar is shown.
     */
    private void bindJobDetail(@NonNull JSONObject data) {
        // Each phone field is decoded with the password_stream value as key. Empty results are
        // skipped, so the list holds between zero and three numbers.
        String key = data.optString("password_stream");
        String phone1 = MobileDecoder.decode(data.optString(""), key);
        String phone2 = MobileDecoder.decode(data.optString(""), key);
        String phone3 = MobileDecoder.decode(data.optString(""), key);

        // Cleared first, so a reload does not keep numbers from the previous bind.
        phoneNumbers.clear();
        if (!TextUtils.isEmpty(phone1)) {
            phoneNumbers.add(phone1);
        }
        if (!TextUtils.isEmpty(phone2)) {
            phoneNumbers.add(phone2);
        }
        if (!TextUtils.isEmpty(phone3)) {
            phoneNumbers.add(phone3);
        }
        if (phoneNumbers.size() == 0) {
            callPhoneButton.setVisibility(View.GONE);
        } else {
            callPhoneButton.setVisibility(View.VISIBLE);
        }
        // Only "0" hides the delivery button, and nothing here shows it again.
        String canApplyResume = data.optString("can_apply_resume");
        if (canApplyResume.equals("0")) {
            deliverResumeButton.setVisibility(View.GONE);
        }
        chatButton.setVisibility(TextUtils.equals(data.optString("allow_online_talk"), "1") ? View.VISIBLE : View.GONE);
        // effect_status 0 greys delivery and hides chat and phone. can_apply 0 only greys
        // delivery.
        boolean noPosition = data.optInt("effect_status") == 0;
        if (noPosition) {
            setDeliverButton(false, false, "");
            chatButton.setVisibility(View.GONE);
            callPhoneButton.setVisibility(View.GONE);
        }
        if (!noPosition && data.optInt("can_apply") == 0) {
            setDeliverButton(false, false, "");
        }
        // Chat extras are built only while chat stays visible. The card JSON carries type "1", the
        // job id and the resume id.
        if (chatButton.getVisibility() == View.VISIBLE) {
            try {
                chatParams.put("im_targetUserId", data.optString("job_qcloud_identifier"));
                chatParams.put("im_targetUserName", data.optString("rong_user_name"));
                chatParams.put("im_targetUserHead", data.optString("rong_photo"));
                chatParams.put("msg_template_content", data.optString("msg_template_content"));

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("chatCardType", "1");
                jsonObject.put("job_id", jobId);
                jsonObject.put("resume_id", data.optString("resume_id"));
                chatParams.put("cardInfo", jsonObject.toString());
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
        // The button's tag stores the not-interested state that toggleNotInterested reads.
        boolean uninterested = TextUtils.equals(data.optString("is_not_interested"), "1");
        uninterestedButton.setTag(uninterested ? "1" : "0");
        if (uninterested) {
            uninterestedButton.setText("已设置不感兴趣(点击取消)");
            goingChatButton.setVisibility(View.GONE);
            chatNextButton.setVisibility(View.GONE);
        }
        // The next button follows the pager's last-page check only while the chat bottom bar is
        // shown.
        if (chatBottomLayout.getVisibility() == View.VISIBLE) {
            if (((JobDetailSlideActivity) getActivity()).isLastPage()) {
                findViewOf(rootView, R.id.tv_chatNext).setVisibility(View.GONE);
            } else {
                findViewOf(rootView, R.id.tv_chatNext).setVisibility(View.VISIBLE);
            }
        }
        // Each bottom bar stays visible only if at least one of its buttons is visible. The outer
        // bar hides when both inner bars are hidden.
        if (isChatGoJobDetail) {//聊天进来是否
            if (chatNextButton.getVisibility() == View.VISIBLE ||
                    uninterestedButton.getVisibility() == View.VISIBLE ||
                    goingChatButton.getVisibility() == View.VISIBLE) {
                chatBottomLayout.setVisibility(View.VISIBLE);
            } else {
                chatBottomLayout.setVisibility(View.GONE);
            }
        } else {
            if (chatButton.getVisibility() == View.VISIBLE || callPhoneButton.getVisibility() == View.VISIBLE ||
                    deliverResumeButton.getVisibility() == View.VISIBLE) {
                defaultBottomLayout.setVisibility(View.VISIBLE);
            } else {
                defaultBottomLayout.setVisibility(View.GONE);
            }
        }
        if (defaultBottomLayout.getVisibility() == View.VISIBLE || chatBottomLayout.getVisibility() == View.VISIBLE) {
            bottomButtonLayout.setVisibility(View.VISIBLE);
        } else {
            bottomButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the ad id and link, then loads the banner. The ad view appears only once a bitmap
     * arrives.
     */
    private void showKuaimiDrainage(JSONObject jo) {
        JSONObject kuaimiDrainage = jo.optJSONObject("kuaimi_drainage");
        if (kuaimiDrainage != null) {
            advertId = kuaimiDrainage.optString("advert_id");
            recruitAdvView.setTag(kuaimiDrainage.optString("link"));
            ImageLoader.getInstance().loadImageWithCallback(getActivity(), kuaimiDrainage.optString("banner"),
                    recruitAdvView, bitmap -> showRecruitAdv(bitmap), false);
        }
    }

    private void showRecruitAdv(Bitmap bitmap) {
        if (bitmap != null) {
            recruitAdvView.setImageBitmap(bitmap);
            recruitAdvView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the recommended-positions screen for this job only when the flag is true.
     */
    private void showRecommendJobs(boolean flag) {
        if (flag) {
            Intent intent = new Intent(getActivity(), DeliverResumeRecommendPositionActivity.class);
            intent.putExtra("deliverResumeRecommendJobFlag", jobFlag);
            startActivity(intent);
        }
    }

    /**
     * The school banner needs both the object and its banner_url. The view stays hidden until the
     * image loads, and a null bitmap hides it.
     */
    private void showSchoolBanner(JSONObject jsonObject) {
        JSONObject schoolBannerObject = jsonObject.optJSONObject("is_show_school_banner");
        if (schoolBannerObject != null) {
            String bannerUrl = schoolBannerObject.optString("banner_url");
            if (!TextUtils.isEmpty(bannerUrl)) {
                bannerView.setTag(schoolBannerObject.optString("href_url"));
                ImageLoader.getInstance().loadImageCallbackOnly(getActivity(), bannerUrl, bitmap -> showBannerImage(bitmap));
            } else {
                bannerView.setVisibility(View.GONE);
            }
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    private void showBannerImage(Bitmap bitmap) {
        if (bitmap != null) {
            bannerView.setImageBitmap(bitmap);
            bannerView.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Requests jobs related to this job for the horizontal list.
     */
    private void loadSimilarJobs() {
        Map<String, String> params = new HashMap<>();
        params.put("job_flag", jobFlag);
        NetWorkRequest.request(getActivity(), "job_detail_similar", params, response -> onSimilarJobsResponse(response));
    }

    private void onSimilarJobsResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("success")) {
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                // An empty or missing array hides the section. A present page object sets the
                // section title before the adapter gets the jobs.
                if (jsonArray == null || jsonArray.length() <= 0) {
                    multiCompanyJobsLayout.setVisibility(View.GONE);
                    return;
                }
                JSONObject pageObject = jsonObject.optJSONObject("page");
                if (pageObject != null) {
                    multiCompanyJobsTitle.setText(pageObject.optString("title"));
                }
                multiCompanyJobsAdapter.setJobs(jsonArray);
            } else {
                multiCompanyJobsLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            LogUtils.logError(e.getLocalizedMessage());
            multiCompanyJobsLayout.setVisibility(View.GONE);
        }
    }
}
