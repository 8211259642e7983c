/*
 * Full-screen multi-select popup of industries. Each group from the raw company_search_industry
 * table gets a heading and a wrapping row of labels. Tapping a label toggles its code in the
 * selection list, up to five codes. Clear resets every highlighted label and empties the list. OK
 * passes the list to the IndustrySelectListener and dismisses. The selection decides which labels
 * start highlighted, and selectedViews tracks the highlighted labels so Clear can repaint them.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.codetable.CodeTableManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:行业选择弹窗
 */
public class IndustryPickerPopup extends PopupWindow implements View.OnClickListener {
    private LinearLayout itemContainer;
    /**
     * A list passed by the caller is kept by reference, so label toggles and Clear change the
     * caller's list directly.
     */
    private List<String> selectedItems = new ArrayList<>();
    private Activity activity;
    private final LayoutInflater inflater;
    /**
     * Labels currently drawn as selected; updateLabelState adds and removes entries so Clear can
     * repaint exactly these.
     */
    private List<TextView> selectedViews = new ArrayList<>();
    private IndustrySelectListener listener;


    public IndustryPickerPopup(Activity activity, List<String> selectedItems) {
        this.activity = activity;
        if (selectedItems != null) {
            this.selectedItems = selectedItems;
        }
        inflater = LayoutInflater.from(activity);
        initView();
        loadIndustries();
    }

    /**
     * 加载行业数据表，刷新列表
     */
    private void loadIndustries() {
        try {
            // The table is parsed as JSON with a "data" array of groups, each with a name and a
            // "child" array of entries that have a name and a code.
            String content = CodeTableManager.getInstance().loadTable(activity, R.raw.company_search_industry);
            JSONObject root = new JSONObject(content);
            JSONArray groups = root.optJSONArray("data");
            itemContainer.removeAllViews();
            for (int i = 0; i < groups.length(); i++) {
                JSONObject object = groups.optJSONObject(i);
                View groupView = inflater.inflate(R.layout.pop_search_company_industry_item, null);
                TextView name = groupView.findViewById(R.id.tv_itemName);
                AutoLineFeedWidget feedWidget = groupView.findViewById(R.id.al_content);
                feedWidget.setSpacing(10, 10);
                name.setText(object.optString("name"));
                addLabels(feedWidget, object.optJSONArray("child"));
                // Only the first group heading gets a 15dp top margin, which spaces it from the
                // top of the list.
                if (i == 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) name.getLayoutParams();
                    layoutParams.topMargin = CommonUtils.dp2px(15.0F);
                    name.setLayoutParams(layoutParams);
                }
                itemContainer.addView(groupView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        View contentView = inflater.inflate(R.layout.popwindow_search_company_industry, null);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(contentView);
        itemContainer = contentView.findViewById(R.id.ll_items);
        contentView.findViewById(R.id.btn_clear).setOnClickListener(this);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * 添加行业Label
     */
    private void addLabels(AutoLineFeedWidget feedWidget, JSONArray jobs) {
        try {
            // A group with no child array keeps its heading but shows no labels.
            if (inflater == null || jobs == null) {
                return;
            }
            feedWidget.removeAllViews();
            for (int i = 0; i < jobs.length(); i++) {
                JSONObject job = jobs.optJSONObject(i);
                String labelName = job.optString("name");
                final String code = job.optString("code");
                View labelItem = inflater.inflate(R.layout.dialog_search_list_more_condition_lable, null);
                final TextView labelView = labelItem.findViewById(R.id.tv_lable);
                labelView.setText(labelName);
                labelView.setBackgroundResource(R.drawable.common_label_default_style);
                labelView.setPadding(CommonUtils.dp2px(8.0F), CommonUtils.dp2px(8.0F), CommonUtils.dp2px(8.0F), CommonUtils.dp2px(8.0F));
                // Resets the tag and style first; a selected code equal to this label's code then
                // highlights it.
                updateLabelState(labelView, false);
                if (selectedItems != null && selectedItems.size() > 0) {
                    for (String selectedItem : selectedItems) {
                        if (code.equals(selectedItem)) {
                            updateLabelState(labelView, true);
                        }
                    }
                }

                labelItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tag "1" means the label is selected, so a tap deselects it. Otherwise,
                        // once five codes are held, a further pick only shows a toast. Example:
                        // with 5 codes selected, tapping an unselected label leaves the list
                        // unchanged.
                        if ("1".equals(labelView.getTag().toString())) {
                            selectedItems.remove(code);
                            updateLabelState(labelView, false);
                        } else if (selectedItems.size() >= 5) {
                            ToastUtil.showToast("最多只能选择5个");
                        } else if (labelView.getTag() != null) {
                            selectedItems.add(code);
                            updateLabelState(labelView, true);
                        }
                    }
                });

                feedWidget.addView(labelItem);
            }

        } catch (Exception e) {
            // Exceptions while building labels are swallowed, and labels added before the failure
            // stay in place.
            e.getLocalizedMessage();
        }
    }

    /**
     * 修改Label样式
     *
     * @param label
     * @param select
     */
    private void updateLabelState(TextView label, boolean select) {
        if (label == null) {
            return;
        }
        String tag = select ? "1" : "0";
        Drawable selectedStyle = select ? activity.getResources().getDrawable(R.drawable.common_label_selected_style) : activity.getResources().getDrawable(R.drawable.common_label_default_style);
        label.setTag(tag);
        label.setTextColor(ContextCompat.getColor(activity, select ? R.color.base_color : R.color.color_222222));
        label.setBackground(selectedStyle);
        // Keeping selectedViews in step with the tag lets Clear reset exactly the highlighted
        // labels.
        if (select) {
            selectedViews.add(label);
        } else {
            selectedViews.remove(label);
        }


    }


    public void setListener(IndustrySelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only replaces the selection list; labels already built keep their current highlight.
     */
    public void setSelectedItems(List<String> items) {
        if (items != null) {
            this.selectedItems = items;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                // The list is cleared first, then each tracked label is repainted with the
                // unselected tag, color and background. updateLabelState is not called in the loop
                // because it removes from selectedViews, and removing during the for-each would
                // throw a ConcurrentModificationException.
                selectedItems.clear();
                for (TextView view : selectedViews) {
                    view.setTag("0");
                    view.setTextColor(ContextCompat.getColor(activity, R.color.color_222222));
                    view.setBackground(activity.getResources().getDrawable(R.drawable.common_label_default_style));
                }
                selectedViews.clear();
                break;
            case R.id.btn_ok:
                if (listener != null) {
                    // The listener gets the same list object the popup keeps changing, not a copy.
                    listener.onItemsSelected(selectedItems);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int visibleHeight = rect.bottom;
            int navigationBarHeight = CommonUtils.getNavigationBarHeight(activity);
            boolean hasNavigationBar = visibleHeight != CommonUtils.getDisplayMetrics(activity).heightPixels;
            // 这里计算要showAsDropDown的View自己的位置和高度
            Rect location = new Rect();
            anchor.getGlobalVisibleRect(location);
            // The height runs from the anchor's bottom edge to the display bottom, plus the
            // navigation bar when the visible frame ends above the display height. Example:
            // display 2000, anchor bottom 400, bar 120 gives 1720. Below API 24 the MATCH_PARENT
            // height is kept.
            height = anchor.getResources().getDisplayMetrics().heightPixels - location.bottom + (hasNavigationBar ? navigationBarHeight : 0);
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }


    /**
     * Receives the list of selected industry codes when OK is pressed.
     */
    public interface IndustrySelectListener {
        /**
         * 行业信息更新回调
         *
         * @param selectedItems
         */
        public void onItemsSelected(List<String> selectedItems);

    }
}
