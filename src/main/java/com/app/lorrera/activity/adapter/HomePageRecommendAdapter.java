/*
 * Feeds the home recommendation list. Job rows come from a list of JSON objects handed in by
 * setData, while advert images, advert carousels and a no-match notice are inserted as custom rows
 * through addItem and bound by their type code. Each job row is filled from its JSON fields, drawn
 * in grey when its job flag is in the recent cache, and wired so that taps report back through
 * RecommendActionListener. The hide, not-interested and close-footprint actions first require a
 * saved user token and otherwise offer a login dialog. The listType and showTopDivider fields
 * shape how later binds draw rows.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.utils.AddressUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.ScreenExposureStatisticsUtils;
import com.app.lorrera.utils.SchemeRouter;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.AdvertGallery;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.CustomTextImageMix;
import com.basic.tools.basic.BasicActivity;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：首页推荐列表适配器
 */
public class HomePageRecommendAdapter extends BaseRecyclerViewAdapter {
    /**
     * Receives every user action from the rows; it may be null, in which case the steps that call
     * it are skipped.
     */
    private RecommendActionListener listener;
    private Activity activity;
    /**
     * Backing data for job rows; setData replaces the reference rather than appending, and a null
     * argument keeps the current list.
     */
    private List<JSONObject> jobList = new ArrayList<>();
    /**
     * Scratch list shared by all binds: bindPositionData clears it and refills it with one row's
     * name icons before handing it to positionNameView.
     */
    private List<Integer> iconResIds = new ArrayList<>();
    /**
     * Optional; when present, each bound job row records its data position and foot_flag for
     * exposure tracking.
     */
    private ScreenExposureStatisticsUtils.Builder exposureBuilder;
    /**
     * 列表类型，为2时显示距离，否则显示发布时间
     */
    private String listType = "0";
    /**
     * When false, only the divider above the first job row (data position 0) is hidden; every
     * other row still shows it.
     */
    private boolean showTopDivider = true;

    /**
     * Callbacks for row actions; the adapter only gathers the arguments from the row JSON and
     * leaves the work to the implementer.
     */
    public interface RecommendActionListener {
        void onApplyPosition(String jobFlag, String companyName, String category, int position, boolean sendMsgNow, boolean isFromFootprint);

        void onCloseFootprint(String footFlag, int position);

        void onItemClick(String jobFlag, String spreadId);
    }

    public HomePageRecommendAdapter(Activity activity, RecommendActionListener listener, ScreenExposureStatisticsUtils.Builder exposureBuilder) {
        this.activity = activity;
        this.listener = listener;
        this.exposureBuilder = exposureBuilder;
    }

    /**
     * 不想看
     */
    private void onNoWantClick(JSONObject item, int position, String jobFlag, View view) {
        // Takes the same path as the hide-company text: handlePositionAction chooses between the
        // login prompt and the listener callback, and the clicked view is not used.
        handlePositionAction(item, position, jobFlag);
    }

    /**
     * 关闭足迹推荐
     */
    private void onCloseFootprintClick(int position, String footFlag, View view) {
        // The view is unused; the login check and the confirmation both happen in
        // confirmCloseFootprint.
        confirmCloseFootprint(position, footFlag);
    }

    /**
     * Converts the dp height to pixels; the cast requires the image's parent to be a LinearLayout.
     */
    private void setImageViewHeight(ImageView imageView, int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.height = CommonUtils.dp2px(height);
        imageView.setLayoutParams(layoutParams);
    }


    /**
     * Holds one job row's views; the constructor also sets the starting visibilities, some of
     * which bindPositionData overrides on each bind.
     */
    public class ViewHolder extends DefaultViewHolder {
        private RelativeLayout positionLayout;    //职位布局
        private LinearLayout allLayout;    //总布局
        private CustomTextImageMix positionNameView;    //职位名称
        private CustomTextImageMix companyNameView;    //公司名称文本
        private View topDivider;    //顶部分割线
        private View positionBottomLine;    //职位的底部线条
        private View companyBottomLine;    //公司的底部线条
        private ImageView newReleaseLabel; //最新发布标签
        private ImageView companyLogo; // 公司logo
        private ImageView closeFootprintIcon; //关闭足迹推荐
        private ImageView noWantIcon; //不想看
        private TextView salaryText; // 薪资
        private TextView callingText; // 公司亮点
        private TextView timeText; // 发布时间
        private TextView hideCompanyText; // 屏蔽公司
        private TextView videoFlagText; // 视频面试
        private AutoLineFeedWidget addressEduLabel; // 地址 学历 年限标签
        private TextView footprintFlag; // 足迹推荐标识


        public ViewHolder(View itemView) {
            super(itemView);
            positionLayout = itemView.findViewById(R.id.rl_positionLayout);
            RelativeLayout companyLayout = itemView.findViewById(R.id.rl_companyLayout);
            allLayout = itemView.findViewById(R.id.ll_allLayout);
            positionNameView = itemView.findViewById(R.id.customTextImageMix_positionName);
            companyNameView = itemView.findViewById(R.id.customTextImageMix_companyName);
            newReleaseLabel = itemView.findViewById(R.id.iv_newReleasePositionLabel);
            companyLogo = itemView.findViewById(R.id.iv_companyLogo);
            closeFootprintIcon = itemView.findViewById(R.id.iv_closeFootPrintRecommend);
            noWantIcon = itemView.findViewById(R.id.iv_noWantPosition);
            salaryText = itemView.findViewById(R.id.tv_salary);
            callingText = itemView.findViewById(R.id.tv_companyCalling);
            timeText = itemView.findViewById(R.id.tv_time);
            hideCompanyText = itemView.findViewById(R.id.tv_hideCompany);
            videoFlagText = itemView.findViewById(R.id.tv_videoInterviewFlag);
            addressEduLabel = itemView.findViewById(R.id.al_positionAddressEduLabel);
            footprintFlag = itemView.findViewById(R.id.tv_footPrintRecommendFlag);
            topDivider = itemView.findViewById(R.id.view_topDivisionLine);
            positionBottomLine = itemView.findViewById(R.id.view_positionBottomLine);
            companyBottomLine = itemView.findViewById(R.id.view_companyBottomLine);

            // Starting state: the bottom lines and the new-release label stay out of sight, and
            // bindPositionData reveals the video label only when video_word is non-empty.
            positionBottomLine.setVisibility(View.INVISIBLE);
            companyBottomLine.setVisibility(View.GONE);
            videoFlagText.setVisibility(View.GONE);

            positionLayout.setBackgroundResource(R.drawable.common_list_item_click_effect_transparent);
            newReleaseLabel.setVisibility(View.INVISIBLE);
            allLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
            // The hide text is always visible and relabelled, and tapping it runs the same action
            // as the not-interested icon.
            hideCompanyText.setVisibility(View.VISIBLE);
            hideCompanyText.setText("不想看");
        }
    }

    /**
     * Carousel row holder, created only for custom types 1002 and 1003 so that the cast in
     * bindCustomViewHolder and the detach handling can reach the gallery.
     */
    public class InfoAdvViewHolder extends CustomViewHolder {
        AdvertGallery gallery;
        LinearLayout pointLayout;
        RelativeLayout galleryLayout;

        public InfoAdvViewHolder(View itemView, CustomViewType viewType) {
            super(itemView, viewType);
            gallery = itemView.findViewById(R.id.advertGallery);
            pointLayout = itemView.findViewById(R.id.ll_advertGalleryOvalPoint);
            galleryLayout = itemView.findViewById(R.id.rl_advertGallery);
        }
    }

    /**
     * Shared handler for the hide and not-interested taps. Any open swipe menu is closed first.
     * Without a user token a login dialog is shown and nothing is reported; otherwise
     * onApplyPosition receives the job flag, company name, calling and the position captured at
     * bind time.
     */
    private void handlePositionAction(JSONObject item, int position, String jobFlag) {
        if (SwipeMenuLayout.getViewCache() != null) {
            SwipeMenuLayout.getViewCache().smoothClose();
        }
        if (TextUtils.isEmpty(UserPreferences.getUserToken())) {
            ConfirmDialog dialog = new ConfirmDialog(activity, "对不起，登录之后才能屏蔽", "去登录", "不用了");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    LoginActivity.launch(activity);
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
            return;
        }
        boolean sendMsgNow = false;
        if (listener != null) {
            // sendMsgNow is true only for recruit_type -1 or 4; for example "4" gives true and "0"
            // gives false. isFromFootprint is true only when is_from_foot is "1".
            sendMsgNow = TextUtils.equals("-1", item.optString("recruit_type"))
                    || TextUtils.equals("4", item.optString("recruit_type"));
            listener.onApplyPosition(jobFlag
                    , item.optString("company_name")
                    , item.optString("calling")
                    , position
                    , sendMsgNow, TextUtils.equals("1", item.optString("is_from_foot")));
        }
    }


    /**
     * Closes any open swipe menu and requires a user token, as handlePositionAction does, then
     * asks for confirmation. onCloseFootprint reaches the listener only when the user confirms,
     * and cancelling does nothing.
     */
    private void confirmCloseFootprint(int position, String footFlag) {
        if (SwipeMenuLayout.getViewCache() != null) {
            SwipeMenuLayout.getViewCache().smoothClose();
        }
        if (TextUtils.isEmpty(UserPreferences.getUserToken())) {
            ConfirmDialog dialog = new ConfirmDialog(activity, "对不起，登录之后才能关闭", "去登录", "不用了");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    LoginActivity.launch(activity);
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(activity, "是否关闭该职位类别的足迹推荐？", "确定", "取消");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (listener != null) {
                    listener.onCloseFootprint(footFlag, position);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }


    /**
     * Fills one job row from its JSON. Each view is set on every bind, because holders are
     * recycled and a value left over from another job would otherwise show through.
     */
    private void bindPositionData(ViewHolder holder, JSONObject item) {
        // 是否已投递
        boolean haveSentResume = item.optInt("is_applied") == 1;
        // 职位标签
        String videoFlag = item.optString("video_word");

        // Hidden when video_word is empty, so a recycled row never keeps another job's label.
        holder.videoFlagText.setVisibility(TextUtils.isEmpty(videoFlag) ? View.GONE : View.VISIBLE);
        holder.videoFlagText.setText(videoFlag);

        AddressUtils.setLabels(activity, holder.addressEduLabel, item.optString("area_name"), item.optString("degree_text"), item.optString("workyear_text"));

        String spreadId = item.optString("spread_id");
        // For example, listType "2" shows the distance field, while "0" or any other value shows
        // issue_time; the promotion and urgent checks below may clear this text again.
        holder.timeText.setText(item.optString(TextUtils.equals("2", listType) ? "distance" : "issue_time"));
        holder.footprintFlag.setVisibility(TextUtils.equals(item.optString("is_from_foot"), "1") ? View.VISIBLE : View.GONE);
        // The close icon mirrors the footprint flag, so it appears only on rows whose is_from_foot
        // is 1.
        holder.closeFootprintIcon.setVisibility(holder.footprintFlag.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        holder.salaryText.setText(item.optString("salary_text"));
        holder.callingText.setText(item.optString("company_bright_spot"));
        String companyImg = item.optString("company_photo");

        // Reset to the default image first, so a recycled holder never shows the previous
        // company's logo while the new one loads or when there is none.
        holder.companyLogo.setImageResource(R.mipmap.company_default_img);
        if (!TextUtils.isEmpty(companyImg)) {
            holder.companyLogo.setTag(companyImg);
            ImageLoader.getInstance().loadImageWithFlag(activity, companyImg, holder.companyLogo, R.mipmap.company_default_img, true);
        } else {
            holder.companyLogo.setTag("");
        }

        // Icons are rebuilt for each row in a fixed order: the chat icon first, then either the
        // applied icon or one reply-time icon.
        iconResIds.clear();

        //此职位是否可以发送消息  0：不可以  1：可以
        if (item.optString("allow_online_talk").equals("1")) {
            iconResIds.add(R.mipmap.position_chat_icon);
        }

        String is_urgent = item.optString("is_urgent");


        // A non-empty spread_id takes priority over is_urgent, and both replace the time text with
        // an end icon. The last branch removes any icon left on a recycled view and keeps the time
        // text set above.
        if (!TextUtils.isEmpty(spreadId)) {
            holder.timeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.jizhao, 0);
            holder.timeText.setText("");
        } else if (item.optString("is_urgent").equals("1")) {
            holder.timeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.jipinx1, 0);
            holder.timeText.setText("");
        } else {
            holder.timeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        }


        // Applied rows show the applied icon; otherwise re_apply_type 2 or 5 picks one of two
        // icons, and any other value adds none.
        if (haveSentResume) {
            iconResIds.add(R.mipmap.have_cast_img);
        } else {
            String reApplyType = item.optString("re_apply_type");
            if (reApplyType.equals("2")) {
                iconResIds.add(R.mipmap.liangrihuifu);
            } else if (reApplyType.equals("5")) {
                iconResIds.add(R.mipmap.wurihuifu);
            }

        }

        // Name and icons are set together, after every icon for this row has been added.
        holder.positionNameView.setContent(iconResIds, item.optString("station"));

        holder.companyNameView.setText(item.optString("company_name"));

    }

    /**
     * 职位点击事件
     */
    private void onJobItemClick(String jobFlag, String spreadId, View view) {
        // Without a listener nothing happens, not even marking the job as recent. With one, the
        // job flag is cached as recent first, so the next bind of this row uses the grey colours.
        if (listener != null) {
            KeyValueCache.addRecent(jobFlag);
            listener.onItemClick(jobFlag, spreadId);
        }
    }

    /**
     * 屏蔽公司
     */
    private void onHideCompanyClick(JSONObject item, int position, String jobFlag, View view) {
        // Same action as the not-interested icon; see handlePositionAction.
        handlePositionAction(item, position, jobFlag);
    }

    /**
     * Replaces the job list when items is non-null and always stores listType; refreshData
     * receives true only for page 1 and false for every later page.
     */
    public void setData(List<JSONObject> items, int pageNo, String listType) {
        if (items != null) {
            jobList = items;
        }
        this.listType = listType;
        refreshData(pageNo == 1);
    }

    public void setShowTopDivider(boolean showTopDivider) {
        this.showTopDivider = showTopDivider;
        // Only adapter position 1 is redrawn here; other rows pick up the new setting on their
        // next bind.
        notifyItemChanged(1);
    }

    @Override
    public int getDataCount() {
        return jobList.size();
    }

    @Override
    public void bindCustomViewHolder(@NonNull CustomViewHolder holder, @NonNull CustomViewType customViewType, int position) {
        // Layout and holder for each type come from addItem and createCustomViewHolder, and the
        // data is cast per type: JSONObject for 1000/1001, JSONArray for 1002/1003 and String for
        // 1004.
        int type = customViewType.type;
        // 1000、1001：广告图；1002、1003：广告轮播；1004：无匹配职位提示
        if (type == 1000) {
            // Both advert image types zero the bottom margin and differ only in height: 135dp for
            // 1000 and 90dp for 1001.
            ImageView iv_blueRecruitAdv = holder.itemView.findViewById(R.id.iv_blueRecruitAdv);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_blueRecruitAdv.getLayoutParams();
            layoutParams.bottomMargin = 0;
            iv_blueRecruitAdv.setLayoutParams(layoutParams);
            setImageViewHeight(iv_blueRecruitAdv, 135);
            bindAdvertImage(iv_blueRecruitAdv, (JSONObject) customViewType.data);
        } else if (type == 1001) {
            ImageView iv_blueRecruitAdv = holder.itemView.findViewById(R.id.iv_blueRecruitAdv);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_blueRecruitAdv.getLayoutParams();
            layoutParams.bottomMargin = 0;
            iv_blueRecruitAdv.setLayoutParams(layoutParams);
            setImageViewHeight(iv_blueRecruitAdv, 90);
            bindAdvertImage(iv_blueRecruitAdv, (JSONObject) customViewType.data);
        } else if (type == 1002 || type == 1003) {
            JSONArray array = (JSONArray) customViewType.data;
            InfoAdvViewHolder infoAdvViewHolder = (InfoAdvViewHolder) holder;
            // A null or empty array hides the whole carousel row instead of showing an empty
            // gallery. The later cast requires galleryLayout to sit directly inside the
            // RecyclerView.
            if (array != null && array.length() > 0) {
                infoAdvViewHolder.itemView.setVisibility(View.VISIBLE);
                // Requires the adapter's activity to be a BasicActivity.
                infoAdvViewHolder.gallery.initGallery((BasicActivity) activity, infoAdvViewHolder.pointLayout, array);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) infoAdvViewHolder.galleryLayout.getLayoutParams();
                layoutParams.bottomMargin = 0;
                infoAdvViewHolder.galleryLayout.setLayoutParams(layoutParams);
            } else {
                infoAdvViewHolder.itemView.setVisibility(View.GONE);
            }
        }else if(type == 1004){
           String title = (String) customViewType.data;
           TextView tv_text = holder.itemView.findViewById(R.id.tv_text);
           tv_text.setText(title);
        }
    }

    @Override
    public void bindDataViewHolder(@NonNull DefaultViewHolder defHolder, int position, int dataPosition) {
        ViewHolder holder = (ViewHolder) defHolder;
        // For example, with showTopDivider false, data position 0 hides its divider while data
        // position 1 shows it.
        holder.topDivider.setVisibility(!showTopDivider && dataPosition == 0 ? View.GONE : View.VISIBLE);
        JSONObject item = jobList.get(dataPosition);

        String jobFlag = item.optString("job_flag");
        String footFlag = item.optString("foot_flag");
        if (exposureBuilder != null) {
            exposureBuilder.putItemData(dataPosition, footFlag);
        }
        // Recently opened jobs draw the name, salary and company in grey; all others use their
        // normal colours.
        boolean isRecent = KeyValueCache.isRecent(jobFlag);

        holder.positionNameView.setTextColor(ContextCompat.getColor(activity, isRecent ? R.color.color_999999 : R.color.color_333333));
        holder.salaryText.setTextColor(ContextCompat.getColor(activity, isRecent ? R.color.color_999999 : R.color.color_ff5a00));
        holder.companyNameView.setTextColor(ContextCompat.getColor(activity, isRecent ? R.color.color_999999 : R.color.color_222222));

        // A failure while filling fields stops the rest of bindPositionData, but the click
        // handlers below are still attached.
        try {
            bindPositionData(holder, item);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        String spreadId = item.optString("spread_id");
        // The whole row and the position area share one handler. The position passed to the other
        // handlers is the adapter position captured at this bind.
        View.OnClickListener onJobClick = v -> onJobItemClick(jobFlag, spreadId, v);
        holder.allLayout.setOnClickListener(onJobClick);
        holder.positionLayout.setOnClickListener(onJobClick);
        holder.hideCompanyText.setOnClickListener(hideCompany -> onHideCompanyClick(item, position, jobFlag, hideCompany));
        holder.noWantIcon.setOnClickListener(noWantPosition -> onNoWantClick(item, position, jobFlag, noWantPosition));
        holder.closeFootprintIcon.setOnClickListener(close -> onCloseFootprintClick(position, jobFlag, close));
    }


    @Override
    protected CustomViewHolder createCustomViewHolder(View itemView, CustomViewType customViewType) {
        int type = customViewType.type;
        // Carousel types need InfoAdvViewHolder; other custom types use the base holder.
        if (type == 1002 || type == 1003) {
            return new InfoAdvViewHolder(itemView, customViewType);
        }
        return super.createCustomViewHolder(itemView, customViewType);
    }

    /**
     * Starts hidden and becomes visible only when the loader returns a non-null bitmap, so a
     * failed or missing picture leaves no blank space. With no picture URL, the method returns
     * before setting any click handler.
     */
    private void bindAdvertImage(ImageView imageView, JSONObject adv) {
        imageView.setVisibility(View.GONE);
        String pictureUrl = adv.optString("picture");
        if (TextUtils.isEmpty(pictureUrl)) {
            return;
        }
        String spreadId = adv.optString("spread_id");
        imageView.setTag(pictureUrl);
        ImageLoader.getInstance().loadImageWithCallbackFlags(activity, pictureUrl,
                imageView, new ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                    }
                }, true, false);
        // A tap routes by the advert JSON, then reports the click to the server only when a
        // spread_id exists.
        imageView.setOnClickListener(v -> {
            SchemeRouter.getInstance().route(activity, adv);
            if (!TextUtils.isEmpty(spreadId)) {
                NetWorkRequest.request(activity, "spread_brand_click&spread_id=" + spreadId, null, null);
            }
        });
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the carousel's auto-scroll once its row leaves the window.
        if (holder instanceof InfoAdvViewHolder) {
            InfoAdvViewHolder advViewHolder = (InfoAdvViewHolder) holder;
            advViewHolder.gallery.stopAutoScroll();
        }
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_home_recommend_item, parent, false));
    }

    /**
     * Null data is ignored. Types 1000/1001, 1002/1003 and 1004 map to their own layouts, and any
     * other type passes 0 as the layout; position, type and data go on to addCustomViewType.
     */
    public <T> void addItem(int position, int type, T data) {
        if (data == null) return;
        int res = 0;
        switch (type) {
            case 1000:
            case 1001:
                res = R.layout.common_blue_recruit_adv;
                break;
            case 1002:
            case 1003:
                res = R.layout.fragment_home_advertising_banner_layout;
                break;
            case 1004:
                res = R.layout.item_home_no_match_job;
                break;
        }
        addCustomViewType(res, position, type, data);
    }
}
