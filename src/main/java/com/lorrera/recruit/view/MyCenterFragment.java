/*
 * Builds the recruiter's own-center page: the bound HR user and company header, a completion hint,
 * an interview badge, a personal-auth row, an advert gallery and a grid of entry points. The root
 * view and the presenter are created once, on the first onCreateView. loadCompanyResource runs on
 * every onResume and after some activity results. Its data comes back through the ResumeFormView
 * callbacks showResumeForm and showTagPairs. onClick routes taps by view id. Most entries first
 * check the stored bind flag and open the bind dialog when no company is bound, and many pages
 * open in X5WebViewActivity with a URL built from a UrlConfig base plus a path. The static
 * UrlConfig.hasNewInterviewMsg flag is shared between showResumeForm, the interview entry and
 * refreshMessageBadge.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.CompanyResourcePresenter;
import com.lorrera.recruit.utils.ActivityResultUtils;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.DataFactory;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.LinkSpan;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.view.contract.ResumeFormView;
import com.lorrera.recruit.widget.AdvertGallery;
import com.lorrera.recruit.widget.BindCompanyDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONObject;

public class MyCenterFragment extends BaseFragment implements ResumeFormView {
    /**
     * Kept across onCreateView calls so the layout, the views and the presenter are set up only on
     * the first inflate.
     */
    private View rootView;


    private RoundedImageView hrHeadImage;//HR头像
    private TextView hrUserNameText;//HR姓名
    private TextView companyNameText;//企业名称
    /**
     * Shown only while no company is bound. Its layout text holds the two phrases that
     * setLinkSpans turns into links.
     */
    private TextView noBindCompanyAccountText;//未绑定企业账号
    /**
     * Visible only when showResumeForm gets a completion percentage below 80.
     */
    private TextView companyInfoPercentText;//当前企业信息资源完成度
    private TextView companyIntroduceTips;
    /**
     * Visible exactly while UrlConfig.hasNewInterviewMsg is true; refreshMessageBadge sets this.
     */
    private TextView interviewNewMsgText;//邀约管理未读信息数
    //滚动广告区
    private RelativeLayout advAreaLayout;//广告区域
    private LinearLayout ovalIndicatorLayout;//小圆点
    private AdvertGallery advertGallery;
    /**
     * Its tag carries the personal-auth URL that showResumeForm stores and onClick opens.
     */
    private RelativeLayout personalAuthLayout;

    /**
     * Created and attached in the first onCreateView. onResume and onActivityResult call it with
     * no null check, so they rely on that having happened.
     */
    private CompanyResourcePresenter presenter;


    private void loadData() {
    }

    /**
     * 设置广告数据
     */
    private void showAdverts(List<String> lstImgUrl, List<String> lstAdUrl) {
        // An empty image list hides the whole advert area instead of starting the gallery.
        if (lstImgUrl.size() > 0) {
            advAreaLayout.setVisibility(View.VISIBLE);
            advertGallery.start(getActivity(), lstImgUrl, 3000, ovalIndicatorLayout, R.drawable.enp_dot_focused, R.drawable.enp_dot_normal);
            advertGallery.setMyOnItemClickListener(new AdvertGallery.MyOnItemClickListener() {
                //广告条目点击监听器
                @Override
                public void onItemClick(int position) {

                    // The clicked position indexes the link list, so the links must line up with
                    // the images: tapping image 2 opens lstAdUrl.get(2).
                    openAdvertUrl(lstAdUrl, position);
                }
            });
        } else {

            advAreaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 打开广告连接
     */
    private void openAdvertUrl(List urls, int position) {
        FragmentActivity context = getActivity();
        // The list is raw, so each entry is cast to String here.
        String strUrl = (String) urls.get(position);
        AppUtils.startActivityWithExtra(context, X5WebViewActivity.class, "url", strUrl);
    }

    /**
     * 初始化页面组件
     */
    private void initViews() {
        hrHeadImage = (RoundedImageView) findView(rootView, R.id.iv_hrHead);
        hrUserNameText = (TextView) findView(rootView, R.id.tv_hrUserName);
        companyNameText = (TextView) findView(rootView, R.id.tv_companyName);
        noBindCompanyAccountText = (TextView) findView(rootView, R.id.tv_noBindCompanyAccount);
        companyInfoPercentText = (TextView) findView(rootView, R.id.tv_companyInfoPercent);
        companyIntroduceTips = (TextView) findView(rootView, R.id.tv_companyIntroduceTips);
        interviewNewMsgText = (TextView) findView(rootView, R.id.tv_interviewManagementNewMsg);
        advAreaLayout = (RelativeLayout) findView(rootView, R.id.rl_adv_area);
        ovalIndicatorLayout = (LinearLayout) findView(rootView, R.id.ovalLayout);
        advertGallery = (AdvertGallery) findView(rootView, R.id.adgallery);
        // Only this clickable view is stored, because showResumeForm toggles it and onClick reads
        // its tag. The views below are registered only so that their ids reach onClick.
        personalAuthLayout = (RelativeLayout) findClickableView(rootView, R.id.rl_personalAuth, true);
        findClickableView(rootView, R.id.iv_titleSetting, true);
        findClickableView(rootView, R.id.iv_titleScan, true);
        findClickableView(rootView, R.id.cl_topInfo, true);
        findClickableView(rootView, R.id.tv_positionManagement, true);
        findClickableView(rootView, R.id.rl_interviewManagement, true);
        findClickableView(rootView, R.id.rl_companyInfo, true);
        findClickableView(rootView, R.id.rl_companyIntroduce, true);
        findClickableView(rootView, R.id.tv_myRightsAndInterests, true);
        findClickableView(rootView, R.id.tv_releasePosition, true);
        findClickableView(rootView, R.id.tv_evaluationManage, true);
        findClickableView(rootView, R.id.tv_jobFairSign, true);
        findClickableView(rootView, R.id.tv_contactSeller, true);
        findClickableView(rootView, R.id.tv_feedback, true);
        findClickableView(rootView, R.id.tv_switchToJobSeeker, true);

        // Sets a first header state from the stored bind flag before any server data arrives.
        // showResumeForm later overrides it using isLoadCompanyInfo.
        boolean isLogin = AppPrefs.getBindAccount();
        // INVISIBLE keeps the company name's space in the layout, while GONE on the other text
        // collapses it.
        companyNameText.setVisibility(isLogin ? View.VISIBLE : View.INVISIBLE);
        noBindCompanyAccountText.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        if (isLogin) {
            companyNameText.setText(AppPrefs.getCompanyName());
        } else {
            hrUserNameText.setText("未绑定企业");
            hrHeadImage.setImageResource(R.mipmap.enp_user_img);
        }

        // Runs after the visibility setup and reads the layout text of the unbound message.
        setLinkSpans();
    }

    private void setLinkSpans() {
        String text = noBindCompanyAccountText.getText().toString();
        SpannableString spannableString = new SpannableString(text);

        // Both links are drawn white and underlined below.
        LinkSpan bindSpan = new LinkSpan(Color.parseColor("#ffffff"));
        bindSpan.setClickListener(() -> {
            showBindDialogIfNotLogin();
        });

        LinkSpan registerSpan = new LinkSpan(Color.parseColor("#ffffff"));
        registerSpan.setClickListener(() -> {
            openRegisterPage();
        });

        // The span covers the phrase's own length: if the phrase starts at 3, it spans 3 to 7 for
        // its four characters.
        int bindStart = text.indexOf("点击绑定");
        int bindEnd = bindStart + "点击绑定".length();
        // INCLUSIVE_EXCLUSIVE lets text inserted at the span's start join the span, but not text
        // inserted at its end.
        spannableString.setSpan(bindSpan, bindStart, bindEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), bindStart, bindEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The second phrase is six characters long, so if it starts at 10 the span runs from 10 to
        // 16.
        int registerStart = text.indexOf("注册企业账号");
        int registerEnd = registerStart + "注册企业账号".length();
        spannableString.setSpan(registerSpan, registerStart, registerEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), registerStart, registerEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        noBindCompanyAccountText.setText(spannableString);
        // The movement method lets touches on the text reach click-handling spans such as the two
        // LinkSpan listeners. Without it, the links would only be drawn.
        noBindCompanyAccountText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Re-reads the stored flag at tap time, so a link still on screen after binding does nothing.
     */
    private void showBindDialogIfNotLogin() {
        boolean isLogin = AppPrefs.getBindAccount();
        if (!isLogin) {
            showBindCompanyDialog();
        }
    }

    private void openRegisterPage() {

        FragmentActivity context = getActivity();
        String url = UrlConfig.buildApiUrl();
        // The path is joined to the base with no separator added here.
        String strUrl = url + "register";
        AppUtils.startActivityWithExtra(context, X5WebViewActivity.class, "url", strUrl);
    }


    private void showBindCompanyDialog() {
        BindCompanyDialog bindCompanyDialog = new BindCompanyDialog(getActivity());
        bindCompanyDialog.setCompanyListener(new MyCenterFragmentClickListener(this));
        bindCompanyDialog.show();
    }

    private void openSwitchToJobSeeker() {
        Intent intent = new Intent(requireContext(), SwitchToJobSeekerActivity.class);
        startActivity(intent);
    }


    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showLoading(String message) {
        showLoadingDialog(getActivity(), "加载中...");
    }

    /**
     * Reads the static flag rather than a parameter, so callers set UrlConfig.hasNewInterviewMsg
     * first. It also depends on MainActivity.instance being set.
     */
    public void refreshMessageBadge() {
        boolean hasNewInterviewMsg = UrlConfig.hasNewInterviewMsg;
        interviewNewMsgText.setVisibility(hasNewInterviewMsg ? View.VISIBLE : View.GONE);
        MainActivity.instance.refreshBadges(5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two of these request and result pairs reload company resources and return before super.
        // The 514 pair matches the release-position page started in onClick; its data goes to
        // ActivityResultUtils and then falls through to super.
        if (requestCode == 1426 && resultCode == 1426) {
            presenter.loadCompanyResource();
            return;
        } else if (requestCode == 0x101 && resultCode == Activity.RESULT_OK) {
            presenter.loadCompanyResource();
            return;
        } else if (requestCode == 514 && resultCode == Activity.RESULT_OK) {
            ActivityResultUtils.handleResult(getActivity(), data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this method routes by id.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_titleSetting) {
            AppUtils.startActivity(getActivity(), SettingActivity.class);
        } else if (id == R.id.iv_titleScan) {
            // The scanner opens only if every camera permission is granted. A denial leaves the
            // page as it is.
            PermissionRequester.Request request = getToolsComponent().newRequest();
            request.setPermissions(PermissionUtils.getCameraPermissions());
            request.request(new PermissionRequester.PermissionCallback() {
                /**
                 * 请求结果
                 *
                 * @param isAllGranted     是否全部允许
                 * @param deniedPermission 权限列表
                 */
                @Override
                public void onResult(boolean isAllGranted, List<String> deniedPermission) {
                    if (isAllGranted) {//如果允许权限
                        AppUtils.startActivity(MyCenterFragment.this.getActivity(), ErWeiMaScanActivity.class);
                    }
                }
            });
        } else if (id == R.id.cl_topInfo) {
            // Each company-bound entry follows this pattern: with no bound account, it opens the
            // bind dialog and returns instead of navigating.
            if (!AppPrefs.getBindAccount()) {
                showBindCompanyDialog();
                return;
            }
            FragmentActivity context = getActivity();
            String url = UrlConfig.buildApiUrl();
            String strUrl = url + "company_account";
            AppUtils.startActivityWithExtra(context, X5WebViewActivity.class, "url", strUrl);
        } else if (id == R.id.tv_positionManagement) {
            if (!AppPrefs.getBindAccount()) {
                showBindCompanyDialog();
                return;
            }
            AppUtils.startActivity(getActivity(), PositionManagementActivity.class);
        } else if (id == R.id.rl_interviewManagement) {
            if (!AppPrefs.getBindAccount()) {
                showBindCompanyDialog();
                return;
            }
            AppUtils.startActivity(getActivity(), InterviewManagerActivity.class);
            // The flag is cleared and the badge refreshed right after the interview page starts,
            // so the badge is already hidden when the user comes back.
            UrlConfig.hasNewInterviewMsg = false;
            refreshMessageBadge();
        } else if (id == R.id.rl_companyInfo) {
            if (!AppPrefs.getBindAccount()) {
                showBindCompanyDialog();
                return;
            }
            FragmentActivity context = getActivity();
            String url = UrlConfig.buildApiUrl();
            String strUrl = url + "company_info";
            AppUtils.startActivityWithExtra(context, X5WebViewActivity.class, "url", strUrl);
        } else if (id == R.id.rl_companyIntroduce) {
            if (!AppPrefs.getBindAccount()) {
                showBindCompanyDialog();
                return;
            }
            AppUtils.startActivity(getActivity(), EnterpriseFeaturesActivity.class);
        } else if (id == R.id.tv_myRightsAndInterests) {
            if (!AppPrefs.getBindAccount()) {
                showBindCompanyDialog();
                return;
            }
            AppUtils.startActivity(getActivity(), RightsAndInterestsActivity.class);
        } else if (id == R.id.tv_releasePosition) {
            if (!AppPrefs.getBindAccount()) {
                showBindCompanyDialog();
                return;
            }
            Intent intent = new Intent(getActivity(), X5WebViewActivity.class);
            String pcUrl = UrlConfig.buildApiUrl();
            intent.putExtra("url", pcUrl + "pub_job");
            // Started for a result with 514 so that onActivityResult can pass the returned data to
            // ActivityResultUtils.
            startActivityForResult(intent, 514);
        } else if (id == R.id.tv_evaluationManage) {
            if (!AppPrefs.getBindAccount()) {
                showBindCompanyDialog();
                return;
            }
            FragmentActivity context = getActivity();
            String url = UrlConfig.buildApiUrl();
            String strUrl = url + "appraise";
            AppUtils.startActivityWithExtra(context, X5WebViewActivity.class, "url", strUrl);
        } else if (id == R.id.tv_jobFairSign) {
            if (!AppPrefs.getBindAccount()) {
                showBindCompanyDialog();
                return;
            }
            AppUtils.startActivity(getActivity(), RecruitSignListActivity.class);
        } else if (id == R.id.tv_contactSeller) {
            // Contact and feedback need no bound account and use the H5 base URL instead of the
            // API base.
            FragmentActivity context = getActivity();
            String url = UrlConfig.buildH5Url();
            String strUrl = url + "callus";
            AppUtils.startActivityWithExtra(context, X5WebViewActivity.class, "url", strUrl);
        } else if (id == R.id.tv_feedback) {
            FragmentActivity context = getActivity();
            String url = UrlConfig.buildH5Url();
            String strUrl = url + "message";
            AppUtils.startActivityWithExtra(context, X5WebViewActivity.class, "url", strUrl);
        } else if (id == R.id.tv_switchToJobSeeker) {
            openSwitchToJobSeeker();
        } else if (id == R.id.rl_personalAuth) {
            // The tag is stored by showResumeForm. Until then it is empty, and the tap does
            // nothing.
            String url = AppUtils.getTagString(personalAuthLayout);
            if (!TextUtils.isEmpty(url)) {
                AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", url);
            }
        }
    }

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The presenter is attached before initViews and loadData run, and all three happen only
        // on the first call.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.enp_fragment_my_center2, container, false);

            presenter = DataFactory.getInstance().createCompanyResourcePresenter();
            presenter.attach(getActivity(), this);
            initViews();
            loadData();
        }
        // A view that still has a parent cannot be added to a new container, so the cached root is
        // detached from its old one before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();

        if (parent != null) {

            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // The badge and the company data are refreshed every time the page resumes, not only once.
        refreshMessageBadge();
        presenter.loadCompanyResource();
        super.onResume();

        // Styles the status bar after super.onResume, tinting it and the top background view
        // together.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.color_4066f3)
                .addViewSupportTransformColor(rootView.findViewById(R.id.view_topBg))
                .init();
    }

    @Override
    public void showInfo(JSONObject json) {

    }

    @Override
    public void showTagPairs(List<String> lstImgUrl, List<String> lstAdUrl) {
        showAdverts(lstImgUrl, lstAdUrl);
    }

    @Override
    public void showResumeForm(String lastChange, boolean hasNewInterviewMsg, String userName, String headImg, String companyName,
                               int pct, boolean isLoadCompanyInfo, boolean likes, String personalAuthState, String personalAuthUrl) {
        // The new-interview flag from the server is stored before the badge refresh because
        // refreshMessageBadge reads UrlConfig.hasNewInterviewMsg, not a parameter.
        UrlConfig.hasNewInterviewMsg = hasNewInterviewMsg;
        refreshMessageBadge();
        // This flag, not the stored bind flag, decides between the bound and unbound header, and
        // it overrides what initViews set.
        if (isLoadCompanyInfo) {
            // An empty user name keeps whatever text is already shown.
            if (!TextUtils.isEmpty(userName)) {
                hrUserNameText.setText(userName);
            }
            if (!TextUtils.isEmpty(headImg)) {
                // The default user image is the placeholder, and it is set directly when no image
                // URL is given.
                ImageLoader.getInstance().display(getActivity(), headImg, hrHeadImage, R.mipmap.enp_user_img);
            } else {
                hrHeadImage.setImageResource(R.mipmap.enp_user_img);
            }
            companyNameText.setVisibility(View.VISIBLE);
            noBindCompanyAccountText.setVisibility(View.GONE);
            companyNameText.setText(companyName);
            // Clears any compound drawables from the company name once a company is loaded.
            companyNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // With pct 75 the text reads "完善度：75%", while 80 or more hides it.
            if (pct < 80) {
                companyInfoPercentText.setVisibility(View.VISIBLE);
                companyInfoPercentText.setText(MessageFormat.format("完善度：{0}%", pct));
            } else {
                companyInfoPercentText.setVisibility(View.GONE);
            }
        } else {
            companyNameText.setVisibility(View.INVISIBLE);
            noBindCompanyAccountText.setVisibility(View.VISIBLE);
            hrUserNameText.setText("未绑定企业");
            hrHeadImage.setImageResource(R.mipmap.enp_user_img);
        }
        // When likes is true, the company-introduce tip is hidden.
        if (likes) {
            companyIntroduceTips.setVisibility(View.GONE);
        } else {
            companyIntroduceTips.setVisibility(View.VISIBLE);
        }

        // The personal auth row shows only when personalAuthState is exactly "0". personalAuthUrl is
        // kept as the row's tag and read back on click, where an empty tag does nothing.
        personalAuthLayout.setVisibility(TextUtils.equals("0", personalAuthState) ? View.VISIBLE : View.GONE);
        personalAuthLayout.setTag(personalAuthUrl);
    }
}
