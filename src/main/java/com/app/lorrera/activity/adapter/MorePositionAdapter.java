/*
 * Shows job positions for a MorePositionsActivity, one row per JSONObject given to setData.
 * getView reuses rows through a view holder and greys the title and salary of jobs that
 * KeyValueCache reports as recent. bindItem then fills the labels, the badge on the time view and
 * the icons beside the job name. Tapping a row calls the activity with the job flag and spread_id,
 * so the adapter must be built with a MorePositionsActivity.
 */
package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.activity.MorePositionsActivity;
import com.app.lorrera.utils.AddressUtils;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MorePositionAdapter extends BaseAdapter {

    private Activity activity;

    private List<JSONObject> items = new ArrayList<>();

    /**
     * Scratch list shared by all rows; bindItem clears and refills it on each call before passing
     * it to setContent.
     */
    private List<Integer> icons = new ArrayList<>();

    public MorePositionAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null argument keeps the current list; otherwise the caller's list reference becomes the
     * data.
     */
    public void setData(List<JSONObject> data) {
        if (data != null) items = data;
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

        PositionViewHolder viewHolder = null;

        if (convertView == null) {
            // Inflated with a null parent, so the LayoutParams declared on the layout's root view
            // are not applied.
            convertView = LayoutInflater.from(activity).inflate(R.layout.common_layout_position_item, null);

            viewHolder = new PositionViewHolder();
            viewHolder.positionLayout = convertView.findViewById(R.id.rl_positionLayout);
            viewHolder.positionName = convertView.findViewById(R.id.customTextImageMix_positionName);
            viewHolder.newLabel = convertView.findViewById(R.id.iv_newReleasePositionLabel);
            viewHolder.salary = convertView.findViewById(R.id.tv_salary);
            viewHolder.areaEduLabel = convertView.findViewById(R.id.al_positionAddressEduLabel);
            viewHolder.time = convertView.findViewById(R.id.tv_time);

            viewHolder.positionLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PositionViewHolder) convertView.getTag();
        }

        final JSONObject item = items.get(position);

        final String jobFlag = item.optString("job_flag");

        // Recent jobs get color_999999 for both the title and the salary; other jobs get
        // color_333333 and color_ff5a00. Both colours are set on every bind because rows are
        // recycled.
        boolean visited = KeyValueCache.isRecent(jobFlag);

        int positionNameColor = visited ? R.color.color_999999 : R.color.color_333333;
        int salaryColor = visited ? R.color.color_999999 : R.color.color_ff5a00;

        viewHolder.positionName.setTextColor(ContextCompat.getColor(activity, positionNameColor));
        viewHolder.salary.setTextColor(ContextCompat.getColor(activity, salaryColor));

        bindItem(item, viewHolder);

        // The listener is replaced on every bind, so a recycled row opens the job it now shows;
        // the cast throws if the activity is of another type.
        viewHolder.positionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MorePositionsActivity) activity).openPositionDetail(jobFlag, item.optString("spread_id"));
            }
        });

        return convertView;
    }

    class PositionViewHolder {
        private RelativeLayout positionLayout;
        private CustomTextImageMix positionName;
        private ImageView newLabel;
        private TextView salary;
        private AutoLineFeedWidget areaEduLabel;
        private TextView time;
    }

    private void bindItem(JSONObject data, PositionViewHolder viewHolder) {

        // Returns at once on null input; inside the try, an exception is logged and leaves the row
        // partly bound.
        if (data == null || viewHolder == null) return;

        try {

            int isApplied = data.optInt("is_applied");

            // The new label shows only when is_new is exactly "1".
            viewHolder.newLabel.setVisibility("1".equals(data.optString("is_new")) ? View.VISIBLE : View.GONE);

            viewHolder.salary.setText(data.optString("salary_text"));

            AddressUtils.setLabels(activity, viewHolder.areaEduLabel,
                    data.optString("area_name"),
                    data.optString("degree_text"),
                    data.optString("workyear_text"));

            // Clearing is required because icons is one list shared by every row.
            icons.clear();

            // Badge at the end of the time view: jizhao when spread_id is non-empty, otherwise
            // jipinx1 for urgent jobs, otherwise none, which also clears a badge left by a
            // recycled row.
            if (!TextUtils.isEmpty(data.optString("spread_id"))) {
                viewHolder.time.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.jizhao, 0);
            } else {
                if (data.optString("is_urgent").equals("1")) {
                    viewHolder.time.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.jipinx1, 0);
                } else {
                    viewHolder.time.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            // Reply icons come before the chat icon here, and applied jobs get have_cast_img
            // instead of a reply icon. For example, an applied job with chat allowed gives
            // [have_cast_img, chat].
            if (isApplied != 1) {
                String reApplyType = data.optString("re_apply_type");
                if (reApplyType.equals("2")) {
                    icons.add(R.mipmap.liangrihuifu);
                } else if (reApplyType.equals("5")) {
                    icons.add(R.mipmap.wurihuifu);
                }
            } else {
                icons.add(R.mipmap.have_cast_img);
            }

            if (data.optString("allow_online_talk").equals("1")) {
                icons.add(R.mipmap.position_chat_icon);
            }

            viewHolder.positionName.setContent(icons, data.optString("station"));

        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }
}
