/*
 * Feeds a ListView of activity entries, each a JSONObject, into rows inflated from
 * enp_activity_teacher_act_listview_item. getView inflates a row once and caches its child views
 * in an ActivityViewHolder stored as the row's tag. On every call it rebinds the image, status
 * badge, name, sponsor, teacher, address, start time and price from the item at that position.
 * Sponsor and address pass through stripCityPrefix before display, and tapping a row opens the
 * item's detail page in X5WebViewActivity. The list is supplied through setItems, and the adapter
 * itself never changes it.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动列表
 */

public class ActivityListAdapter extends BaseAdapter {
    /**
     * Used for resources, for the image loader and for launching the detail page; the inflater is
     * also built from it.
     */
    private Activity activity;
    private List<JSONObject> items = new ArrayList<>();
    private LayoutInflater inflater;

    public ActivityListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; getView keeps it as the row
     * tag.
     */
    public class ActivityViewHolder {
        private RoundedImageView imageView;
        private TextView statusView, nameView, sponsorView, teacherView, addressView, timeView, priceView;
    }

    /**
     * Maps status_type to a badge: "1" shows 未开始 on blue, "2" shows 已结束 in grey, "3" shows 报名截止 on
     * orange. Any other value hides the badge, including the empty string optString returns for a
     * missing key. The first line makes the badge visible again because an earlier item may have
     * hidden it on a recycled row.
     */
    private void bindStatus(String status, ActivityViewHolder viewHolder) {
        viewHolder.statusView.setVisibility(View.VISIBLE);
        if ("2".equals(status)) {
            viewHolder.statusView.setText("已结束");
            viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.color_999999));
            viewHolder.statusView.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_f3f3f3_corners2));
        } else if ("1".equals(status)) {
            viewHolder.statusView.setText("未开始");
            viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.color_ffffff));
            viewHolder.statusView.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_4e74d9_corners2));
        } else if ("3".equals(status)) {
            viewHolder.statusView.setText("报名截止");
            viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.color_ffffff));
            viewHolder.statusView.setBackground(activity.getResources().getDrawable(R.drawable.enp_shape_solid_ff910f_corners2));
        } else {
            viewHolder.statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes a leading city name and returns the rest, or an empty string when the input is empty
     * or has none of the listed prefixes. Longer prefixes are tested first, so "重庆市重庆市渝中区" loses
     * all six characters and yields "渝中区", not "重庆市渝中区". An input that is only the prefix, such as
     * "重庆市", also yields an empty string, and "重庆" alone fails the length > 2 test and yields
     * empty as well.
     */
    private String stripCityPrefix(String origin) {
        String temp = "";
        try {
            if (!TextUtils.isEmpty(origin)) {
                if (origin.startsWith("重庆市重庆市") && origin.length() >= 6) {
                    temp = origin.substring(6, origin.length());
                } else if (origin.startsWith("重庆市重庆") && origin.length() >= 5) {
                    temp = origin.substring(5, origin.length());
                } else if (origin.startsWith("重庆重庆市") && origin.length() >= 5) {
                    temp = origin.substring(5, origin.length());
                } else if (origin.startsWith("重庆市") && origin.length() >= 3) {
                    temp = origin.substring(3, origin.length());
                } else if (origin.startsWith("重庆") && origin.length() > 2) {
                    temp = origin.substring(2, origin.length());
                }
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return temp;
    }

    /**
     * Stores the caller's list by reference and does not call notifyDataSetChanged, so the caller
     * must do that after setting items.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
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
        // Ids are positions, so an id does not stay with its item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ActivityViewHolder viewHolder;
        // First use of a row: inflate it and look up every child view once.
        if (convertView == null) {
            viewHolder = new ActivityViewHolder();
            itemView = inflater.inflate(R.layout.enp_activity_teacher_act_listview_item, null);
            viewHolder.statusView = (TextView) itemView.findViewById(R.id.tv_act_state);
            viewHolder.nameView = (TextView) itemView.findViewById(R.id.tv_act_name);
            viewHolder.sponsorView = (TextView) itemView.findViewById(R.id.tv_act_sponsor);
            viewHolder.teacherView = (TextView) itemView.findViewById(R.id.tv_act_teacher);
            viewHolder.addressView = (TextView) itemView.findViewById(R.id.tv_act_address);
            viewHolder.timeView = (TextView) itemView.findViewById(R.id.tv_act_time);
            viewHolder.priceView = (TextView) itemView.findViewById(R.id.tv_act_price);
            viewHolder.imageView = (RoundedImageView) itemView.findViewById(R.id.ri_act_img);

            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ActivityViewHolder) itemView.getTag();
        }
        final JSONObject jsonObject = (JSONObject) getItem(position);
//        大图图片
        String img_url = jsonObject.optString("activity_img_url");
        // Resets to the placeholder before loading, so a recycled row does not keep the previous
        // item's picture while the new one loads or when there is none.
        viewHolder.imageView.setImageResource(R.mipmap.enp_default_img_);
        if (!TextUtils.isEmpty(img_url)) {
            // The tag records which URL this image view was last asked to show; the empty string
            // marks a row with no image.
            viewHolder.imageView.setTag(img_url);
            ImageLoader.getInstance().displayWithFlag(activity, img_url, viewHolder.imageView, R.mipmap.enp_default_img_, true);
        } else {
            viewHolder.imageView.setTag("");
        }
//        活动状态
        bindStatus(jsonObject.optString("status_type"), viewHolder);
        //        活动主办方
        String sponsor = jsonObject.optString("sponsor");
        //        活动地址
        String add_info = jsonObject.optString("add_info");
        viewHolder.nameView.setText(jsonObject.optString("activity_name"));
        // Falls back to the raw value when stripping leaves nothing. For example, "重庆市江北区" is
        // shown as "江北区", while a sponsor of just "重庆市" is shown as is. stripCityPrefix runs twice
        // here, once for the test and once for the text.
        viewHolder.sponsorView.setText("主办：" + (TextUtils.isEmpty(stripCityPrefix(sponsor)) ? sponsor : stripCityPrefix(sponsor)));
        viewHolder.teacherView.setText("讲师：" + jsonObject.optString("teacher_name"));
        viewHolder.addressView.setText("地址：" + (TextUtils.isEmpty(stripCityPrefix(add_info)) ? add_info : stripCityPrefix(add_info)));
        viewHolder.timeView.setText("时间：" + jsonObject.optString("start_time"));
        // The money value is shown exactly as received, with no label or formatting.
        viewHolder.priceView.setText(jsonObject.optString("money"));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the H5 detail page for this item's id. jsonObject is captured as final, so
                // the listener uses the item bound in this call, and a recycled row gets a new
                // listener on each bind.
                AppUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", UrlConfig.buildH5Url() + "activity_detail&id=" + jsonObject.optString("id") + "&can_jump=0");
            }
        });
        return itemView;
    }
}
