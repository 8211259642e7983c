/*
 * Shows a full-screen filter popup with seven groups of selectable labels built from fixed JSON
 * option lists, and reports the chosen codes through ConfirmListener. The constructor inflates the
 * layout and computes a shared label width. populateLabels then builds each group through
 * addLabels, which reads selectedValues to pre-select labels and attaches a click handler to each
 * label. Every category except 2 is multi-select and collects codes in its own working list;
 * category 2 writes its single code straight into selectedValues. On confirm, saveSelection joins
 * each working list into selectedValues before the listener receives it, and selectedViews lets
 * the clear button reset every highlighted label.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索-筛选弹出窗口
 */
public class ConditionFilterPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Used for inflation, resources, colors and screen metrics; populateLabels does nothing when
     * it is null.
     */
    private Activity activity;
    // 确定按钮事件处理
    private ConfirmListener listener;

    private AutoLineFeedWidget notWantLookWidget; // 不想看到+
    private AutoLineFeedWidget wantLookWidget;    // 希望看到+
    private AutoLineFeedWidget releaseTimeWidget; // 发布时间+
    private AutoLineFeedWidget workExperienceWidget; // 工作经验+
    private AutoLineFeedWidget eduWidget; // 学历要求+
    private AutoLineFeedWidget companySizeWidget; // 公司规模+
    private AutoLineFeedWidget corporateNatureWidget; // 企业性质+

    /**
     * Holds one string per category key 0–6: a single code for category 2, and a comma-separated
     * code list for the others. The constructor and setters keep a reference to the caller's
     * non-null array rather than copying it, so every put here also changes that array.
     */
    private SparseArray<String> selectedValues = new SparseArray<>();   // 所选值key:0=不想看到的公司&猎头 1=希望看到的公司&猎头 2= 发布时间 3=工作经验 4=学历要求 5=公司规模 6=企业性质
    /**
     * Working lists of toggled codes for the multi-select categories; addLabels refills them from
     * selectedValues, and saveSelection joins them back into it.
     */
    private List<String> notWantLookItems = new ArrayList<>();          // 不想看到的公司&猎头
    private List<String> wantLookItems = new ArrayList<>();             // 希望看到的公司&猎头
    private List<String> eduItems = new ArrayList<>();                  // 学历要求
    private List<String> companySizeItems = new ArrayList<>();          // 公司规模
    private List<String> corporateNatureItems = new ArrayList<>();      // 企业性质
    private List<String> workExperienceItems = new ArrayList<>();      // 工作经验

    /**
     * Every label currently highlighted, kept in step by setLabelSelected so the clear button can
     * reset their look without walking the widgets.
     */
    private List<TextView> selectedViews = new ArrayList<>(); // 所有选中标签
    /**
     * Only filled for single-select category 2, where it holds the selected label so that choosing
     * another one can deselect it.
     */
    private SparseArray<TextView> selectedViewByCategory = new SparseArray<>(); // 标签数据的索引: 0=不想看到的公司&猎头 1=希望看到的公司&猎头 2= 发布时间 3=工作经验 4=学历要求 5=公司规模 6=企业性质

    private int labelPadding = CommonUtils.dp2px(10.0F); // 标签外填充大小
    /**
     * Set in initView to one third of the screen width minus twice labelPadding and twice 15dp.
     * For example, with a 1080 px screen and dp2px giving 30 and 45 px, the result is (1080 − 60 −
     * 90) / 3 = 310 px. It is applied to the labels of every category except 0.
     */
    private int labelWidth = 0; // 标签控件大小

    /**
     * initView must run before populateLabels, because populateLabels uses the widgets and
     * labelWidth set there; a null selectedValues keeps the empty default.
     */
    public ConditionFilterPopup(Activity activity, SparseArray<String> selectedValues) {
        this.activity = activity;
        if (selectedValues != null) this.selectedValues = selectedValues;
        initView();
        populateLabels();
    }

    /**
     * 构建可选项
     *
     * @param flag 1=规模 2=性质
     */
    private JSONArray buildOptions(int flag) {
        // Returns the fixed list for the flag without the entry whose code is empty, so that entry
        // never becomes a label; an unknown flag gives an empty array.
        JSONArray options = new JSONArray();
        try {
            JSONArray array = null;
            if (flag == 1) {
                array = new JSONArray("[{'code':'','name':'不限'},{'code':'01','name':'50人以下'},{'code':'02','name':'51-100人'},{'code':'03','name':'101-500人'},{'code':'04','name':'501-1000人'},{'code':'05','name':'1000人以上'}]");
            } else if (flag == 2) {
                array = new JSONArray("[{'code':'','name':'不限'},{'code':'01','name':'私营/民营'},{'code':'02','name':'国有企业'},{'code':'03','name':'合资'},{'code':'04','name':'外资'},{'code':'05','name':'政府机关'},{'code':'06','name':'事业单位'},{'code':'07','name':'非盈利机构'},{'code':99,'name':'其他'}]");
            }
            if (array == null) {
                return options;
            }
            // 去掉code为空的不限选项
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // optString turns a numeric code into its string form, so entries with numeric
                // codes pass this check as well as quoted ones.
                if (!TextUtils.isEmpty(obj.optString("code"))) {
                    options.put(obj);
                }
            }
        } catch (Exception e){
            // A parse error is ignored, and the entries copied so far are returned.
            e.getLocalizedMessage();
        }
        return options;
    }

    /**
     * 保存所选值
     *
     * @param category 0=不想看到的公司&猎头 1=希望看到的公司&猎头 2= 发布时间 3=工作经验 4=学历要求 5=公司规模 6=企业性质
     */
    private void saveSelection(int category) {
        // Joins the category's working list with commas and skips empty entries, so the list [01,
        // 03] becomes "01,03". getItemList returns null for category 2, which would store an empty
        // string; the confirm handler leaves 2 out and so keeps the code set by its click handler.
        List<String> list = getItemList(category);
        String value = "";
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.isEmpty(list.get(i))) {
                    continue;
                }
                value += list.get(i) + (i == list.size() - 1 ? "" : ",");
            }
        }
        // Overwrites any earlier value, so an empty list clears the category.
        selectedValues.put(category, value);
    }

    /**
     * 根据 category 获取对应的列表对象
     *
     * @param category 0=不想看到的公司&猎头 1=希望看到的公司&猎头 2= 发布时间 3=工作经验 4=学历要求 5=公司规模 6=企业性质
     */
    private List<String> getItemList(int category) {
        // Category 2 and any value outside 0–6 give null, which both callers treat as having no
        // working list.
        List<String> list = null;
        if (category == 0) {
            list = notWantLookItems;
        } else if (category == 1) {
            list = wantLookItems;
        } else if (category == 3) {
            list = workExperienceItems;
        } else if (category == 4) {
            list = eduItems;
        } else if (category == 5) {
            list = companySizeItems;
        } else if (category == 6) {
            list = corporateNatureItems;
        }
        return list;
    }
    /**
     * 加载标签
     */
    private void populateLabels() {
        try {
            // Without an activity nothing can be inflated, so the widgets are left as they are.
            if (activity == null) return;
            // 设置控件行和列间距
            notWantLookWidget.setSpacing(10, 10);
            wantLookWidget.setSpacing(10, 10);
            releaseTimeWidget.setSpacing(10, 10);
            workExperienceWidget.setSpacing(10, 10);
            eduWidget.setSpacing(10, 10);
            companySizeWidget.setSpacing(10, 10);
            corporateNatureWidget.setSpacing(10, 10);

            LayoutInflater inflater = LayoutInflater.from(activity);

            // 加载标签数据
            JSONArray array = null;

            // 不想看到的类型
            array = new JSONArray("[{'code':'05','name':'假招聘转招生机构'},{'code':'06','name':'中介/代招机构'}]");
            // Each addLabels call clears its widget and working list first, so a second
            // populateLabels run rebuilds every group from the current selectedValues.
            addLabels(inflater, notWantLookWidget, array, 0);
            // 希望看到的类型
            array = new JSONArray("[{'code':'07','name':'聊工作'},{'code':'01','name':'回复率高'},{'code':'02','name':'急聘/急招'},{'code':'03','name':'名企'}]");
            addLabels(inflater, wantLookWidget, array, 1);
            // 发布时间
            array = new JSONArray("[{'code':'0','name':'不限'},{'code':1,'name':'近一天'},{'code':3,'name':'近三天'},{'code':7,'name':'近七天'}]");
            addLabels(inflater, releaseTimeWidget, array, 2);
            //工作经验
            array = new JSONArray("[{'code':'01','name':'1年及以上'},{'code':'02','name':'2年及以上'},{'code':'03','name':'3年及以上'},{'code':'04','name':'4年及以上'},{'code':'05','name':'5年及以上'},{'code':'06','name':'6年及以上'},{'code':'07','name':'7年及以上'},{'code':'08','name':'8年及以上'},{'code':'09','name':'9年及以上'},{'code':10,'name':'10年及以上'},{'code':'088','name':'应届毕业生'}]");
            addLabels(inflater, workExperienceWidget, array, 3);
            // 学历要求
            array = new JSONArray("[{'code':'01','name':'初中'},{'code':'02','name':'高中'},{'code':'03','name':'中专/中技'},{'code':'05','name':'大专'},{'code':'06','name':'本科'},{'code':'07','name':'硕士'},{'code':'08','name':'博士'}]");
            addLabels(inflater, eduWidget, array, 4);
            // 公司规模
            array = buildOptions(1);
            // The size and nature options come from buildOptions, which drops their empty-code
            // entry; the release-time list above keeps its entry with code "0".
            addLabels(inflater, companySizeWidget, array, 5);
            // 企业性质
            array = buildOptions(2);
            addLabels(inflater, corporateNatureWidget, array, 6);
        } catch (Exception e){
            // An exception stops the remaining groups from being built and is otherwise ignored.
            e.getLocalizedMessage();
        }
    }

    /**
     * 加载视图
     */
    private void initView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_search_list_more_condition, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Not focusable and not outside-touchable, so taps outside the content do not dismiss it.
        setFocusable(false);
        setOutsideTouchable(false);
        setContentView(contentView);

        // 不想看到+
        notWantLookWidget = (AutoLineFeedWidget) contentView.findViewById(R.id.al_notWantLook);
        // 希望看到+
        wantLookWidget = (AutoLineFeedWidget) contentView.findViewById(R.id.al_wantLook);
        // 发布时间+
        releaseTimeWidget = (AutoLineFeedWidget) contentView.findViewById(R.id.al_releaseTime);
        // 工作经验+
        workExperienceWidget = (AutoLineFeedWidget) contentView.findViewById(R.id.al_workExperience);
        // 学历要求+
        eduWidget = (AutoLineFeedWidget) contentView.findViewById(R.id.al_edu);
        // 公司规模+
        companySizeWidget = (AutoLineFeedWidget) contentView.findViewById(R.id.al_companySize);
        // 企业性质+
        corporateNatureWidget = (AutoLineFeedWidget) contentView.findViewById(R.id.al_corporateNature);
        // 清空条件
        Button btnClear = (Button) contentView.findViewById(R.id.btn_clear);
        // 确定
        Button btnOk = (Button) contentView.findViewById(R.id.btn_ok);

        // 计算标签大小，即视图大小-填充-每行三个标签中间的间隔
        labelWidth = (CommonUtils.getScreenWidth(activity) - labelPadding * 2 - CommonUtils.dp2px(15.0F) * 2) / 3;

        // 设置事件
        btnClear.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    /**
     * 添加标签
     *
     * @param widget   父容器
     * @param items    数据源
     * @param category 0=不想看到的公司&猎头 1=希望看到的公司&猎头 2= 发布时间 3=工作经验 4=学历要求 5=公司规模 6=企业性质
     */
    private void addLabels(LayoutInflater inflater, AutoLineFeedWidget widget, JSONArray items, final int category) {
        // A null inflater or item array leaves the widget untouched.
        if (inflater == null || items == null) {
            return;
        }
        try {
            // Clearing the views and the working list first keeps repeated calls from duplicating
            // labels or codes.
            widget.removeAllViews();
            // 除发布时间外均为多选
            final boolean isMultipleClick = category != 2;
            final List<String> list = getItemList(category);
            if (list != null) list.clear();

            // 依次添加标签
            for (int i = 0; i < items.length(); i++) {
                JSONObject obj = items.optJSONObject(i);
                String name = obj.optString("name");
                final String code = obj.optString("code");

                View labelView = inflater.inflate(R.layout.dialog_search_list_more_condition_lable, null);
                final TextView tvLabel = (TextView) labelView.findViewById(R.id.tv_lable);
                tvLabel.setText(name);
                // Every label starts deselected, which also gives it the "0" tag that the click
                // handler depends on.
                setLabelSelected(tvLabel, false);

                // 标签填充和大小
                if (category != 0) {
                    // Category 0 labels keep their inflated size; all the others get 8dp vertical
                    // padding and the fixed one-third width.
                    tvLabel.setPadding(0, CommonUtils.dp2px(8.0F), 0, CommonUtils.dp2px(8.0F));
                    ViewGroup.LayoutParams params = tvLabel.getLayoutParams();
                    params.width = labelWidth;
                    tvLabel.setLayoutParams(params);
                }

                // 判断当前标签是否被选中，如果为true则选中
                String selectedValue = selectedValues.get(category);
                // For category 2, the label whose code equals the stored value is highlighted and
                // remembered; for example, a stored "3" highlights the label with code 3.
                if (!TextUtils.isEmpty(selectedValue)) {
                    if (!isMultipleClick) {
                        if (code.equals(selectedValues.get(category))) {
                            selectedViewByCategory.put(category, tvLabel);
                            setLabelSelected(tvLabel, true);
                        }
                    } else {
                        // For a multi-select group the stored string is split on commas and the
                        // working list is refilled from it. This is repeated for every label, so
                        // the list ends up holding each stored code once, and each label whose
                        // code appears is highlighted. For example, "01,05" highlights labels 01
                        // and 05 and leaves the list as [01, 05].
                        if (list == null) return;
                        String[] selectedArray = selectedValue.split(",");
                        list.clear();
                        for (int k = 0; k < selectedArray.length; k++) {
                            list.add(selectedArray[k]);
                            if (code.equals(selectedArray[k])) setLabelSelected(tvLabel, true);
                        }
                    }
                }

                // 标签点击事件
                View.OnClickListener labelClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setLabelSelected sets the tag to "1" or "0"; a label with no tag ignores
                        // clicks.
                        if (tvLabel.getTag() == null) {
                            return;
                        }
                        boolean isSelected = "1".equals(tvLabel.getTag().toString());
                        if (isMultipleClick) {
                            if (list == null) {
                                return;
                            }
                            // A multi-select click toggles the label and adds or removes its code
                            // in the working list; selectedValues is only updated later, by
                            // saveSelection on confirm.
                            setLabelSelected(tvLabel, !isSelected);
                            // 添加删除选中的数据
                            if (isSelected) {
                                list.remove(code);
                            } else {
                                list.add(code);
                            }
                        } else {

                            // 如果当前值没有被选中，之前有选中的值，要取消掉之前选中的值
                            if (!isSelected && selectedViewByCategory.get(category) != null) {
                                setLabelSelected(selectedViewByCategory.get(category), false);
                                selectedValues.put(category, "");
                                selectedViewByCategory.put(category, null);
                            }
                            setLabelSelected(tvLabel, !isSelected);
                            selectedValues.put(category, isSelected ? "" : code);
                            selectedViewByCategory.put(category, isSelected ? null : tvLabel);
                        }
                    }
                };
                // The listener is set on the inflated label root rather than the TextView, so the
                // whole label area responds to taps.
                labelView.setOnClickListener(labelClickListener);

                // 添加标签
                widget.addView(labelView);
            }
        } catch (Exception e){
            e.getLocalizedMessage();
        }
    }

    /**
     * 设置标签选中或取消选中
     *
     * @param tvLabel    标签
     * @param isSelected 标签是否已经选中
     */
    private void setLabelSelected(TextView tvLabel, boolean isSelected) {
        if (tvLabel == null) {
            return;
        }
        // The tag written here is what both the click handler and the clear button use to tell
        // selected from unselected.
        String tag = isSelected ? "1" : "0";
        Drawable drawable = isSelected ? activity.getResources().getDrawable(R.drawable.common_label_selected_style) : activity.getResources().getDrawable(R.drawable.common_label_default_style);
        tvLabel.setTag(tag);
        tvLabel.setTextColor(ContextCompat.getColor(activity, isSelected ? R.color.base_color : R.color.color_222222));
        tvLabel.setBackground(drawable);
        if (isSelected) {
            // Keeps selectedViews matching the highlighted labels so the clear button can reach
            // them.
            selectedViews.add(tvLabel);
        } else {
            selectedViews.remove(tvLabel);
        }
    }

    /**
     * 设置事件处理监听
     */
    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * 赋值已选值
     */
    public void setSelectedValues(SparseArray<String> values) {
        // Only swaps the backing array; labels keep their current highlight until populateLabels
        // runs, for example through setSelectedValuesAndRefresh with isRefresh set to true.
        if (values != null) {
            selectedValues = values;
        }
    }

    /**
     * 赋值已选值到标签并刷新界面
     */
    public void setSelectedValuesAndRefresh(SparseArray<String> values, boolean isRefresh) {
        if (values != null) {
            selectedValues = values;
        }
        if (isRefresh) {
            // Rebuilds every group, so highlights and working lists are re-derived from the new
            // values.
            populateLabels();
        }
    }

    /**
     * 点击回调
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 清空
            case R.id.btn_clear: {
                // Resets the stored values, every working list and every highlighted label, but
                // keeps the popup open and does not call the listener.
                selectedValues.clear();
                notWantLookItems.clear();
                wantLookItems.clear();
                workExperienceItems.clear();
                eduItems.clear();
                companySizeItems.clear();
                corporateNatureItems.clear();
                for (TextView view : selectedViews) {
                    view.setTag("0");
                    view.setTextColor(ContextCompat.getColor(activity, R.color.color_222222));
                    view.setBackground(activity.getResources().getDrawable(R.drawable.common_label_default_style));
                }
                selectedViews.clear();
                break;
            }
            // 确定返回数据
            case R.id.btn_ok: {
                // The multi-select categories are serialized into selectedValues first, since
                // category 2 already holds its code. Without a listener the popup simply closes.
                if (listener != null) {
                    saveSelection(0);
                    saveSelection(1);
                    saveSelection(3);
                    saveSelection(4);
                    saveSelection(5);
                    saveSelection(6);
                    listener.onConfirm(selectedValues);
                }
                dismiss();
                break;
            }
        }
    }

    /**
     * 重写函数，根据锚点位置计算弹窗高度
     */
    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and above, the height is set so the popup runs from the anchor's bottom to the
        // screen bottom. The navigation bar height is added when the visible frame's bottom
        // differs from the display height reported by CommonUtils. For example, screen 2340,
        // anchor bottom 400 and bar 126 give 2340 − 400 + 126 = 2066.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int bottomDl = rect.bottom;
            int realHeight = 0;
            int navigationBarHeight = CommonUtils.getNavigationBarHeight(activity);
            // 可见区域底部与屏幕高度不一致时，加上该高度
            boolean reachBottom = bottomDl != CommonUtils.getDisplayMetrics(activity).heightPixels;
            realHeight = reachBottom ? navigationBarHeight : 0;
            Rect visibleF = new Rect();
            anchor.getGlobalVisibleRect(visibleF);
            DisplayMetrics metric = anchor.getResources().getDisplayMetrics();
            int screenHeight = metric.heightPixels;
            int popHeight = screenHeight - visibleF.bottom + realHeight;
            setHeight(popHeight);
        }
        // Below API 24, the match-parent height set in initView is kept.
        super.showAsDropDown(anchor);
    }

    /**
     * 确定按钮事件
     */
    public interface ConfirmListener {
        /**
         * Receives the same SparseArray this popup holds, not a copy.
         */
        void onConfirm(SparseArray<String> data);
    }
}
