/*
 * Filter screen that edits a set of search conditions keyed by index and hands them back as a
 * string list. initData seeds tempSelectedData from the incoming "selectedIndustryAndOtherData"
 * list. loadConditionData builds the local label groups into otherCondition and loads industry
 * groups into screenData. rebuildItems then inflates a salary seek bar plus one label block per
 * group into ll_items. Label taps and seek bar moves update tempSelectedData (codes) and
 * labelSelectedStatus (selected views); confirm joins each key's codes with commas into the
 * result, and clear resets both maps and the seek bar.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.codetable.CodeTableManager;
import com.app.lorrera.widget.AutoLineFeedWidget;
import com.lorrera.component.weight.DoubleSideSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页其他条件筛选
 */
public class HomePageOtherSelectActivity extends BaseActivity {

    /**
     * Groups built by loadConditionData, each with name, has_child and a child label array; index
     * 0 is the "不想看" group, which addIndustryGroups treats as multi-select.
     */
    private JSONArray otherCondition = new JSONArray();
    private LinearLayout ll_items;
    /**
     * Set, together with tv_itemName, by addSalarySection, so the salary section must be inflated
     * before any salary method runs.
     */
    private DoubleSideSeekBar customSeekBar;
    private TextView tv_itemName;
    private LayoutInflater layoutInflater;
    /**
     * Selected codes per condition key: "0" holds salary [min, max] as strings, other keys hold
     * label codes; confirmSelection walks keys from "0" upward, so keys must stay contiguous.
     */
    private HashMap<String, List<String>> tempSelectedData = new HashMap<>();
    /**
     * Views currently drawn as selected, per condition key, so clearSelections can restyle them
     * without walking the layout.
     */
    private HashMap<String, List<TextView>> labelSelectedStatus = new HashMap<>();
    private int labelHorizontalSpacing = CommonUtils.dp2px(12.0F);
    /**
     * Fixed width for labels of groups that are not multi-select, computed in initData.
     */
    private int labelWidth = 0;
    /**
     * Industry groups loaded from the code table; shown only after the fold button of the
     * placeholder group is tapped.
     */
    private JSONArray screenData = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home_page_other_condition);
        //改变启动动画
        overridePendingTransition(R.anim.anim_translation_y_bottom_top, R.anim.anim_alpha_from_1_to_0);
        // initViews must run first, because rebuildItems inside initData uses ll_items and
        // layoutInflater set there.
        initViews();
        initData();
    }

    private void initViews() {
        initStatusBar(R.color.white);
        initTitleBar();
        setTitleText("筛选");
        setTitleBarBackground(R.color.white);
        layoutInflater = LayoutInflater.from(this);
        ll_items = (LinearLayout) findViewSafely(R.id.ll_items);
        findViewSafely(R.id.btn_clear).setOnClickListener(this);
        findViewSafely(R.id.btn_ok).setOnClickListener(this);
        if (getBackButton() != null)
            getBackButton().setImageResource(R.mipmap.screen_close_icon);
    }

    private void initData() {
        labelSelectedStatus.clear();
        tempSelectedData.clear();
        // Keys "0" to "7" are created up front: salary, condition keys 1 to 6, and key 7, which
        // labels fall under when their JSON carries no whichCondition.
        int count = 8;
        for (int i = 0; i < count; i++) {
            String key = String.valueOf(i);
            labelSelectedStatus.put(key, new ArrayList<>());
            tempSelectedData.put(key, new ArrayList<>());
        }
        //接收传递过来的信息
        ArrayList<String> selectedIndustryData = getIntent().getStringArrayListExtra("selectedIndustryAndOtherData");
        if (selectedIndustryData != null && selectedIndustryData.size() > 0) {
            for (int i = 0; i < selectedIndustryData.size(); i++) {
                String joinedCodes = selectedIndustryData.get(i);
                if (!TextUtils.isEmpty(joinedCodes)) {
                    // Each incoming entry is the comma-joined codes of the key equal to its index;
                    // e.g. entry 0 "8000,15000" restores salary ["8000","15000"]. Empty entries
                    // keep the empty list made above.
                    String[] split = joinedCodes.split(",");
                    List<String> codes = Arrays.asList(split);
                    tempSelectedData.put(String.valueOf(i), new ArrayList<>(codes));
                }
            }
        }
        // Fits three labels per row after removing two spacings and a 20dp margin on each side;
        // e.g. 1080px wide at density 3: (1080 - 72 - 120) / 3 = 296px.
        labelWidth = (CommonUtils.getScreenWidth(this) - labelHorizontalSpacing * 2 - CommonUtils.dp2px(20.0F) * 2) / 3;
        // Condition data must exist before rebuildItems reads otherCondition.
        loadConditionData();
        rebuildItems();
    }

    /**
     * 重新构建筛选项
     */
    private void rebuildItems() {
        ll_items.removeAllViews();
        // Salary goes first, so it sits at the top and sets customSeekBar and tv_itemName before
        // anything reads them.
        addSalarySection();
        addIndustryGroups(otherCondition,false);
    }

    /**
     * 添加薪资部分的View
     */
    private void addSalarySection() {
        View view = layoutInflater.inflate(R.layout.item_home_page_salary_condition, null);
        customSeekBar = (DoubleSideSeekBar) view.findViewById(R.id.salary_seekBar);
        tv_itemName = (TextView) view.findViewById(R.id.tv_itemName);
        customSeekBar.setOnSeekBarChangeListener((minPercent, minValue, maxPercent, maxValue) -> onSalaryChanged(minPercent, minValue, maxPercent, maxValue));
        ll_items.addView(view);
        // Places the thumbs from the restored salary values in key "0".
        refreshSalaryRange();
    }

    /**
     * 薪资变化
     *
     * @param minPercent 最小百分比
     * @param minValue 最小值
     * @param maxPercent 最大百分比
     * @param maxValue 最大值
     */
    private void onSalaryChanged(int minPercent, String minValue, int maxPercent, String maxValue) {
        List<String> list = tempSelectedData.get("0");
        // Pads the salary list to exactly two slots, index 0 min and index 1 max, so the set calls
        // below stay in range.
        if (list.size() == 0) {
            list.add(0, "");
            list.add(1, "");
        } else if (list.size() == 1) {
            list.add(1, "");
        }
        // A thumb at the bar's end stores "" meaning no bound; otherwise the position times 1000,
        // e.g. 8 becomes "8000".
        String minSal = minPercent == customSeekBar.getSmallValue() ? "" : String.valueOf(minPercent * 1000);
        list.set(0, minSal);
        String maxSal = maxPercent == customSeekBar.getBigValue() ? "" : String.valueOf(maxPercent * 1000);
        list.set(1, maxSal);
        String salaryRange = minValue + "-" + (TextUtils.isEmpty(maxValue) ? "不限" : maxValue);
        setSalaryText(salaryRange);
    }

    /**
     * 添加行业分组选择项
     * @param otherCondition 其他条件信息
     * @param isIndustryGroup 是否为行业分组（行业标签为多选）
     */
    private void addIndustryGroups(JSONArray otherCondition,boolean isIndustryGroup) {
        for (int i = 0; i < otherCondition.length(); i++) {
            JSONObject group = otherCondition.optJSONObject(i);
            View view = layoutInflater.inflate(R.layout.pop_search_company_industry_item, null);
            TextView tv_itemName = (TextView) view.findViewById(R.id.tv_itemName);
            ImageView iv_fold = (ImageView) view.findViewById(R.id.iv_fold);
            AutoLineFeedWidget al_content = (AutoLineFeedWidget) view.findViewById(R.id.al_content);
            //设置标签之间的间距
            al_content.setSpacing(12, 12);
            tv_itemName.setText(group.optString("name"));
            iv_fold.setVisibility(View.GONE);
            //折叠监听
            iv_fold.setOnClickListener(v -> onFoldClicked(iv_fold, view, v));
            // The industry placeholder gets no labels; only its fold button is shown, which loads
            // the real industry groups.
            if (TextUtils.equals(tv_itemName.getText().toString(), "公司行业筛选")) {
                iv_fold.setVisibility(View.VISIBLE);
            } else {
                // Industry groups and the first local group (不想看) size labels to their text and
                // cap picks at five; the others use fixed width with no cap.
                addLabels(al_content, group.optJSONArray("child"), isIndustryGroup || i == 0);
            }
            ll_items.addView(view);
        }
    }

    /**
     * 折叠行业按钮点击，隐藏该项并展开行业数据
     * @param iv_fold 折叠按钮
     * @param view 行业筛选项视图
     * @param v 当前点击视图对象
     */
    private void onFoldClicked(ImageView iv_fold, View view, View v) {
        iv_fold.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        // Industry groups are appended at the end of ll_items, after the now hidden placeholder,
        // as multi-select.
        addIndustryGroups(screenData, true);
    }


    /**
     * 添加多个标签
     * @param al_content 自动换行控件
     * @param arrLabels 数组标签
     * @param isMultipleChoice 是否是多选的
     */
    private void addLabels(AutoLineFeedWidget al_content, JSONArray arrLabels, boolean isMultipleChoice) {
        try {
            if (layoutInflater == null || arrLabels == null) return;
            al_content.removeAllViews();
            for (int i = 0; i < arrLabels.length(); i++) {
                JSONObject label = arrLabels.optJSONObject(i);
                String name = label.optString("name");
                String value = label.optString("code");
                // Labels without a whichCondition field count under key "7".
                String whichCondition = label.optString("whichCondition", "7");
                View layout = layoutInflater.inflate(R.layout.dialog_search_list_more_condition_lable, null);
                TextView tv_condition_lable = layout.findViewById(R.id.tv_lable);
                // Fixed width for groups that are not multi-select; the padding set here is
                // replaced by 8dp on all sides below.
                if (!isMultipleChoice) {
                    tv_condition_lable.setPadding(0, CommonUtils.dp2px(8.0F), 0, CommonUtils.dp2px(8.0F));
                    ViewGroup.LayoutParams layoutParams = tv_condition_lable.getLayoutParams();
                    layoutParams.width = labelWidth;
                    tv_condition_lable.setLayoutParams(layoutParams);
                }
                tv_condition_lable.setText(name);
                tv_condition_lable.setBackgroundResource(R.drawable.common_label_default_style);
                tv_condition_lable.setPadding(CommonUtils.dp2px(8.0F), CommonUtils.dp2px(8.0F), CommonUtils.dp2px(8.0F), CommonUtils.dp2px(8.0F));
                // Every label starts unselected (tag "0") and is switched to selected only if its
                // code was restored.
                registerLabel(tv_condition_lable, false, whichCondition);
                restoreLabelSelection(whichCondition, value, tv_condition_lable);
                layout.setOnClickListener(v -> {
                    onLabelClicked(whichCondition, tv_condition_lable, value, isMultipleChoice, v);
                });
                al_content.addView(layout);
            }
        } catch (Exception e) {
            // A failure while building labels stops adding the rest of the group; labels already
            // added stay.
            e.getLocalizedMessage();
        }
    }

    /**
     * 恢复标签的选择状态
     * @param whichCondition 哪个条件
     * @param value 值
     * @param tv_condition_lable 标签
     */
    private void restoreLabelSelection(String whichCondition, String value, TextView tv_condition_lable) {
        List<String> strings = tempSelectedData.get(whichCondition);
        if (strings == null) {
            strings = new ArrayList<>();
            // Keys not created in initData are added on demand so later clicks find a list.
            tempSelectedData.put(whichCondition, strings);
        }
        if (strings.contains(value)) {
            registerLabel(tv_condition_lable, true, whichCondition);
        }
    }

    /**
     * 标签点击
     * @param whichCondition 哪个条件
     * @param tv_condition_lable 标签
     * @param value 值
     * @param isIntentionRequest 是否为多选（最多选5个）
     * @param v 当前点击视图对象
     */
    private void onLabelClicked(String whichCondition, TextView tv_condition_lable, String value, boolean isIntentionRequest, View v) {
        List<String> indexList = tempSelectedData.get(whichCondition);
        // Tag "1", set by applyLabelStyle, means selected, so a tap toggles it off and removes its
        // code.
        if (TextUtils.equals("1", CommonUtils.getViewTag(tv_condition_lable))) {
            indexList.remove(value);
            registerLabel(tv_condition_lable, false, whichCondition);
        } else {
            if (isIntentionRequest) {
                // The limit counts every code under this key, restored ones included; e.g. with
                // five industry codes stored, a sixth tap shows the toast and changes nothing.
                if (indexList.size() < 5) {
                    indexList.add(value);
                    registerLabel(tv_condition_lable, true, whichCondition);
                } else {
                    ToastUtil.showToast("最多只能选择5个行业类别");
                }
            } else {
                indexList.add(value);
                registerLabel(tv_condition_lable, true, whichCondition);

            }
        }
    }

    /**
     * 注册标签
     * @param tv_condition_lable 标签视图对象
     * @param isSelected 是否被选择
     * @param whichCondition 哪个条件
     */
    private void registerLabel(TextView tv_condition_lable, boolean isSelected, String whichCondition) {
        // Style and tag carry the selection; the view list only tracks which views clearSelections
        // must restyle.
        applyLabelStyle(tv_condition_lable, isSelected);
        List<TextView> list = labelSelectedStatus.get(whichCondition);
        if (list == null) {
            list = new ArrayList<>();
            labelSelectedStatus.put(whichCondition, list);
        }
        if (isSelected) {
            list.add(tv_condition_lable);
        } else {
            list.remove(tv_condition_lable);
        }
    }


    /**
     * 点击事件
     * @param v 当前点击视图对象
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                confirmSelection();
                break;
            case R.id.btn_clear:
                clearSelections();
                break;
            default:
                break;
        }
    }

    /**
     * 最后返回数据给activity
     */
    private void confirmSelection() {
        ArrayList<String> selectedIndustryData = new ArrayList<>();
        boolean hasSelection = false;
        String select = "";
        //点击确认要遍历所有的条件
        for (int i = 0; i < tempSelectedData.size(); i++) {
            String key = String.valueOf(i);
            List list = tempSelectedData.get(key);
            if (list == null) return;
            //薪资筛选
            if (TextUtils.equals(key, "0")) {
                // 判断当前薪资数据是否为 不限 - 如果是，直接清空
                String minSalary = CommonUtils.getListItem(list, 0);
                String maxSalary = CommonUtils.getListItem(list, 1);
                // 1000 with no max, or no bounds at all, is the full range, so salary is sent as
                // "".
                if (TextUtils.equals(minSalary, "1000") && TextUtils.equals(maxSalary, "") ||
                        (TextUtils.isEmpty(minSalary) && TextUtils.isEmpty(maxSalary))) {
                    list.clear();
                }
            }
            // Joins codes with commas; e.g. ["05","06"] gives "05,06" and salary ["","15000"]
            // gives ",15000".
            for (int j = 0; j < list.size(); j++) {
                if (j == list.size() - 1) {
                    select = select + (String) list.get(j);
                } else {
                    select = select + (String) list.get(j) + ",";
                }
            }
            //判断当前选择的行业/其他数据是否为空
            if (!hasSelection && !TextUtils.isEmpty(select)) {
                hasSelection = true;
            }
            // Index equals key, so the result keeps position i for key i, with "" for keys with
            // nothing picked.
            selectedIndustryData.add(Integer.valueOf(key), select);
            select = "";
        }
        if (!hasSelection) {
            // When every key is empty the caller receives an empty list instead of a list of
            // blanks.
            selectedIndustryData.clear();
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selectedIndustryAndOtherData", selectedIndustryData);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 清空所有选中的条件
     */
    private void clearSelections() {
        // Lists are cleared, not removed, so confirmSelection still finds every key afterwards.
        for (String key : labelSelectedStatus.keySet()) {
            List<TextView> textViews = labelSelectedStatus.get(key);
            for (TextView selectedView : textViews) {
                applyLabelStyle(selectedView, false);
            }
            textViews.clear();
        }
        for (String key : tempSelectedData.keySet()) {
            List list = tempSelectedData.get(key);
            list.clear();
        }
        // With salary cleared this puts the thumbs at the bar ends and shows "1千-不限".
        refreshSalaryRange();
    }

    /**
     * 刷新薪资条滑动区域
     */
    private void refreshSalaryRange() {
        try {
            String startStr = CommonUtils.getListItem(tempSelectedData.get("0"), 0);
            String endStr = CommonUtils.getListItem(tempSelectedData.get("0"), 1);
            int startInt = customSeekBar.getSmallValue(), endInt = customSeekBar.getBigValue();
            if (!TextUtils.isEmpty(startStr)) {
                // Stored values are turned back into thumb positions, e.g. "15000" gives 15.
                startInt = Integer.valueOf(startStr) / 1000;
            }
            if (!TextUtils.isEmpty(endStr)) {
                endInt = Integer.valueOf(endStr) / 1000;
            }
            //不限或者清空的时候需要恢复默认值以及设置默认文本
            if (TextUtils.isEmpty(startStr) && TextUtils.isEmpty(endStr)) {
                startInt = customSeekBar.getSmallValue();
                endInt = customSeekBar.getBigValue();
                setSalaryText("1千-不限");
            }
            customSeekBar.setValues(startInt, endInt);
        } catch (Exception e) {
            // A non-numeric stored value leaves the seek bar unchanged.
            e.getLocalizedMessage();
        }
    }

    /**
     * 加载筛选条件
     * 行业数据来自于code表，其他条件在本地创建
     */
    private void loadConditionData() {
        String json = "[{'code':'05','name':'假招聘转招生机构'},{'code':'06','name':'中介/代招机构'}]";
        JSONArray arr;
        try {
            arr = new JSONArray(json);
            // Groups are appended in call order, so this one becomes index 0 of otherCondition and
            // gets multi-select in addIndustryGroups; its codes go under key "1".
            addConditionGroup(arr, "不想看", "1");
            json = "[{'code':'07','name':'聊工作'},{'code':'01','name':'回复率高'},{'code':'03','name':'名企'}]";
            arr = new JSONArray(json);
            addConditionGroup(arr, "想看", "2");

            // Numeric codes such as 10 read back as "10" through optString.
            json = "[{'code':'01','name':'1年及以上'},{'code':'02','name':'2年及以上'},{'code':'03','name':'3年及以上'},{'code':'04','name':'4年及以上'},{'code':'05','name':'5年及以上'},{'code':'06','name':'6年及以上'},{'code':'07','name':'7年及以上'},{'code':'08','name':'8年及以上'},{'code':'09','name':'9年及以上'},{'code':10,'name':'10年及以上'},{'code':'088','name':'应届毕业生'}]";
            arr = new JSONArray(json);
            addConditionGroup(arr, "工作经验", "3");

            json = "[{'code':'01','name':'初中'},{'code':'02','name':'高中'},{'code':'03','name':'中专/中技'},{'code':'05','name':'大专'},{'code':'06','name':'本科'},{'code':'07','name':'硕士'},{'code':'08','name':'博士'}]";
            arr = new JSONArray(json);
            addConditionGroup(arr, "学历", "4");

            // The 不限 label has code "", so picking it stores an empty code that still adds a
            // separator when joined with other picks.
            json = "[{'code':'','name':'不限'},{'code':'01','name':'50人以下'},{'code':'02','name':'51-100人'},{'code':'03','name':'101-500人'},{'code':'04','name':'501-1000人'},{'code':'05','name':'1000人以上'}]";
            arr = new JSONArray(json);
            addConditionGroup(arr, "公司规模", "5");

            json = "[{'code':'','name':'不限'},{'code':'01','name':'私营/民营'},{'code':'02','name':'国有企业'},{'code':'03','name':'合资'},{'code':'04','name':'外资'},{'code':'05','name':'政府机关'},{'code':'06','name':'事业单位'},{'code':'07','name':'非盈利机构'},{'code':99,'name':'其他'}]";
            arr = new JSONArray(json);
            addConditionGroup(arr, "公司性质", "6");
            // The single empty child lets the placeholder group pass the non-empty check in
            // addConditionGroup; its key "-7" gets no codes because addIndustryGroups adds no
            // labels for this group.
            JSONObject industryPlaceholder = new JSONObject();
            JSONArray industryGroup = new JSONArray();
            industryGroup.put(industryPlaceholder);

            addConditionGroup(industryGroup, "公司行业筛选", "-7");
            json = CodeTableManager.getInstance().loadTable(HomePageOtherSelectActivity.this, R.raw.company_search_industry);
            JSONObject industryTable = new JSONObject(json);
            // screenData becomes null if the table has no "data" array, which closes the screen in
            // the finally block.
            arr = industryTable.optJSONArray("data");
            screenData = arr;
        } catch (JSONException e) {
            e.printStackTrace();

        }finally {
            // Runs after a parse failure too: the screen closes when no industry data or no groups
            // were loaded.
            if (screenData == null || screenData.length() == 0)
                finish();

            if (otherCondition == null || otherCondition.length() == 0){
               finish();
            }
        }

    }

    /**
     * 为每个子项标记所属条件，并作为一组条件加入列表；数组为空时关闭页面
     * @param arr 子项数组
     * @param name 条件组名称
     * @param whichCondition 所属条件
     */
    private void addConditionGroup(JSONArray arr, String name, String whichCondition) {
        // An empty group closes the screen and is not added.
        if (arr == null || arr.length() == 0) {
            finish();
            return;
        }
        try {
            for (int i = 0; i < arr.length(); i++) {
                // Tags each label with its key; a null entry throws, so the whole group is skipped
                // and the error logged.
                arr.optJSONObject(i).put("whichCondition", whichCondition);
            }
            JSONObject group = new JSONObject();
            group.put("code", "");
            group.put("name", name);
            group.put("has_child", "1");
            group.put("child", arr);
            otherCondition.put(group);
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * 设置选中标签的样式
     * @param view 当前视图对象
     * @param isSelected 是否选中
     */
    private void applyLabelStyle(TextView view, boolean isSelected) {
        if (view == null) return;
        // The tag is the selection flag read back in onLabelClicked.
        String tag = isSelected ? "1" : "0";
        Drawable drawable = isSelected ? getResources().getDrawable(R.drawable.common_label_selected_style) : getResources().getDrawable(R.drawable.common_label_default_style);
        view.setTag(tag);
        view.setTextColor(ContextCompat.getColor(this, isSelected ? R.color.base_color : R.color.color_333333));
        view.setBackground(drawable);
    }

    public void setSalaryText(String salaryRange) {
        // Writes into the salary section's heading, with the range shown in colour after "薪资".
        tv_itemName.setText(Html.fromHtml("薪资  <font color=#1ac9a6>( " + salaryRange + " )</font>"));
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void finish() {
        // Every close, including those from loadConditionData and addConditionGroup, plays the
        // slide-down exit animation.
        super.finish();
        //改变退出动画
        overridePendingTransition(R.anim.anim_alpha_from_0_to_1, R.anim.anim_translation_y_top_bottom);
    }


}
