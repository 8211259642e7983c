/*
 * Shows the user's saved jobs in a list, one row per JSONObject given to setData, along with extra
 * parameters that are passed on whenever a detail screen opens. getView inflates or reuses a row
 * and lets the ResumeDeliveryHelper bind its selection icon. It then makes a tap on the row open
 * the detail screen and a tap on the 删除 label start a delete, and bindView and setStatusIcon fill
 * in the text and icons. A delete goes through deleteFavourite, which sends a del_job_favourite
 * request; on a success response it removes the matching item, tells the helper and redraws. The
 * fragment supplies the context, the loading dialog and the empty-state display.
 */
package com.app.lorrera.activity.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.MyCollectionJobFragment;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.AddressUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ResumeDeliveryHelper;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.CustomTextImageMix;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionJobAdapter extends BaseAdapter {

    /**
     * Owning fragment: its context inflates rows, its activity starts screens and requests, and it
     * shows the loading dialog and the empty state.
     */
    private MyCollectionJobFragment fragment;

    /**
     * Given by the caller; it binds each row's selection icon and is told through removeJob when a
     * job is deleted.
     */
    private ResumeDeliveryHelper collectionHelper;


    /**
     * Row data. setData stores the caller's list reference itself, so removals in deleteFavourite
     * change that same list.
     */
    private List<JSONObject> items = new ArrayList<>();

    /**
     * Handed unchanged to JobDetailSlideActivity.startJobList on every row tap.
     */
    private ArrayList<HashMap<String, String>> extras = new ArrayList<>();

    public CollectionJobAdapter(MyCollectionJobFragment fragment, ResumeDeliveryHelper collectionHelper) {
        this.fragment = fragment;
        this.collectionHelper = collectionHelper;
    }


    /**
     * A null data keeps the current items, but params always replaces extras, even when it is
     * null; the list redraws in both cases.
     */
    public void setData(List<JSONObject> data, ArrayList<HashMap<String, String>> params) {
        if (data != null) items = data;
        this.extras = params;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The whole bind is wrapped so that any exception is logged and convertView is returned as
        // it stands, rather than the exception reaching the list.
        try {

            CollectionViewHolder viewHolder = null;

            // Setup that is the same for every row runs only on first inflation, and recycled rows
            // keep it: hidden bottom lines, hidden video and new labels, backgrounds, the 删除 text
            // and the logo margin.
            if (convertView == null) {

                viewHolder = new CollectionViewHolder();

                convertView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_deliver_resume_recommend_position, parent, false);

                viewHolder.selectedIcon = convertView.findViewById(R.id.iv_selectedPosition);
                viewHolder.positionLayout = convertView.findViewById(R.id.rl_positionLayout);
                viewHolder.companyLayout = convertView.findViewById(R.id.rl_companyLayout);
                viewHolder.allLayout = convertView.findViewById(R.id.ll_allLayout);
                viewHolder.positionName = convertView.findViewById(R.id.customTextImageMix_positionName);
                viewHolder.companyName = convertView.findViewById(R.id.customTextImageMix_companyName);
                viewHolder.newLabel = convertView.findViewById(R.id.iv_newReleasePositionLabel);
                viewHolder.companyLogo = convertView.findViewById(R.id.iv_companyLogo);
                viewHolder.footPrintCloseIcon = convertView.findViewById(R.id.iv_closeFootPrintRecommend);
                viewHolder.salary = convertView.findViewById(R.id.tv_salary);
                viewHolder.companyCalling = convertView.findViewById(R.id.tv_companyCalling);
                viewHolder.time = convertView.findViewById(R.id.tv_time);
                viewHolder.hideCompany = convertView.findViewById(R.id.tv_hideCompany);
                viewHolder.videoInterviewFlag = convertView.findViewById(R.id.tv_videoInterviewFlag);
                viewHolder.addressEduLabel = convertView.findViewById(R.id.al_positionAddressEduLabel);
                viewHolder.footPrintFlag = convertView.findViewById(R.id.tv_footPrintRecommendFlag);
                viewHolder.topDivider = convertView.findViewById(R.id.view_topDivisionLine);
                viewHolder.positionBottomLine = convertView.findViewById(R.id.view_positionBottomLine);
                viewHolder.companyBottomLine = convertView.findViewById(R.id.view_companyBottomLine);

                viewHolder.positionBottomLine.setVisibility(View.INVISIBLE);
                viewHolder.companyBottomLine.setVisibility(View.GONE);

                viewHolder.videoInterviewFlag.setVisibility(View.GONE);
                viewHolder.positionLayout.setBackgroundResource(R.drawable.common_list_item_click_effect_transparent);
                viewHolder.newLabel.setVisibility(View.INVISIBLE);
                viewHolder.allLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);

                viewHolder.hideCompany.setVisibility(View.VISIBLE);
                viewHolder.hideCompany.setText("删除");

                // The cast requires the logo's parent in this layout to be a RelativeLayout; the
                // 44dp start margin is converted to pixels with CommonUtils.dp2px.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.companyLogo.getLayoutParams();

                params.setMarginStart(CommonUtils.dp2px(44.0F));

                viewHolder.companyLogo.setLayoutParams(params);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CollectionViewHolder) convertView.getTag();
            }

            final JSONObject item = items.get(position);

            // One flag keys this row for the helper, the detail screen and the delete request.
            final String jobFlag = item.optString("job_flag");

            // The helper receives the icon, the flag, whether is_applied is 1, and whether
            // recruit_type is exactly "3".
            collectionHelper.bindCheckBox(viewHolder.selectedIcon, jobFlag,
                    item.optInt("is_applied") == 1, item.optString("recruit_type").equals("3"));

            // One listener is set on both the whole row and the position block, so a tap on either
            // opens this job's detail screen.
            View.OnClickListener clickListener = v -> openDetail(jobFlag, v);

            viewHolder.allLayout.setOnClickListener(clickListener);
            viewHolder.positionLayout.setOnClickListener(clickListener);

            // deleteFavourite later removes the item matching jobFlag from items.
            viewHolder.hideCompany.setOnClickListener(v -> onDeleteClick(jobFlag, position, v));

            // Hides the divider only above the first row; both branches set visibility, so a
            // recycled row is always reset.
            viewHolder.topDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            // Binding the content comes last, after the holder has been fetched and the listeners
            // are in place.
            bindView(viewHolder, item);


        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }

        return convertView;
    }

    /**
     * Holds a row's child views; it is stored as the row tag so that recycled rows skip the
     * findViewById lookups.
     */
    class CollectionViewHolder {

        private ImageView selectedIcon;
        private RelativeLayout positionLayout;
        private RelativeLayout companyLayout;
        private LinearLayout allLayout;
        private CustomTextImageMix positionName;
        private CustomTextImageMix companyName;
        private AutoLineFeedWidget addressEduLabel;
        private ImageView newLabel;
        private ImageView companyLogo;
        private ImageView footPrintCloseIcon;
        private TextView videoInterviewFlag;
        private TextView salary;
        private TextView hideCompany;
        private TextView companyCalling;
        private TextView time;
        private TextView footPrintFlag;
        private View topDivider;
        private View positionBottomLine;
        private View companyBottomLine;
    }

    /**
     * Sets every content view on each call, because a recycled row would otherwise keep the
     * previous job's values.
     */
    private void bindView(CollectionViewHolder viewHolder, JSONObject data) {

        FragmentActivity context = fragment.getActivity();

        boolean applied = data.optInt("is_applied") == 1;

        // 视频面试标签
        String videoInterviewFlag = data.optString("video_word");
        // The video label shows only when video_word is non-empty, and its text is set either way.
        viewHolder.videoInterviewFlag.setVisibility(TextUtils.isEmpty(videoInterviewFlag) ? View.GONE : View.VISIBLE);
        viewHolder.videoInterviewFlag.setText(videoInterviewFlag);

        // 地址，学历，经验
        AddressUtils.setLabels(context, viewHolder.addressEduLabel, data.optString("area_name"),
                data.optString("degree_text"),
                data.optString("workyear_text"));

        // 更新时间
        viewHolder.time.setText("");

        // 足迹标签
        viewHolder.footPrintFlag.setVisibility(TextUtils.equals(data.optString("is_from_foot"), "1") ? View.VISIBLE : View.GONE);

        // The close icon follows the footprint label, so both show only when is_from_foot is "1".
        viewHolder.footPrintCloseIcon.setVisibility(viewHolder.footPrintFlag.getVisibility()==View.VISIBLE? View.VISIBLE : View.GONE);

        // 薪资
        viewHolder.salary.setText(data.optString("salary_text"));

        // 招聘亮点
        viewHolder.companyCalling.setText(data.optString("company_bright_spot"));

        // The URL is stored as the logo's tag, and an empty tag is stored when there is no photo,
        // so a recycled row never keeps an older URL.
        String photo = data.optString("company_photo");

        // Resets to the default image before loading, so a recycled row does not keep the previous
        // company's logo.
        viewHolder.companyLogo.setImageResource(R.mipmap.company_default_img);

        if (!TextUtils.isEmpty(photo)) {
            viewHolder.companyLogo.setTag(photo);
            ImageLoader.getInstance().loadImageWithFlag(context, photo, viewHolder.companyLogo, R.mipmap.company_default_img, true);
        } else {
            viewHolder.companyLogo.setTag("");
        }

        //职位名、标签
        ArrayList<Integer> iconList = new ArrayList<>();
        //在线沟通标识
        if (data.optString("allow_online_talk").equals("1")) {
            // Icons are added in order: chat first, then at most one reply icon. For example, an
            // unapplied job with allow_online_talk "1" and re_apply_type "5" gets [chat,
            // wurihuifu].
            iconList.add(R.mipmap.position_chat_icon);
        }
        //两日/五日回复标识
        if (!applied) {
            // Reply icons appear only for jobs not yet applied to; a re_apply_type other than "2"
            // or "5" adds nothing.
            String replyType = data.optString("re_apply_type");
            if (replyType.equals("2")) {
                iconList.add(R.mipmap.liangrihuifu);
            } else if (replyType.equals("5")) {
                iconList.add(R.mipmap.wurihuifu);
            }
        }
        viewHolder.positionName.setContent(iconList, data.optString("station"));
        viewHolder.companyName.setText(data.optString("company_name"));

        //设置不同状态
        setStatusIcon(viewHolder, data.optInt("is_applied"), data.optString("status"));
    }

    /**
     * Uses the time view as a status badge: it clears the text and picks the start drawable from
     * the applied flag first, so an applied job gets the applied icon whatever its status.
     */
    private void setStatusIcon(CollectionViewHolder viewHolder, int isApplied, String status) {
        try {
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText("");
            //状态 投递或招聘中
            if (isApplied == 1) {
                viewHolder.time.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.collection_voted_icon, 0, 0, 0);
            } else {
                if (status.equals("招聘中")) {
                    viewHolder.time.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.collection_recruit_icon, 0, 0, 0);
                } else if (status.equals("已停招")) {
                    viewHolder.time.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.collection_stop_icon, 0, 0, 0);
                } else {
                    // Any other status, including an empty one, hides the view completely; it is
                    // made visible again at the top of the next call.
                    viewHolder.time.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Closes the swipe menu that SwipeMenuLayout has cached as open, if there is one, before
     * starting the delete request.
     */
    private void onDeleteClick(String jobFlag, int position, View v) {
        if (SwipeMenuLayout.getViewCache() != null) {
            SwipeMenuLayout.getViewCache().smoothClose();
        }
        deleteFavourite(jobFlag, position);
    }

    /**
     * Opens the detail screen with the job flag, two empty strings, the code 260 and extras.
     */
    private void openDetail(String jobFlag, View v) {
        JobDetailSlideActivity.startJobList(fragment.getActivity(),
                jobFlag, "", "", 260, extras);
    }

    /**
     * On success the row with jobFlag is removed, the empty state (3) is shown when no items
     * remain, and the job is dropped from the helper.
     */
    private void deleteFavourite(final String jobFlag, final int position) {

        // The dialog is dismissed in the callback's finally block, whether the response succeeds,
        // reports failure or fails to parse.
        fragment.showLoadingDialog("删除中...");

        // Nothing in the adapter changes until this callback runs with the response text.
        final StringCallback callback = new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    final JSONObject object = new JSONObject(result);
                    if (object.optBoolean("success")) {
                        // Finds the row by job_flag rather than by the bound position, and removes
                        // only the first match.
                        for (int i = 0; i < items.size(); i++) {
                            if (TextUtils.equals(items.get(i).optString("job_flag"), jobFlag)) {
                                items.remove(i);
                                break;
                            }
                        }

                        // When the last row is gone, the fragment switches to loading state 3 with
                        // its empty-list message.
                        if (items.size() <= 0) {
                            fragment.setLoadingState(3, "没有收藏的职位，去找找自己心仪的职位吧！");
                        }

                        collectionHelper.removeJob(jobFlag);

                        ToastUtil.showToast("删除成功");
                    } else {
                        // getString throws when msg is missing; the JSONException is caught below
                        // and only logged, so no toast appears.
                        ToastUtil.showToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e.getLocalizedMessage());
                } finally {
                    fragment.dismissLoadingDialog();
                    // The list redraws on every outcome; on failure items was not changed.
                    notifyDataSetChanged();
                }
            }
        };

        // The action and job flag are sent together as one string; the reply is handled by
        // callback.onResult.
        NetWorkRequest.request(fragment.getActivity(),
                "del_job_favourite&job_flag=" + jobFlag, null,
                callback);
    }
}
