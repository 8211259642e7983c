/*
 * Binds home-page resume records to list rows and drives the feedback flow for each row. convert
 * styles a row from its JSON fields and the current listType, which decides whether distance,
 * refresh time or the viewed job is shown. Tapping the feedback icon opens a dialog; the chosen
 * type is posted to the server, and on success the person id is recorded and the row rebinds to
 * show the done label instead of the icon. listType and the recorded ids are set or reset through
 * setResumes and replaceResumes.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.HomePageFragment;
import com.lorrera.recruit.widget.FeedbackDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页列表简历适配器
 */

public class HomePageResumeAdapter extends JSONQuickAdapter<BaseViewHolder> {

    private Activity activity;
    /**
     * Person ids that got feedback through this adapter; convert checks membership to choose
     * between the icon and the done label. Only setResumes clears it.
     */
    private ArrayList<String> feedbackPersonIds = new ArrayList<>();
    private HomePageFragment fragment;
    /**
     * Null until setResumes or replaceResumes runs, so none of the "0", "1" or "3" branches match
     * before then.
     */
    private String listType;


    public HomePageResumeAdapter(Activity activity, HomePageFragment fragment) {
        super(R.layout.enp_item_home_page);
        this.activity = activity;
        this.fragment = fragment;
    }


    /**
     * @desc: 清空反馈记录
     */
    public void clearFeedbackRecords() {
        feedbackPersonIds.clear();
    }


    /**
     * 发送简历反馈
     *
     * @param item          简历数据
     * @param feedbackType  反馈类型
     * @param adapterPosition 条目在列表中的位置
     * @param dg            反馈窗口
     */
    private void sendFeedback(JSONObject item, String feedbackType, int adapterPosition, Dialog dg) {

        // The loading dialog is shown before the request. The finally block below calls dismissLoadingDialog
        // on every response, including one that fails to parse.
        fragment.showLoadingDialog(activity, "正在反馈...");//显示反馈中...
        Map<String, String> params = new HashMap<>();
        String personId = item.optString("person_id");//人才id

        params.put("person_id", personId);//人才id
        params.put("resume_id", item.optString("resume_id"));
        params.put("job_flag", fragment.getJobFlag());
        params.put("feedback_type", feedbackType);

        // On a parsed response whose success is true, the id is recorded, the row at the saved
        // position rebinds and the dialog closes; otherwise the dialog stays open so another
        // choice can be sent.
        NetWorkRequestUtils.request(activity, "add_recommend_feedback", params, res -> {
            try {
                JSONObject data = new JSONObject(res);
                if (data.optBoolean("success")) {//反馈成功
                    feedbackPersonIds.add(personId);//记录已反馈的人才
                    notifyItemChanged(adapterPosition);
                    dg.dismiss();
                }
            } catch (JSONException e) {

            } finally {
                fragment.dismissLoadingDialog();
            }
        });
    }
    /**
     * @desc: 反馈类型选择回调
     */
    private void onFeedbackSelected(JSONObject item, BaseViewHolder helper, FeedbackDialog dg,
                                    String selectedType) {
        // The position is read when a type is chosen, not when the row was bound.
        sendFeedback(item, selectedType, helper.getAdapterPosition(), dg);
    }

    /**
     * @desc: 显示反馈窗口
     */
    private void showFeedbackDialog(JSONObject item, BaseViewHolder helper, View v) {

        FeedbackDialog feedbackDialog = new FeedbackDialog(activity);
        // Each tap builds a new dialog tied to this row's item and holder.
        feedbackDialog.setListener(feedbackType ->{
                    onFeedbackSelected(item, helper, feedbackDialog, feedbackType);

        });
        feedbackDialog.show();

    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, JSONObject rawItem) {
        JSONObject item = mData.get(helper.getAdapterPosition());

        String resumeId = item.optString("resume_id");
        boolean hidden = "0".equals(item.optString("is_open"));
        boolean hasNoResume = "0".equals(item.optString("has_resume"));

        String headImg = item.optString("photo");
        RoundedImageView headImageView = helper.getView(R.id.iv_header);
        // Any value other than the exact male label selects the female images.
        boolean isMan = item.optString("sex_name").equals("男");
        int imgId = isMan ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
        // The default head icon is set first, so a recycled row does not keep the previous photo
        // while loading.
        headImageView.setImageResource(imgId);

        if (!TextUtils.isEmpty(headImg)) {
            // The tag records which photo this view expects; rows without a photo get an empty
            // tag.
            headImageView.setTag(headImg);
            ImageLoader.getInstance().displayWithFlag(activity, headImg, headImageView, imgId, true);
        } else {
            headImageView.setTag("");
        }
        String hopePosition = item.optString("station");

        helper.setImageResource(R.id.iv_sex, isMan ? R.mipmap.enp_find_male_icon : R.mipmap.enp_find_female_icon);
        helper.setText(R.id.tv_work_years, item.optString("work_year"));
        helper.setText(R.id.tv_edu, item.optString("degree_name"));
        helper.setText(R.id.tv_salary, item.optString("salary"));
        helper.setText(R.id.tv_age, item.optString("age"));

        String distance = item.optString("distance");
        TextView tvResumeFreshTime = helper.getView(R.id.tv_resume_refresh_time);
        // 列表类型为1时显示距离，否则显示刷新时间
        if ("1".equals(listType)) {
            // With no distance, both the icon and the text are cleared so a recycled row does not
            // keep old values.
            if(TextUtils.isEmpty(distance)){
                tvResumeFreshTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
                helper.setText(R.id.tv_resume_refresh_time, "");
            }else{
                tvResumeFreshTime.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.enp_find_icon_shifted,0,0,0);
                helper.setText(R.id.tv_resume_refresh_time, distance);
            }
        } else {
            tvResumeFreshTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
            helper.setText(R.id.tv_resume_refresh_time, item.optString("refresh_time"));
        }
        helper.setText(R.id.tv_last_job_and_years, item.optString("last_work_string"));
        helper.setText(R.id.tv_hope_position, !TextUtils.isEmpty(hopePosition) ? "希望从事：" + hopePosition : "");

        // 列表类型为3时显示查看过的职位
        String lastSeeJob = item.optString("visit_station");
        if ("3".equals(listType) && !TextUtils.isEmpty(lastSeeJob)) {
            helper.setVisible(R.id.tv_lastSeeJob, true);
            helper.setText(R.id.tv_lastSeeJob, "查看职位：" + lastSeeJob);
        } else {
            // setGone's second argument is whether the view is visible, so false hides it.
            helper.setGone(R.id.tv_lastSeeJob, false);
        }

        //如果看过此简历 文字颜色改变
        boolean isLooked = AppUtils.isResumeViewed(resumeId);

        // Resumes that AppUtils.isResumeViewed reports as seen draw their main fields in the
        // after-look colour.
        int color = isLooked ? ContextCompat.getColor(activity, R.color.enp_color_base_font_after_look)
                : ContextCompat.getColor(activity, R.color.enp_color_base_font);

        int idName = R.id.tv_name;
        helper.setTextColor(idName, color);
        helper.setTextColor(R.id.tv_age, color);
        helper.setTextColor(R.id.tv_work_years, color);
        helper.setTextColor(R.id.tv_edu, color);
        helper.setTextColor(R.id.tv_salary, color);
        helper.setTextColor(R.id.tv_last_job_and_years, color);

        //按账号状态决定是否显示反馈入口
        if(!AppPrefs.getBindAccount() || !AppPrefs.getReleasePosition()){
            helper.getView(R.id.iv_feedback).setVisibility(View.GONE);
            helper.getView(R.id.tv_feedbackSuccess).setVisibility(View.GONE);
        }else{
            //将反馈过的人存储起来
            //已反馈的隐藏反馈按钮 并显示反馈完成
            String personId = item.optString("person_id");//人才id
            boolean hasFeedback = feedbackPersonIds.contains(personId);
            helper.getView(R.id.iv_feedback).setVisibility(hasFeedback ? View.GONE : View.VISIBLE);
            helper.getView(R.id.tv_feedbackSuccess).setVisibility(hasFeedback ? View.VISIBLE : View.GONE);
            // The listener is set on every bind so that it captures the current row's item.
            helper.getView(R.id.iv_feedback).setOnClickListener(v -> showFeedbackDialog(item, helper, v));
        }


        // 新增简历标识
        int isNewResume = "1".equals(item.optString("is_new")) ? View.VISIBLE : View.GONE;
        // Shown only when is_new is exactly "1".
        helper.setGone(R.id.iv_newResume, isNewResume == View.VISIBLE);

        //列表类型为0时不显示时间/距离
        int idRefresh = R.id.tv_resume_refresh_time;
        // The final visibility set at the end of convert overrides this, and it also hides the
        // view when there is no resume; for example, listType "2" with has_resume "0" becomes
        // visible here, then gone.
        if ("0".equals(listType)) {
            helper.getView(idRefresh).setVisibility(View.GONE);
        } else {
            helper.getView(idRefresh).setVisibility(View.VISIBLE);

        }


        // has_resume "0" swaps the name for a placeholder and makes the detail block and sex icon
        // INVISIBLE, so the row keeps its size.
        helper.setText(idName, hasNoResume ?
                "暂无简历" : item.optString("user_name"));
        helper.getView(R.id.rl_canHideResumeInfo).setVisibility(hasNoResume ? View.INVISIBLE : View.VISIBLE);
        helper.getView(R.id.tv_noResume).setVisibility(hasNoResume ? View.VISIBLE : View.GONE);
        helper.getView(R.id.iv_sex).setVisibility(hasNoResume ? View.INVISIBLE : View.VISIBLE);
        // The hidden label shows only for an existing resume with is_open "0".
        helper.getView(R.id.tv_resumeHide).setVisibility(hasNoResume ? View.GONE : hidden ? View.VISIBLE : View.GONE);
        helper.getView(R.id.tv_resume_refresh_time).setVisibility(hasNoResume || "0".equals(listType) ? View.GONE : View.VISIBLE);
    }


    /**
     * 替换数据----简历适用
     */
    public void replaceResumes(List<JSONObject> resumes, String listType){
        // Keeps the feedback records, unlike setResumes.
        this.listType = listType;
        replaceData(resumes);
    }

    /**
     * 设置数据----简历适用
     */
    public void setResumes(List<JSONObject> resumes, String listType){
        this.listType = listType;
        // A new list starts with no rows marked as having feedback.
        clearFeedbackRecords();
        setNewData(resumes);
    }

}
