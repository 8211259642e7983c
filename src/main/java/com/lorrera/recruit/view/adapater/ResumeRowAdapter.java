/*
 * Base class shared by the resume-list adapters. Subclasses call bindRow from getView to inflate
 * or reuse a row and fill it from one JSON item, call closeSwipeMenu when the list has no actions,
 * and call sliderIntent to build the detail-slider Intent. Each subclass then starts that Intent
 * from its activity or fragment with its own request code.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.basic.tools.basic.JsonListAdapter;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The rows of the recruiter's resume lists: head photo, sex, the resume's lines (dimmed once the
 * resume was read) and a time; a row opens the detail slider.
 */
public abstract class ResumeRowAdapter extends JsonListAdapter {
    /**
     * Used for inflating rows, loading images, resolving colors and building Intents.
     */
    protected Activity activity;

    protected ResumeRowAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Inflates layout when there is no row yet and fills it from item; timeKey names the time shown.
     */
    protected View bindRow(View convertView, int layout, JSONObject item, String timeKey, boolean read) {
        if (convertView == null) {
            // The row is inflated without a parent, because the adapter's getView callers pass
            // none here.
            convertView = LayoutInflater.from(activity).inflate(layout, null);
        }
        // Only the exact value "男" counts as male; anything else, including a missing field
        // (optString gives ""), gets the female icons.
        boolean male = item.optString("sex_name").equals("男");
        int head = male ? R.mipmap.enp_head_male_icon : R.mipmap.enp_head_female_icon;
        ImageView headView = convertView.findViewById(R.id.iv_header);
        // The default head is set first, so a recycled row never keeps the previous person's photo
        // when this item has none or while its photo loads.
        headView.setImageResource(head);
        String photo = item.optString("photo");
        // The view is tagged with this item's photo URL, which may be empty.
        headView.setTag(photo);
        // With an empty photo, the default head set above stays.
        if (!TextUtils.isEmpty(photo)) {
            ImageLoader.getInstance().displayWithFlag(activity, photo, headView, head, true);
        }
        ((ImageView) convertView.findViewById(R.id.iv_sex)).setImageResource(male ? R.mipmap.enp_find_male_icon : R.mipmap.enp_find_female_icon);
        // A row dims if the caller says it was read, or if AppUtils reports this resume id as
        // viewed. For example, read false with a viewed id still dims the row.
        int color = ContextCompat.getColor(activity, (read || AppUtils.isResumeViewed(item.optString("resume_id"))) ? R.color.enp_color_base_font_after_look : R.color.enp_color_base_font);
        // Name, position, age, work years and degree all share this color; the last-job line and
        // the time do not.
        setText(convertView, R.id.tv_name, item.optString("user_name"), color);
        setText(convertView, R.id.tv_hope_position, item.optString("station"), color);
        setText(convertView, R.id.tv_age, item.optString("age"), color);
        setText(convertView, R.id.tv_work_years, item.optString("work_year"), color);
        setText(convertView, R.id.tv_edu, item.optString("degree"), color);
        ((TextView) convertView.findViewById(R.id.tv_last_job_and_years)).setText("最近职位：" + item.optString("last_work_station") + "(" + item.optString("last_work_time") + ")");
        ((TextView) convertView.findViewById(R.id.tv_resume_refresh_time)).setText(item.optString(timeKey));
        // Both lines are hidden on every bind, so a recycled row never shows them.
        convertView.findViewById(R.id.tv_resume_expired_notice).setVisibility(View.GONE);
        convertView.findViewById(R.id.tv_interview_time).setVisibility(View.GONE);
        return convertView;
    }

    /**
     * For lists without actions: the row's swipe menu stays shut and its delete button hidden.
     */
    protected static void closeSwipeMenu(View row) {
        ((SwipeMenuLayout) row.findViewById(R.id.swipeMenuLayout)).setSwipeEnable(false);
        // The delete button would otherwise stay visible even with swiping off.
        row.findViewById(R.id.tv_not_match_del).setVisibility(View.GONE);
    }

    /**
     * The detail slider over slides, opened on resumeId.
     */
    protected Intent sliderIntent(Serializable slides, String resumeId) {
        // The slides travel serialized in the extras, so the caller's list must be Serializable,
        // as the ArrayList of HashMaps is.
        Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("resumeSlideDataList", slides);
        bundle.putString("resume_id", resumeId);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Sets the text and color together, so recycled rows take both from the current item.
     */
    private static void setText(View row, int id, String text, int color) {
        TextView view = row.findViewById(id);
        view.setText(text);
        view.setTextColor(color);
    }
}
