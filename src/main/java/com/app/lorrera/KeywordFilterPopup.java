/*
 * A full-screen dimmed popup that shows one tab's keywords as tappable labels, lets the user pick
 * up to five, and reports the picks for every tab. The caller passes the keyword list, tab name
 * and a per-tab selection map to updateData, which draws the labels and restores their selected
 * look from that map. Taps toggle labels and keep selectedViews matched to what is highlighted.
 * Clear empties the current tab, while OK copies the highlighted texts into the map, builds a JSON
 * array of code/value groups and hands both to FilterCallback. showAsDropDown sizes the popup to
 * fill the screen below its anchor.
 */
package com.app.lorrera;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeywordFilterPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private JSONArray conditions;
    private AutoLineFeedWidget keywordContainer;
    private FilterCallback listener;

    /**
     * Tab name to the label texts chosen on that tab. updateData replaces the whole map when given
     * a non-null one, so the caller and this popup then share the same lists.
     */
    private HashMap<String, List<String>> selectedMap = new HashMap<>();
    /**
     * Tab name to the code sent with that tab's values. Tabs with no code here are left out of the
     * JSON built on confirm.
     */
    private HashMap<String, String> labelCodes = new HashMap<>();
    /**
     * TextViews highlighted on the shown tab, in the order they were selected. Its size enforces
     * the five-label cap, and its texts become the tab's values on confirm.
     */
    private List<TextView> selectedViews = new ArrayList<>();

    private String currentTab = "";
    private int labelSpacing = CommonUtils.dp2px(12.0F);
    private int labelWidth = 0;

    public KeywordFilterPopup(Activity activity, HashMap<String, String> labelCodes) {
        this.activity = activity;
        this.labelCodes = labelCodes;
        initView();
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void updateData(JSONArray conditions, String currentTab, HashMap<String, List<String>> selectedMap) {
        this.conditions = conditions;

        // Swapped before rendering, so restored states come from this map. A null map keeps the
        // current one.
        if (selectedMap != null) {
            this.selectedMap = selectedMap;
        }

        // Labels are rebuilt only when the tab changes or none are shown yet. New conditions for
        // the same, already drawn tab do not redraw.
        boolean resetCondition = !TextUtils.equals(this.currentTab, currentTab);
        this.currentTab = currentTab;

        if (resetCondition || keywordContainer.getChildCount() <= 0) {
            renderLabels();
        }
    }

    public void setListener(FilterCallback listener) {
        this.listener = listener;
    }

    private void initView() {
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_job_list_keyword_condition, null);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(content);

        LinearLayout llPopup = (LinearLayout) content.findViewById(R.id.ll_popup);
        // 110 of 255 alpha dims the root layout's background; tapping that layout closes the popup
        // through onClick.
        llPopup.getBackground().setAlpha(110);
        llPopup.setOnClickListener(this);

        keywordContainer = (AutoLineFeedWidget) content.findViewById(R.id.al_addKeywordFilterItems);
        keywordContainer.setSpacing(12, 12);
        keywordContainer.removeAllViews();

        content.findViewById(R.id.btn_clear).setOnClickListener(this);
        content.findViewById(R.id.btn_ok).setOnClickListener(this);

        // Three labels share a row after removing the spacing and side margins twice each. For
        // example, with a 1080 px screen, 36 px spacing and 60 px margin this gives (1080 - 72 -
        // 120) / 3 = 296 px.
        labelWidth = (CommonUtils.getScreenWidth(activity) - labelSpacing * 2 - CommonUtils.dp2px(20.0F) * 2) / 3;
    }

    private void renderLabels() {
        if (conditions == null || conditions.length() == 0) {
            return;
        }

        // Cleared first because restoreLabelState re-adds each label it finds selected, so
        // afterwards the list holds exactly the restored labels of the new views.
        selectedViews.clear();
        keywordContainer.removeAllViews();

        for (int i = 0; i < conditions.length(); i++) {
            String labelText = conditions.optString(i);
            View itemView = LayoutInflater.from(activity).inflate(R.layout.dialog_search_list_more_condition_lable, keywordContainer, false);
            TextView tvLabel = (TextView) itemView.findViewById(R.id.tv_lable);
            tvLabel.setPadding(0, CommonUtils.dp2px(8.0F), 0, CommonUtils.dp2px(8.0F));

            ViewGroup.LayoutParams layoutParams = tvLabel.getLayoutParams();
            layoutParams.width = labelWidth;
            tvLabel.setLayoutParams(layoutParams);

            tvLabel.setText(labelText);
            restoreLabelState(tvLabel, labelText);

            // The whole item takes the click, but the selection state is kept on the inner
            // TextView.
            itemView.setOnClickListener(v -> onLabelClick(tvLabel, v));
            keywordContainer.addView(itemView);
        }
    }

    private void restoreLabelState(TextView tvLabel, String labelText) {
        if (tvLabel == null || TextUtils.isEmpty(labelText)) {
            return;
        }

        // A tab seen for the first time gets an empty list stored in the map, and its labels keep
        // the layout's default look.
        List<String> selectedKeywords = selectedMap.get(currentTab);
        if (selectedKeywords == null) {
            selectedKeywords = new ArrayList<>();
            selectedMap.put(currentTab, selectedKeywords);
        } else {
            setLabelSelected(tvLabel, CommonUtils.listContains(selectedKeywords, labelText));
        }
    }

    private void onLabelClick(TextView tvLabel, View view) {
        String tag = CommonUtils.getViewTag(tvLabel);
        // Tag "1" marks a selected label, as written by setLabelSelected. Deselecting always
        // works; selecting is refused with a toast once five labels are already selected.
        if (TextUtils.equals("1", tag)) {
            setLabelSelected(tvLabel, false);
        } else {
            if (selectedViews.size() < 5) {
                setLabelSelected(tvLabel, true);
            } else {
                ToastUtil.showToast("最多只能选择5个");
            }
        }
    }

    private void setLabelSelected(TextView tv, boolean isSelected) {
        if (tv == null) {
            return;
        }

        // The tag doubles as the selection flag read by onLabelClick. The same TextView is added
        // to or removed from selectedViews, so the list mirrors the highlighted labels.
        String selectedStr = isSelected ? "1" : "0";
        Drawable background = isSelected
                ? activity.getResources().getDrawable(R.drawable.common_label_selected_style)
                : activity.getResources().getDrawable(R.drawable.common_label_default_style);

        tv.setTag(selectedStr);
        tv.setTextColor(ContextCompat.getColor(activity, isSelected ? R.color.base_color : R.color.color_333333));
        tv.setBackground(background);

        if (isSelected) {
            selectedViews.add(tv);
        } else {
            selectedViews.remove(tv);
        }
    }

    /**
     * Restyles to unselected without touching selectedViews, so clearSelection can loop over that
     * list and clear it afterwards.
     */
    private void resetLabelStyle(TextView tv) {
        if (tv == null) {
            return;
        }

        Drawable background = activity.getResources().getDrawable(R.drawable.common_label_default_style);
        tv.setTag("0");
        tv.setTextColor(ContextCompat.getColor(activity, R.color.color_333333));
        tv.setBackground(background);
    }

    private void clearSelection() {
        // Empties the stored list in place, so a map shared with the caller sees the cleared tab
        // at once. Nothing is reported, and the popup stays open.
        List<String> selectedValues = selectedMap.get(currentTab);
        if (selectedValues != null) {
            selectedValues.clear();
        }

        for (TextView tv : selectedViews) {
            resetLabelStyle(tv);
        }
        selectedViews.clear();
    }

    private void confirmSelection() {
        List<String> selectedValues = selectedMap.get(currentTab);
        if (selectedValues == null) {
            selectedValues = new ArrayList<>();
        }
        // The current tab's list is rebuilt from the highlighted labels in selection order,
        // skipping empty texts.
        selectedValues.clear();
        for (TextView tv : selectedViews) {
            String value = tv.getText().toString();
            if (!TextUtils.isEmpty(value)) {
                selectedValues.add(value);
            }
        }

        selectedMap.put(currentTab, selectedValues);

        // If building the JSON throws, the error is logged and the listener is not called, but the
        // popup still closes.
        try {
            JSONArray result = new JSONArray();
            // For example, tab A with code "10" and values x, y plus tab B with no code give
            // [{"code":"10","station_category_tag":["x","y"]}]. Entry order follows HashMap key
            // order, not tab order.
            for (String tabName : selectedMap.keySet()) {
                String code = labelCodes.get(tabName);
                List<String> tabValues = selectedMap.get(tabName);
                if (!TextUtils.isEmpty(code) && tabValues != null && tabValues.size() > 0) {
                    JSONArray values = new JSONArray();
                    for (int i = 0; i < tabValues.size(); i++) {
                        values.put(tabValues.get(i));
                    }
                    JSONObject item = new JSONObject();
                    item.put("code", code);
                    item.put("station_category_tag", values);
                    result.put(item);
                }
            }

            if (listener != null) {
                listener.onConfirm(selectedMap, result.toString());
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }

        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                clearSelection();
                break;

            case R.id.btn_ok:
                confirmSelection();
                break;

            case R.id.ll_popup:
                // On a backdrop tap the listener's dismiss runs before the popup closes, and the
                // selection map is not updated.
                if (listener != null) {
                    listener.dismiss();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Height = screen height (+ navigation bar if the visible frame's bottom differs from the
        // display height) - anchor's bottom. For example, 2000 px display, frame bottom 2100, bar
        // 100, anchor bottom 300 gives 2100 - 300 = 1800 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            int screenHeight = visibleFrame.bottom;
            int navigationBarHeight = CommonUtils.getNavigationBarHeight(activity);

            int heightDiff = screenHeight - CommonUtils.getDisplayMetrics(activity).heightPixels;
            boolean hasNavigationBar = heightDiff != 0;
            int popupHeight = (hasNavigationBar ? navigationBarHeight : 0) + anchor.getResources().getDisplayMetrics().heightPixels;

            Rect anchorVisibleFrame = new Rect();
            anchor.getGlobalVisibleRect(anchorVisibleFrame);
            int height = popupHeight - anchorVisibleFrame.bottom;
            setHeight(height);
        }

        // Below Android N the height stays MATCH_PARENT as set in initView.
        super.showAsDropDown(anchor);
    }

    public interface FilterCallback {
        /**
         * selectedMap is the popup's own map, either its initial one or the last non-null map
         * given to updateData. pushData is the JSON array string built in confirmSelection.
         */
        void onConfirm(HashMap<String, List<String>> selectedMap, String pushData);

        void dismiss();
    }
}
