/*
 * Lists job postings the user has viewed, grouped under visit-date headers, from JSONObjects read
 * with optString and optInt. updateList swaps in new data and then either invalidates or refreshes
 * the view. getView reuses rows through a holder stored in the tag. It shows a date header only on
 * the first row or where the visit date differs from the row above, hands field binding to
 * bindItem, and on tap opens the job detail through the host FootPrintActivity. bindItem rebuilds
 * the icons shown before the job title in the shared icons field, clearing it first on each call.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.activity.FootPrintActivity;
import com.app.lorrera.utils.AddressUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FootPrintAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Replaced by reference in updateList, and never null because a null argument is ignored
     * there.
     */
    private List<JSONObject> jobs = new ArrayList<>();
    /**
     * One scratch list is reused for every row; bindItem clears and refills it before passing it
     * to positionNameView.
     */
    private List<Integer> icons = new ArrayList<>();
    private LayoutInflater inflater;

    public FootPrintAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * A null list keeps the current data; type 1 calls notifyDataSetInvalidated, and any other
     * value calls notifyDataSetChanged.
     */
    public void updateList(List<JSONObject> list, int type) {
        if (list != null) {
            jobs = list;
        }
        if (type == 1) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any exception while binding is swallowed, and the row is still returned with whatever it
        // showed before.
        try {
            FootPrintHolder holder;
            // Fixed styling is applied once, when a row is created: both bottom lines are hidden
            // and the click-effect background is set.
            if (null == convertView) {
                holder = new FootPrintHolder();
                convertView = inflater.inflate(R.layout.item_foot_print, null);
                holder.rootLayout = convertView.findViewById(R.id.ll_allLayout);
                holder.positionNameView = convertView.findViewById(R.id.customTextImageMix_positionName);
                holder.companyNameView = convertView.findViewById(R.id.customTextImageMix_companyName);
                holder.newReleaseLabel = convertView.findViewById(R.id.iv_newReleasePositionLabel);
                holder.companyLogo = convertView.findViewById(R.id.iv_companyLogo);
                holder.dateView = convertView.findViewById(R.id.tv_date);
                holder.salaryView = convertView.findViewById(R.id.tv_salary);
                holder.addressEduLabels = convertView.findViewById(R.id.al_positionAddressEduLabel);
                //推荐标记
                holder.recommendFlagView = convertView.findViewById(R.id.tv_footPrintRecommendFlag);
                holder.callingView = convertView.findViewById(R.id.tv_companyCalling);
                holder.timeView = convertView.findViewById(R.id.tv_time);
                holder.topDivisionLine = convertView.findViewById(R.id.view_topDivisionLine);
                holder.positionBottomLine = convertView.findViewById(R.id.view_positionBottomLine);
                holder.companyBottomLine = convertView.findViewById(R.id.view_companyBottomLine);
                holder.positionBottomLine.setVisibility(View.INVISIBLE);
                holder.companyBottomLine.setVisibility(View.GONE);
                holder.rootLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
                convertView.setTag(holder);
            } else {
                holder = (FootPrintHolder) convertView.getTag();
            }
            // Only the first item has no divider above it.
            holder.topDivisionLine.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
            final JSONObject job = jobs.get(position);
            final String jobFlag = job.optString("job_flag");
            String date = job.optString("job_visit_date");
            String lastDate;
            if (0 == position) { // 显示日期
                holder.dateView.setVisibility(View.VISIBLE);
            } else { // 判断和上一条日期是否一致
                // Example: visit dates X, X, Y show headers on rows 0 and 2 only, because row 1
                // matches the row before it.
                lastDate = jobs.get(position - 1).optString("job_visit_date");
                holder.dateView.setVisibility(date.equals(lastDate) ? View.GONE : View.VISIBLE);
            }
            // The text is set even when the header is hidden, so a recycled row always carries its
            // own date.
            holder.dateView.setText(date);
            bindItem(holder, job);
            // jobFlag and spreadId are captured per bind, so a tap opens the detail of the job
            // last bound to this view.
            final String spreadId = job.optString("spread_id");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FootPrintActivity) activity).openJobDetail(jobFlag, spreadId);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return convertView;
    }

    private void bindItem(FootPrintHolder holder, JSONObject job) {
        // is_applied equal to 1 selects the applied icon and skips the reply-speed icons.
        boolean isApplied = job.optInt("is_applied") == 1;
        String spreadId = job.optString("spread_id");
        // 职位信息
        holder.timeView.setText("");
        holder.salaryView.setText(job.optString("salary_text"));
        holder.callingView.setText(job.optString("company_bright_spot"));
        // Area, degree and work-year texts are passed to AddressUtils to fill the label container.
        AddressUtils.setLabels(activity, holder.addressEduLabels, job.optString("area_name"), job.optString("degree_text"), job.optString("workyear_text"));
        // The recommend flag shows only when is_from_foot is exactly "1".
        holder.recommendFlagView.setVisibility(TextUtils.equals(job.optString("is_from_foot"), "1") ? View.VISIBLE : View.GONE);
        String photo = job.optString("company_photo");
        // The default logo is set before any load, so a recycled row starts from the default
        // image; the tag records the URL being loaded, or an empty string when there is none.
        holder.companyLogo.setImageResource(R.mipmap.company_default_img);
        if (!TextUtils.isEmpty(photo)) {
            holder.companyLogo.setTag(photo);
            ImageLoader.getInstance().loadImageWithFlag(activity, photo, holder.companyLogo, R.mipmap.company_default_img, true);
        } else {
            holder.companyLogo.setTag("");
        }
        // Icons are added in a fixed order: the chat icon first, then either the applied icon or a
        // reply-speed icon.
        icons.clear();
        holder.newReleaseLabel.setVisibility("1".equals(job.optString("is_new")) ? View.VISIBLE : View.GONE);
        //在线聊聊图标
        if (job.optString("allow_online_talk").equals("1")) {
            icons.add(R.mipmap.position_chat_icon);
        }
        //竞招加急logo
        boolean isUrgent = job.optString("is_urgent").equals("1");
        // A non-empty spread_id takes precedence over is_urgent when choosing timeView's end
        // drawable; with neither, the drawable is removed so a recycled row drops its old icon.
        if (!TextUtils.isEmpty(spreadId)) {
            holder.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.jizhao, 0);
        } else if (isUrgent) {
            holder.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.jipinx1, 0);
        } else {
            holder.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (isApplied) {
            //申请过的职位加图标
            icons.add(R.mipmap.have_cast_img);
        } else {
            //返回简历类型
            String reApplyType = job.optString("re_apply_type");
            // Only the values "2" and "5" add an icon; any other value adds none.
            if (reApplyType.equals("2")) {
                //两日返回
                icons.add(R.mipmap.liangrihuifu);
            } else if (reApplyType.equals("5")) {
                //五日返回
                icons.add(R.mipmap.wurihuifu);
            }
        }
        //职位名称
        holder.positionNameView.setContent(icons, job.optString("station"));
        holder.companyNameView.setText(job.optString("company_name"));
    }

    public class FootPrintHolder {
        private LinearLayout rootLayout;
        private TextView dateView, timeView, salaryView, recommendFlagView, callingView;
        private AutoLineFeedWidget addressEduLabels;
        private ImageView newReleaseLabel, companyLogo;
        private CustomTextImageMix positionNameView, companyNameView;
        private View topDivisionLine, positionBottomLine, companyBottomLine;
    }
}
