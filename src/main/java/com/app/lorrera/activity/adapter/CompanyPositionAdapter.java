package com.app.lorrera.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.utils.AddressUtils;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.ScreenExposureStatisticsUtils;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.app.lorrera.widget.CustomTextImageMix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyPositionAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;

    private List<JSONObject> items = new ArrayList<>();
    private LinearLayout headerContainer;
    private ScreenExposureStatisticsUtils.Builder exposureBuilder;

    private LinearLayout labelContainer;
    private TextView selectedLabel;
    private JSONArray labels;

    private OnLabelSelectedListener labelListener;

    public CompanyPositionAdapter(Activity activity, LinearLayout headerContainer) {
        this(activity, headerContainer, null);
    }

    public CompanyPositionAdapter(Activity activity, LinearLayout headerContainer, ScreenExposureStatisticsUtils.Builder exposureBuilder) {
        this.activity = activity;
        this.headerContainer = headerContainer;
        this.exposureBuilder = exposureBuilder;
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int position, int dataPosition) {
        JSONObject jsonObject = items.get(dataPosition);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.salaryView.setText(jsonObject.optString("salary_text"));
        AddressUtils.setLabels(activity, itemViewHolder.addressLabelsView, jsonObject.optString("area_name"), jsonObject.optString("degree_text"), jsonObject.optString("workyear_text"));

        if (!TextUtils.isEmpty(jsonObject.optString("spread_id"))) {
            itemViewHolder.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.jizhao, 0);
        } else {
            if (TextUtils.equals("1", jsonObject.optString("is_urgent"))) {
                itemViewHolder.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.jipinx1, 0);
            } else {
                itemViewHolder.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        int isApplied = jsonObject.optInt("is_applied");
        List<Integer> iconResIds = new ArrayList<>();
        if (isApplied == 1) {
            iconResIds.add(R.mipmap.have_cast_img);
        } else {
            String reApply = jsonObject.optString("re_apply_type");
            if (reApply.equals("2")) {
                iconResIds.add(R.mipmap.liangrihuifu);
            } else if (reApply.equals("5")) {
                iconResIds.add(R.mipmap.wurihuifu);
            }
        }

        if (jsonObject.optString("allow_online_talk").equals("1")) {
            iconResIds.add(R.mipmap.position_chat_icon);
        }

        itemViewHolder.positionNameView.setContent(iconResIds, jsonObject.optString("station"));

        String jobFlag = jsonObject.optString("job_flag");
        String footFlag = jsonObject.optString("foot_flag");

        if (exposureBuilder != null) {
            exposureBuilder.putItemData(dataPosition, footFlag);
        }

        boolean isRecent = KeyValueCache.isRecent(jobFlag);
        itemViewHolder.positionNameView.setTextColor(ContextCompat.getColor(activity, isRecent ? R.color.color_888888 : R.color.color_222222));
        itemViewHolder.itemView.setOnClickListener(v -> onItemClick(jobFlag, footFlag, v));
    }

    private void onItemClick(String jobFlag, String footFlag, View v) {
        KeyValueCache.addRecent(jobFlag);
        JobDetailSlideActivity.startJobDetailFromSource(activity, CompanyDetailActivity.class.getSimpleName(), jobFlag, footFlag);
        notifyDataSetChanged();
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
        return new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.common_layout_position_item, parent, false));
    }

    private class ItemViewHolder extends DefaultViewHolder {

        private CustomTextImageMix positionNameView;
        private AutoLineFeedWidget addressLabelsView;
        private TextView salaryView;
        private TextView videoInterviewView;
        private TextView timeView;
        private RelativeLayout itemLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            positionNameView = itemView.findViewById(R.id.customTextImageMix_positionName);
            addressLabelsView = itemView.findViewById(R.id.al_positionAddressEduLabel);
            salaryView = itemView.findViewById(R.id.tv_salary);
            videoInterviewView = itemView.findViewById(R.id.tv_videoInterviewFlag);
            timeView = itemView.findViewById(R.id.tv_time);
            videoInterviewView.setVisibility(View.GONE);
            itemLayout = itemView.findViewById(R.id.rl_positionLayout);
            itemLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
        }
    }

    public void setData(List<JSONObject> jsonObjects) {
        if (jsonObjects != null) {
            this.items = jsonObjects;
            notifyDataSetChanged();
        }
    }

    public void setLabels(JSONArray labels) {
        if (labels != null && labels.length() > 0) {
            this.labels = labels;
            if (labelContainer == null) {
                View headerView = LayoutInflater.from(activity).inflate(R.layout.item_company_job_label_layout, null);
                this.labelContainer = headerView.findViewById(R.id.ll_label);
                headerContainer.addView(headerView);
            }
            addLabels();
        } else if (this.labelContainer != null) {
            this.labelContainer.removeAllViews();
        }
    }

    private void addLabels() {
        labelContainer.removeAllViews();
        if (this.labels != null && this.labels.length() > 0) {
            for (int i = 0; i < this.labels.length(); i++) {
                JSONObject labelJson = this.labels.optJSONObject(i);
                View labelView = LayoutInflater.from(activity).inflate(R.layout.item_company_job_label, labelContainer, false);
                TextView label = labelView.findViewById(R.id.tv_label);
                label.setText(labelJson.optString("name"));
                if (i == 0) {
                    setLabelSelected(label, true);
                    selectedLabel = label;
                }
                labelView.setOnClickListener(v -> onLabelClick(label, labelJson, v));
                labelContainer.addView(labelView);
            }
        }
    }

    private void onLabelClick(TextView label, JSONObject labelJson, View view) {
        String selected = CommonUtils.getViewTag(label);
        if (!selected.equals("1")) {
            setLabelSelected(selectedLabel, false);
            selectedLabel = label;
            setLabelSelected(label, true);
            if (labelListener != null) {
                labelListener.onLabelSelected(labelJson.optString("code"));
            }
        }
    }

    private void setLabelSelected(TextView label, boolean selected) {
        if (label != null) {
            label.setTextColor(ContextCompat.getColor(activity, selected ? R.color.base_color : R.color.color_333333));
            label.setBackgroundResource(selected ? R.drawable.common_label_selected_style : R.drawable.common_label_default_style);
            label.setTag(selected ? "1" : "0");
        }
    }

    public void setOnLabelSelectedListener(OnLabelSelectedListener labelListener) {
        this.labelListener = labelListener;
    }

    public interface OnLabelSelectedListener {
        void onLabelSelected(String code);
    }

}
