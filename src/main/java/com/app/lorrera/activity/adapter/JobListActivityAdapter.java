/*
 * Backs a job search result list in which JSON job rows are interleaved with custom rows: a banner
 * image, a grid of similar job names, clickable search-suggestion tips and an advert gallery.
 * Callers insert custom rows through addItemOfType, which maps a type code to a layout and
 * registers it with the base adapter. createCustomViewHolder and bindCustomViewHolder then build
 * and fill those rows by the same codes. setData supplies the job rows, and bindDataViewHolder
 * fills each one, grouping consecutive jobs of one company by their rowNumber and positionLength
 * fields. Row clicks cast the host to JobListActivity, and the gallery rows cast it to
 * BasicActivity, so the host must be both.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.JobListActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.activity.MorePositionsActivity;
import com.app.lorrera.utils.AddressUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.LinkSpan;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ScreenExposureStatisticsUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.AdvertGallery;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.CustomTextImageMix;
import com.app.lorrera.widget.NotInterestedDialog;
import com.app.lorrera.widget.XRecyclerView;
import com.basic.tools.basic.BasicActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobListActivityAdapter extends BaseRecyclerViewAdapter {
    /**
     * Job rows indexed by data position; setData replaces the whole reference, and a null list
     * keeps the previous one.
     */
    private List<JSONObject> jobList = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Scratch lists shared by every bind: bindPosition clears and refills them for each row before
     * passing them to the name views.
     */
    private List<Integer> tagIcons = new ArrayList<>();
    private List<Integer> badgeIcons = new ArrayList<>();
    /**
     * Set by setData rather than the constructor; it decides whether hiding a company reloads or
     * loads more, and whether the not-interested dialog hides its intermediary option.
     */
    private boolean isSelectMode;
    /**
     * May be null; when present, every bound job row reports its foot_flag under its data
     * position.
     */
    private ScreenExposureStatisticsUtils.Builder exposureBuilder;
    private String keyword;

    private KeywordClickListener keywordClickListener;

    public interface KeywordClickListener {
        void onKeywordClick(String keyword);
    }

    public JobListActivityAdapter(Activity activity, boolean isSelectMode, XRecyclerView recyclerView, ScreenExposureStatisticsUtils.Builder builder) {
        this.activity = activity;
        exposureBuilder = builder;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * page == 1 is passed to refreshData as the first-page flag. The filter flag is stored even
     * when jobList is null.
     */
    public void setData(List<JSONObject> jobList, int page, boolean isFilterMode) {
        if (jobList != null) {
            this.jobList = jobList;
            refreshData(page == 1);
        }
        this.isSelectMode = isFilterMode;
    }

    public void setKeywordClickListener(KeywordClickListener listener) {
        keywordClickListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getDataCount() {
        return jobList.size();
    }

    @Override
    protected CustomViewHolder createCustomViewHolder(View customView, CustomViewType customViewType) {
        // Only the two gallery codes need a holder that caches the gallery and its dot layout;
        // every other custom type uses the base holder.
        if (customViewType.type == 1004 || customViewType.type == 1005) {
            return new InfoAdvViewHolder(customView, customViewType);
        }
        return super.createCustomViewHolder(customView, customViewType);
    }

    @Override
    public void bindCustomViewHolder(@NonNull CustomViewHolder customViewHolder,
                                     @NonNull CustomViewType customViewType, int dataPosition) {
        // Banner row: the image stays hidden until the loader returns a non-null bitmap, so a
        // failed load leaves no empty gap, only the division line.
        if (customViewType.type == 1000) {
            View topDivisionLine = customViewHolder.itemView.findViewById(R.id.view_topDivisionLine);
            ImageView blueRecruitAdv = customViewHolder.itemView.findViewById(R.id.iv_blueRecruitAdv);
            blueRecruitAdv.setVisibility(View.GONE);
            JSONObject advObj = (JSONObject) customViewType.data;
            ImageLoader.getInstance().loadImageCallbackOnly(activity, advObj.optString("banner"), bitmap -> {
                if (bitmap != null) {
                    blueRecruitAdv.setImageBitmap(bitmap);
                    blueRecruitAdv.setVisibility(View.VISIBLE);
                }
            });
            // The listener captures this row's JSON, so each bind rebinds the click to the current
            // advert.
            blueRecruitAdv.setOnClickListener(view -> onAdvertClick(advObj, view));
            topDivisionLine.setVisibility(View.VISIBLE);
        } else if (customViewType.type == 1001) {
            // Similar-job row: the JSON array is turned into strings and shown in a three-column
            // grid, with a fresh layout manager and adapter on every bind.
            JSONArray likeJobs = (JSONArray) customViewType.data;
            List<String> jobs = JsonUtils.toList(likeJobs);
            RecyclerView recycler = customViewHolder.itemView.findViewById(R.id.rv_similarPosition);
            recycler.setLayoutManager(new GridLayoutManager(activity, 3));
            recycler.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_one_text_view_shadow, jobs) {
                @Override
                protected void convert(@NonNull BaseViewHolder helper, String jobName) {
                    TextView textView = helper.getView(R.id.tv_text);
                    textView.setText(jobName);
                    textView.setOnClickListener(view -> onTextClick(jobName, view));
                }

                private void onTextClick(String keyword, View view) {
                    // Posts the adapter's keyword field, not the clicked job name; the clicked
                    // name is what goes to the listener.
                    NetWorkRequest.postRequest(JobListActivityAdapter.this.keyword);
                    if (keywordClickListener != null) {
                        keywordClickListener.onKeywordClick(keyword);
                    }
                }
            });
        } else if (customViewType.type == 1002) {
            // Suggestion row: the words in the array become clickable spans between a fixed
            // leading and trailing text.
            JSONArray searchWords = (JSONArray) customViewType.data;
            TextView textView = customViewHolder.itemView.findViewById(R.id.tv_text);
            setSearchTip(textView, "我们还为您找到了“", searchWords, "”的相关职位");
        } else if (customViewType.type == 1003) {
            // No-result row: the data is an object whose keyword is shown in plain text and whose
            // search_words become the clickable spans.
            JSONObject data = (JSONObject) customViewType.data;
            JSONArray searchWords = data.optJSONArray("search_words");
            String keyword = data.optString("keyword");
            TextView textView = customViewHolder.itemView.findViewById(R.id.tv_text);
            setSearchTip(textView, "对不起，没有找到“" + keyword + "”的职位信息，我们找到了“", searchWords, "”相关的职位信息");
        } else if (customViewType.type == 1004 || customViewType.type == 1005) {
            JSONArray dataList = (JSONArray) customViewType.data;
            InfoAdvViewHolder holder = (InfoAdvViewHolder) customViewHolder;
            // An empty or null array collapses the gallery row instead of initialising an empty
            // gallery.
            if (dataList != null && dataList.length() > 0) {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.advertGallery.initGallery((BasicActivity) activity, holder.ovalPointLayout, dataList);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    private void onAdvertClick(JSONObject advJSON, View view) {
        // Opens the advert link together with its advert_id and two fixed arguments passed through
        // to CommonUtils.openAdvert.
        CommonUtils.openAdvert(activity, advJSON.optString("link"), "1", advJSON.optString("advert_id"), "6");
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        // Every job row uses the swipe layout whose side menu holds the hide-company button.
        return new PositionViewHolder(inflater.inflate(R.layout.common_item_position_sideslip_list, parent, false));
    }

    @Override
    public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int position, int dataPosition) {
        PositionViewHolder h = (PositionViewHolder) holder;
        // Fields are read with opt methods, so a missing key gives 0, false or an empty string
        // rather than an exception.
        JSONObject job = jobList.get(dataPosition);
        int serial = job.optInt("rowNumber");
        int len = job.optInt("positionLength");
        String companyId = job.optString("company_id");
        String companyName = job.optString("company_name");
        String spreadId = job.optString("spread_id");
        boolean isShowMoreLayout = job.optBoolean("isShowMore", false);
        bindPositionVisibility(dataPosition, serial, len, isShowMoreLayout, h);
        bindPosition(job, h);
        String jobId = job.optString("job_flag");
        String footFlag = job.optString("foot_flag");
        if (exposureBuilder != null) {
            exposureBuilder.putItemData(dataPosition, footFlag);
        }
        // Jobs that KeyValueCache marks as recent have their name, salary and company text greyed;
        // the rest keep their normal colours.
        boolean isRecent = KeyValueCache.isRecent(jobId);
        h.positionNameView.setTextColor(ContextCompat.getColor(activity, isRecent ? R.color.color_999999 : R.color.color_333333));
        h.salaryView.setTextColor(ContextCompat.getColor(activity, isRecent ? R.color.color_999999 : R.color.color_ff5a00));
        h.companyNameView.setTextColor(ContextCompat.getColor(activity, isRecent ? R.color.color_999999 : R.color.color_222222));
        // jobId and spreadId are captured per row, so a recycled holder always opens the job it
        // currently shows.
        h.positionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((JobListActivity) activity).openJobDetail(jobId, spreadId);
            }
        });
        h.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extends the activity's current search parameters with this company and an offset
                // equal to positionLength, then opens the company's remaining positions.
                HashMap<String, String> params = ((JobListActivity) activity).getSearchParams();
                params.put("company_id", companyId);
                params.put("offset", String.valueOf(len));
                CommonUtils.startActivity(activity, MorePositionsActivity.class, params);
            }
        });
        h.hideCompanyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any swipe menu that is still open before showing a dialog.
                if (SwipeMenuLayout.getViewCache() != null) {
                    SwipeMenuLayout.getViewCache().smoothClose();
                }
                // An empty token means the user is not logged in, so a confirm dialog offering
                // login is shown instead of the hide dialog.
                if (TextUtils.isEmpty(UserPreferences.getTokens())) {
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
                } else {
                    // After a successful hide, reloadOrLoadMore(false) runs only when the company
                    // was hidden outside select mode; every other outcome calls it with true. The
                    // toast follows in both cases.
                    NotInterestedDialog hideCompanyDialog = new NotInterestedDialog(activity, jobId, job.optString("calling"), companyName, hideCompany -> {
                        if (hideCompany && !isSelectMode) {
                            ((JobListActivity) activity).reloadOrLoadMore(false);
                        } else {
                            ((JobListActivity) activity).reloadOrLoadMore(true);
                        }
                        ToastUtil.showToast("屏蔽成功");
                    });
                    hideCompanyDialog.setIntermediaryHidden(isSelectMode);
                    // The intermediary option is allowed only for recruit_type "-1" or "4".
                    hideCompanyDialog.setIntermediaryAllowed(TextUtils.equals("-1", job.optString("recruit_type")) || TextUtils.equals("4", job.optString("recruit_type")));
                    hideCompanyDialog.show();
                }
            }
        });
    }

    private void setSearchTip(TextView textView, String frontTip, JSONArray searchWords, String afterTip) {
        // Shared by both tip rows: keyword clicks go through dispatchKeywordClick, which does
        // nothing while no listener is set.
        List<String> dataList = JsonUtils.toList(searchWords);
        LinkSpan.setClickableItems(textView, frontTip, dataList, afterTip, this::dispatchKeywordClick);
    }

    private void dispatchKeywordClick(String keyword) {
        if (keywordClickListener != null) {
            keywordClickListener.onKeywordClick(keyword);
        }
    }

    /**
     * serial is the job's 1-based place within its company group and len is the group size. For
     * len 3: serial 1 shows the top and first-item lines and a bottom line, serial 2 shows only
     * the bottom line, and serial 3 shows the company block with no bottom line. isShowMore
     * instead shows the company block, its bottom line and the more link.
     */
    private void bindPositionVisibility(int dataPosition, int serial, int len, boolean isShowMoreLayout, PositionViewHolder h) {
        h.topLine.setVisibility(serial == 1 ? View.VISIBLE : View.GONE);
        h.companyLayout.setVisibility(serial == len || isShowMoreLayout ? View.VISIBLE : View.GONE);
        h.companyBottomLine.setVisibility(isShowMoreLayout ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the line's space, so rows stay the same height whether
        // or not the separator is drawn.
        h.bottomLine.setVisibility(len > 1 && !isShowMoreLayout && serial < len ? View.VISIBLE : View.INVISIBLE);
        h.moreLayout.setVisibility(isShowMoreLayout ? View.VISIBLE : View.GONE);

        // The last job in the list gets the company bottom line even without a more link, which
        // closes off the final group.
        if (dataPosition + 1 == jobList.size() && !isShowMoreLayout) {
            h.companyBottomLine.setVisibility(View.VISIBLE);
        }
        h.firstItemLine.setVisibility(serial == 1 ? View.VISIBLE : View.GONE);
    }


    /**
     * 绑定职位
     */

    private void bindPosition(JSONObject jsonObj, PositionViewHolder h) {
        // Null input leaves the holder as it is; any exception during binding is logged and the
        // rest of the row is left unbound.
        if (jsonObj == null || h == null) {
            return;
        }
        try {
            String videoWord = jsonObj.optString("video_word");
            h.videoFlagView.setVisibility(TextUtils.isEmpty(videoWord) ? View.GONE : View.VISIBLE);
            h.videoFlagView.setText(videoWord);
            String spreadId = jsonObj.optString("spread_id");
            // Any value other than 1 counts as not applied.
            int isApplied = jsonObj.optInt("is_applied") == 1 ? 1 : 0;
            h.callingView.setText(jsonObj.optString("company_bright_spot"));
            h.salaryView.setText(jsonObj.optString("salary_text"));
            String cityName = jsonObj.optString("area_name");
            String eduBack = jsonObj.optString("degree_text");
            String experience = jsonObj.optString("workyear_text");
            AddressUtils.setLabels(activity, h.addressEduLabels, cityName, eduBack, experience);
            h.footFlagView.setVisibility(TextUtils.equals(jsonObj.optString("is_from_foot"), "1") ? View.VISIBLE : View.GONE);
            h.newLabel.setVisibility("1".equals(jsonObj.optString("is_new")) ? View.VISIBLE : View.INVISIBLE);
            // is_top sets the time text here, but a spread_id or urgent flag below replaces it
            // with an icon and empty text, so this order decides what is shown.
            if (jsonObj.optString("is_top").equals("1")) {
                h.timeView.setText("置顶");
                h.timeView.setTextColor(ContextCompat.getColor(activity, R.color.color_7e84b8));
            } else {
                h.timeView.setText(jsonObj.optString("issue_time"));
                h.timeView.setTextColor(ContextCompat.getColor(activity, R.color.color_cccccc));
            }

            String logoPath = jsonObj.optString("logo_path");
            // The default logo is set before loading, so a recycled row never shows the previous
            // company's logo while loading or when the path is empty; the tag records the current
            // path, or an empty string.
            h.logoView.setImageResource(R.mipmap.company_default_img);
            if (!TextUtils.isEmpty(logoPath)) {
                h.logoView.setTag(logoPath);
                ImageLoader.getInstance().loadImageWithFlag(activity, logoPath, h.logoView, R.mipmap.company_default_img, true);
            } else {
                h.logoView.setTag("");
            }

            String recruitType = jsonObj.optString("recruit_type");
            //初始化标签数据集合
            tagIcons.clear();
            // Both lists must be cleared here because they are fields reused by every row.
            badgeIcons.clear();
            if (recruitType.equals("-1")) {
                tagIcons.add(R.mipmap.home_generation_img);
            } else if (recruitType.equals("2")) {
                tagIcons.add(R.mipmap.home_intermediary_img);
            } else if (recruitType.equals("3")) {
                tagIcons.add(R.mipmap.home_false_img);
            } else if ("4".equals(recruitType)) {
                tagIcons.add(R.mipmap.enterprise_generation_icon);
            }

            //hotType职位标签
            String hotType = jsonObj.optString("is_famous");
            // is_famous is only checked when recruit_type added no icon, so the company name gets
            // at most one tag icon.
            if (tagIcons.size() == 0) {
                if (hotType.equals("1")) {
                    //优筛
                    tagIcons.add(R.mipmap.home_excellent_img);
                } else if (hotType.equals("2")) {
                    //名企直招
                    tagIcons.add(R.mipmap.enterprise_famous_icon);
                } else if (hotType.equals("3")) {
                    //明星
                    tagIcons.add(R.mipmap.enterprise_star_icon);
                }
            }
            if (!TextUtils.isEmpty(spreadId)) {
                h.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.jizhao, 0);
                h.timeView.setText("");
            } else {
                if (jsonObj.optString("is_urgent").equals("1")) {
                    h.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.jipinx1, 0);
                    h.timeView.setText("");
                } else {
                    h.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            // An applied job always gets the applied badge; an unapplied one may instead get a
            // re-apply badge for type "2" or "5". The online-chat badge can follow either one.
            if (isApplied == 0) {
                //重新投递
                String reApplyType = jsonObj.optString("re_apply_type");
                if (reApplyType.equals("2")) {
                    badgeIcons.add(R.mipmap.liangrihuifu);
                } else if (reApplyType.equals("5")) {
                    badgeIcons.add(R.mipmap.wurihuifu);
                }
            } else {
                badgeIcons.add(R.mipmap.have_cast_img);
            }

            String allowOnlineTalk = jsonObj.optString("allow_online_talk");
            if (allowOnlineTalk.equals("1")) {
                badgeIcons.add(R.mipmap.position_chat_icon);
            }
            h.positionNameView.setContent(badgeIcons, jsonObj.optString("station"));
            h.companyNameView.setContent(tagIcons, jsonObj.optString("company_name"));
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Holds the gallery and its indicator dots for the two advert gallery types.
     */
    public class InfoAdvViewHolder extends CustomViewHolder {
        AdvertGallery advertGallery;
        LinearLayout ovalPointLayout;

        public InfoAdvViewHolder(View customView, BaseRecyclerViewAdapter.CustomViewType dataType) {
            super(customView, dataType);
            advertGallery = customView.findViewById(R.id.advertGallery);
            ovalPointLayout = customView.findViewById(R.id.ll_advertGalleryOvalPoint);
        }
    }

    /**
     * 职位Holder
     */
    class PositionViewHolder extends DefaultViewHolder {

        private TextView footFlagView;
        private TextView callingView;
        private ImageView logoView;
        private ImageView newLabel;
        private TextView salaryView;
        private TextView videoFlagView;
        private TextView timeView;
        private CustomTextImageMix positionNameView;
        private CustomTextImageMix companyNameView;
        private AutoLineFeedWidget addressEduLabels;
        private View topLine;
        private View bottomLine;
        private View companyBottomLine;
        private RelativeLayout positionLayout;
        private View firstItemLine;
        private RelativeLayout moreLayout;
        private RelativeLayout companyLayout;
        private TextView hideCompanyView;

        public PositionViewHolder(View customView) {
            super(customView);
            positionLayout = (RelativeLayout) customView.findViewById(R.id.rl_positionLayout);
            moreLayout = (RelativeLayout) customView.findViewById(R.id.rl_morePosition);
            companyLayout = (RelativeLayout) customView.findViewById(R.id.rl_companyLayout);
            positionNameView = (CustomTextImageMix) customView.findViewById(R.id.customTextImageMix_positionName);
            companyNameView = (CustomTextImageMix) customView.findViewById(R.id.customTextImageMix_companyName);
            newLabel = (ImageView) customView.findViewById(R.id.iv_newReleasePositionLabel);
            logoView = (ImageView) customView.findViewById(R.id.iv_companyLogo);
            salaryView = (TextView) customView.findViewById(R.id.tv_salary);
            videoFlagView = (TextView) customView.findViewById(R.id.tv_videoInterviewFlag);
            footFlagView = (TextView) customView.findViewById(R.id.tv_footPrintRecommendFlag);
            addressEduLabels = (AutoLineFeedWidget) customView.findViewById(R.id.al_positionAddressEduLabel);
            callingView = (TextView) customView.findViewById(R.id.tv_companyCalling);
            timeView = (TextView) customView.findViewById(R.id.tv_time);
            hideCompanyView = (TextView) customView.findViewById(R.id.tv_hideCompany);
            topLine = customView.findViewById(R.id.view_topDivisionLine);
            bottomLine = customView.findViewById(R.id.view_positionBottomLine);
            companyBottomLine = customView.findViewById(R.id.view_companyBottomLine);
            firstItemLine = customView.findViewById(R.id.view_firstItemIncrease);
            hideCompanyView.setVisibility(View.VISIBLE);
            positionLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
            companyLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
    }

    /**
     * Null data is ignored. Codes 1004 and 1005 share the banner layout, and 1002 and 1003 share
     * the suggestion layout; bindCustomViewHolder tells them apart by code.
     */
    public <T> void addItemOfType(int position, int type, T customData) {
        if (customData == null) {
            return;
        }
        int layoutId = 0;
        switch (type) {
            case 1000:
                layoutId = R.layout.common_blue_recruit_adv;
                break;
            case 1001:
                layoutId = R.layout.item_layout_similar_position;
                break;
            case 1004:
            case 1005:
                layoutId = R.layout.fragment_home_advertising_banner_layout;
                break;
            case 1002:
            case 1003:
                layoutId = R.layout.item_search_suggest;
                break;
            default:
                break;
        }
        addCustomViewType(layoutId, position, type, customData);
    }
}
