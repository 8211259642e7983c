/*
 * Keeps the filter state of a job search result page and drives its dropdown filter panels. The
 * page's click listener is attached to the industry, address, salary and more-conditions entries,
 * and the page routes those clicks back into onConditionClick, which builds each panel on first
 * use and reuses it afterwards. Each panel's confirm callback stores its selection in a field,
 * writes request keys into conditionParams, and notifyConditionChanged merges those into
 * JobListActivity's search parameters and reloads the list. refreshTitles(type) recolours the four
 * header entries and dismisses every header panel except the one of the given type, so 0 closes
 * them all, while category tags built from server data get their own per-tag panel.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.KeywordFilterPopup;
import com.app.lorrera.R;
import com.app.lorrera.activity.JobListActivity;
import com.app.lorrera.widget.AddressFilterPopupWindow;
import com.app.lorrera.widget.ConditionFilterPopup;
import com.app.lorrera.widget.IndustryPickerPopup;
import com.app.lorrera.widget.TwoLevelSelectPopup;
import com.app.lorrera.widget.WelfareFilterPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 职位搜索结果页条件状态管理。
 * 负责：
 * 1. 条件入口点击事件分发
 * 2. popup 创建和条件结果回填
 * 3. 职位分类标签顶部 UI 同步
 * 4. 回填条件和快速筛选后刷新顶部文案
 * 5. 对多个 popup 做互斥处理，保证同一时刻只展示一个筛选面板
 */
public class JobListConditionHelper {

    /**
     * 页面上下文，一般传当前 Activity。
     */
    private Activity context;
    
    /**
     * 统一点击监听，页面外层传入后再分发到各个条件入口。
     */
    private View.OnClickListener mOnClickListener;

    /**
     * 行业选择面板。
     */
    private IndustryPickerPopup mIndustryPopupWindow;
    /**
     * 薪资筛选面板。
     */
    private WelfareFilterPopup mSalaryPopupWindow;
    /**
     * 是否使用区域/地铁地址面板，由城市编码判断。
     */
    private boolean useAreaPicker = true;
    /**
     * 地址单选面板，城市编码非 03 开头时使用。
     */
    private TwoLevelSelectPopup addressSinglePopup = null;
    /**
     * 地址筛选面板，支持区域/地铁切换。
     */
    private AddressFilterPopupWindow addressFilterPopup = null;
    /**
     * 更多条件筛选面板。
     */
    private ConditionFilterPopup workPopup = null;
    /**
     * 职位分类关键词选择面板。
     */
    private KeywordFilterPopup jobSortPopup = null;

    /**
     * 顶部普通条件入口文本
     */
    private TextView industryText, addressText, salaryText, moreConditionText;
    /**
     * 顶部条件入口布局与动态分类标签容器
     */
    private LinearLayout industryLayout, addressLayout, salaryLayout, keywordTitleLayout;
    /**
     * 分类标签所在的横向滚动容器
     */
    private HorizontalScrollView keywordScrollView;
    /**
     * 普通条件区与分类标签区之间的分割线
     */
    private View lineView, keywordLine;


    /**
     * 当前已选行业 id 集合，后续透传给接口。
     */
    private List<String> selectedIndustryIds = new ArrayList<>();
    /**
     * 当前已选地址结果。
     */
    private List<String> selectedAddressList = new ArrayList<>();
    /**
     * 当前已选薪资/补贴/福利条件。
     */
    private SparseArray<String> selectedSalaryMap = new SparseArray<>();
    /**
     * key 0、1->fast_reply 2->发布日期 3->经验 4->学历 5->公司规模 6->性质
     */
    private SparseArray<String> selectedWorkConditions = new SparseArray<>();
    /**
     * 当前页面最终需要透传给列表接口的参数集合。
     */
    private HashMap<String, String> conditionParams = new HashMap<>();
    /**
     * 职位分类标签原始数据，key 为分类名，value 为该分类下的 tag 列表。
     */
    private HashMap<String, JSONArray> jobSortTags = new HashMap<>();
    /**
     * 职位分类名称对应分类 code，传给分类筛选面板。
     */
    private HashMap<String, String> jobSortCodes = new HashMap<>();
    /**
     * 动态分类标题控件缓存，方便统一刷新高亮和图标状态
     */
    private HashMap<String, TextView> keywordTitleViews = new HashMap<>();
    /**
     * 当前每个分类已选中的 tag 列表。
     */
    private HashMap<String, List<String>> jobSortTagSelection = new HashMap<>();

    /**
     * 地址 popup 打开前会保存选中索引，这里做本地透传缓存。
     */
    private String areaCode = "", areaLeftIndex = "", areaRightIndex = "", metroCode = "";

    /**
     * initCityFlag runs before bindViews, so the address panel type is fixed once here; a later
     * change of the stored search city does not switch it. The activity must already have its
     * content view set, because bindViews dereferences every looked-up view.
     */
    public JobListConditionHelper(Activity activity, View.OnClickListener listener) {
        context = activity;
        mOnClickListener = listener;
        initCityFlag();
        bindViews();
    }

    /**
     * 根据 popup 打开状态或条件是否已选，刷新分类标签文字样式和下拉箭头。
     */
    private void setStationCategoryStyle(TextView textView, boolean isClick) {
        // The visible text is used as the key into jobSortTagSelection, so it must equal the
        // category name set in buildJobSortTitles.
        String name = textView.getText().toString();
        boolean isSelect = jobSortTagSelection.get(name) != null && jobSortTagSelection.get(name).size() > 0;
        // An open but empty category is still shown in the base colour; only a closed category
        // with no selected tags falls back to the default grey.
        textView.setTextColor(ContextCompat.getColor(context, !isSelect && !isClick ?
                R.color.color_333333 : R.color.base_color));
        // The open state wins over the selected state: an open category shows the up arrow even if
        // it has tags chosen, a closed one with tags shows the blue down arrow.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                isClick ? R.mipmap.arrow_up_icon : isSelect ?
                        R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon, 0);
    }

    /**
     * 打开某个分类标签对应的职位分类选择面板。
     * 如果当前已有面板在显示则做 toggle；否则切换到新的分类展示。
     */
    private void showJobSortPopup(String title, View view) {
        // The panel and its listener are made only once; the listener keeps the title of this
        // first call, but since it only passes false to setStationCategoryStatus, every title is
        // reset regardless of which tab is current.
        if (jobSortPopup == null) {
            jobSortPopup = new KeywordFilterPopup(context, jobSortCodes);
            // The whole selection map is passed, not just this tab's list, so the panel can return
            // results for all categories together.
            jobSortPopup.updateData(jobSortTags.get(title), title, jobSortTagSelection);
            setStationCategoryStatus(true, title);
            jobSortPopup.setListener(new KeywordFilterPopup.FilterCallback() {

                /**
                 * 由 popup 回传当前选中的所有分类结果，最终转为接口参数。
                 */
                @Override
                public void onConfirm(HashMap<String, List<String>> selected, String json) {
                    // An empty json leaves the selection and request parameters untouched, but the
                    // titles are still reset below.
                    if (!TextUtils.isEmpty(json)) {
                        // The field now points at the panel's map, and later updateData calls pass
                        // this same map back in.
                        jobSortTagSelection = selected;
                        conditionParams.put("jobsort_tag_json", json);
                        notifyConditionChanged();
                    }
                    setStationCategoryStatus(false, title);
                }

                @Override
                public void dismiss() {
                    setStationCategoryStatus(false, title);
                }
            });
            // Category panels drop from the tag row's divider, below the header panels' lineView
            // anchor.
            jobSortPopup.showAsDropDown(keywordLine);
        } else {
            if (jobSortPopup.isShowing()) {
                // Clicking the tab already shown closes the panel; clicking another tab swaps the
                // content in place without showing it again.
                if (TextUtils.equals(jobSortPopup.getCurrentTab(), title)) {
                    jobSortPopup.dismiss();
                    setStationCategoryStatus(false, title);
                } else {
                    setStationCategoryStatus(true, title);
                    jobSortPopup.updateData(jobSortTags.get(title), title, jobSortTagSelection);
                }
            } else {
                // A hidden panel is reloaded for the clicked tab before it is shown, so it never
                // opens with the previous tab's data.
                jobSortPopup.updateData(jobSortTags.get(title), title, jobSortTagSelection);
                setStationCategoryStatus(true, title);
                jobSortPopup.showAsDropDown(keywordLine);
            }
        }
    }

    /**
     * 刷新动态分类标题的高亮和展开状态。
     */
    private void setStationCategoryStatus(boolean isClick, String title) {
        // Every cached title is restyled; only the one matching title gets the open style, and
        // only when isClick is true, so passing false or an empty title resets them all.
        Set<String> keys = keywordTitleViews.keySet();
        for (String key : keys) {
            TextView text = keywordTitleViews.get(key);
            if (TextUtils.equals(key, title) && isClick) {
                setStationCategoryStyle(text, true);
                // Opening a category also closes any header panel and resets the four header
                // arrows.
                refreshTitles(0);
            } else {
                setStationCategoryStyle(text, false);
            }
        }
    }

    /**
     * 展示地址筛选面板，兼容 area/metro 模式和二级联动模式。
     */
    private void showAddressPopup() {
        if (useAreaPicker) {
            //创建popupwindow
            if (addressFilterPopup == null) {
                // The cached codes and indices from restoreConditions only reach the panel through
                // this constructor.
                addressFilterPopup = new AddressFilterPopupWindow(context, "all_address", "all_metro",
                        areaCode, metroCode, areaLeftIndex, areaRightIndex, selectedAddressList);
                // Calling refreshTitles(3) before showing closes the other panels and marks the
                // address entry as open.
                refreshTitles(3);
                addressFilterPopup.showAsDropDown(lineView);
                addressFilterPopup.setAddressFilterListener(new AddressFilterPopupWindow.AddressFilterListener() {
                    @Override
                    public void onAddressSelected(List<String> addressInfo) {
                        if (addressInfo != null) {
                            selectedAddressList = addressInfo;
                            // Index 3 holds the chosen code and index 4 decides its key: "1" sends
                            // it as area, anything else as metro, and the other key is set to an
                            // empty string so only one of them filters the list.
                            if (addressInfo.get(4).equals("1")) {
                                conditionParams.put("area", addressInfo.get(3));
                                conditionParams.put("metro", "");
                            } else {
                                conditionParams.put("metro", addressInfo.get(3));
                                conditionParams.put("area", "");
                            }
                            notifyConditionChanged();
                        }
                        // Runs even when the callback brings null, so a cancelled selection still
                        // resets the header.
                        refreshTitles(0);
                    }
                });
            } else {
                // A second click while open just closes it, because type 0 dismisses every header
                // panel.
                if (addressFilterPopup.isShowing()) {
                    refreshTitles(0);
                } else {
                    refreshTitles(3);
                    addressFilterPopup.showAsDropDown(lineView);
                    // The current selection is pushed again after showing so the panel reflects
                    // choices made since it was last open.
                    addressFilterPopup.setSelectedAddress(selectedAddressList);
                }
            }
        } else {
            if (addressSinglePopup == null) {
                // The code stays empty when the city code is empty or starts with "03"; otherwise
                // it is the city code prefixed with "a".
                String code = "";
                String citycode = UserPreferences.getSearchLocationCityCode();
                if (!TextUtils.isEmpty(citycode) && !citycode.startsWith("03")) {
                    code = "a" + citycode;
                }
                addressSinglePopup = new TwoLevelSelectPopup(context, code, selectedAddressList,
                        areaCode, true);
                refreshTitles(3);
                addressSinglePopup.showAsDropDown(lineView);
                // Results go through onAddressSelected, which, unlike the area/metro listener
                // above, always writes area and clears metro.
                addressSinglePopup.setSelectionListener(list -> {
                    onAddressSelected(list);
                });
            } else {
                if (addressSinglePopup.isShowing()) {
                    refreshTitles(0);
                } else {
                    refreshTitles(3);
                    addressSinglePopup.showAsDropDown(lineView);
                    addressSinglePopup.setSelectedList(selectedAddressList);
                }
            }
        }
        // These are cleared after every call, so the restored values seed only the first panel
        // built; later openings rely on selectedAddressList.
        areaCode = "";
        metroCode = "";
        areaLeftIndex = "";
        areaRightIndex = "";
    }

    /**
     * 展示或切换行业选择面板。
     */
    private void showIndustryPopup() {
        // Same pattern as the other header panels: build and show on the first click, then toggle
        // on each later click.
        if (mIndustryPopupWindow == null) {
            mIndustryPopupWindow = new IndustryPickerPopup(context, selectedIndustryIds);
            refreshTitles(1);
            mIndustryPopupWindow.showAsDropDown(lineView);
            mIndustryPopupWindow.setListener(list -> {
                onIndustrySelected(list);
            });
        } else {
            if (mIndustryPopupWindow.isShowing()) {
                refreshTitles(0);
            } else {
                refreshTitles(1);
                // The saved ids are handed over before showing here, while the more-conditions and
                // salary panels receive theirs after showing.
                mIndustryPopupWindow.setSelectedItems(selectedIndustryIds);
                mIndustryPopupWindow.showAsDropDown(lineView);
            }
        }
    }

    /**
     * 展示或切换更多条件面板。
     */
    private void showWorkPopup() {
        if (workPopup == null) {
            workPopup = new ConditionFilterPopup(context, selectedWorkConditions);
            refreshTitles(4);
            workPopup.showAsDropDown(lineView);
            // Confirmed values are applied in onWorkSelected, which also resets the header.
            workPopup.setConfirmListener(values -> {
                onWorkSelected(values);
            });
        } else {
            if (workPopup.isShowing()) {
                refreshTitles(0);
            } else {
                refreshTitles(4);
                workPopup.showAsDropDown(lineView);
                workPopup.setSelectedValues(selectedWorkConditions);
            }
        }
    }

    /**
     * 展示或切换薪资补贴福利面板，并将结果写入 conditionParams。
     */
    private void showSalaryPopup() {
        if (mSalaryPopupWindow == null) {
            mSalaryPopupWindow = new WelfareFilterPopup(context, selectedSalaryMap);
            refreshTitles(2);
            mSalaryPopupWindow.showAsDropDown(lineView);
            mSalaryPopupWindow.setListener(new WelfareFilterPopup.FilterPopupListener() {
                @Override
                public void onConfirm(SparseArray<String> conditions) {
                    if (conditions != null) {
                        selectedSalaryMap = conditions;
                        // Keys 0, 1 and 2 of the returned array become salary_min, salary_max and
                        // com_rewards in that order.
                        conditionParams.put("salary_min", selectedSalaryMap.get(0));
                        conditionParams.put("salary_max", selectedSalaryMap.get(1));
                        conditionParams.put("com_rewards", selectedSalaryMap.get(2));
                        notifyConditionChanged();
                    }
                    refreshTitles(0);
                }

                @Override
                public void dismiss() {
                    refreshTitles(0);
                }
            });
        } else {
            if (mSalaryPopupWindow.isShowing()) {
                refreshTitles(0);
            } else {
                refreshTitles(2);
                mSalaryPopupWindow.showAsDropDown(lineView);
                mSalaryPopupWindow.setConditions(selectedSalaryMap);
            }
        }
    }

    /**
     * 绑定顶部普通条件与动态分类区域控件引用。
     */
    private void bindViews() {
        industryText = context.findViewById(R.id.tv_industry);
        addressText = context.findViewById(R.id.tv_addressAndSize);
        salaryText = context.findViewById(R.id.tv_salaryAndWelfare);
        moreConditionText = context.findViewById(R.id.tv_moreCondition);
        industryLayout = context.findViewById(R.id.ll_industry);
        addressLayout = context.findViewById(R.id.ll_selectAddress);
        salaryLayout = context.findViewById(R.id.ll_salaryAndWelfare);
        keywordTitleLayout = context.findViewById(R.id.ll_addKeywordTitle);
        keywordScrollView = context.findViewById(R.id.horizontalScrollView_addKeywordTitle);
        keywordLine = context.findViewById(R.id.view_keywordConditionLine);
        lineView = context.findViewById(R.id.view_line);

        // Only these four entries use the outer listener; category titles get their own click
        // handlers in buildJobSortTitles.
        moreConditionText.setOnClickListener(mOnClickListener);
        industryLayout.setOnClickListener(mOnClickListener);
        addressLayout.setOnClickListener(mOnClickListener);
        salaryLayout.setOnClickListener(mOnClickListener);

        // The tag row and its divider stay hidden until buildJobSortTitles adds at least one
        // title.
        keywordScrollView.setVisibility(View.GONE);
        keywordLine.setVisibility(View.GONE);
    }

    /**
     * 根据当前搜索城市编码判断地址筛选使用区域面板还是二级联动面板。
     * 非 03* 开头的城市码走二级联动地址选择。
     */
    private void initCityFlag() {
        // For example "0301" or an empty code keeps the area/metro panel, while "1001" switches to
        // the two-level panel.
        String citycode = UserPreferences.getSearchLocationCityCode();
        if (!TextUtils.isEmpty(citycode) && !citycode.startsWith("03")) {
            useAreaPicker = false;
        }
    }

    /**
     * 判断是否存在更多条件面板中的任一已选条件。
     */
    private boolean haveWorkCondition(){
        // Only keys 0 through 6 are checked, matching the key layout of selectedWorkConditions;
        // one non-empty value is enough.
        if(selectedWorkConditions != null && selectedWorkConditions.size() > 0){
            for (int i = 0; i < 7; i++) {
                if(!TextUtils.isEmpty(selectedWorkConditions.get(i))){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断薪资区域是否被用户调整到非默认状态，用于控制顶部入口高亮。
     */
    private boolean haveSalaryCondition() {
        // Example: min "1000" with max "不限" or empty and no rewards counts as untouched and
        // returns false; min "1000" with max "5000", or any rewards value, returns true.
        if (selectedSalaryMap.size() == 0) {
            return false;
        } else {
            // Missing entries are normalised to an empty string so the equals calls below cannot
            // throw.
            String minSalary = TextUtils.isEmpty(selectedSalaryMap.get(0)) ? "" : selectedSalaryMap.get(0);
            String maxSalary = TextUtils.isEmpty(selectedSalaryMap.get(1)) ? "" : selectedSalaryMap.get(1);
            if (TextUtils.isEmpty(minSalary) && TextUtils.isEmpty(maxSalary) && TextUtils.isEmpty(selectedSalaryMap.get(2))) {
                return false;
            }
            if (minSalary.equals("1000") && (maxSalary.equals("不限") || maxSalary.equals(""))) {
                if (TextUtils.isEmpty(selectedSalaryMap.get(2))) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * 地址单选面板选中后的回调。
     */
    private void onAddressSelected(List addressInfo) {
        // The two-level panel only ever sets area; the code is read from index 3 of the returned
        // list.
        if (addressInfo != null) {
            selectedAddressList = addressInfo;
            conditionParams.put("area", (String) addressInfo.get(3));
            conditionParams.put("metro", "");
            notifyConditionChanged();
        }
        refreshTitles(0);
    }

    /**
     * 行业面板回传选中 id 后，转成逗号拼接的接口参数。
     */
    private void onIndustrySelected(List industryInfo) {
        if (industryInfo != null) {
            // The ids are joined with commas, for example ["a","b","c"] becomes "a,b,c"; an empty
            // list sends an empty calling_ids, which clears the industry filter.
            selectedIndustryIds = industryInfo;
            String callingIds = "";
            for (int i = 0; i < selectedIndustryIds.size(); i++) {
                callingIds += selectedIndustryIds.get(i);
                if (i != selectedIndustryIds.size() - 1) {
                    callingIds += ",";
                }
            }
            conditionParams.put("calling_ids", callingIds);
            notifyConditionChanged();
        }
        refreshTitles(0);
    }

    /**
     * 更多条件面板回传后，把所有枚举条件映射到搜索参数里。
     */
    private void onWorkSelected(SparseArray<String> workSelected) {
        if (workSelected != null) {
            selectedWorkConditions = workSelected;
            // Keys 0 and 1 both feed fast_reply: values "x" and "y" give "x,y", and a single
            // non-empty value is sent without a comma.
            String fastReply = TextUtils.isEmpty(workSelected.get(0)) ? "" : workSelected.get(0);
            if (!TextUtils.isEmpty(workSelected.get(1))) {
                fastReply += (fastReply.isEmpty() ? "" : ",") + workSelected.get(1);
            }
            conditionParams.put("fast_reply", fastReply);
            // Keys 2 to 6 map one by one to issuetime, workyear, degree_id, com_size and property.
            conditionParams.put("issuetime", workSelected.get(2));
            conditionParams.put("workyear", workSelected.get(3));
            conditionParams.put("degree_id", workSelected.get(4));
            conditionParams.put("com_size", workSelected.get(5));
            conditionParams.put("property", workSelected.get(6));

            notifyConditionChanged();
        }
        refreshTitles(0);
    }

    /**
     * 通知外层页面条件已变化，需要触发刷新。
     */
    private void notifyConditionChanged() {
        // Only a JobListActivity is notified; putAll merges, so a filter is cleared by writing an
        // empty value under its key, not by removing it.
        if (context != null) {
            if (context instanceof JobListActivity) {
                ((JobListActivity) context).getSearchParams().putAll(conditionParams);
                ((JobListActivity) context).reload();
            }
        }
    }

    /**
     * 根据当前展开的面板和已选值，刷新顶部条件文案颜色、高亮和箭头方向。
     */
    public void refreshTitles(int type) {
        // The address counts as chosen when the list has at least four entries and the code at
        // index 3 is not empty.
        boolean haveAddress = selectedAddressList.size() >= 4
                && !TextUtils.isEmpty(selectedAddressList.get(3));
        int selectedColor = ContextCompat.getColor(context, R.color.base_color);
        int defaultColor = ContextCompat.getColor(context, R.color.color_333333);
        // Types 1 to 4 stand for industry, salary, address and more conditions: the open entry is
        // coloured with an up arrow, other entries with a value get a blue down arrow, the rest
        // stay grey.
        industryText.setTextColor((type == 1 || selectedIndustryIds.size() > 0) ?
                selectedColor : defaultColor);
        industryText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                type == 1 ? R.mipmap.arrow_up_icon : selectedIndustryIds.size() > 0 ?
                        R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon, 0);

        salaryText.setTextColor((haveSalaryCondition() || type == 2) ? selectedColor : defaultColor);
        salaryText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                type == 2 ? R.mipmap.arrow_up_icon : haveSalaryCondition() ?
                        R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon, 0);

        addressText.setTextColor((haveAddress || type == 3) ? selectedColor : defaultColor);
        addressText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                type == 3 ? R.mipmap.arrow_up_icon : haveAddress ?
                        R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon, 0);

        moreConditionText.setTextColor((haveWorkCondition() || type == 4) ? selectedColor : defaultColor);
        moreConditionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                type == 4 ? R.mipmap.arrow_up_icon : haveWorkCondition() ?
                        R.mipmap.arrow_down_blue_icon : R.mipmap.arrow_down_icon, 0);

        //关闭其他筛选条件的面板
        if (type != 1) {
            // Type 0 matches none of the checks below and so closes all header panels; the
            // category panel is never dismissed here.
            if (mIndustryPopupWindow != null && mIndustryPopupWindow.isShowing()) {
                mIndustryPopupWindow.dismiss();
            }
        }
        if (type != 2) {
            if (mSalaryPopupWindow != null && mSalaryPopupWindow.isShowing()) {
                mSalaryPopupWindow.dismiss();
            }
        }
        if (type != 3) {
            if (addressSinglePopup != null && addressSinglePopup.isShowing()) {
                addressSinglePopup.dismiss();
            }
            // Both address panel kinds are checked, although only the one matching useAreaPicker
            // is ever built.
            if (addressFilterPopup != null && addressFilterPopup.isShowing()) {
                addressFilterPopup.dismiss();
            }
        }
        if (type != 4) {
            if (workPopup != null && workPopup.isShowing()) {
                workPopup.dismiss();
            }
        }
    }

    /**
     * 从外层页面缓存的条件参数中回填顶部显示状态。
     */
    public void restoreConditions(HashMap<String, String> params) {
        /**查询条件*/
        String area = CommonUtils.getMapValue(params, "area");
        // Each value is read through CommonUtils.getMapValue; the two index locals shadow the
        // fields of the same name.
        String metro = CommonUtils.getMapValue(params, "metro");
        String salarymax = CommonUtils.getMapValue(params, "salary_max");
        String salarymin = CommonUtils.getMapValue(params, "salary_min");
        String issueTime = CommonUtils.getMapValue(params, "issuetime");
        String issueTimeText = CommonUtils.getMapValue(params, "issuetimetext");
        String fastReply = CommonUtils.getMapValue(params, "fast_reply");
        String areaLeftIndex = CommonUtils.getMapValue(params, "areaLeftIndex");
        String areaRightIndex = CommonUtils.getMapValue(params, "areaRightIndex");

        // Kept for the first creation of the area/metro panel in showAddressPopup.
        this.areaLeftIndex = areaLeftIndex;
        this.areaRightIndex = areaRightIndex;

        // The caller's map itself becomes conditionParams, so later puts made here also land in
        // that map.
        if (params != null) {
            conditionParams = params;
        }

        this.metroCode = metro;
        // An empty area falls back to the search city code, so whenever a city code is stored the
        // check at the end also calls refreshTitles(3).
        if (TextUtils.isEmpty(area)) {
            this.areaCode = UserPreferences.getSearchLocationCityCode();
        } else {
            this.areaCode = area;
        }

        //如果有薪资筛选条件，设置薪资筛选的初始值
        if (!TextUtils.isEmpty(salarymin)) {
            selectedSalaryMap.put(0, salarymin);
        }
        if (!TextUtils.isEmpty(salarymax)) {
            selectedSalaryMap.put(1, salarymax);
        }
        if (!TextUtils.isEmpty("")) {
            selectedSalaryMap.put(2, "");
        }
        // Each refreshTitles call here also dismisses the other panels, and each later call
        // overwrites the arrows of earlier ones, so the last call's type decides which entry shows
        // the up arrow.
        if (haveSalaryCondition()) {
            refreshTitles(2);
        }

        // Only keys 0 and 2 of the more-conditions state are restored; issuetime is taken only
        // when its text label is set and is not "不限".
        if (!TextUtils.isEmpty(fastReply)) {
            selectedWorkConditions.put(0, fastReply);
            refreshTitles(4);
        }

        if (!TextUtils.isEmpty(issueTimeText) && !"不限".equals(issueTimeText)) {
            refreshTitles(4);
            selectedWorkConditions.put(2, issueTime);
        }
        if (!TextUtils.isEmpty(areaCode) || !TextUtils.isEmpty(metroCode)) {
            refreshTitles(3);
        }
    }

    /**
     * 快速筛选入口，直接向 fast_reply 条件追加 "06" 并刷新界面。
     */
    public void applyQuickFilter() {
        // "06" is appended to both the panel state and the request value, for example an existing
        // "x" becomes "x,06" and an empty value becomes "06".
        if (selectedWorkConditions != null) {
            String existingCondition = selectedWorkConditions.get(0);
            if (TextUtils.isEmpty(existingCondition)) {
                selectedWorkConditions.put(0, "06");
            } else {
                selectedWorkConditions.put(0, existingCondition + ",06");
            }
            String fastReply = CommonUtils.getMapValue(conditionParams, "fast_reply");
            if (!TextUtils.isEmpty(fastReply)) {
                fastReply += ",06";
            } else {
                fastReply = "06";
            }
            conditionParams.put("fast_reply", fastReply);

            // An already built panel is refreshed at once; a panel built later reads
            // selectedWorkConditions in its constructor.
            if (workPopup != null) {
                workPopup.setSelectedValuesAndRefresh(selectedWorkConditions, true);
            }
            // Panels are closed and the header restyled before the list is reloaded with the
            // merged parameters.
            refreshTitles(0);
            notifyConditionChanged();
        }
    }

    /**
     * 列表页返回键处理。
     * 若有筛选 popup 打开，则先关闭 popup；若当前没有筛选 popup，则结束页面。
     */
    public void onBackPressed() {
        // Only the address panel matching the current mode is checked, and the category panel is
        // not part of the decision.
        boolean areaPopupShow = useAreaPicker ? addressFilterPopup != null && addressFilterPopup.isShowing() :
                addressSinglePopup != null && addressSinglePopup.isShowing();
        boolean salaryPopupShow = mSalaryPopupWindow != null && mSalaryPopupWindow.isShowing();
        boolean industryPopupShow = mIndustryPopupWindow != null && mIndustryPopupWindow.isShowing();
        boolean workPopupShow = workPopup != null && workPopup.isShowing();

        if (!areaPopupShow && !salaryPopupShow && !industryPopupShow && !workPopupShow) {
            context.finish();
        } else {
            // With any header panel open, back only closes the panels and the page stays.
            refreshTitles(0);
        }
    }

    /**
     * type is the id of the clicked view; an open category panel is closed and every category
     * title reset first, and ids outside the four cases do nothing more.
     */
    public void onConditionClick(int type) {
        if (jobSortPopup != null && jobSortPopup.isShowing()) {
            setStationCategoryStatus(false, "");
            jobSortPopup.dismiss();
        }
        switch (type) {
            case R.id.ll_industry:
                showIndustryPopup();
                break;
            case R.id.ll_salaryAndWelfare://点击薪资筛选
                showSalaryPopup();
                break;
            case R.id.ll_selectAddress:
                showAddressPopup();
                break;
            case R.id.tv_moreCondition:
                showWorkPopup();
                break;
        }
    }

    /**
     * 根据接口返回的职位分类数组创建顶部动态标签。
     */
    public void buildJobSortTitles(JSONArray jobSortArray) {
        // Once the tag row is visible, later data is ignored, so the titles are built a single
        // time per page.
        if (jobSortArray == null || jobSortArray.length() == 0) return;
        if (keywordScrollView.getVisibility() == View.VISIBLE) return;

        // The code and tag maps and the row are emptied before rebuilding so no titles from
        // earlier data remain.
        jobSortCodes.clear();
        jobSortTags.clear();
        keywordTitleLayout.removeAllViews();

        for (int i = 0; i < jobSortArray.length(); i++) {
            JSONObject jsonObj = jobSortArray.optJSONObject(i);
            // optString gives an empty string for a missing field; the name is the key that ties
            // the maps, the cached view and the selection together.
            String jobSortName = jsonObj.optString("station_category_name");
            String code = jsonObj.optString("code");
            JSONArray tag = jsonObj.optJSONArray("station_category_tag");
            jobSortTags.put(jobSortName, tag);
            jobSortCodes.put(jobSortName, code);

            View jobSortView = LayoutInflater.from(context).inflate(R.layout.item_job_list_category_condition_title,
                    keywordTitleLayout, false);
            TextView titleName = jobSortView.findViewById(R.id.tv_keywordTitleName);
            titleName.setText(jobSortName);
            // Each tag's handler passes its own category name, which showJobSortPopup uses to pick
            // the data and to toggle the panel.
            titleName.setOnClickListener(v -> showJobSortPopup(jobSortName, v));
            keywordTitleViews.put(jobSortName, titleName);
            keywordTitleLayout.addView(jobSortView);
            // Visibility is updated inside the loop, so the row and its divider appear as soon as
            // the first title is added.
            keywordScrollView.setVisibility(keywordTitleLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            keywordLine.setVisibility(keywordScrollView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }
}
