/*
 * Renders a list of recommended job positions, each a JSON object, and records each bound row with
 * the exposure builder. `setData` supplies the rows, the extra data and the source type, then
 * calls `refreshData`. Binding fills each row from its JSON fields and greys positions already
 * opened, as tracked in `KeyValueCache`. Tapping a row records it as recent and opens
 * `JobDetailSlideActivity`. The hide button either asks the user to log in or opens
 * `NotInterestedDialog`, whose callback removes the row and redraws the whole list.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import com.app.lorrera.R;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.utils.AddressUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.ScreenExposureStatisticsUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.CustomTextImageMix;
import com.app.lorrera.widget.NotInterestedDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChatRecommendNewPositionAdapter extends BaseRecyclerViewAdapter {
    /**
     * Holds the list reference handed to `setData` without copying it, so removing a hidden row
     * also changes the caller's list.
     */
    private List<JSONObject> positions = new ArrayList<>();
    /**
     * Passed whole to the detail screen under the key "data" on every row tap, whatever row was
     * tapped.
     */
    private ArrayList<HashMap<String, String>> extraData = new ArrayList<>();
    private Activity activity;
    /**
     * Scratch list of icons for the position name, shared by all rows. `bindItem` clears it and
     * refills it in this order: the chat icon, then either the applied icon or one reply-time
     * icon. It then hands the list to `positionNameView`.
     */
    private List<Integer> chatIcons = new ArrayList<>();
    /**
     * May be null; binding only reports exposure when it is set.
     */
    private ScreenExposureStatisticsUtils.Builder exposureBuilder;

    /**
     * Only the value "2" makes rows show the `distance` field in `timeView`; any other value,
     * including null, leaves that text empty.
     */
    private String sourceType = "0"; // 数据来源类型

    public class ViewHolder extends BaseRecyclerViewAdapter.DefaultViewHolder {
        private RelativeLayout positionLayout;
        private LinearLayout allLayout;
        private CustomTextImageMix positionNameView;
        private CustomTextImageMix companyNameView;
        private AutoLineFeedWidget addressEduLabel;
        private ImageView newReleaseLabel;
        private ImageView companyLogo;
        private TextView salaryView;
        private TextView callingView;
        private TextView timeView;
        private TextView hideCompanyView;
        private TextView videoInterviewFlag;
        private TextView footPrintFlag;
        private View topDivider;
        private View positionBottomLine;
        private View companyBottomLine;

        /**
         * Sets the fixed state of every row once. The position bottom line is made invisible, so
         * it keeps its space, and the company line is removed. The video and new-release flags
         * start hidden until `bindItem` decides. The hide button is always visible with a fixed
         * label.
         */
        public ViewHolder(View view) {
            super(view);
            positionLayout = view.findViewById(R.id.rl_positionLayout);
            RelativeLayout companyLayout = view.findViewById(R.id.rl_companyLayout);
            allLayout = view.findViewById(R.id.ll_allLayout);
            positionNameView = view.findViewById(R.id.customTextImageMix_positionName);
            companyNameView = view.findViewById(R.id.customTextImageMix_companyName);
            addressEduLabel = view.findViewById(R.id.al_positionAddressEduLabel);
            newReleaseLabel = view.findViewById(R.id.iv_newReleasePositionLabel);
            companyLogo = view.findViewById(R.id.iv_companyLogo);
            salaryView = view.findViewById(R.id.tv_salary);
            callingView = view.findViewById(R.id.tv_companyCalling);
            timeView = view.findViewById(R.id.tv_time);
            hideCompanyView = view.findViewById(R.id.tv_hideCompany);
            videoInterviewFlag = view.findViewById(R.id.tv_videoInterviewFlag);
            footPrintFlag = view.findViewById(R.id.tv_footPrintRecommendFlag);
            topDivider = view.findViewById(R.id.view_topDivisionLine);
            positionBottomLine = view.findViewById(R.id.view_positionBottomLine);
            companyBottomLine = view.findViewById(R.id.view_companyBottomLine);
            positionBottomLine.setVisibility(View.INVISIBLE);
            companyBottomLine.setVisibility(View.GONE);
            videoInterviewFlag.setVisibility(View.GONE);
            positionLayout.setBackgroundResource(R.drawable.common_list_item_click_effect_transparent);
            newReleaseLabel.setVisibility(View.GONE);
            allLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
            hideCompanyView.setVisibility(View.VISIBLE);
            hideCompanyView.setText("不想看");
        }
    }

    public ChatRecommendNewPositionAdapter(Activity activity, ScreenExposureStatisticsUtils.Builder exposureBuilder) {
        this.activity = activity;
        this.exposureBuilder = exposureBuilder;
    }

    /**
     * Reads fields with `optInt` and `optString`, which give 0 or "" for missing keys, so a
     * missing field falls to the default branch. For example, a missing `is_applied` gives 0, so
     * the row counts as not applied. Every view is set on each call because holders are recycled
     * between rows.
     */
    private void bindItem(ViewHolder holder, JSONObject jsonObject) {
        int isApplied = jsonObject.optInt("is_applied");
        boolean hasApplied = isApplied == 1;

        String videoWord = jsonObject.optString("video_word");
        holder.videoInterviewFlag.setVisibility(TextUtils.isEmpty(videoWord) ? View.GONE : View.VISIBLE);
        holder.videoInterviewFlag.setText(videoWord);

        AddressUtils.setLabels(this.activity, holder.addressEduLabel, jsonObject.optString("area_name"),
                jsonObject.optString("degree_text"), jsonObject.optString("workyear_text"));

        String recruitId = jsonObject.optString("spread_id");

        // For example, with `sourceType` "2" and `distance` "3km", the row shows "3km"; with "0"
        // it shows nothing.
        holder.timeView.setText(TextUtils.equals("2", sourceType) ?
                jsonObject.optString("distance") : "");

        holder.footPrintFlag.setVisibility(TextUtils.equals(jsonObject.optString("is_from_foot")
                , "1") ? View.VISIBLE : View.GONE);
        holder.salaryView.setText(jsonObject.optString("salary_text"));
        holder.callingView.setText(jsonObject.optString("company_bright_spot"));
        String companyPhoto = jsonObject.optString("company_photo");
        // The default logo is set before any load, so a recycled row without a photo does not keep
        // the previous company's logo. The tag records the URL bound to this row, or "" when there
        // is none.
        holder.companyLogo.setImageResource(R.mipmap.company_default_img);
        if (!TextUtils.isEmpty(companyPhoto)) {
            holder.companyLogo.setTag(companyPhoto);
            ImageLoader.getInstance().loadImageWithFlag(activity, companyPhoto, holder.companyLogo, R.mipmap.company_default_img, true);
        } else {
            holder.companyLogo.setTag("");
        }
        chatIcons.clear();
        // 是否是最新发布
        String recentlyAppeared = jsonObject.optString("is_new");
        holder.newReleaseLabel.setVisibility("1".equals(recentlyAppeared) ? View.VISIBLE : View.GONE);
        // 是否有聊天
        String chat = jsonObject.optString("allow_online_talk");
        if (chat.equals("1")) {
            chatIcons.add(R.mipmap.position_chat_icon);
        }
        // A non-empty `spread_id` takes the end icon in `timeView` whatever `is_urgent` says.
        // Otherwise urgent rows get their icon, and all others have it cleared so a recycled row
        // drops the old one.
        if (!TextUtils.isEmpty(recruitId)) {
            holder.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.jizhao, 0);
        } else {
            // 是否紧急
            String isUrgent = jsonObject.optString("is_urgent");
            if (isUrgent.equals("1")) {
                holder.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.jipinx1, 0);
            } else {
                holder.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        // The applied icon replaces the reply-time tag. For example, `is_applied` 1 with
        // `re_apply_type` "2" and chat allowed gives only the chat icon and the applied icon.
        // `re_apply_type` values other than "2" or "5" add nothing.
        if (hasApplied) {
            chatIcons.add(R.mipmap.have_cast_img);
        } else {
            // 回复时效标签
            String reApplyType = jsonObject.optString("re_apply_type");
            // 2 两日回复、5 五日回复
            if (reApplyType.equals("2")) {
                chatIcons.add(R.mipmap.liangrihuifu);
            } else if (reApplyType.equals("5")) {
                chatIcons.add(R.mipmap.wurihuifu);
            }
        }
        holder.positionNameView.setContent(chatIcons, jsonObject.optString("station"));
        holder.companyNameView.setText(jsonObject.optString("company_name"));
    }

    /**
     * Marks the job as recent before launching, so when this row is bound again it is drawn in
     * grey. `is_recommend` is always "1" from this list.
     */
    private void openDetail(String jobFlag, String spreadId, View view) {
        KeyValueCache.addRecent(jobFlag);
        Intent intent = new Intent(activity, JobDetailSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", extraData);
        bundle.putString("job_flag", jobFlag);
        bundle.putString("spread_id", spreadId);
        bundle.putString("is_recommend", "1");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getDataCount() {
        return positions.size();
    }

    @Override
    public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int itemPosition, int dataPosition) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // 隐藏第一个分割线
        viewHolder.topDivider.setVisibility(itemPosition == 0 ? View.GONE : View.VISIBLE);

        JSONObject jsonObject = positions.get(dataPosition);
        String jobFlag = jsonObject.optString("job_flag");
        String footFlag = jsonObject.optString("foot_flag");

        if(exposureBuilder != null){
            exposureBuilder.putItemData(dataPosition, footFlag);
        }

        // 如果访问过，置灰
        boolean isRecent = KeyValueCache.isRecent(jobFlag);
        viewHolder.positionNameView.setTextColor(ContextCompat.getColor(activity, isRecent ? R.color.color_999999 : R.color.color_333333));
        viewHolder.salaryView.setTextColor(ContextCompat.getColor(activity, isRecent ? R.color.color_999999 : R.color.color_ff5a00));
        viewHolder.companyNameView.setTextColor(ContextCompat.getColor(activity, isRecent ? R.color.color_999999 : R.color.color_222222));


        // Field binding is guarded on its own, so the click listeners below are still attached
        // even if `bindItem` throws.
        try {
            bindItem(viewHolder, jsonObject);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        String recruitId = jsonObject.optString("spread_id");
        // The outer layout and the position area share one listener, so both open the same detail
        // screen.
        View.OnClickListener listener = view -> openDetail(jobFlag, recruitId, view);

        viewHolder.allLayout.setOnClickListener(listener);
        viewHolder.positionLayout.setOnClickListener(listener);
        viewHolder.hideCompanyView.setOnClickListener(new View.OnClickListener() {
            // Removes by index from the shared list, redraws the whole list, and then shows a
            // confirmation toast.
            private void removeItem(int position, boolean hiddenCompany) {
                positions.remove(position);
                notifyDataSetChanged();
                ToastUtil.showToast("屏蔽成功");
            }

            @Override
            public void onClick(View v) {
                // Closes any open swipe menu first, so it does not stay open behind the dialog.
                if (SwipeMenuLayout.getViewCache() != null) {
                    SwipeMenuLayout.getViewCache().smoothClose();
                }
                // With no user token, the user is only offered the login screen. Cancelling does
                // nothing, and the row stays in the list.
                if (TextUtils.isEmpty(UserPreferences.getUserToken())) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(activity, "对不起，登录之后才能屏蔽", "去登录", "不用了");
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            LoginActivity.launch(activity);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    confirmDialog.show();
                } else {
                    // Passes the job flag, the `calling` field and the company name to the dialog.
                    // Its callback removes the row at `itemPosition` captured when this row was
                    // bound.
                    NotInterestedDialog dialog = new NotInterestedDialog(activity, jobFlag, jsonObject.optString("calling"), jsonObject.optString("company_name")
                            , hidden -> removeItem(itemPosition, hidden));
                    dialog.show();
                }
            }
        });
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.activity_chat_recommend_new_position_item, parent, false));
    }

    /**
     * A null job list or null extra data keeps the current one, but `sourceType` is always
     * replaced. Only `page` 1 passes true to `refreshData`; any other page passes false.
     */
    public void setData(List<JSONObject> jobList, ArrayList<HashMap<String, String>> extraData, int page, String sourceType) {
        if (jobList != null) {
            this.positions = jobList;
        }
        if (extraData != null) {
            this.extraData = extraData;
        }

        this.sourceType = sourceType;

        refreshData(page == 1);
    }

    /**
     * No custom view types are bound by this adapter.
     */
    @Override
    public void bindCustomViewHolder(@NonNull CustomViewHolder holder, @NonNull CustomViewType customViewType, int viewType) {

    }
}
