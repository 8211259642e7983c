/*
 * Shows one candidate's resume inside ResumeDetailSlideActivity and runs the actions a recruiter
 * can take on it. onCreateView builds the views once, then loadResumeArgs reads the "data" map
 * from the arguments and asks the ResumeActions presenter to load the detail. The presenter
 * answers through the MainView callbacks: showOptions passes the JSON to bindResumeInfo, which
 * fills each section and keeps the contact, chat, share, report and bottom-button data in fields.
 * Later taps (call, invite, chat, more, send) read those fields, are often stopped first by
 * auditMessage, and then call the presenter or start activities whose results come back in
 * onActivityResult by request code. Per-resume messages and read ids gather in the host activity,
 * and onBack returns them to the host's caller.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.ResumeActions;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.ExceptionLogger;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.contract.MainView;
import com.lorrera.recruit.widget.ActiveChatPopup;
import com.lorrera.recruit.widget.AutoLineFeedWidget;
import com.lorrera.recruit.widget.ChatPositionPopup;
import com.lorrera.recruit.widget.CommonDialog;
import com.app.lorrera.widget.HighlightTextView;
import com.lorrera.recruit.widget.ResumeCollectionDialog;
import com.lorrera.recruit.widget.ResumeDetailDialog;
import com.lorrera.recruit.widget.ResumeReportDialog;
import com.lorrera.recruit.widget.ShareDialog;
import com.lorrera.recruit.widget.VirtualPhoneTipsDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays three roles at once. It handles clicks on its own views, it is the MainView the presenter
 * reports back to, and it is the ResumeDetailDialog listener that onClick registers on the
 * more-button sheet.
 */
public class ResumeDetailFragment extends BaseFragment implements OnClickListener, MainView,
        ResumeDetailDialog.ResumeDetailListener {
    /**
     * Request parameters taken from the fragment arguments. loadResumeArgs adds chat_job_id,
     * resume_source and, for search results, search_keyword to the map. The same map is sent again
     * when the chat screen (request 514) returns.
     */
    private HashMap<String, String> dataMap = new HashMap<>();
    private View rootView;
    private TextView resumeNameText, peopleNameText, contactInfoText, notMatchText, uploadInfoText, showNoticeText,
            lastLoginTimeText, warnMsgText, loginNoticeText, salaryAndStateText, chatText, errorButton;
    private ScrollView scrollView;
    private HighlightTextView baseInfoText, addressText, intentionJobText, hopeIndustryText, hopeAddressText,
            vocationLevelText, appraiseText;
    private ImageView headImage, sexImage, moreButton, sendResumeButton;
    /**
     * Both flags are set from basic_data is_fav and is_report. isFavorite decides whether
     * onCollection asks to remove the favorite or opens the collection dialog. It changes locally
     * only through toggleFavorite, while hideLoading sets isReported.
     */
    private boolean isFavorite = false, isReported = false;
    private RatingBar ratingBar;
    private View notMatchLine;
    private RelativeLayout applyBlueCollarArea, uploadInfoArea, bottomButtonArea, chatArea;
    private LinearLayout workArea, eduArea, projectArea, languageArea, skillArea, certificateArea, videoArea,
            resumeFileArea, lifePhotosArea, historyInfoArea, appraiseArea, workContentArea, jobIntentArea,
            achievementPhotosArea, pictureResumeArea, winningArea;
    private AutoLineFeedWidget videoWidget, picturesWidget, pictureResumeWidget, achievementWidget;
    /**
     * When this is "1", a tap on the chat button only leaves the page through onBack.
     */
    private String isShowChart;
    /**
     * resumeId, applyId, inviteId and position come from the argument map. extraId and optionalTag
     * are never assigned in this class and are passed as empty strings to presenter calls.
     */
    private String resumeId = "", applyId = "", inviteId = "", position = "", extraId = "", optionalTag = "";
    /**
     * personId comes from basic_data, mobilePhone from contact data, and the rong fields from
     * rong_data as the chat target. chatJobId is the job picked for chat, taken from request 85 or
     * from the contact data's job_id.
     */
    private String personId = "", mobilePhone = "", chatJobId = "", rongId = "", rongName = "", rongImage = "", recommendId = "";
    private String releaseJobId, releaseJobName, jobStateText, email, resumeSource, activeTime, msgTemplateContent;
    /**
     * The word each HighlightTextView emphasises. loadResumeArgs picks it by resume source, and
     * bindResumeInfo falls back to the chat job's station when it is still empty.
     */
    public String highlightKeyword = "";
    private ResumeActions presenter;
    /**
     * bottomButtons feeds the more sheet and is cut down by onTabSelected. reportData feeds the
     * report dialog. historyList is the remark history on display. chatJobs lists the positions
     * for the chat popup, and when it is empty, chat is refused.
     */
    private JSONArray bottomButtons = null, reportData = null, historyList = null, chatJobs = null;
    private JSONArray markData = null;// 收藏标签
    private JSONObject shareData = null;
    /**
     * Set from show_true_phone in the contact data, and false when that key is missing. While
     * false, every call goes through presenter.callMobilePhone rather than dialing mobilePhone,
     * and the contact button reads "临时号".
     */
    private boolean showTruePhone = true;
    /**
     * showLinkWay "1" makes invite open the web page directly, gives the contact button tags 1 to
     * 4 and shows the not-match option. Any other value sends invite and contact through the
     * presenter's download calls. A non-empty auditMessage stops most actions with a toast, and a
     * non-empty outAreaWord stops chat.
     */
    private String showLinkWay = "0", auditMessage, outAreaWord;
    private String searchKeyword;
    /**
     * Created lazily on the first chat that has no known job, then reused.
     */
    private ChatPositionPopup chatJobPopup = null;
    /**
     * True unless basic_data near_login_app is "1". A chat tap then first offers a phone call.
     */
    private boolean notOnline = false;
    /**
     * Whether basic_data had a non-empty activte_time. setUserVisibleHint reuses this to decide
     * whether the chat guide popup appears when the page becomes current.
     */
    private boolean hasActiveTime;
    private ActiveChatPopup chatGuidePopup;

    /** The positions to chat about with this candidate; the chosen one comes back on request 85. */
    @Override
    public void onChatJob() {
        Intent intent = new Intent(getActivity(), ResumeDetailChatJobActivity.class);
        intent.putExtra("targetId", rongId);
        intent.putExtra("targetUrl", rongImage);
        intent.putExtra("targetName", rongName);
        intent.putExtra("resumeId", resumeId);
        intent.putExtra("applyId", applyId);
        intent.putExtra("jobId", releaseJobId);
        // showLinkWay is passed unchanged as isDownResume.
        intent.putExtra("isDownResume", showLinkWay);
        startActivityForResult(intent, 85);
    }

    @Override
    public void onShare() {
        // Does nothing until bindResumeInfo has stored share_data. The title is read from the key
        // "share_tile" as spelled.
        if (shareData != null)
            new ShareDialog(getActivity(), "", shareData.optString("share_tile")
                    , shareData.optString("share_img"), shareData.optString("share_desc")
                    , shareData.optString("share_link")).show();
    }

    @Override
    public void onMark() {
        Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
        // The remark page returns on request 1385 with a "mark" JSON, which onActivityResult puts
        // at the head of the history.
        intent.putExtra("url", UrlConfig.buildAppcomUrl() + "remark&resume_id=" + resumeId);
        startActivityForResult(intent, 1385);
    }

    @Override
    public void onTabSelected(int position) {
        // Rebuilds bottomButtons without the entries that no longer apply. Position 1 drops
        // bottom_id 1, and positions 2 and 3 drop ids 1, 2 and 3. Any other position keeps
        // nothing, because neither branch matches. Example: ids [1,2,4] with position 1 gives
        // [2,4], and with position 2 gives [4]. Invite results call this with 3 and web-invite
        // results with 2.
        if (bottomButtons != null && bottomButtons.length() > 0) {
            JSONArray others = new JSONArray();
            for (int i = 0; i < bottomButtons.length(); i++) {
                JSONObject object = bottomButtons.optJSONObject(i);
                int id = object.optInt("bottom_id");
                if (position == 1 && id != 1)
                    others.put(object);
                else if ((position == 2 || position == 3) && id != 2 && id != 3 && id != 1) {
                    others.put(object);
                }
            }
            bottomButtons = null;
            bottomButtons = others;
        }
    }

    /**
     * Text and tag are replaced only when btnText is non-empty, so an earlier button text can
     * stay. The tag is the target passed to AppUtils.openUrl when the button is tapped.
     */
    @Override
    public void showDialog(int code, String btnText, String message, String type) {
        if (!TextUtils.isEmpty(btnText)) {
            errorButton.setText(btnText);
            errorButton.setTag(type);
        }
        showErrorMessage(code, message);
    }

    @Override
    public void onRetry() {
        // Reruns the whole argument read and load, which first puts the page back into the loading
        // state.
        loadResumeArgs();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    /**
     * Records this resume as read in the host. It then lowers UrlConfig.unreadApplyCount by one, never
     * below 0, and refreshes MainActivity's badges with argument 3.
     */
    @Override
    public void onLoad() {
        ((ResumeDetailSlideActivity) getActivity()).addResumeId(resumeId);
        if (UrlConfig.unreadApplyCount > 0) {
            UrlConfig.unreadApplyCount--;
            MainActivity.instance.refreshBadges(3);
        }
    }

    @Override
    public void onReport() {
        // Once reported, only a notice dialog appears and the reason picker is not opened.
        if (isReported) {
            new CommonDialog(getActivity(), "您已举报过该简历了,我们会仔细核实", 1).show();
            return;
        }
        new ResumeReportDialog(getActivity(), reportData, new ResumeReportDialog.OnReportSelectListener() {

            @Override
            public void onReportSelected(String reportId) {
                // The reason id picked from reportData goes to the presenter together with this
                // resume.
                presenter.reportResume(reportId, resumeId);
            }
        }).show();
    }

    @Override
    public void showLoading(String text) {
        showLoadingDialog(getActivity(), text);
    }

    @Override
    public void onCollection() {
        // A favorited resume asks for confirmation and then sends an empty mark and id. Otherwise
        // the collection dialog offers the markData tags and the shown name. Either way the
        // presenter gets the current isFavorite, and the field itself changes only through
        // toggleFavorite.
        if (isFavorite) {
            CommonDialog dialog = new CommonDialog(getActivity(), "是否取消收藏", 2);
            dialog.setButtonTexts("确定", "取消");
            dialog.setCallback(new CommonDialog.ButtonCallback() {
                @Override
                public void onConfirm() {
                    presenter.toggleFavorite(isFavorite, "", "", resumeId);
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        } else {
            // resumeNameText holds the user_name set in fillBasicData, so before loading it is
            // whatever the layout shows.
            new ResumeCollectionDialog(getActivity(), markData, resumeNameText.getText().toString(), new ResumeCollectionDialog.ResumeCollectionListener() {
                @Override
                public void onSubmitted(String mark, String id) {
                    presenter.toggleFavorite(isFavorite, mark, id, resumeId);
                }
            }).show();
        }

    }

    @Override
    public void openPage(Activity activity, String message) {
        showConfirmDialog(activity, message);
    }

    @Override
    public void showErrorMessage(int code, String message) {
        // Code 2 means the content is loaded: the scroll view, bottom bar, send and more buttons
        // are shown. Any other code hides them all. This class uses 1 for loading at the start of
        // a load, 2 after binding and 3 for failures.
        scrollView.setVisibility(code == 2 ? View.VISIBLE : View.GONE);
        bottomButtonArea.setVisibility(code == 2 ? View.VISIBLE : View.GONE);
        sendResumeButton.setVisibility(code == 2 ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(code == 2 ? View.VISIBLE : View.GONE);
        setLoadingState(code, scrollView, message);
        // The retry or target button appears only for code 3, and only when showDialog has already
        // put text on it.
        errorButton.setVisibility(code == 3 && !TextUtils.isEmpty(errorButton.getText()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showOptions(JSONObject data) {
        // The presenter delivers the resume JSON here. A null object ends in the "暂无信息" error
        // state.
        bindResumeInfo(data);
    }

    @Override
    public void showMessage(String message) {
        ((ResumeDetailSlideActivity) getActivity()).extraData.put(resumeId, message);
    }

    @Override
    public void onAudition() {
        // Opens the presenter's interview-result picker, anchored on the more button, with status
        // 4 and no listener.
        presenter.showInterviewResultPicker(moreButton, 4, resumeId, applyId, inviteId, "", optionalTag, null);
    }

    public void sendResume() {
        // A pending audit message stops the send. Otherwise the presenter gets status 7 and the
        // share data as a JSON string, or null when none was loaded.
        if (showAuditMessageIfAny())
            return;
        presenter.setBottomStatus(7, resumeId, applyId, inviteId, extraId, optionalTag, shareData != null ? shareData.toString() : null);
    }

    public void toggleFavorite() {
        // Flips only the local flag, so the next onCollection picks the other dialog. No server
        // call is made here.
        isFavorite = !isFavorite;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Invite result: marks this resume with "-1", prunes the buttons as for tab 3, and returns
        // so that the later checks are skipped.
        if (requestCode == 1380 && resultCode == Activity.RESULT_OK) {
            showMessage("-1");
            onTabSelected(3);
            return;
        }
        if (requestCode == 85 && resultCode == Activity.RESULT_OK) {
            // The job the recruiter picked for chat. showWithTitle later uses it instead of the
            // popup.
            chatJobId = data.getStringExtra("job_id");
        }
        if (requestCode == 513 && resultCode == Activity.RESULT_OK) {
            // Web invite page result. It has the same effect as the invite screen but prunes as
            // for tab 2.
            onTabSelected(2);
            showMessage("-1");
        }
        // Remark result. It is taken whenever data is non-null, whatever the result code.
        if (requestCode == 1385 && data != null) {
            try {
                String mark = data.getStringExtra("mark");
                if (!TextUtils.isEmpty(mark)) {
                    if (historyList == null) {
                        historyList = new JSONArray();
                    }
                    // A mark that is not valid JSON throws here, before historyList changes, and
                    // the catch below drops it.
                    JSONObject object = new JSONObject(mark);
                    // 新备注插入到历史记录最前面
                    historyList.put(new Object());
                    for (int i = historyList.length() - 1; i > 0; i--) {
                        historyList.put(i, historyList.optJSONObject(i - 1));
                    }
                    historyList.put(0, object);
                    // Redraws the section from the updated array, so the new remark is among the
                    // first two entries shown.
                    fillHistory(historyList);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
        if (requestCode == 514) {
            // Coming back from chat (request 514) reloads the same resume with the same
            // parameters, whatever the result code.
            presenter.loadResumeDetail(dataMap);
        }
    }

    public void goBack() {
        onBack();
    }

    @Override
    public void onBack() {
        // Hands the host's extraData map and list of read resume ids to the host's caller with
        // RESULT_OK, then finishes the host activity rather than just this page.
        Intent data = new Intent();
        data.putExtra("returnResumeListData", ((ResumeDetailSlideActivity) getActivity()).extraData);
        data.putStringArrayListExtra("hasReadResumeList", ((ResumeDetailSlideActivity) getActivity()).getResumeIds());
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        // The base class sees the click first. The ids below are then matched one by one.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.iv_back) {
            onBack();
        } else if (id == R.id.tv_getContactInfo) {
            contactCandidate();
        } else if (id == R.id.tv_invite) {
            if (showAuditMessageIfAny())
                return;
            // With contact shown, invite goes straight to the web page (request 513). Otherwise
            // the presenter's download runs with "invite", and showWithTitle opens the same page
            // when it is later called with type "invite".
            if (showLinkWay.equals("1")) {
                Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                intent.putExtra("url", UrlConfig.buildAppcomUrl() + "invite&resume_id=" + resumeId + "&apply_id=" + applyId);
                startActivityForResult(intent, 513);
            } else {
                presenter.downloadResume(resumeId, "check", "invite", recommendId);
            }
        } else if (id == R.id.tv_chat) {
            // The order of the checks matters. The isShowChart exit comes first, then the audit
            // message, the out-of-area word, and finally the offline prompt.
            if (TextUtils.equals("1", isShowChart)) {
                onBack();
                return;
            }
            if (showAuditMessageIfAny())
                return;
            if (!TextUtils.isEmpty(outAreaWord)) {
                ToastUtils.showToast(outAreaWord);
                return;
            }
            if (notOnline) {
                // For an offline candidate the confirm button calls and the cancel button chats.
                // Both chat paths pay through requestChatPay with "0" and then open the chat or
                // the job popup.
                CommonDialog dialog = new CommonDialog(getActivity(), "求职者近期未在线，拨打电话效率更高哦~", 2);
                dialog.setButtonTexts("打电话", "立即沟通");
                dialog.setCallback(new CommonDialog.ButtonCallback() {
                    @Override
                    public void onConfirm() {
                        contactCandidate();
                    }

                    @Override
                    public void onCancel() {
                        presenter.requestChatPay(resumeId, releaseJobId, resumeSource, "0", () -> openChatOrPopup());
                    }
                });
                dialog.show();
                return;
            }
            presenter.requestChatPay(resumeId, releaseJobId, resumeSource, "0", () -> openChatOrPopup());
        } else if (id == R.id.iv_getMore) {

            // The sheet is built from the current bottomButtons and flags, so pruning by
            // onTabSelected shows up the next time it opens. This fragment gets the sheet's
            // callbacks.
            ResumeDetailDialog sheetFragment = new ResumeDetailDialog(getActivity(), bottomButtons
                    , isFavorite, isReported);

            sheetFragment.setTip(auditMessage);
            sheetFragment.setListener(this);
            sheetFragment.show();

        } else if (id == R.id.iv_sendResume) {
            sendResume();
        } else if (id == R.id.tv_uploadInfo) {
            // The link comes from audit_data link, which fillBasicData stores as the tag. An empty
            // link opens nothing.
            String uploadUrl = AppUtils.getTagString(uploadInfoText);
            if (!TextUtils.isEmpty(uploadUrl)) {
                AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", uploadUrl);
            }
        } else if (id == R.id.tv_notMatch) {
            if (!TextUtils.isEmpty(auditMessage)) {
                ToastUtils.showToast(auditMessage);
                return;
            }
            // Asks before marking the resume unsuitable. On confirm the presenter gets rongId, not
            // resumeId.
            CommonDialog dialog = new CommonDialog(getActivity(), "确定该简历不符合应聘职位的要求，不需要参加面试？", 2);
            dialog.setButtonTexts("确定", "取消");
            dialog.show();
            dialog.setCallback(new CommonDialog.ButtonCallback() {

                @Override
                public void onConfirm() {
                    presenter.setUnsuitable(rongId);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (id == R.id.tv_errorBtn) {
            // Opens whatever target showDialog last stored as the button's tag.
            AppUtils.openUrl(getActivity(), AppUtils.getTagString(errorButton), false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root view and the presenter are created only once per fragment instance. When the
        // fragment's view is recreated, the kept view is removed from its old parent first,
        // because a view may have only one parent.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.enp_fragment_resume_detail, null);
            presenter = DataFactory.getInstance().createResumeActions();
            presenter.attach(this, getActivity());
            initViews();
        }
        ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
        if (parentViewGroup != null) {
            parentViewGroup.removeView(rootView);
        }
        // Runs on every onCreateView, so each view recreation loads the resume again.
        loadResumeArgs();
        return rootView;
    }

    private void loadResumeArgs() {
        try {
            // Puts the page into the loading state before any request is made.
            showErrorMessage(1, "");
            Bundle params = getArguments();
            if (params != null) {
                // When the arguments are null nothing is requested and the page stays in the
                // loading state. A "data" entry that is not a HashMap throws and ends in the
                // "暂无信息" state.
                dataMap = (HashMap<String, String>) params.getSerializable("data");
                if (dataMap != null && !dataMap.isEmpty()) {
                    resumeId = AppUtils.getValue(dataMap, "resume_id");
                    applyId = AppUtils.getValue(dataMap, "apply_id");
                    inviteId = AppUtils.getValue(dataMap, "invite_id");
                    position = AppUtils.getValue(dataMap, "position");
                    isShowChart = AppUtils.getValue(dataMap, "isShowChart");
                    recommendId = AppUtils.getValue(dataMap, "recommend_id");
                    releaseJobId = AppUtils.getValue(dataMap, "releaseJobId");
                    resumeSource = AppUtils.getValue(dataMap, "resumeSource");
                    releaseJobName = AppUtils.getValue(dataMap, "releaseJobName");
                    AppUtils.getValue(dataMap, "releaseJobFlag");
                    searchKeyword = AppUtils.getValue(dataMap, "searchResumeKeyword");
                    // Sources 1 and 3 highlight the job name. Source 2 highlights the search
                    // keyword and also sends it as search_keyword. Other sources keep the current
                    // keyword.
                    dataMap.put("chat_job_id", releaseJobId);
                    dataMap.put("resume_source", resumeSource);
                    if (TextUtils.equals(resumeSource, "1") || TextUtils.equals(resumeSource, "3"))
                        highlightKeyword = releaseJobName;
                    else if (TextUtils.equals(resumeSource, "2")) {
                        highlightKeyword = searchKeyword;
                        dataMap.put("search_keyword", highlightKeyword);
                    }
                    presenter.loadResumeDetail(dataMap);
                } else {
                    showErrorMessage(3, "对不起没找到你要的简历");
                }
            }

        } catch (Exception e) {
            showErrorMessage(3, "暂无信息");
            e.getLocalizedMessage();
        }

    }

    private void initViews() {
        // initLoadingLayout runs first, so the loading views exist before showErrorMessage is
        // first called from loadResumeArgs.
        initLoadingLayout(rootView);
        resumeNameText = (TextView) rootView.findViewById(R.id.tv_resume_name);
        errorButton = (TextView) findClickableView(rootView, R.id.tv_errorBtn, true);
        peopleNameText = (TextView) rootView.findViewById(R.id.tv_resumePeopleName);
        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        baseInfoText = (HighlightTextView) rootView.findViewById(R.id.tv_userBaseInfo);
        addressText = (HighlightTextView) rootView.findViewById(R.id.tv_address);
        headImage = (ImageView) rootView.findViewById(R.id.iv_header);
        sexImage = (ImageView) rootView.findViewById(R.id.iv_sex);
        warnMsgText = (TextView) findView(rootView, R.id.tv_warnMsg);
        uploadInfoText = (TextView) findClickableView(rootView, R.id.tv_uploadInfo, true);
        showNoticeText = (TextView) findView(rootView, R.id.tv_showNotice);
        notMatchText = (TextView) findClickableView(rootView, R.id.tv_notMatch, true);
        notMatchLine = findView(rootView, R.id.view_notMatchLine);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        bottomButtonArea = (RelativeLayout) rootView.findViewById(R.id.rl_bottomBtn);
        workContentArea = (LinearLayout) rootView.findViewById(R.id.ll_workContentArea);
        jobIntentArea = (LinearLayout) rootView.findViewById(R.id.jobIntentArea);
        intentionJobText = (HighlightTextView) rootView.findViewById(R.id.tv_intentionJob);
        hopeIndustryText = (HighlightTextView) rootView.findViewById(R.id.tv_hopehangye);
        hopeAddressText = (HighlightTextView) rootView.findViewById(R.id.tv_hopeAddress);
        vocationLevelText = (HighlightTextView) rootView.findViewById(R.id.tv_vocationLevel);
        loginNoticeText = (TextView) findView(rootView, R.id.tv_loginNotice);
        salaryAndStateText = (TextView) findView(rootView, R.id.tv_salaryAndState);
        uploadInfoArea = (RelativeLayout) findView(rootView, R.id.rl_uploadInfoArea);
        appraiseArea = (LinearLayout) rootView.findViewById(R.id.ll_appraiseArea);
        appraiseText = (HighlightTextView) rootView.findViewById(R.id.tv_appreaise);

        workArea = (LinearLayout) rootView.findViewById(R.id.ll_workArea);
        winningArea = (LinearLayout) findClickableView(rootView, R.id.ll_winningArea, false);
        eduArea = (LinearLayout) rootView.findViewById(R.id.eduArea);

        videoArea = (LinearLayout) rootView.findViewById(R.id.resumeVideoArea);
        resumeFileArea = (LinearLayout) rootView.findViewById(R.id.ll_resumeFileArea);

        lifePhotosArea = (LinearLayout) rootView.findViewById(R.id.lifePhotosArea);
        projectArea = (LinearLayout) rootView.findViewById(R.id.projectArea);
        languageArea = (LinearLayout) rootView.findViewById(R.id.languageArea);
        skillArea = (LinearLayout) rootView.findViewById(R.id.skillArea);
        certificateArea = (LinearLayout) rootView.findViewById(R.id.certificateArea);
        historyInfoArea = (LinearLayout) rootView.findViewById(R.id.ll_historyInfoArea);
        achievementPhotosArea = (LinearLayout) rootView.findViewById(R.id.ll_achievementPhotosArea);

        pictureResumeArea = (LinearLayout) rootView.findViewById(R.id.ll_pictureResumeArea);
        pictureResumeWidget = rootView.findViewById(R.id.autoLineFeedWidgetPictureResume);
        achievementWidget = rootView.findViewById(R.id.autoLineFeedWidget_achievement);
        videoWidget = rootView.findViewById(R.id.videoAutoLineFeedWidget);
        picturesWidget = rootView.findViewById(R.id.al_pictureResume);
        applyBlueCollarArea = (RelativeLayout) rootView.findViewById(R.id.rl_applyBlueCollar);
        chatArea = (RelativeLayout) rootView.findViewById(R.id.rl_chat);
        lastLoginTimeText = (TextView) rootView.findViewById(R.id.tv_lastLoginTime);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        contactInfoText = (TextView) rootView.findViewById(R.id.tv_getContactInfo);
        contactInfoText.setOnClickListener(this);
        rootView.findViewById(R.id.tv_invite).setOnClickListener(this);
        chatText = (TextView) rootView.findViewById(R.id.tv_chat);
        chatText.setOnClickListener(this);
        moreButton = (ImageView) findClickableView(rootView, R.id.iv_getMore, true);
        sendResumeButton = (ImageView) findClickableView(rootView, R.id.iv_sendResume, true);
        // The not-match option stays hidden until the contact data sets showLinkWay to "1".
        notMatchText.setVisibility(View.GONE);
        notMatchLine.setVisibility(View.GONE);
    }

    /**
     * Shows the remark history with at most two entries while collapsed, and a toggle when there
     * are more. Example: 5 entries show 2, a tap shows all 5, and another tap shows 2 again.
     */
    private void fillHistory(JSONArray history) {
        try {
            if (history != null && history.length() > 0) {
                historyInfoArea.setVisibility(View.VISIBLE);
                final LinearLayout moreItems = (LinearLayout) rootView.findViewById(R.id.ll_historyTotal);
                final TextView shrinkText = (TextView) rootView.findViewById(R.id.tv_historyMore);
                // This local moreButton is the history toggle layout and hides the more ImageView
                // field within this method.
                final LinearLayout moreButton = (LinearLayout) rootView.findViewById(R.id.ll_historyMore);
                moreItems.removeAllViews();
                if (history.length() > 2) {
                    moreButton.setVisibility(View.VISIBLE);
                    // The toggle's tag holds the expanded state: false means collapsed. It is
                    // reset on every fill, and the click listener is replaced as well.
                    moreButton.setTag(false);
                    addHistoryItems(2, history, moreItems);
                } else {
                    moreButton.setVisibility(View.GONE);
                    addHistoryItems(history.length(), history, moreItems);
                }
                moreButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View clickedView) {

                        // Collapsed leads to expanding, which shows all entries and the up arrow.
                        // Any other tag collapses back to two entries with the down arrow. The
                        // listener reads the array passed to this call, so a new remark takes
                        // effect only through a new fillHistory call.
                        if (clickedView.getTag() != null && !(Boolean) clickedView.getTag()) {
                            moreButton.setTag(true);
                            moreItems.removeAllViews();
                            Drawable shrinkIcon = getResources().getDrawable(R.mipmap.enp_arrow_up_icon);
                            shrinkIcon.setBounds(0, 0, shrinkIcon.getMinimumWidth(), shrinkIcon.getMinimumHeight());
                            shrinkText.setCompoundDrawables(null, null, shrinkIcon, null);
                            shrinkText.setCompoundDrawablePadding(6);
                            addHistoryItems(history.length(), history, moreItems);
                        } else {
                            moreButton.setTag(false);
                            moreItems.removeAllViews();
                            Drawable expandIcon = getResources().getDrawable(R.mipmap.enp_mod_btn_lowe);
                            expandIcon.setBounds(0, 0, expandIcon.getMinimumWidth(), expandIcon.getMinimumHeight());
                            shrinkText.setCompoundDrawables(null, null, expandIcon, null);
                            shrinkText.setCompoundDrawablePadding(6);
                            addHistoryItems(2, history, moreItems);
                        }
                    }
                });
            } else {
                historyInfoArea.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            historyInfoArea.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    /**
     * Adds the first maxItems entries, each showing its time and content. The callers never pass
     * more than history.length().
     */
    private void addHistoryItems(int maxItems, JSONArray history, LinearLayout container) {
        for (int i = 0; i < maxItems; i++) {
            JSONObject item = history.optJSONObject(i);
            View historyView = inflateHistoryItem();
            TextView timeText = (TextView) historyView.findViewById(R.id.tv_historyTime);
            TextView historyPositionText = (TextView) historyView.findViewById(R.id.tv_historyPosition);
            timeText.setText(item.optString("time"));
            historyPositionText.setText(item.optString("content"));
            container.addView(historyView);
        }
    }

    /**
     * Builds the life photo grid in pictureResumeWidget. Null or empty input hides the section.
     */
    private void fillLifePhotos(JSONArray photos) {
        if (photos == null || photos.length() == 0) {
            lifePhotosArea.setVisibility(View.GONE);
            return;
        }
        try {
            // The thumbnail and full-size lists are filled in the same order, so a tile's index
            // selects the same photo in both when the viewer opens at that index.
            final ArrayList<String> thumbSet = new ArrayList<>();
            final ArrayList<String> bigSet = new ArrayList<>();
            lifePhotosArea.setVisibility(View.VISIBLE);
            pictureResumeWidget.removeAllViews();
            pictureResumeWidget.setSpacing(8, 15);
            for (int i = 0; i < photos.length(); i++) {
                final JSONObject photo = photos.optJSONObject(i);
                View photoView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.enp_fragment_resume_detail_life_photo_item, null);
                ImageView photoImage = (ImageView) photoView.findViewById(R.id.iv_image);
                String thumbUrl = photo.optString("thumb_img");
                String bigUrl = photo.optString("img");
                thumbSet.add(thumbUrl);
                bigSet.add(bigUrl);
                ImageLoader.getInstance().display(getActivity(), thumbUrl, photoImage, R.mipmap.enp_weijiazaizhaopianx1);
                photoView.setTag(i);
                final int index = i;
                photoView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LookAtTheBigPictureActivity.start(getActivity(), index, thumbSet, bigSet);
                    }
                });
                pictureResumeWidget.addView(photoView);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

    /**
     * Builds the achievement photo grid in the same way as fillLifePhotos, using achievementWidget
     * and its own thumbnail and full-size lists.
     */
    private void fillAchievements(JSONArray achievements) {
        if (achievements == null || achievements.length() == 0) {
            achievementPhotosArea.setVisibility(View.GONE);
            return;
        }
        try {
            final ArrayList<String> thumbSet = new ArrayList<>();
            final ArrayList<String> bigSet = new ArrayList<>();
            achievementPhotosArea.setVisibility(View.VISIBLE);
            achievementWidget.removeAllViews();
            achievementWidget.setSpacing(8, 15);
            for (int i = 0; i < achievements.length(); i++) {
                JSONObject achievement = achievements.optJSONObject(i);
                View achievementView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.enp_fragment_resume_detail_life_photo_item, null);
                ImageView photoImage = (ImageView) achievementView.findViewById(R.id.iv_image);
                String thumbUrl = achievement.optString("thumb_img");
                String bigUrl = achievement.optString("img");
                thumbSet.add(thumbUrl);
                bigSet.add(bigUrl);
                ImageLoader.getInstance().display(getActivity(), thumbUrl, photoImage, R.mipmap.enp_weijiazaizhaopianx1);
                achievementView.setTag(i);
                final int index = i;
                achievementView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LookAtTheBigPictureActivity.start(getActivity(), index, thumbSet, bigSet);
                    }
                });
                achievementWidget.addView(achievementView);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Shows one cover tile per video. A tap plays that item's video_url in PLVideoTextureActivity.
     */
    private void fillVideos(JSONArray videos) {
        if (videos == null || videos.length() == 0) {
            videoArea.setVisibility(View.GONE);
            return;
        }
        videoArea.setVisibility(View.VISIBLE);
        videoWidget.removeAllViews();
        videoWidget.setSpacing(8, 15);
        for (int i = 0; i < videos.length(); i++) {
            JSONObject videoItem = videos.optJSONObject(i);
            String imageUrl = videoItem.optString("video_image_url");
            final String url = videoItem.optString("video_url");
            View videoView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.enp_fragment_resume_detail_video_item, null);
            ImageView videoImage = (ImageView) videoView.findViewById(R.id.iv_image);
            ImageLoader.getInstance().display(getActivity(), imageUrl, videoImage, R.mipmap.enp_weijiazaizhaopianx1);
            videoView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    AppUtils.startActivityWithExtra(getActivity(), PLVideoTextureActivity.class, "videoUrl", url);

                }
            });
            videoWidget.addView(videoView);
        }
    }

    /**
     * Shows either the attached documents or the picture resume, never both. A null annex hides
     * the area.
     */
    private void fillAttachments(JSONObject annex) {
        if (annex == null) {
            pictureResumeArea.setVisibility(View.GONE);
            return;
        }
        // Both notices are hidden first, and then only the branch that renders turns its own
        // notice on.
        loginNoticeText.setVisibility(View.GONE);
        showNoticeText.setVisibility(View.GONE);
        JSONArray images = annex.optJSONArray("pic_list");
        JSONArray attachments = annex.optJSONArray("doc_list");
        // The area is visible when either list has entries.
        pictureResumeArea.setVisibility((images != null && images.length() > 0) || (attachments != null && attachments.length() > 0) ? View.VISIBLE : View.GONE);
        resumeFileArea.removeAllViews();
        // Documents take priority. Once they are listed, the picture grid is hidden, the login
        // notice is shown and the method returns, so the images are never drawn. A failure logs
        // the error, hides the area and falls through to the image branch.
        if (attachments != null && attachments.length() > 0) {
            try {
                for (int i = 0; i < attachments.length(); i++) {
                    final JSONObject attachment = attachments.optJSONObject(i);
                    View attachmentView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.enp_item_resume_file, resumeFileArea, false);
                    TextView fileNameText = (TextView) attachmentView.findViewById(R.id.tv_fileName);
                    fileNameText.setText(attachment.optString("file_name"));
                    final String url = attachment.optString("url");
                    attachmentView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppUtils.openFile(url, getActivity());
                        }
                    });
                    resumeFileArea.addView(attachmentView);
                }
                picturesWidget.setVisibility(View.GONE);
                loginNoticeText.setVisibility(View.VISIBLE);
                return;
            } catch (Exception e) {
                ExceptionLogger.logException(e.getLocalizedMessage());
                pictureResumeArea.setVisibility(View.GONE);
            }
        }
        if (images != null && images.length() > 0) {
            try {
                final ArrayList<String> bigSet = new ArrayList<>();
                picturesWidget.removeAllViews();
                picturesWidget.setSpacing(10, 10);
                for (int i = 0; i < images.length(); i++) {
                    final JSONObject photo = images.optJSONObject(i);
                    View photoView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.enp_fragment_resume_detail_life_photo_item, null);
                    ImageView photoImage = (ImageView) photoView.findViewById(R.id.iv_image);
                    // Picture resume entries have only "url", so the same list serves as both
                    // thumbnails and full-size images in the viewer.
                    String thumbUrl = photo.optString("url");
                    bigSet.add(thumbUrl);
                    ImageLoader.getInstance().display(getActivity(), thumbUrl, photoImage, R.mipmap.enp_weijiazaizhaopianx1);
                    photoView.setTag(i);
                    final int index = i;
                    photoView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            LookAtTheBigPictureActivity.start(getActivity(), index, bigSet, bigSet);
                        }
                    });
                    picturesWidget.addView(photoView);
                }
                showNoticeText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.getLocalizedMessage();
                pictureResumeArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each line is "language • level • certificate", and each optional part is appended only when
     * it is non-empty. Example: "English" with an empty level and cert "CET-6" gives "English •
     * CET-6". An entry that is not an object throws JSONException and hides the whole section.
     */
    private void fillLanguages(JSONArray languages) {
        if (languages == null || languages.length() == 0) {
            languageArea.setVisibility(View.GONE);
            return;
        }
        try {
            languageArea.setVisibility(View.VISIBLE);
            LinearLayout languageAreaContent = (LinearLayout) rootView.findViewById(R.id.language_content_area);
            languageAreaContent.removeAllViews();
            for (int i = 0; i < languages.length(); i++) {
                JSONObject jsonObject = languages.getJSONObject(i);
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.enp_common_resume_language_content,
                        languageAreaContent, false);
                HighlightTextView contentText = (HighlightTextView) view.findViewById(R.id.tv_content);
                String language = jsonObject.optString("language_text");
                if (!TextUtils.isEmpty(jsonObject.optString("skill_level_text"))) {
                    language += " • " + jsonObject.optString("skill_level_text");
                }
                if (!TextUtils.isEmpty(jsonObject.optString("cert_name"))) {
                    language += " • " + jsonObject.optString("cert_name");
                }
                contentText.setHighlightText(Html.fromHtml(language), highlightKeyword);
                languageAreaContent.addView(view);
            }
        } catch (JSONException e) {
            languageArea.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void fillSkills(JSONArray skills) {
        try {
            if (skills != null && skills.length() > 0) {
                skillArea.setVisibility(View.VISIBLE);
                LinearLayout skillAreaContent = (LinearLayout) rootView.findViewById(R.id.skill_content_area);
                skillAreaContent.removeAllViews();
                for (int i = 0; i < skills.length(); i++) {
                    JSONObject jsonObject = skills.getJSONObject(i);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.enp_common_resume_language_content,
                            skillAreaContent, false);
                    HighlightTextView contentText = (HighlightTextView) view.findViewById(R.id.tv_content);
                    String skill = jsonObject.optString("skill_name");
                    String skillLevel = jsonObject.optString("skill_level_text");
                    // The separator appears only when both name and level are present. Example:
                    // "Java" with an empty level gives "Java", and "Java" with "Expert" gives
                    // "Java • Expert".
                    String skillText = MessageFormat.format("{0}{1}{2}", skill, TextUtils.isEmpty(skill) || TextUtils.isEmpty(skillLevel) ? "" : " • ", skillLevel);
                    contentText.setHighlightText(skillText, highlightKeyword);
                    skillAreaContent.addView(view);
                }
            } else {
                skillArea.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            skillArea.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void fillWinning(JSONArray winningArray) {
        try {
            if (winningArray != null && winningArray.length() > 0) {
                winningArea.setVisibility(View.VISIBLE);
                LinearLayout winningAreaContent = (LinearLayout) rootView.findViewById(R.id.winning_content_area);
                winningAreaContent.removeAllViews();
                for (int i = 0; i < winningArray.length(); i++) {
                    JSONObject winning = winningArray.optJSONObject(i);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.enp_common_resume_language_content,
                            winningAreaContent, false);
                    HighlightTextView contentText = (HighlightTextView) view.findViewById(R.id.tv_content);
                    String shortTime = winning.optString("short_time");
                    String winningName = winning.optString("winning_name");
                    String description = winning.optString("winning_desc");
                    StringBuilder builder = new StringBuilder(shortTime);
                    // The separator needs a non-empty time and a non-empty name, and a description
                    // is added in parentheses. Example: time "T", name "Award" and description
                    // "desc" give "T • Award(desc)". Any exception hides the section.
                    builder.append(builder.length() <= 0 || TextUtils.isEmpty(winningName) ? "" : " • ")
                            .append(winningName).append(TextUtils.isEmpty(description) ? "" : "(" + description + ")");
                    contentText.setHighlightText(builder.toString(), highlightKeyword);
                    winningAreaContent.addView(view);
                }
            } else {
                winningArea.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            winningArea.setVisibility(View.GONE);
        }
    }

    // 证书
    public void fillCertificates(JSONArray certificates) {
        try {
            if (certificates != null && certificates.length() > 0) {
                certificateArea.setVisibility(View.VISIBLE);
                LinearLayout certificateAreaContent = (LinearLayout) rootView.findViewById(R.id.certificate_content_area);
                certificateAreaContent.removeAllViews();
                for (int i = 0; i < certificates.length(); i++) {
                    JSONObject jsonObject = certificates.getJSONObject(i);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.enp_common_resume_language_content,
                            certificateAreaContent, false);
                    HighlightTextView contentText = (HighlightTextView) view.findViewById(R.id.tv_content);
                    String certificateName = jsonObject.optString("certificate_name");
                    String gainTime = jsonObject.optString("gain_time");
                    String certificateText = MessageFormat.format("{0}{1}{2}", certificateName, TextUtils.isEmpty(certificateName) || TextUtils.isEmpty(gainTime) ? "" : " • ", gainTime);
                    contentText.setHighlightText(certificateText, highlightKeyword);
                    certificateAreaContent.addView(view);
                }
            } else {
                certificateArea.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            certificateArea.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void fillProjects(JSONArray projects) {
        try {
            if (projects != null && projects.length() > 0) {
                projectArea.setVisibility(View.VISIBLE);
                // 给projectAreaContent布局添加内容项
                LinearLayout projectAreaContent = (LinearLayout) rootView.findViewById(R.id.project_content_area);
                // 遍历展示项目经历
                projectAreaContent.removeAllViews();
                for (int i = 0; i < projects.length(); i++) {
                    JSONObject jsonObject = projects.getJSONObject(i);
                    View view = inflateContentItem();
                    HighlightTextView item1 = (HighlightTextView) view.findViewById(R.id.tv_01);// 工作时间
                    HighlightTextView item2 = (HighlightTextView) view.findViewById(R.id.tv_02);// 项目名称 . 我的职务
                    TextView item3 = (HighlightTextView) view.findViewById(R.id.tv_03);
                    HighlightTextView item4 = (HighlightTextView) view.findViewById(R.id.tv_04);// 项目描述
                    item3.setVisibility(View.GONE);
                    // An empty end_time is shown as "今".
                    item1.setHighlightText(jsonObject.optString("start_time") + " - " +
                            (jsonObject.optString("end_time").equals("") ? "今" : jsonObject.optString("end_time")), highlightKeyword);
                    String name = jsonObject.optString("project_name");
                    String job = jsonObject.optString("duty");
                    // The separator inside the grey font tag is added only when duty is non-empty.
                    // The string goes through Html.fromHtml so that the tag takes effect.
                    item2.setHighlightText(Html.fromHtml(name + " <font color=#F1F1F1> " + (TextUtils.isEmpty(jsonObject.optString("duty")) ? "" : " • ") + " </font>" + job), highlightKeyword);
                    String description = jsonObject.optString("project_detail");
                    if (!TextUtils.isEmpty(description)) {
                        item4.setVisibility(View.VISIBLE);
                        item4.setHighlightText(description, highlightKeyword);
                    } else {
                        item4.setVisibility(View.GONE);
                    }
                    projectAreaContent.addView(view);
                }
            } else {
                projectArea.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            projectArea.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    /**
     * Trainings are appended to the education container only when there is at least one education
     * entry. With no education entries the section is hidden even when trainings exist.
     */
    private void fillEducation(JSONArray edus, JSONArray trains) {
        try {
            if (edus != null && edus.length() > 0) {
                eduArea.setVisibility(View.VISIBLE);
                // 给eduAreaContent布局添加内容项
                LinearLayout eduAreaContent = (LinearLayout) rootView.findViewById(R.id.edu_content_area);
                // 遍历展示教育经历
                eduAreaContent.removeAllViews();
                for (int i = 0; i < edus.length(); i++) {
                    JSONObject jsonObject = edus.optJSONObject(i);
                    View view = inflateContentItem();
                    HighlightTextView item1 = (HighlightTextView) view.findViewById(R.id.tv_01);
                    HighlightTextView item2 = (HighlightTextView) view.findViewById(R.id.tv_02);
                    HighlightTextView item3 = (HighlightTextView) view.findViewById(R.id.tv_03);
                    HighlightTextView item4 = (HighlightTextView) view.findViewById(R.id.tv_04);
                    // The school score row shows only when school_score is non-empty.
                    item3.setVisibility(TextUtils.isEmpty(jsonObject.optString("school_score")) ? View.GONE : View.VISIBLE);

                    item3.setHighlightText("在校成绩: " + jsonObject.optString("school_score"), highlightKeyword);
                    // An end time that is empty or "在读" is shown as "今".
                    item1.setHighlightText(jsonObject.optString("start_time") + " - " +
                            (!jsonObject.optString("end_time").equals("") && !jsonObject.optString("end_time").equals("在读") ? jsonObject.optString("end_time") : "今") + "", highlightKeyword);
                    // Degree and school are always joined by " • ", and the major's separator
                    // appears only when the major is non-empty.
                    item2.setHighlightText(Html.fromHtml(jsonObject.optString("degree_text") + " • " + jsonObject.optString("school") + (TextUtils.isEmpty(jsonObject.optString("major_desc")) ? "" : " • ") + jsonObject.optString("major_desc")), highlightKeyword);
                    if (TextUtils.isEmpty(jsonObject.optString("duty"))) {
                        item4.setVisibility(View.GONE);
                    } else {
                        item4.setVisibility(View.VISIBLE);
                        item4.setHighlightText("校内职务: " + jsonObject.optString("duty"), highlightKeyword);
                    }
                    eduAreaContent.addView(view);
                }
                // 遍历展示培训经历
                for (int i = 0; trains != null && i < trains.length(); i++) {
                    JSONObject item = trains.optJSONObject(i);
                    View trainView = inflateContentItem();
                    HighlightTextView item1 = (HighlightTextView) trainView.findViewById(R.id.tv_01);
                    HighlightTextView item2 = (HighlightTextView) trainView.findViewById(R.id.tv_02);
                    HighlightTextView item3 = (HighlightTextView) trainView.findViewById(R.id.tv_03);
                    HighlightTextView item4 = (HighlightTextView) trainView.findViewById(R.id.tv_04);
                    // Training rows reuse the same item layout with the fourth line hidden. The
                    // third line shows the certificate when it is present.
                    item4.setVisibility(View.GONE);
                    item1.setHighlightText(item.optString("start_time") + " - " + (item.optString("end_time").equals("") ? "今" :
                            item.optString("end_time")), highlightKeyword);
                    // The course and institution are joined by " • " only when both are non-empty.
                    item2.setHighlightText(Html.fromHtml(item.optString("course") +
                            (!TextUtils.isEmpty(item.optString("institution")) && !TextUtils.isEmpty(item.optString("course")) ? " • " : "") + item.optString("institution")), highlightKeyword);
                    item3.setHighlightText(item.optString("certificate"), highlightKeyword);
                    item3.setVisibility(TextUtils.isEmpty(item.optString("certificate")) ? View.GONE : View.VISIBLE);
                    eduAreaContent.addView(trainView);
                }
            } else {
                eduArea.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            eduArea.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void fillWorks(JSONArray workData) {
        try {
            if (workData != null && workData.length() > 0) {
                workArea.setVisibility(View.VISIBLE);
                workContentArea.removeAllViews();
                for (int i = 0; i < workData.length(); i++) {
                    JSONObject workObject = workData.optJSONObject(i);
                    View workView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_item_resume_detail_work_year, null);
                    HighlightTextView positionAndSalaryText = (HighlightTextView) workView.findViewById(R.id.tv_positionAndSalary);
                    HighlightTextView workTimeText = (HighlightTextView) workView.findViewById(R.id.tv_workTime);
                    HighlightTextView companyNameText = (HighlightTextView) workView.findViewById(R.id.tv_companyName);
                    HighlightTextView companyDescribeText = (HighlightTextView) workView.findViewById(R.id.tv_companyDescribe);
                    HighlightTextView workContentText = (HighlightTextView) workView.findViewById(R.id.tv_workContent);
                    AutoLineFeedWidget autoWidget = (AutoLineFeedWidget) workView.findViewById(R.id.al_label);
                    positionAndSalaryText.setHighlightText(workObject.optString("station"), highlightKeyword);
                    String startTime = workObject.optString("start_time");
                    String endTime = workObject.optString("end_time");
                    workTimeText.setHighlightText(startTime + " 至 " + (TextUtils.isEmpty(endTime) ? "今" : endTime), highlightKeyword);
                    String jobType = workObject.optString("job_type");
                    companyNameText.setHighlightText(workObject.optString("company_name"), highlightKeyword);
                    // job_type "3" puts an icon at the end of the company name. Resource 0 clears
                    // any icon, which matters because each row is inflated fresh but the rule has
                    // to hold for every row.
                    companyNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, jobType.equals("3") ? R.mipmap.enp_resume_internship_red_icon : 0, 0);
                    String companySize = workObject.optString("com_size_name");
                    String calling = workObject.optString("calling_name");
                    // Joins property, size and industry with " | ", skipping empty parts. Example:
                    // "", "50-99" and "IT" give "" and then "50-99", and then " | IT" is added
                    // because both sides are non-empty, ending as "50-99 | IT".
                    String companyInfo = workObject.optString("com_property_name") + "";
                    companyInfo += (TextUtils.isEmpty(companyInfo) || TextUtils.isEmpty(companySize)) ? "" : " | ";
                    companyInfo += companySize;
                    companyInfo += (TextUtils.isEmpty(companyInfo) || TextUtils.isEmpty(calling)) ? "" : " | ";
                    companyInfo += calling;
                    companyDescribeText.setHighlightText(companyInfo, highlightKeyword);
                    companyDescribeText.setVisibility(TextUtils.isEmpty(companyInfo) ? View.GONE : View.VISIBLE);
                    String description = workObject.optString("work_content");
                    workContentText.setHighlightText(description, highlightKeyword);
                    workContentText.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
                    // Work tags are shown as chips, and the chip row is hidden when there are
                    // none.
                    JSONArray labels = workObject.optJSONArray("work_tags");
                    if (labels != null && labels.length() != 0) {
                        autoWidget.setVisibility(View.VISIBLE);
                        autoWidget.setSpacing(10, 10);
                        autoWidget.removeAllViews();
                        for (int j = 0; j < labels.length(); j++) {
                            View labelView = LayoutInflater.from(getActivity()).inflate(R.layout.enp_item_resume_detail_label, null);
                            TextView labelContent = (TextView) labelView.findViewById(R.id.tv_companyLabel);
                            labelContent.setText(labels.optString(j));
                            autoWidget.addView(labelView);
                        }
                    } else {
                        autoWidget.setVisibility(View.GONE);
                    }

                    workContentArea.addView(workView);
                }
            } else {
                workArea.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            workArea.setVisibility(View.GONE);
            e.getLocalizedMessage();
        }
    }

    private void fillExpectation(JSONObject exp) {
        try {
            // Only an object with more than two keys is shown. Otherwise the section keeps
            // whatever visibility it already had.
            if (exp != null && exp.length() > 2) {
                jobIntentArea.setVisibility(View.VISIBLE);
                // Each intention row is hidden when its value is empty.
                rootView.findViewById(R.id.ll_intentionJob).setVisibility(TextUtils.isEmpty(exp.optString("new_exp_job")) ? View.GONE : View.VISIBLE);
                intentionJobText.setHighlightText(exp.optString("new_exp_job"), highlightKeyword);
                rootView.findViewById(R.id.ll_hopehangye).setVisibility(TextUtils.isEmpty(exp.optString("str_expect_callings")) ? View.GONE : View.VISIBLE);
                hopeIndustryText.setHighlightText(exp.optString("str_expect_callings"), highlightKeyword);
                rootView.findViewById(R.id.ll_hopeAddress).setVisibility(TextUtils.isEmpty(exp.optString("exp_area_names")) ? View.GONE : View.VISIBLE);
                hopeAddressText.setHighlightText(exp.optString("exp_area_names"), highlightKeyword);
                rootView.findViewById(R.id.ll_vocationLevel).setVisibility(TextUtils.isEmpty(exp.optString("exp_job_level")) ? View.GONE : View.VISIBLE);
                // A lower acceptable level is added in grey parentheses when it is present.
                vocationLevelText.setHighlightText(Html.fromHtml(exp.optString("exp_job_level")
                        + (TextUtils.isEmpty(exp.optString("lower_job_level")) ? "" : "<font color='#666666'> (" + exp.optString("lower_job_level") + ")</font>")), highlightKeyword);
                String salaryText = exp.optString("exp_salary");
                // jobStateText comes from fillBasicData, so that method must run first, as
                // bindResumeInfo does. The salary is shown in red, and " · " is added only when
                // the salary is non-empty.
                salaryAndStateText.setText(AppUtils.fromHtml("<font color=#ff4148>" + salaryText + "</font>"
                        + (!TextUtils.isEmpty(salaryText) ? " · " : "") + jobStateText));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the self-introduction section for empty text and otherwise shows the text with the
     * highlight keyword.
     */
    private void fillSelfIntro(String introduction) {
        try {
            if (TextUtils.isEmpty(introduction)) {
                appraiseArea.setVisibility(View.GONE);
            } else {
                appraiseArea.setVisibility(View.VISIBLE);
                appraiseText.setHighlightText(introduction, highlightKeyword);
            }
        } catch (Exception e) {
            appraiseArea.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    private void fillBasicData(JSONObject basic) {
        try {
            // Only basic data with more than two keys is used. Any exception skips every later
            // assignment in this block, and the fields keep their earlier values.
            if (basic != null && basic.length() > 2) {
                notOnline = !TextUtils.equals(basic.optString("near_login_app"), "1");
                personId = basic.optString("person_id");
                resumeNameText.setText(basic.optString("user_name"));
                String gender = basic.optString("sex_text").trim();
                // Only "男" picks the boy icon. Any other value, empty included, picks the girl
                // icon, and the default head image follows the same rule.
                sexImage.setImageResource("男".equals(gender) ? R.mipmap.enp_resume_boy_icon : R.mipmap.enp_resume_girl_icon);
                peopleNameText.setText(basic.optString("user_name"));
                // An empty or non-numeric resume_level throws here, and the catch then skips every
                // field after this line.
                ratingBar.setRating(Float.valueOf(basic.optString("resume_level")));
                String age = basic.optString("age");
                String education = basic.optString("degree");
                String experience = basic.optString("work_year");
                String height = basic.optString("stature");
                String weight = basic.optString("avoirdupois");
                // Joins the non-empty parts with " · " in the order experience, education, age,
                // height and weight. Example: "5 yrs", an empty degree and "30" give "5 yrs · 30".
                StringBuilder info = new StringBuilder();
                info.append(experience);
                info.append(TextUtils.isEmpty(education) ? "" : (info.length() > 0 ? " · " : "") + education);
                info.append(TextUtils.isEmpty(age) ? "" : (info.length() > 0 ? " · " : "") + age);
                info.append(TextUtils.isEmpty(height) ? "" : (info.length() > 0 ? " · " : "") + height);
                info.append(TextUtils.isEmpty(weight) ? "" : (info.length() > 0 ? " · " : "") + weight);
                baseInfoText.setHighlightText(info.toString(), highlightKeyword);
                String address = basic.optString("cur_area_name");
                addressText.setHighlightText("现居地: " + address, highlightKeyword);
                addressText.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
                isFavorite = basic.optString("is_fav").equals("1");
                isReported = basic.optString("is_report").equals("1");
                String headUrl = null, originalHeadUrl;
                headUrl = basic.optString("photo");
                // Missing audit data is replaced by an empty object, so each read below returns ""
                // and auditMessage ends up empty.
                JSONObject auditData = basic.optJSONObject("audit_data");
                if (auditData == null)
                    auditData = new JSONObject();
                // The upload area shows only when audit code is "1". A non-empty audit_msg becomes
                // auditMessage, which blocks invite, chat, send, not-match and contact.
                uploadInfoArea.setVisibility("1".equals(auditData.optString("code"))
                        ? View.VISIBLE
                        : View.GONE);
                auditMessage = auditData.optString("audit_msg");
                warnMsgText.setText(auditData.optString("content"));
                String tips = auditData.optString("title");
                uploadInfoText.setText(tips);
                uploadInfoText.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
                // The link is kept as the upload text's tag for the click handler.
                uploadInfoText.setTag(auditData.optString("link"));
                int head = gender.equals("男") ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
                String finalHeadUrl = headUrl;
                // With a photo, the thumbnail is loaded and a tap opens big_photo. Without one,
                // the default image is set, and no click listener is added in that case.
                if (!TextUtils.isEmpty(headUrl)) {
                    originalHeadUrl = basic.optString("big_photo");
                    String finalOriginalHeadUrl = originalHeadUrl;
                    ImageLoader.getInstance().display(getActivity(), headUrl, headImage, head);
                    headImage.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View clickedView) {
                            LookAtTheBigPictureActivity.startSingle(getActivity(), finalHeadUrl, finalOriginalHeadUrl);
                        }
                    });
                } else {
                    headImage.setImageResource(head);
                }
                // The key is read as spelled. A non-empty value turns on the chat guide when the
                // chat area is visible.
                activeTime = basic.optString("activte_time");
                hasActiveTime = !TextUtils.isEmpty(activeTime);
                updateChatGuide(hasActiveTime);
                jobStateText = basic.optString("job_state_text");
                String lastLoginTime = basic.optString("logintime");
                if (!TextUtils.isEmpty(lastLoginTime)) {
                    lastLoginTimeText.setVisibility(View.VISIBLE);
                    lastLoginTimeText.setText(MessageFormat.format("最近登录：{0}", lastLoginTime));
                } else {
                    lastLoginTimeText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateChatGuide(boolean isShow) {
        // Shows the guide only over a visible chat area. It waits for one layout pass so that
        // sizes and screen positions are known, and the listener removes itself after that pass
        // whether or not the popup was shown.
        if (isShow && chatArea.getVisibility() == View.VISIBLE) {
            chatArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Skipped when the fragment is detached or its page is not the current one.
                    if (getActivity() != null && getUserVisibleHint()) {
                        if (chatGuidePopup == null) {
                            chatGuidePopup = new ActiveChatPopup(getActivity(), activeTime);
                        }
                        int[] location = new int[2];
                        chatArea.getLocationOnScreen(location);
                        Rect rect = new Rect();
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        int visibleBottom = rect.bottom;
                        int navigationBarHeight = AppUtils.getNavigationBarHeight(getActivity());
                        int screenHeight = AppUtils.getDisplayMetrics(getActivity()).heightPixels;
                        // Taken as a sign of a navigation bar: the visible frame's bottom differs
                        // from the display height.
                        boolean hasNavBar = visibleBottom != screenHeight;
                        // The offset is measured up from the bottom edge: real screen height minus
                        // display height, plus the chat text height, plus 10, minus the navigation
                        // bar height when a bar is present, plus 2dp. The x position is the chat
                        // area's centre minus 150 pixels.
                        int y = AppUtils.getRealScreenHeight(getActivity()) - screenHeight + chatText.getHeight() + 10 - (hasNavBar ? navigationBarHeight : 0) + AppUtils.dip2px(2.0F);
                        chatGuidePopup.showAtLocation(rootView, Gravity.START | Gravity.BOTTOM,
                                chatArea.getLeft() + chatArea.getWidth() / 2 - 150, y);
                    }
                    chatArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            // Hiding the guide only dismisses an existing popup and keeps it for reuse.
            if (chatGuidePopup != null) {
                chatGuidePopup.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onInvite() {
        // The invite screen returns on request 1380, which marks the resume and prunes the
        // buttons.
        Intent intent = new Intent(getActivity(), ResumeDetailInviteInterview.class);
        intent.putExtra("resume_id", resumeId);
        intent.putExtra("apply_id", applyId);
        intent.putExtra("invite_id", inviteId);
        startActivityForResult(intent, 1380);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs when a page in the host becomes current or stops being current. A visible page
        // records its id as viewed, shows the chat guide and marks the application read. A hidden
        // page dismisses the guide.
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            AppUtils.viewedResumeIds.put(resumeId, resumeId);
        }
        if (!isVisibleToUser) {
            updateChatGuide(false);
        } else {
            updateChatGuide(hasActiveTime);
            // The presenter is null when this runs before onCreateView. resumeId may still be ""
            // then, which is why bindResumeInfo repeats the marking.
            if (presenter != null) {
                presenter.markApplyRead(resumeId, applyId);
            }
        }
    }

    private void bindResumeInfo(JSONObject dataSet) {
        try {
            // Data that arrives after the fragment is detached is ignored.
            if (isAdded()) {
                // Repeats the viewed and read marking for a page that was already current when its
                // data arrived.
                if (getUserVisibleHint()) {
                    AppUtils.viewedResumeIds.put(resumeId, resumeId);
                    if (presenter != null) {
                        presenter.markApplyRead(resumeId, applyId);
                    }
                }
                ((ResumeDetailSlideActivity) getActivity()).extraData.put("position", position);
                if (dataSet != null) {
                    JSONObject chatJob = dataSet.optJSONObject("chat_job_info");

                    // The chat job fills in the release job only when its id or name is missing,
                    // and it becomes the highlight keyword when none was chosen.
                    if (chatJob != null && (TextUtils.isEmpty(releaseJobId) || TextUtils.isEmpty(releaseJobName))) {
                        releaseJobName = chatJob.optString("station");
                        releaseJobId = chatJob.optString("job_id");
                        highlightKeyword = TextUtils.isEmpty(highlightKeyword) ? releaseJobName : highlightKeyword;
                    }
                    // The order of these calls matters: basic data sets jobStateText before
                    // fillExpectation reads it. Each section method handles its own null or empty
                    // input.
                    fillBasicData(dataSet.optJSONObject("basic_data"));
                    fillExpectation(dataSet.optJSONObject("exp"));
                    fillSelfIntro(dataSet.optString("resume_top_desc"));
                    fillWorks(dataSet.optJSONArray("resume_works"));
                    fillEducation(dataSet.optJSONArray("resume_edus"), dataSet.optJSONArray("resume_trains"));
                    fillProjects(dataSet.optJSONArray("resume_projects"));
                    fillLanguages(dataSet.optJSONArray("resume_languages"));
                    fillSkills(dataSet.optJSONArray("resume_skills"));
                    fillWinning(dataSet.optJSONArray("winning_list"));
                    fillCertificates(dataSet.optJSONArray("resume_certificates"));
                    fillVideos(dataSet.optJSONArray("resume_video"));
                    fillLifePhotos(dataSet.optJSONArray("resume_albums"));
                    fillAchievements(dataSet.optJSONArray("resume_achievements"));
                    fillAttachments(dataSet.optJSONObject("annex_data"));
                    // historyList is replaced here, so any remarks added locally are dropped on
                    // reload.
                    fillHistory(historyList = dataSet.optJSONArray("history_list"));
                    fillContactInfo(dataSet.optJSONObject("other_data"));
                    saveRongInfo(dataSet.optJSONObject("rong_data"));
                    markData = dataSet.optJSONArray("mark_data");
                    reportData = dataSet.optJSONArray("report_data");
                    // The key is read as spelled.
                    bottomButtons = dataSet.optJSONArray("bottom_botton2");
                    shareData = dataSet.optJSONObject("share_data");
                    chatJobs = dataSet.optJSONArray("chat_jobs");
                    showErrorMessage(2, "");
                } else {
                    showErrorMessage(3, "暂无信息");
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            // Any exception during binding ends in the error state instead of a half-filled page.
            showErrorMessage(3, "对不起,没找到你要的信息");
        }
    }

    @Override
    public void showWithTitle(JSONObject result, String type) {
        if (result != null) {
            boolean show;
            try {
                // "getFreeContactInfo" dials afterwards. Every other type first marks the contact
                // as shown and obtained, so fillContactInfo gives the contact button tag 1, 2 or 3
                // and a later tap no longer needs the presenter.
                if (TextUtils.equals(type, "getFreeContactInfo")) {
                    show = true;
                } else {
                    result.put("is_show_linkway", "1");
                    result.put("has_get_linkway", "1");
                    show = false;
                }
                fillContactInfo(result);
                // Then the type picks the follow-up. "phone" dials, "invite" opens the web invite
                // page on request 513, and "chat" opens the chat with the picked job, or the job
                // popup when no job is picked.
                if (type.equals("phone")) {
                    show = true;
                } else if (type.equals("invite")) {
                    Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
                    intent.putExtra("url", UrlConfig.buildAppcomUrl() + "invite&resume_id=" + resumeId + "&apply_id=" + applyId);
                    startActivityForResult(intent, 513);
                } else if (type.equals("chat")) {
                    if (TextUtils.isEmpty(chatJobId)) {
                        openChatOrPopup();
                    } else {
                        startChat(rongId, rongName, rongImage, chatJobId, resumeId, applyId, releaseJobName, msgTemplateContent);
                    }
                }
                if (show) {
                    // Dials the real number itself, or asks the presenter for a temporary number,
                    // depending on showTruePhone.
                    if (showTruePhone) {
                        AppUtils.dialPhone(getActivity(), mobilePhone);
                    } else {
                        presenter.callMobilePhone(resumeId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 填写联系方式
     *
     * @param options
     */
    private void fillContactInfo(JSONObject options) {
        // With null options only the button label is refreshed, based on the current fields.
        if (options != null) {
            applyBlueCollarArea.setVisibility(options.optString("is_kuaimi").equals("1")
                    ? View.VISIBLE
                    : View.GONE);
            // mobile_phone has no fallback, so a missing key clears the number. The keys read with
            // optString and a fallback below keep their earlier values when the key is absent.
            mobilePhone = options.optString("mobile_phone");
            showLinkWay = options.optString("is_show_linkway", showLinkWay);
            email = options.optString("email", this.email);
            outAreaWord = options.optString("is_out_area_word", outAreaWord);
            chatJobId = options.optString("job_id", chatJobId);

            // The template, the first-chat label and the rating visibility change only when their
            // keys are present.
            if (options.has("msg_template_content")) {
                msgTemplateContent = options.optString("msg_template_content");
            }
            if (options.has("is_first_chat")) {
                chatText.setText(TextUtils.equals(options.optString("is_first_chat"), "1") ? "立即沟通" : "继续沟通");
            }
            if (options.has("show_resume_level")) {
                ratingBar.setVisibility("1".equals(options.optString("show_resume_level"))
                        ? View.VISIBLE
                        : View.GONE);
            }

            // Tags tell contactCandidate what a tap does. 1 means a phone number is known, 2 email
            // only, 3 nothing, 4 contact not yet obtained, and 5 means link-way hidden. Example:
            // shown and obtained with no phone but an email gives tag "2".
            if ("1".equals(showLinkWay)) {
                if ("1".equals(options.optString("has_get_linkway"))) {
                    if (!TextUtils.isEmpty(mobilePhone)) {
                        contactInfoText.setTag("1");
                    } else {
                        contactInfoText.setTag(TextUtils.isEmpty(email) ? "3" : "2");
                    }
                } else {
                    contactInfoText.setTag("4");
                }
                notMatchText.setVisibility(View.VISIBLE);
                notMatchLine.setVisibility(View.VISIBLE);
            } else {
                contactInfoText.setTag("5");
                notMatchText.setVisibility(View.GONE);
                notMatchLine.setVisibility(View.GONE);
            }

            // optBoolean returns false for a missing key, so data without show_true_phone switches
            // every call to the temporary-number path.
            showTruePhone = options.optBoolean("show_true_phone");
        }
        contactInfoText.setText(TextUtils.equals("1", showLinkWay) && showTruePhone
                ? "打电话"
                : "临时号");
    }

    /**
     * Needs both a target id and a name, and otherwise returns without opening anything. The card
     * info JSON travels inside the parameter map as a string.
     */
    private void startChat(String id, String name, String icon, String jobId
            , String resumeId, String applyId, String jobName, String msgTemplateContent) {
        try {
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name))
                return;
            HashMap<String, String> map = new HashMap<>();
            map.put("im_targetUserId", id);
            map.put("im_targetUserName", name);
            map.put("im_targetUserHead", icon);
            map.put("msg_template_content", msgTemplateContent);
            map.put("RELATIVE_JOB_NAME", jobName);
            try {
                JSONObject json = new JSONObject();
                json.put("chatCardType", "1");
                json.put("job_id", jobId);
                json.put("resume_id", resumeId);
                json.put("apply_id", applyId);
                map.put("cardInfo", json.toString());
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            Intent intent = new Intent(getContext(), ChatActivity.class);
            intent.putExtra("param_map", map);
            // Request 514 makes onActivityResult reload the resume when the chat closes.
            startActivityForResult(intent, 514);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 获取融云信息
     */
    private void saveRongInfo(JSONObject dataSet) {
        // Missing chat data leaves the earlier target values in place.
        if (dataSet == null)
            return;
        rongId = dataSet.optString("rong_id");
        rongImage = dataSet.optString("rong_image");
        rongName = dataSet.optString("rong_name");
    }

    /**
     * 选择职位后发起聊天
     */
    private void onChatJobSelected(String jobId, String jobName) {
        // Remembers the picked job so that later chat taps open the chat directly without the
        // popup. The template is cleared after use, so it is sent with only one chat.
        releaseJobId = jobId;
        releaseJobName = jobName;
        startChat(rongId, rongName, rongImage, jobId, resumeId, applyId, jobName, msgTemplateContent);
        msgTemplateContent = "";
        chatJobPopup.dismiss();
    }

    private void openChatOrPopup() {
        // Without any positions open for hiring, chat is refused with a toast.
        if (chatJobs == null || chatJobs.length() == 0) {
            ToastUtils.showToast("当前无在招职位，无法使用聊一聊");
            return;
        }
        // A known release job opens the chat directly and clears the template after it is used
        // once.
        if (!TextUtils.isEmpty(releaseJobId)) {
            startChat(rongId,
                    rongName,
                    rongImage,
                    releaseJobId,
                    resumeId,
                    applyId,
                    releaseJobName,
                    msgTemplateContent);
            msgTemplateContent = "";
        } else if (chatJobPopup == null) {
            chatJobPopup = new ChatPositionPopup(getActivity(), chatJobs);
            chatJobPopup.showAtLocation(chatText, Gravity.BOTTOM, 0, 0);
            chatJobPopup.setListener((jobId, jobName) -> onChatJobSelected(jobId, jobName));
        } else {
            chatJobPopup.showAtLocation(chatText, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Checks run in order. The audit message comes first, then showTruePhone false, which
     * overrides the tag and asks the presenter for a temporary number, and only then the tag set
     * by fillContactInfo. Tag 1 with an empty phone and a missing tag do nothing.
     */
    private void contactCandidate() {
        if (showAuditMessageIfAny())
            return;
        String button = contactInfoText.getTag() != null ? contactInfoText.getTag().toString() : "";
        if (!showTruePhone) {
            presenter.callMobilePhone(resumeId);
        } else if (button.equals("1") && !TextUtils.isEmpty(mobilePhone)) {
            // Opens the dialer with the number filled in. It does not place the call.
            Uri uri = Uri.parse("tel:" + mobilePhone);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            getActivity().startActivity(intent);
        } else if (button.equals("2")) {
            showConfirmDialog(getActivity(), "该简历没有联系电话,请通过邮件联系:" + email);
        } else if (button.equals("3")) {
            ToastUtils.showToast("暂无联系方式");
        } else if (button.equals("4")) {
            if (TextUtils.isEmpty(mobilePhone)) {
                ToastUtils.showToast("暂无联系方式");
            } else {
                // Tag 4 needs a known phone number before the free contact request is sent.
                presenter.getFreeContact(contactInfoText, personId, applyId, mobilePhone, true);
            }
        } else if (button.equals("5")) {
            // Tag 5 downloads the resume with "phone" as the follow-up, which showWithTitle
            // handles.
            presenter.downloadResumeWithSource(resumeId, "check", "phone", recommendId, true);
        }

    }

    private View inflateContentItem() {
        return LayoutInflater.from(getActivity())
                .inflate(R.layout.enp_fragment_resume_detail_item_content, null);
    }

    private View inflateHistoryItem() {
        return LayoutInflater.from(getActivity())
                .inflate(R.layout.enp_fragment_resume_detail_history_list_item, null);
    }

    /**
     * Shows the audit message as a toast and returns true when there is one, and callers stop
     * their action on true.
     */
    private boolean showAuditMessageIfAny() {
        if (!TextUtils.isEmpty(auditMessage)) {
            ToastUtils.showToast(auditMessage);
            return true;
        }
        return false;
    }

    @Override
    public void onStatusChange(int originalStatus) {
        // Passes the status chosen in the more sheet to the presenter, with no share data.
        presenter.setBottomStatus(originalStatus, resumeId, applyId, inviteId, extraId, optionalTag, null);
    }

    @Override
    public void showDetail(final JSONObject detail) {
        // Handles a temporary-number result. An empty number shows a failure toast, a tips message
        // asks the recruiter to confirm before dialing, and otherwise the number is dialed at
        // once.
        if (detail == null)
            return;
        String title1 = detail.optString("virtual_phone_title");
        String title2 = detail.optString("virtual_phone_title_red");
        String content = detail.optString("virtual_phone_msg");
        String phone = detail.optString("mobile_phone");
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("获取临时号码失败");
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            VirtualPhoneTipsDialog dialog = new VirtualPhoneTipsDialog(getContext(), title1, title2, content);
            dialog.setConfirmListener(confirmedDialog -> dialPhone(phone, confirmedDialog));
            dialog.show();
        } else if (!TextUtils.isEmpty(phone)) {
            AppUtils.dialPhone(getActivity(), phone);
        }
    }

    @Override
    public void hideLoading() {
        // Only sets isReported, so a later onReport shows the already-reported notice and the more
        // sheet gets the flag.
        isReported = true;
    }

    // One resume has no pages or keyword.
    @Override
    public int getPageNo() {
        return 1;
    }

    @Override
    public void setKeyword(String kw) {
    }

    @Override
    public String getKeyword() {
        return "";
    }

    /**
     * Dials only a non-empty number.
     */
    private void dialPhone(String phone, VirtualPhoneTipsDialog dialog) {
        if (!TextUtils.isEmpty(phone)) {
            AppUtils.dialPhone(getActivity(), phone);
        }
    }

}
