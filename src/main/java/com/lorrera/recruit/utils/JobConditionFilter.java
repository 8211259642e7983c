/*
 * Drives a row of four search-condition tabs in an Activity. Three tabs open drop-down popups
 * (last job, work address, more conditions), and one launches a multi-select Activity for the
 * desired job. Only one popup shows at a time, tracked through currentPopup, and each popup's
 * dismiss callback restores its tab style and clears that reference. Choices from the popups, and
 * desired-job values passed in through setHopeJob, are merged into one string map that is handed
 * to ConditionListener after each change. setConditions seeds that map and the per-tab JSON state,
 * so the tabs show as filled and popups created later start from those values.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.BaseSelectPopup;
import com.lorrera.recruit.widget.CommonCodeMultiSelectActivity;
import com.lorrera.recruit.widget.LastJobPopup;
import com.lorrera.recruit.widget.MoreConditionView;
import com.lorrera.recruit.widget.WorkAddressPopup;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JobConditionFilter implements View.OnClickListener {
    private static final String TAG = JobConditionFilter.class.getSimpleName();
    private Activity activity;
    private ConditionListener listener;
    private TextView lastJobView, hopeJobView, addressView, moreConditionView;
    private View conditionTopView; // conditionTopView 引用
    private PopupWindow currentPopup; // 当前显示的 PopupWindow

    /**
     * jobSortData holds the selected ids passed back into the picker. jobSortNames is sent as the
     * jobsorts condition and decides whether the tab shows as filled.
     */
    private String jobSortData = "", jobSortNames = "";
    /**
     * The last choice from each popup. A non-null object counts as filled only when its not_empty
     * flag is true.
     */
    private JSONObject lastWorkJson, addressJson, otherJson;
    private LastJobPopup lastJobPopup;
    private MoreConditionView moreConditionPopup;
    private WorkAddressPopup addressPopup;
    /**
     * Created on first need unless setConditions supplies one. The same instance is mutated and
     * passed to the listener every time, so keys from earlier changes stay in it.
     */
    private HashMap<String, String> conditionMap;

    /**
     * Views are looked up at once, so the Activity's content view must already be set when this is
     * constructed.
     */
    public JobConditionFilter(Activity activity, ConditionListener listener) {
        this.activity = activity;
        this.listener = listener;
        bindViews();
    }

    /**
     * The tab shows as filled after closing only if the popup result, or setConditions, set
     * not_empty to true.
     */
    private boolean hasData(JSONObject json) {
        return json != null && json.optBoolean("not_empty");
    }

    // 核心方法：统一处理 PopupWindow 显示/隐藏
    private void togglePopup(PopupWindow popup, boolean shouldShow) {
        // A null popup is ignored, so callers can pass currentPopup without checking it first.
        if (popup == null) return;
        
        // 如果当前显示状态与期望不一致，才进行操作
        if (popup.isShowing() == shouldShow) return;

        if (shouldShow) {
            // 1. 如果有其他 popup 正在显示，先隐藏它 (互斥逻辑)
            if (currentPopup != null) {
                // The recursive call dismisses the other popup, and that popup's dismiss listener
                // also resets its tab style.
                togglePopup(currentPopup, false);
            }
            
            // 2. 显示当前 popup
            popup.showAsDropDown(conditionTopView);
            // This popup drops down from the condition row, below all four tabs.
            currentPopup = popup;
            
        } else {
            // 隐藏当前 popup
            popup.dismiss();
            // The reference is cleared only when it points at this popup, so dismissing a popup
            // that is not current leaves it alone.
            if (currentPopup == popup) {
                currentPopup = null;
            }
        }
    }

    /**
     * An open tab is blue with an up arrow whatever hasData says. A closed tab is blue if filled
     * and color_222222 otherwise, both with a down arrow.
     */
    private void updateTextStyle(TextView textView, boolean isShowing, boolean hasData) {
        if (isShowing) {
            textView.setTextColor(ContextCompat.getColor(activity, R.color.enp_color_base_blue));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enp_list_up_icon, 0);
        } else {
            if (hasData) {
                textView.setTextColor(ContextCompat.getColor(activity, R.color.enp_color_base_blue));
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enp_list_down_icon, 0);
            } else {
                textView.setTextColor(ContextCompat.getColor(activity, R.color.color_222222));
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.enp_list_down_icon, 0);
            }
        }
    }

    private void bindViews() {
        lastJobView = activity.findViewById(R.id.tv_lastJob);
        hopeJobView = activity.findViewById(R.id.tv_hopeJob);
        addressView = activity.findViewById(R.id.tv_jobAddress);
        moreConditionView = activity.findViewById(R.id.tv_moreCondition);
        conditionTopView = activity.findViewById(R.id.ll_conditionTop); // 获取布局

        activity.findViewById(R.id.ll_lastJob).setOnClickListener(this);
        activity.findViewById(R.id.ll_hopeJob).setOnClickListener(this);
        activity.findViewById(R.id.ll_jobAddress).setOnClickListener(this);
        activity.findViewById(R.id.ll_moreCondition).setOnClickListener(this);
    }

    private void openHopeJobPicker() {
        // 期望职位是选择页面，关闭当前的PopupWindow，确保不会在选择页面中出现。
        togglePopup(currentPopup, false);
        
        // Request code 261 identifies this result in the Activity's onActivityResult. The data
        // extra carries the currently selected ids.
        Intent intent = new Intent(activity, CommonCodeMultiSelectActivity.class);
        intent.putExtra("name", "期望职位");
        intent.putExtra("code", "");
        intent.putExtra("apiname", "get_jobsort");
        intent.putExtra("data", jobSortData);
        intent.putExtra("canReturnNull", true);
        activity.startActivityForResult(intent, 261);
    }

    /**
     * The popup is built once, on first open, from the lastWorkJson held at that moment; later
     * opens reuse it. A second tap on the tab closes it.
     */
    private void openLastJobPopup() {
        if (lastJobPopup == null) {
            lastJobPopup = new LastJobPopup(activity, lastWorkJson);
            lastJobPopup.setCallback((popup, json) -> onLastJobPicked(popup, json));
            lastJobPopup.setOnDismissListener(this::onLastJobDismissed);
        }

        if (lastJobPopup.isShowing()) {
            togglePopup(lastJobPopup, false);
        } else {
            togglePopup(lastJobPopup, true);
            updateTextStyle(lastJobView, true, true);
        }
    }

    /**
     * Records the choice and merges it into the condition map under code 1.
     */
    private void onLastJobPicked(BaseSelectPopup popup, JSONObject json) {
        lastWorkJson = json;
        notifyConditions(1);
    }

    /**
     * Runs on every dismissal, including those from togglePopup, so the style after closing is
     * decided only here.
     */
    private void onLastJobDismissed() {
        updateTextStyle(lastJobView, false, hasData(lastWorkJson));
        if (currentPopup == lastJobPopup) {
            currentPopup = null;
        }
    }

    /**
     * Same lazy build and tap-to-toggle as the last-job tab, for the remaining conditions.
     */
    private void openMoreConditionPopup() {
        if (moreConditionPopup == null) {
            moreConditionPopup = new MoreConditionView(activity, otherJson);
            moreConditionPopup.setCallback((popup, json) -> onOtherConditionPicked(popup, json));
            moreConditionPopup.setOnDismissListener(this::onMoreConditionDismissed);
        }

        if (moreConditionPopup.isShowing()) {
            togglePopup(moreConditionPopup, false);
        } else {
            togglePopup(moreConditionPopup, true);
            updateTextStyle(moreConditionView, true, true);
        }
    }

    /**
     * Merges the choice into the map under code 4, the more-conditions group.
     */
    private void onOtherConditionPicked(BaseSelectPopup popup, JSONObject json) {
        otherJson = json;
        notifyConditions(4);
    }

    private void onMoreConditionDismissed() {
        updateTextStyle(moreConditionView, false, hasData(otherJson));
        if (currentPopup == moreConditionPopup) {
            currentPopup = null;
        }
    }

    /**
     * Same pattern for the work address tab.
     */
    private void openAddressPopup() {
        if (addressPopup == null) {
            addressPopup = new WorkAddressPopup(activity, addressJson);
            addressPopup.setCallback((popup, json) -> onAddressPicked(popup, json));
            addressPopup.setOnDismissListener(this::onAddressDismissed);
        }

        if (addressPopup.isShowing()) {
            togglePopup(addressPopup, false);
        } else {
            togglePopup(addressPopup, true);
            updateTextStyle(addressView, true, true);
        }
    }

    private void onAddressPicked(BaseSelectPopup popup, JSONObject json) {
        addressJson = json;
        notifyConditions(3);
    }

    private void onAddressDismissed() {
        updateTextStyle(addressView, false, hasData(addressJson));
        if (currentPopup == addressPopup) {
            currentPopup = null;
        }
    }

    /**
     * code selects which group of keys is refreshed: 1 last job, 2 desired job, 3 address, 4 more
     * conditions. Groups not named keep their earlier values. Codes 1, 3 and 4 leave the map
     * unchanged while their JSON is null, yet the listener is still called.
     */
    private void notifyConditions(int code) {
        if (conditionMap == null)
            conditionMap = new HashMap<>();

        if (code == 1 && lastWorkJson != null) {
            conditionMap.put("station", lastWorkJson.optString("job_name"));
            conditionMap.put("st", lastWorkJson.optString("is_last_job"));
            conditionMap.put("workyear_index", lastWorkJson.optString("work_year_index"));
            conditionMap.put("workyear_min", lastWorkJson.optString("work_year_min"));
            conditionMap.put("workyear_max", lastWorkJson.optString("work_year_max"));
        }

        if (code == 2) {
            conditionMap.put("jobsorts", jobSortNames);
        }

        if (code == 3 && addressJson != null) {
            conditionMap.put("exp_areas", addressJson.optString("exp_areas"));
            conditionMap.put("address_index", addressJson.optString("address_index"));
            conditionMap.put("exp_name", addressJson.optString("exp_name"));
        }

        if (code == 4 && otherJson != null) {
            int degreeMin = otherJson.optInt("degree_min", 0);
            int degreeMax = otherJson.optInt("degree_max", 0);
            // A non-zero degree gets a leading zero: degree_min 3 becomes "03", while 0 stays "0".
            conditionMap.put("degree_min", degreeMin == 0 ? "0" : "0" + degreeMin);
            conditionMap.put("degree_max", degreeMax == 0 ? "0" : "0" + degreeMax);
            conditionMap.put("age_upper", otherJson.optString("age_upper"));
            conditionMap.put("age_lower", otherJson.optString("age_lower"));
            conditionMap.put("stature_min", otherJson.optString("stature_min"));
            conditionMap.put("stature_max", otherJson.optString("stature_max"));
            conditionMap.put("sex", otherJson.optString("sex"));
            conditionMap.put("has_photo", otherJson.optString("has_photo"));
            conditionMap.put("jsi", otherJson.optString("jsi"));
        }

        if (listener != null) {
            listener.onConditionsChanged(conditionMap);
        }
    }

    /**
     * Stores the picker's ids and names, and styles the tab as filled when the names are
     * non-empty. It then reports the jobsorts key through code 2.
     */
    public void setHopeJob(String ids, String names) {
        jobSortData = ids;
        jobSortNames = names;
        updateTextStyle(hopeJobView, false, !TextUtils.isEmpty(jobSortNames));
        notifyConditions(2);
    }

    /**
     * 设置初始化条件
     *
     * @param conditions 筛选条件
     */
    public void setConditions(HashMap<String, String> conditions) {
        // The caller's map becomes the live condition map, so later notifications change and pass
        // on that same object. conditions must not be null.
        conditionMap = conditions;
        Log.d(TAG, "conditionMap: " + conditionMap);

        try {
            // Each group is restored only when its *_not_empty flag is "1". not_empty is set on
            // the rebuilt JSON so that hasData treats the tab as filled after a popup closes.
            if (TextUtils.equals(conditions.get("last_work_not_empty"), "1")) {
                if (lastWorkJson == null) {
                    lastWorkJson = new JSONObject();
                }
                lastWorkJson.put("job_name", conditions.get("station"));
                lastWorkJson.put("is_last_job", conditions.get("st"));
                lastWorkJson.put("work_year", conditions.get("workyear_index"));
                lastWorkJson.put("work_year_min", conditions.get("workyear_min"));
                lastWorkJson.put("work_year_max", conditions.get("workyear_max"));
                lastWorkJson.put("not_empty", true);
                updateTextStyle(lastJobView, false, true);
            }
            if (TextUtils.equals(conditions.get("other_not_empty"), "1")) {
                if (otherJson == null) {
                    otherJson = new JSONObject();
                }
                otherJson.put("sex", conditions.get("sex"));
                otherJson.put("degree_min", conditions.get("degree_min"));
                otherJson.put("degree_max", conditions.get("degree_max"));
                otherJson.put("age_upper", conditions.get("age_upper"));
                otherJson.put("age_lower", conditions.get("age_lower"));
                otherJson.put("stature_min", conditions.get("stature_min"));
                otherJson.put("stature_max", conditions.get("stature_max"));
                otherJson.put("has_photo", conditions.get("has_photo"));
                otherJson.put("jsi", conditions.get("jsi"));
                otherJson.put("not_empty", true);
                updateTextStyle(moreConditionView, false, true);
            }
            if (TextUtils.equals(conditions.get("address_not_empty"), "1")) {
                if (addressJson == null) {
                    addressJson = new JSONObject();
                }
                addressJson.put("address_index", conditions.get("address_index"));
                addressJson.put("exp_areas", conditions.get("exp_areas"));
                addressJson.put("exp_name", conditions.get("exp_name"));
                addressJson.put("not_empty", true);
                updateTextStyle(addressView, false, true);
            }
            // Restored unconditionally. A missing key leaves null, which TextUtils.isEmpty treats
            // as empty.
            jobSortNames =conditions.get("jobsorts");
            jobSortData =conditions.get("jobsorts_data");
            updateTextStyle(hopeJobView, false, !TextUtils.isEmpty(jobSortNames));
        } catch (JSONException e) {
            // A JSON failure ends the restore early; groups already handled keep their new state.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_lastJob) {
            openLastJobPopup();
        } else if (v.getId() == R.id.ll_hopeJob) {
            openHopeJobPicker();
        } else if (v.getId() == R.id.ll_jobAddress) {
            openAddressPopup();
        } else if (v.getId() == R.id.ll_moreCondition) {
            openMoreConditionPopup();
        }
    }

    /**
     * Returns true only when a popup was showing and has been closed, telling the caller whether
     * anything was closed.
     */
    public boolean dismissPopup() {
        // 使用 currentPopup 引用来检查
        if (currentPopup != null && currentPopup.isShowing()) {
            togglePopup(currentPopup, false);
            return true;
        }
        return false;
    }

    public interface ConditionListener {
        void onConditionsChanged(HashMap<String, String> params);
    }
}
