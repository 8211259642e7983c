/*
 * Shows a list of recommended job postings, each with a selection box for sending a resume, tag
 * icons, colouring for jobs opened recently and a button to hide the job. Which box state a row
 * shows comes from two lists of job_flag strings, deliveredIds and selectedIds, and is copied into
 * the icon's tag as "2", "1" or "0". toggleSelect reads that tag and changes selectedIds, then
 * notifyDataSetChanged rebinds every row so the icons are worked out again from the lists. Opening
 * a row records its job_flag with KeyValueCache, which bindDataViewHolder checks to grey out the
 * row. The hide button leads to removeItem, which drops the row and its selection.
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

import com.app.lorrera.R;
import com.app.lorrera.activity.DeliverResumeRecommendPositionActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.utils.AddressUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.ConfirmDialog;
import com.app.lorrera.widget.CustomTextImageMix;
import com.app.lorrera.widget.NotInterestedDialog;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeliverResumeRecommendPositionAdapter extends BaseRecyclerViewAdapter {

    /**
     * Job JSON objects in display order. setData keeps the caller's list itself, not a copy, so
     * removeItem also removes from that list.
     */
    private List<JSONObject> positions = new ArrayList<JSONObject>();
    /**
     * job_flag values the user has ticked. getSelectedIds hands out this live list,
     * setDeliveredIds empties it, and removeItem takes out the flag of a removed row.
     */
    private List<String> selectedIds = new ArrayList<String>();
    /**
     * job_flag values already sent. A job in this list shows the sent icon and cannot be ticked,
     * even if it is also in selectedIds.
     */
    private List<String> deliveredIds = new ArrayList<String>();
    /**
     * A scratch list shared by all rows. bindItem clears it and refills it for each row before
     * passing it to positionName.setContent.
     */
    private List<Integer> tagIcons = new ArrayList<Integer>();;
    private Activity activity;
    public DeliverResumeRecommendPositionAdapter(Activity activity) {
        this.activity = activity;
    }
    /**
     * The constructor sets fixed states once per inflated view: a visible box icon, hidden bottom
     * lines and the hide label text. bindItem overrides the defaults for videoInterviewFlag and
     * newReleaseLabel on every bind.
     */
    public class ViewHolder extends DefaultViewHolder{
        private TextView
                footPrintFlag,//足迹推荐
                videoInterviewFlag,//视频面试,
                salary,
                companyCalling,
                time,
                hideCompany;
        private CustomTextImageMix
                positionName,
                companyName
                ;
        private AutoLineFeedWidget addressEduLabel;
        private ImageView
                newReleaseLabel,
                companyLogo,
                selectedIcon//投递简历标识
                ;
        private RelativeLayout
                positionLayout;
        private LinearLayout allLayout;
        private View
                topDivider,
                positionBottomLine,
                companyBottomLine;

        private SwipeMenuLayout
                swipeMenuLayout;
        public ViewHolder(View view) {
            super(view);
            positionLayout = (RelativeLayout) view.findViewById(R.id.rl_positionLayout);
            RelativeLayout companyLayout = (RelativeLayout) view.findViewById(R.id.rl_companyLayout);
            allLayout = (LinearLayout) view.findViewById(R.id.ll_allLayout);
            positionName = (CustomTextImageMix) view.findViewById(R.id.customTextImageMix_positionName);
            companyName = (CustomTextImageMix) view.findViewById(R.id.customTextImageMix_companyName);
            newReleaseLabel = (ImageView) view.findViewById(R.id.iv_newReleasePositionLabel);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_selectedPosition);
            companyLogo = (ImageView) view.findViewById(R.id.iv_companyLogo);
            salary = (TextView) view.findViewById(R.id.tv_salary);
            companyCalling = (TextView) view.findViewById(R.id.tv_companyCalling);
            time = (TextView) view.findViewById(R.id.tv_time);
            hideCompany = (TextView) view.findViewById(R.id.tv_hideCompany);
            videoInterviewFlag = (TextView) view.findViewById(R.id.tv_videoInterviewFlag);
            footPrintFlag = (TextView) view.findViewById(R.id.tv_footPrintRecommendFlag);
            addressEduLabel = view.findViewById(R.id.al_positionAddressEduLabel);
            topDivider = view.findViewById(R.id.view_topDivisionLine);
            positionBottomLine = view.findViewById(R.id.view_positionBottomLine);
            companyBottomLine = view.findViewById(R.id.view_companyBottomLine);
            swipeMenuLayout = view.findViewById(R.id.swipeMenuLayout);

            //初始化控件的状态
            selectedIcon.setVisibility(View.VISIBLE);
            positionBottomLine.setVisibility(View.INVISIBLE);
            companyBottomLine.setVisibility(View.GONE);
            videoInterviewFlag.setVisibility(View.GONE);
            positionLayout.setBackgroundResource(R.drawable.common_list_item_click_effect_transparent);
            newReleaseLabel.setVisibility(View.GONE);
            allLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
            hideCompany.setVisibility(View.VISIBLE);
            hideCompany.setText("不想看");
        }
    }
    /**
     * A null argument keeps the current delivered list. The selection is always cleared, so jobs
     * ticked before the refresh start unticked afterwards.
     */
    public void setDeliveredIds(List<String> deliveredIds){
        if (deliveredIds != null) {
            this.deliveredIds = deliveredIds;
        }
        this.selectedIds.clear();
        this.notifyDataSetChanged();
    }
    /**
     * Each null argument keeps the current list. A non-null argument replaces it by reference and
     * is then changed in place by toggleSelect and removeItem.
     */
    public void setData(List<JSONObject> positions,List<String> selectedIds){
        if (positions != null) {
            this.positions = positions;
        }
        if (selectedIds != null) {
            this.selectedIds = selectedIds;
        }
        this.notifyDataSetChanged();
    }
    @Override
    public int getDataCount() {
        return positions.size();
    }

    @Override
    public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int position, int dataPosition) {
        ViewHolder vh = (ViewHolder) holder;
        // Uses the adapter position, not dataPosition, so only the very first row has no top
        // divider.
        vh.topDivider.setVisibility(position==0?View.GONE:View.VISIBLE);
        JSONObject job = positions.get(dataPosition);
        String jobFlag = job.optString("job_flag");
        // A job opened through openJobDetail is added to the recent set, so its name, salary and
        // company turn grey on the next bind.
        boolean hasBrowsed = KeyValueCache.isRecent(jobFlag);
        vh.positionName.setTextColor(ContextCompat.getColor(activity,hasBrowsed?R.color.color_999999:R.color.color_333333));
        vh.salary.setTextColor(ContextCompat.getColor(activity,hasBrowsed?R.color.color_999999:R.color.color_ff5a00));
        vh.companyName.setTextColor(ContextCompat.getColor(activity,!hasBrowsed?R.color.color_222222:R.color.color_999999));
        /**设置投递状态图标*/
        if (CommonUtils.listContains(deliveredIds, jobFlag)) {//已投递
            vh.selectedIcon.setImageResource(R.mipmap.home_box_selected);
            vh.selectedIcon.setTag("2");
        } else {
            if (CommonUtils.listContains(selectedIds, jobFlag)) {//已选中
                vh.selectedIcon.setImageResource(R.mipmap.home_box_on);
                vh.selectedIcon.setTag("1");
            } else {//未选中
                vh.selectedIcon.setImageResource(R.mipmap.home_box_off);
                vh.selectedIcon.setTag("0");
            }
        }
        // An exception thrown while filling the row's fields is caught here, so the click
        // listeners below are still attached.
        try {
            bindItem(vh, job);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        String spreadId = job.optString("spread_id");
        View.OnClickListener clickListener = v -> openJobDetail(jobFlag,spreadId,v);
        vh.allLayout.setOnClickListener(clickListener);
        vh.positionLayout.setOnClickListener(clickListener);
        SwipeMenuLayout menu = vh.swipeMenuLayout;
        // Swiping is turned off, so the hideCompany button is the only way to hide a row.
        menu.setSwipeEnable(false);
        menu.setEnabled(false);
        // dataPosition is captured at bind time and later used by removeItem as an index into
        // positions. After each removal notifyDataSetChanged rebinds the rows with fresh indices.
        vh.hideCompany.setOnClickListener(v -> showBlockDialog(jobFlag,job,dataPosition,v));
        vh.selectedIcon.setOnClickListener(v -> toggleSelect(vh,jobFlag,v));
    }

    /**
     * 选择职位
     */
    private void toggleSelect(ViewHolder holder,String jobFlag,View view){
        // The icon tag set in bindDataViewHolder holds the state. "2" only shows a toast, "1"
        // becomes "0" and removes the flag, "0" becomes "1" and adds it, and any other tag does
        // nothing. The full rebind then draws the icon again from the lists.
        if (TextUtils.equals(CommonUtils.getViewTag(holder.selectedIcon), "2")){
            ToastUtil.showToast("该职位已经投递过!");
        } else {
            //选中
            if (TextUtils.equals(CommonUtils.getViewTag(holder.selectedIcon), "1")) {
                holder.selectedIcon.setTag("0");
                holder.selectedIcon.setImageResource(R.mipmap.home_box_off);
                selectedIds.remove(jobFlag);
                notifyDataSetChanged();
            } else
                //未选中
                if (TextUtils.equals(CommonUtils.getViewTag(holder.selectedIcon), "0")) {
                    holder.selectedIcon.setTag("1");
                    holder.selectedIcon.setImageResource(R.mipmap.home_box_on);
                    selectedIds.add(jobFlag);
                    notifyDataSetChanged();
                }
        }
    }
    private void bindItem(ViewHolder vh,JSONObject job){
        // optInt gives 0 when is_applied is missing, so such a job counts as not applied.
        boolean hasApplied =job.optInt("is_applied")==1;
        String videoFlag = job.optString("video_word");
        vh.videoInterviewFlag.setVisibility(TextUtils.isEmpty(videoFlag)?View.GONE:View.VISIBLE);
        vh.videoInterviewFlag.setText(videoFlag);
        String spreadId = job.optString("spread_id");

        vh.time.setText(job.optString("issue_time"));
        String areaName = job.optString("area_name");
        String degreeText = job.optString("degree_text");
        String workyearText = job.optString("workyear_text");
        AddressUtils.setLabels(activity,vh.addressEduLabel,areaName,degreeText,workyearText);
        // The footprint flag shows only when is_from_foot is exactly "1".
        vh.footPrintFlag.setVisibility(TextUtils.equals(job.optString("is_from_foot"),"1")?View.VISIBLE:View.GONE);

        vh.salary.setText(job.optString("salary_text"));
        vh.companyCalling.setText(job.optString("company_bright_spot"));

        String logoUrl = job.optString("company_photo");
        // The default logo is set first so a recycled row does not keep the previous item's logo
        // while the new one loads. The tag is set to the URL, or to "" when there is none.
        vh.companyLogo.setImageResource(R.mipmap.company_default_img);
        if (!TextUtils.isEmpty(logoUrl)) {
            vh.companyLogo.setTag(logoUrl);
            ImageLoader.getInstance().loadImageWithFlag(activity,logoUrl,vh.companyLogo, R.mipmap.company_default_img,true);
        } else {
            vh.companyLogo.setTag("");
        }
        tagIcons.clear();

        //新发布职位
        String isNew = job.optString("is_new");
        int newReleaseLabelVisibility = TextUtils.equals("1",isNew)?View.VISIBLE:View.GONE;
        vh.newReleaseLabel.setVisibility(newReleaseLabelVisibility);
        // optString returns "" for a missing key, so equals never runs on null here.
        if (job.optString("allow_online_talk").equals("1")){//在线沟通
            tagIcons.add(R.mipmap.position_chat_icon);
        }
        // Tag icon order is the online-chat icon, then either the applied icon or the recruitment
        // icons. Example: allow_online_talk "1", is_applied 0, spread_id empty, is_urgent "1" and
        // re_apply_type "5" give [chat, jipinx1, wurihuifu].
        if (hasApplied) {//已投
            tagIcons.add(R.mipmap.have_cast_img);
        } else {
            // A non-empty spread_id takes precedence over is_urgent, so at most one of these two
            // icons is added.
            if (!TextUtils.isEmpty(spreadId)) {//急招
                tagIcons.add(R.mipmap.jizhao);
            } else if (TextUtils.equals("1",job.optString("is_urgent"))) {
                tagIcons.add(R.mipmap.jipinx1);
            }
            String reApplyType = job.optString("re_apply_type");
            if (reApplyType.equals("2")) {//二日回复
                tagIcons.add(R.mipmap.liangrihuifu);
            } else if (reApplyType.equals("5")) {//五日回复
                tagIcons.add(R.mipmap.wurihuifu);
            }
        }
        //设置itemView 的标签状态
        vh.positionName.setContent(tagIcons, job.optString("station"));
        vh.companyName.setText(job.optString("company_name"));
    }
    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_deliver_resume_recommend_position,parent,false));
    }
    private void openJobDetail(String jobFlag,String spreadId,View view) {
        // The job is marked recent before the detail screen starts, so the row shows greyed once
        // the list is rebound.
        KeyValueCache.addRecent(jobFlag);
        JobDetailSlideActivity.startJobDetailFull(activity, DeliverResumeRecommendPositionActivity.class.getSimpleName(),
                jobFlag, spreadId,"", "", 0);
    }
    /**
     * 不感兴趣
     */
    private void showBlockDialog(String jobFlag, JSONObject job, int position, View view){
        // Closes whichever swipe menu the library has cached as open before any dialog is shown.
        if (SwipeMenuLayout.getViewCache()!= null)SwipeMenuLayout.getViewCache().smoothClose();//关闭侧滑菜单
        // With no login token the user is offered the login screen and nothing is removed.
        // Otherwise the job flag, industry text and company name go to NotInterestedDialog, and
        // its result removes the row.
        if(TextUtils.isEmpty(UserPreferences.getTokens())) {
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
            NotInterestedDialog notInterestedDialog = new NotInterestedDialog(activity, jobFlag, job.optString("calling"), job.optString("company_name"),
                    new NotInterestedDialog.NotInterestedListener() {
                        @Override
                        public void onResult(boolean isNotPartCompany) {
                            removeItem(position,isNotPartCompany);

                        }
                    });
            notInterestedDialog.show();
        }
    }
    /**
     * 删除该项数据
     *
     * @param isNotPartCompany 是否屏蔽该企业的其他职位
     */
    private void removeItem(int position,boolean isNotPartCompany){
        // Removes by index. The removed job's flag is also dropped from selectedIds so
        // getSelectedIds never returns a hidden job.
        JSONObject removed = positions.remove(position);
        selectedIds.remove(removed.optString("job_flag"));
        notifyDataSetChanged();
        ToastUtil.showToast("屏蔽成功");
    }
    @Override
    public void bindCustomViewHolder(@NonNull CustomViewHolder holder, @NonNull CustomViewType customViewType, int position) {

    }
    /**
     * Returns the live list, not a copy, so changes by the caller also change what the rows show.
     */
    public List<String> getSelectedIds(){
        return selectedIds;
    }
}
