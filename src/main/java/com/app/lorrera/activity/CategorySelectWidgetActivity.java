/*
 * Lets the user pick job categories (three levels) or industries (two levels) from a tree loaded
 * out of a raw resource, and returns the picks to the caller as a JSON array string under the
 * "selectData" extra. initFromIntent reads the mode and any earlier picks, loadCategoryData splits
 * the tree into firstLevelItems, childLists and childMap, and the four list adapters read those
 * structures plus the shared selectedItems list. Every change to selectedItems is followed by
 * refreshSelectedViews, which rebuilds the chips and redraws the adapters so counts and check
 * marks stay in step. Typing in the search box sends a server query whose results appear in a
 * separate matching list. In single-select mode the first pick is submitted at once and the screen
 * closes; in multi-select mode up to 5 picks are kept until the save button is pressed.
 */
package com.app.lorrera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.BaseRecyclerViewAdapter;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.lorrera.recruit.utils.EditDrawableHelper;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.utils.codetable.CodeTableManager;
import com.app.lorrera.widget.HighlightTextView;
import com.app.lorrera.widget.HotJobSelectDialog;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorySelectWidgetActivity extends BaseActivity implements TextWatcher {

    private int dp_48 = CommonUtils.dp2px(48.0f);

    //是否为行业筛选
    private boolean isIndustry = false;

    //从 raw 文件中加载的分类数据
    private JSONArray categoryData = null;

    //展示给前端列表的数据
    private List<JSONObject> selectedItems;
    /**
     * One normalized {code, name} object per top-level row, in the same order as categoryData, so
     * a list position indexes straight into childLists.
     */
    private List<JSONObject> firstLevelItems;
    /**
     * Parallel to firstLevelItems. For jobs each entry is a normalized {code, name} array of
     * second-level rows; for industries it is the raw child array, which goes straight to the
     * third list.
     */
    private List<JSONArray> childLists;
    /**
     * Maps a second-level job code to its raw third-level array. It stays empty for industries,
     * and the first-level click handler uses that emptiness to choose between the two-level and
     * three-level layouts.
     */
    private Map<String, JSONArray> childMap = new HashMap<>();

    /**
     * Starts at -1 so no top-level row is highlighted until one is tapped.
     */
    private int selectedFirstIndex;  //选中的第一级
    /**
     * Row highlighted in the second list; reset to 0 whenever a different first-level row is
     * tapped, matching the default child that setSecondData loads.
     */
    private int selectedSecondIndex;
    private RecyclerView categoryOneList, categoryTwoList, categoryThreeList, categoryMatchingList;
    private AppBarLayout appBar;
    private RelativeLayout titleLayout, matchingLayout;
    private HorizontalScrollView selectedScroll;
    private EditText searchEdit;
    private ConstraintLayout selectedContainer;
    private LinearLayout childAnimLayout, childPanel, selectedLayout;
    private TextView titleText, selectedCountText;  //设置标题并且在上面有个当前选了几条
    private LayoutInflater inflater;
    private FirstCategoryAdapter firstAdapter;
    private SecondCategoryAdapter secondAdapter;
    private ThirdCategoryAdapter thirdAdapter;
    private MatchingAdapter matchingAdapter;

    //用户输入的正在要搜索筛选的数据
    private String currentKeyword = "";

    private TextView noMatchText;  //没有匹配的时候显示的文字

    //将搜索关键词添加为期望职位的按钮
    private Button addMatchingButton;

    private TextView hotJobView;

    private View hotJobLine;

    /**
     * Filled by onHotJobsResponse and handed to the dialog when it is first created, so later
     * responses do not reach an existing dialog.
     */
    private JSONArray hotJobs;

    /**
     * Created lazily on the first tap and then reused.
     */
    private HotJobSelectDialog hotJobDialog;
    /**
     * In single-select mode a pick submits immediately, the save button has no text and the chip
     * row is hidden.
     */
    private boolean isSingleSelect = false;  //是否是单选


    /**
     * Only the collections and indices are set up here; views are looked up in onCreate.
     */
    public CategorySelectWidgetActivity() {
        selectedItems = new ArrayList<>();
        firstLevelItems = new ArrayList<>();
        childLists = new ArrayList<>();
        selectedFirstIndex = -1;
        selectedSecondIndex = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_select_widget);
        initViews();
        initFromIntent();
    }

    /**
     * Wires the search box, the selected-chip area, the sliding child panel and the app bar, and
     * puts the screen in its initial state: category lists and chips shown, search results and
     * child panel hidden.
     */
    private void initViews() {
        initStatusBar(R.color.white);
        inflater = LayoutInflater.from(this);

        initTitleBar();
        setTitleBarBackground(R.color.white);

        setTitleVisible(false);
        titleText = findViewSafely(R.id.tv_Title);
        selectedCountText = findViewSafely(R.id.tv_selectedCount);
        noMatchText = findViewSafely(R.id.tv_noMatchingMessage);
        addMatchingButton = findClickableView(R.id.btn_addMatchingKeyword, true);

        selectedLayout = findViewSafely(R.id.ll_selected);
        childAnimLayout = findViewSafely(R.id.ll_childAnim);

        searchEdit = findViewSafely(R.id.et_searchKey);

        // Tapping the search box's compound drawable at index 2 (the right-hand one in Android's
        // left, top, right, bottom order) clears the text.
        EditDrawableHelper.bindDrawableClick(searchEdit, 2, this::onSearchDrawableClick);

        selectedContainer = findViewSafely(R.id.cl_selected);
        childPanel = findClickableView(R.id.ll_child, true);

        // This activity is the TextWatcher, so every edit, including the setText("") calls made
        // throughout the class, runs afterTextChanged and starts a search or a reset.
        searchEdit.addTextChangedListener(this);
        matchingLayout = findViewSafely(R.id.rl_matching);
        titleLayout = findViewSafely(R.id.rl_selectTitle);
        selectedScroll = findViewSafely(R.id.horizontalScrollView_selected);
        // Runs before initFromIntent, so isIndustry is still false here and the hot-job header is
        // always added; initFromIntent hides it for industry data, which also keeps hotJobView
        // non-null there.
        initRecyclerViews();

        titleLayout.setVisibility(View.VISIBLE);
        selectedScroll.setVisibility(View.VISIBLE);

        matchingLayout.setVisibility(View.GONE);
        selectedContainer.setVisibility(View.VISIBLE);
        categoryOneList.setVisibility(View.VISIBLE);
        childPanel.setVisibility(View.GONE);
        // Drawable alpha runs from 0 to 255, so 125 makes the panel background about half
        // transparent over the first-level list.
        childPanel.getBackground().setAlpha(125);

        appBar = findViewSafely(R.id.appBarLayout);
        // Shows the title-bar title only once the in-page title has scrolled away.
        appBar.addOnOffsetChangedListener(this::onAppBarOffsetChanged);
    }

    /**
     * Clearing the text also fires afterTextChanged, which returns the screen to the category
     * view.
     */
    private void onSearchDrawableClick(View view, Drawable drawable, int gravity) {
        searchEdit.setText("");
    }

    /**
     * Produces the same array-of-objects format that initFromIntent parses from
     * "selectedCategoryData", e.g. code "12" and name "Cook" give [{"name":"Cook","code":"12"}].
     * Returns "" on a JSON error, and initFromIntent treats that as no earlier pick.
     */
    public static String buildSingleCategoryJson(String code, String name) {
        JSONObject category = new JSONObject();
        try {
            category.put("name", name);
            category.put("code", code);

            JSONArray array = new JSONArray();
            array.put(category);
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Opens the job tree in single-select mode. A null or empty default is stored as "", which
     * initFromIntent treats as no earlier pick.
     */
    public static Intent createJobCategoryIntent(Context context, String defaultSelectedData) {
        Intent intent = new Intent(context, CategorySelectWidgetActivity.class);
        intent.putExtra("whichCategoryDataName", "job_category_datas");
        intent.putExtra("selectedCategoryData", TextUtils.isEmpty(defaultSelectedData) ? "" : defaultSelectedData);
        intent.putExtra("isSingleSelect", true);
        return intent;
    }

    /**
     * Same as the job variant but names the industry raw resource, which also switches the screen
     * into industry mode.
     */
    public static Intent createIndustryIntent(Context context, String defaultSelectedData) {
        Intent intent = new Intent(context, CategorySelectWidgetActivity.class);
        intent.putExtra("whichCategoryDataName", "company_search_industry");
        intent.putExtra("selectedCategoryData", TextUtils.isEmpty(defaultSelectedData) ? "" : defaultSelectedData);
        intent.putExtra("isSingleSelect", true);
        return intent;
    }

    /**
     * Reads the mode and earlier picks from the intent, loads the tree, fills in missing ancestor
     * codes for a single-select pick, and then draws the first state of the screen.
     */
    private void initFromIntent() {

        String whichDataName = getIntent().getStringExtra("whichCategoryDataName");
        //之前筛选的时候，用户已经选好的数据
        String selectedData = getIntent().getStringExtra("selectedCategoryData");

        //是否是单选
        isSingleSelect = getIntent().getBooleanExtra("isSingleSelect", false);

        //行业数据需要单独判断
        isIndustry = TextUtils.equals(whichDataName, "company_search_industry");
        // hotJobView exists here only because initRecyclerViews always adds the header.
        if (isIndustry) {
            hotJobView.setVisibility(View.GONE);
            hotJobLine.setVisibility(View.GONE);
        }

        //设置标题
        setTitleBarRight(true, isSingleSelect ? "" : "保存");
        if (isSingleSelect) {
            titleText.setText(isIndustry ? "选择行业类别" : "选择职位类别");
        } else {
            titleText.setText(isIndustry ? "选择期望行业" : "选择期望职位");
        }

        //解析已选的数据
        try {
            // This literal is the same array that submitSelection returns for an empty industry
            // pick, so reopening with it starts with nothing selected instead of a chip with an
            // empty code.
            if (!TextUtils.isEmpty(selectedData) && !TextUtils.equals(selectedData, "[{\"name\":\"不限\",\"code\":\"\",\"top_calling\":\"\"}]")) {
                JSONArray array = new JSONArray(selectedData);
                for (int i = 0; i < array.length(); i++) {
                    // A parse error is only logged and keeps whatever objects were added before
                    // it.
                    selectedItems.add(array.optJSONObject(i));
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }

        //加载要筛选的数据，并加工处理。whichDataName 必须与 raw 中的文件名一致，否则找不到文件
        loadCategoryData(whichDataName);
        if (isSingleSelect) {
            //completeCategoryParents方法只适用于单选的时候，对之前选的数据进行加工处理
            completeCategoryParents();
        }

        refreshSelectedViews();
        // Industries have only two levels, so their children go straight to the third list and the
        // second list stays hidden.
        categoryTwoList.setVisibility(isIndustry ? View.GONE : View.VISIBLE);
        firstAdapter.notifyDataSetChanged();
        loadHotJobs();
    }

    /**
     * Fills in the ancestor codes of the first earlier pick by searching the tree for its code. An
     * entry that already has them is left alone, and a code that is not found gets empty
     * ancestors. It only acts in single-select mode, when the tree has loaded and an earlier pick
     * has a non-empty code.
     */
    private void completeCategoryParents() {
        if (!isSingleSelect) {
            return;
        }
        if (categoryData == null) {
            return;
        }
        if (selectedItems.size() <= 0) {
            return;
        }

        JSONObject item = selectedItems.get(0);
        String code = item.optString("code");
        if (TextUtils.isEmpty(code)) {
            return;
        }
        //第一个是行业或大类
        String topJobsort;
        //第二个是小类
        String subJobsort;
        try {
            if (isIndustry) {
                // optString returns "" for a missing key, so topJobsort is never null when stored
                // below.
                topJobsort = item.optString("top_calling");
                if (!TextUtils.isEmpty(topJobsort)) {
                    return;
                }
                // Two-level search: finds the top-level industry whose child array contains the
                // code, and stops at the first match.
                for (int i = 0; i < categoryData.length(); i++) {
                    JSONObject topItem = categoryData.optJSONObject(i);
                    JSONArray subItems = topItem.optJSONArray("child");
                    if (subItems == null) {
                        continue;
                    }
                    boolean found = false;
                    for (int m = 0; m < subItems.length(); m++) {
                        JSONObject subItem = subItems.optJSONObject(m);
                        String currentCode = subItem.optString("code");
                        if (TextUtils.equals(code, currentCode)) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        topJobsort = topItem.optString("code");
                        break;
                    }
                }
                item.put("top_calling", topJobsort);
            } else {
                topJobsort = item.optString("top_jobsort");
                subJobsort = item.optString("sub_jobsort");
                // Both ancestors are needed for the first and second list badges, so a pick that
                // has only one of them is looked up again.
                if (!TextUtils.isEmpty(topJobsort) && !TextUtils.isEmpty(subJobsort)) {
                    return;
                }

//                所有的一级
                for (int i = 0; i < categoryData.length(); i++) {
                    JSONObject topItem = categoryData.optJSONObject(i);
                    JSONArray subItems = topItem.optJSONArray("child");
                    if (subItems == null) {
                        continue;
                    }
//                    所有的二级
                    for (int m = 0; m < subItems.length(); m++) {

                        JSONObject subItem = subItems.optJSONObject(m);
                        JSONArray thirdItems = subItem.optJSONArray("child");
                        if (thirdItems == null) {
                            continue;
                        }
//                        所有的三级
                        boolean found = false;
                        for (int k = 0; k < thirdItems.length(); k++) {
                            JSONObject thirdItem = thirdItems.optJSONObject(k);
                            String currentCode = thirdItem.optString("jobsort");
                            if (TextUtils.equals(code, currentCode)) {
                                found = true;
                                break;
                            }
                        }
                        // Found under this second-level row: store both ancestor job codes and
                        // stop.
                        if (found) {
                            topJobsort = topItem.optString("jobsort");
                            subJobsort = subItem.optString("jobsort");
                            item.put("top_jobsort", topJobsort);
                            item.put("sub_jobsort", subJobsort);
                            return;
                        }
                    }
                }
                // Reached only when no third-level row matched, so this stores whatever was read
                // from the item (possibly empty strings).
                item.put("top_jobsort", topJobsort);
                item.put("sub_jobsort", subJobsort);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Resolves the raw resource by name, keeps its "data" array and builds the lookup structures.
     * For jobs each top-level row becomes one firstLevelItems entry plus one normalized
     * second-level array in childLists, and each second-level code maps to its raw third-level
     * array in childMap. An exception while parsing stops the loop and leaves the lists filled up
     * to that row.
     */
    private void loadCategoryData(String nameWithoutExtension) {
        //从raw文件中将数据拿到，准备展示
        if (TextUtils.isEmpty(nameWithoutExtension)) {
            finish();
            return;
        }

        try {
            // getIdentifier returns 0 when no raw resource has this name; any failure to load or
            // parse leaves categoryData null and leads to finish below.
            int rawResId = getResources().getIdentifier(nameWithoutExtension, "raw", getPackageName());
            String tableJson = CodeTableManager.getInstance().loadTable(this, rawResId);
            JSONObject table = new JSONObject(tableJson);
//            得到分类数组
            categoryData = table.optJSONArray("data");
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        if (categoryData == null || nameWithoutExtension.length() == 0) {
            finish();
            return;
        }

        try {
            // Cleared first so a repeated call rebuilds the lists instead of appending to them.
            firstLevelItems.clear();
            childLists.clear();
            childMap.clear();
//            解析一级分类的数据
            for (int i = 0; i < categoryData.length(); i++) {
                JSONObject item = categoryData.optJSONObject(i);
                JSONObject tempItem = new JSONObject();
                tempItem.put("code", item.optString(isIndustry ? "code" : "jobsort"));
                tempItem.put("name", item.optString(isIndustry ? "name" : "jobsort_name"));
                firstLevelItems.add(tempItem);

                JSONArray temp = item.optJSONArray("child");
                if (isIndustry) {
                    // Industry children are kept raw; ThirdCategoryAdapter reads their
                    // "code"/"name" keys directly.
                    childLists.add(temp);
                } else {
                    JSONArray tempChild = new JSONArray();
//                    解析二级分类的数据
                    for (int m = 0; m < temp.length(); m++) {
                        JSONObject item2 = temp.optJSONObject(m);
                        JSONObject tempItem2 = new JSONObject();
                        String jobSort = item2.optString("jobsort");
                        tempItem2.put("code", jobSort);
                        tempItem2.put("name", item2.optString("jobsort_name"));
                        tempChild.put(tempItem2);
//                      把三级的数据存入到map中，(一级选中后，给二级赋值，二级选中后给三级赋值)
                        JSONArray item3 = item2.optJSONArray("child");
                        // Keyed by the second-level code, so SecondCategoryAdapter's click handler
                        // and setSecondData can fetch the third level by code.
                        childMap.put(jobSort, item3);
                    }
                    childLists.add(tempChild);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
    }

    /**
     * Creates the four lists: top level, second level, third level and search matches. Each gets
     * its own LinearLayoutManager, because one layout manager cannot be shared by several
     * RecyclerViews.
     */
    private void initRecyclerViews() {
        categoryOneList = findViewSafely(R.id.recyclerView_categoryOne);
        firstAdapter = new FirstCategoryAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        categoryOneList.setLayoutManager(linearLayoutManager);
        if (!isIndustry) {
            View headerView = getLayoutInflater().inflate(R.layout.layout_category_select_hot_job,
                    categoryOneList, false);

            hotJobView = headerView.findViewById(R.id.tv_hotJob);
            hotJobView.setOnClickListener(this);
            hotJobLine = headerView.findViewById(R.id.view_hotLine);
            firstAdapter.addHeaderView(headerView);
        }
        categoryOneList.setAdapter(firstAdapter);

        categoryTwoList = findViewSafely(R.id.recyclerView_categoryTwo);
        secondAdapter = new SecondCategoryAdapter();
        categoryTwoList.setAdapter(secondAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        categoryTwoList.setLayoutManager(linearLayoutManager);

        categoryThreeList = findViewSafely(R.id.recyclerView_categoryThree);
        thirdAdapter = new ThirdCategoryAdapter();
        categoryThreeList.setAdapter(thirdAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        categoryThreeList.setLayoutManager(linearLayoutManager);

        categoryMatchingList = findViewSafely(R.id.recyclerView_categoryMatching);
        matchingAdapter = new MatchingAdapter();
        categoryMatchingList.setAdapter(matchingAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        categoryMatchingList.setLayoutManager(linearLayoutManager);

    }

    /**
     * verticalOffset is 0 when the bar is fully open and turns negative as it collapses. With
     * titleLayout's bottom at 120 px, an offset of -115 or lower shows the title-bar title, and
     * anything above that hides it again.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (-verticalOffset >= (titleLayout.getBottom() - 5)) {
            setTitleVisible(true);
        } else {
            setTitleVisible(false);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        submitSelection();
    }

    /**
     * index is the position captured when the chips were built; refreshSelectedViews rebuilds
     * every chip after the removal, so the captured indices stay in step with selectedItems.
     */
    private void removeSelectedAt(int index, View v) {
        hideKeyBoard();
        selectedItems.remove(index);
        refreshSelectedViews();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String key = s.toString();
        currentKeyword = key;
        searchCategories(key);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            // Tapping the half-transparent part of the child panel slides it out.
            case R.id.ll_child:
                hideKeyBoard();
                animateChildPanel(false);
                break;
            case R.id.btn_addMatchingKeyword:
                hideKeyBoard();
                // In industry or single-select mode this button reads "去选择", and clearing the
                // search returns the user to the category lists.
                if (isIndustry || isSingleSelect) {
                    searchEdit.setText("");
                } else {
                    // The same cap of 5 used by addSelectedItem and the list click handlers.
                    if (selectedItems.size() == 5) {
                        ToastUtil.showToast("最多只能选5个");
                    } else {
                        String key = searchEdit.getText().toString();
                        addPersonalCategory(key);
                    }
                }
                break;

            // Opens the hot-job dialog; hotJobs may still be null if the request has not come back
            // yet.
            case R.id.tv_hotJob:
                if (!isIndustry) {
                    if (hotJobDialog == null) {
                        hotJobDialog = new HotJobSelectDialog(this, hotJobs, hotJobListener);
                    }
                    hotJobDialog.show();
                }
                break;
        }
    }

    /**
     * Bridge used by the hot-job dialog to add, find and remove picks in selectedItems. Every
     * change it makes is followed by refreshSelectedViews so chips and badges stay current.
     */
    private HotJobSelectDialog.HotJobSelectSwapper hotJobListener =
            new HotJobSelectDialog.HotJobSelectSwapper() {
                @Override
                public boolean add(JSONObject item) {
                    // Hot-job entries use the raw job keys, which are mapped here onto the stored
                    // name/code/top/sub shape.
                    String jobCode = item.optString("jobsort");
                    String jobName = item.optString("jobsort_name");
                    String topJob = item.optString("top_jobsort");
                    String subJob = item.optString("sub_jobsort");
                    JSONObject categoryItem = buildCategoryJson(jobCode, jobName, topJob, subJob);
                    if (categoryItem == null) {
                        return false;
                    }
                    if (isSingleSelect) {
                        // Replaces any earlier pick and submits; setSingleResult finishes the
                        // activity.
                        setSingleResult(categoryItem);
                        refreshSelectedViews();
                        return true;
                    } else {
                        // Returns false when the cap of 5 is reached, so the dialog can tell
                        // whether the pick was taken.
                        boolean added = addSelectedItem(categoryItem);
                        if (added) {
                            refreshSelectedViews();
                        }
                        return added;
                    }
                }

                @Override
                public int indexOf(String jobCode) {
                    // Position of the code in selectedItems, or -1; an empty code always gives -1.
                    return indexOfCode(jobCode);
                }

                @Override
                public void remove(String jobCode) {
                    removeCategoryByCode(jobCode);
                    refreshSelectedViews();
                }
            };

    /**
     * Builds a stored pick. Ancestor keys are written only for a non-empty code, so typed keywords
     * carry just a name and an empty code. In industry mode subJob is ignored and topJob is stored
     * as "top_calling". Returns null only if a put throws.
     */
    private JSONObject buildCategoryJson(String jobCode, String jobName, String topJob, String subJob) {
        try {
            JSONObject categoryItem = new JSONObject();
            categoryItem.put("name", jobName);
            categoryItem.put("code", jobCode);
            if (!TextUtils.isEmpty(jobCode)) {
                if (isIndustry) {
                    categoryItem.put("top_calling", topJob);
                } else {
                    categoryItem.put("top_jobsort", topJob);
                    categoryItem.put("sub_jobsort", subJob);
                }
            }
            return categoryItem;
        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Clearing first keeps the result to exactly one item; submitSelection then sends it back and
     * closes the screen.
     */
    private void setSingleResult(JSONObject categoryItem) {
        selectedItems.clear();
        selectedItems.add(categoryItem);
        submitSelection();
    }

    private boolean addSelectedItem(JSONObject categoryItem) {
        // Because every add goes through a size check of exactly 5, the list never grows past 5
        // along these paths.
        if (selectedItems.size() == 5) {
            ToastUtil.showToast("最多只能选5个");
            return false;
        }
        // Index 0 puts the newest pick first in the chip row.
        selectedItems.add(0, categoryItem);
        return true;
    }

    /**
     * Removes only the first entry with this code; an empty or unknown code removes nothing.
     */
    private void removeCategoryByCode(String jobCode) {
        int index = indexOfCode(jobCode);
        if (index != -1 && index <= selectedItems.size() - 1) {
            selectedItems.remove(index);
        }
    }

    /**
     * Linear scan by "code". Entries with an empty code never match, so typed keywords cannot be
     * found or removed through here.
     */
    private int indexOfCode(String jobCode) {
        if (TextUtils.isEmpty(jobCode)) {
            return -1;
        }
        for (int i = 0; i < selectedItems.size(); i++) {
            JSONObject temp = selectedItems.get(i);
            String currentCode = temp.optString("code");
            if (TextUtils.equals(jobCode, currentCode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only job data has hot jobs; the request result is handled by onHotJobsResponse.
     */
    private void loadHotJobs() {
        if (isIndustry) {
            return;
        }
        NetWorkRequest.request(this, "get_hot_jobsort", null,
                response -> onHotJobsResponse(response));
    }

    private void onHotJobsResponse(String response) {
        try {
            JSONObject root = new JSONObject(response);
            boolean success = root.optBoolean("success");
            // When the response reports failure, the header keeps its current visibility.
            if (success) {
                hotJobs = root.optJSONArray("data");
                // The header entry is shown only when there is at least one hot job to offer.
                if (hotJobs == null || hotJobs.length() <= 0) {
                    hotJobView.setVisibility(View.GONE);
                    hotJobLine.setVisibility(View.GONE);
                } else {
                    hotJobView.setVisibility(View.VISIBLE);
                    hotJobLine.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A response that is not valid JSON hides the header entry.
            hotJobView.setVisibility(View.GONE);
            hotJobLine.setVisibility(View.GONE);
        }
    }

    /**
     * Sends selectedItems back as a JSON array string under "selectData" with RESULT_OK, then
     * closes. Job mode refuses an empty pick with a toast; industry mode accepts it and sends the
     * one-item "不限" array with an empty code, which initFromIntent skips when it is passed back
     * in.
     */
    private void submitSelection() {
        if (!isIndustry && selectedItems.size() == 0) {
            ToastUtil.showToast("请至少选择一条数据");
            return;
        }
        Intent intent = new Intent();
        String selectedJson = "";
        if (isIndustry) {
            if (selectedItems != null && !selectedItems.isEmpty()) {
                selectedJson = JsonUtils.toJsonArray(selectedItems).toString();
            } else {
                selectedJson = "[{\"name\":\"不限\",\"code\":\"\",\"top_calling\":\"\"}]";
            }
        } else {
            selectedJson = JsonUtils.toJsonArray(selectedItems).toString();
        }
        intent.putExtra("selectData", selectedJson);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 以动画显示或隐藏二、三级数据面板
     *
     * @param isShow 是否显示
     */
    private void animateChildPanel(boolean isShow) {
        // The duration is forced to 500 ms whatever the animation resource sets.
        Animation animation = AnimationUtils.loadAnimation(this, isShow ? R.anim.anim_translation_x_right_left : R.anim.anim_translation_x_left_right);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first-level click handler sets the panel VISIBLE before a slide-in, so it is
                // visible while sliding; on hide it stays visible until the slide-out ends.
                childPanel.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        childAnimLayout.startAnimation(animation);
    }

    /**
     * Adds a typed keyword as a custom pick. Without a login token it is added locally at once;
     * with one, it is first posted as "station" to "add_person_jobsorts" and added only when the
     * server reports success.
     */
    private
    void addPersonalCategory(String key) {

        //如果用户没登录,就直接添加，不用访问接口
        if (TextUtils.isEmpty(UserPreferences.getTokens())){
            addSelectedCustom(key);
        } else {
            // The loading dialog is closed in onAddPersonResponse's finally block, whatever the
            // response holds.
            showLoadingDialog("正在添加...");
            HashMap<String, String> params = new HashMap<>();
            params.put("station", key);
            NetWorkRequest.request(this, "add_person_jobsorts", params,
                    response -> onAddPersonResponse(key, response));
        }
    }

    private void onAddPersonResponse(String key, String response) {

        try {
            JSONObject responseJson = new JSONObject(response);
            boolean success = responseJson.optBoolean("success");
            if (success) {
                // On failure the server's "msg" is shown and nothing is added.
                addSelectedCustom(key);
            } else {
                String msg = responseJson.optString("msg");
                ToastUtil.showToast(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            dismissLoadingDialog();
        }
    }

    private void addSelectedCustom(String key) {
        // An empty code means no ancestor keys are written and indexOfCode will not find the
        // entry; the cap of 5 is checked by the caller, not here.
        JSONObject item = buildCategoryJson("", key, "", "");
        selectedItems.add(0, item);
        refreshSelectedViews();
        // Clearing the text afterwards fires afterTextChanged, which repeats this reset to the
        // category view.
        updateSearchVisibility(false, false);
        searchEdit.setText("");
    }

    /**
     * Queries the server by name and shows either the match list or a no-match message with an
     * action button. The keyword is URL-encoded and appended to the action name, so "chef" in job
     * mode becomes "query_jobsorts&jobsort_name=chef".
     */
    private void searchCategories(String key) {
        if (TextUtils.isEmpty(key)) {
            updateSearchVisibility(false, false);
            return;
        }

        String url = isIndustry ? "query_calling&calling_name=" + Uri.encode(key) :
                "query_jobsorts&jobsort_name=" + Uri.encode(key);
        NetWorkRequest.request(this, url, null, new StringCallback() {
            @Override
            public void onResult(String json) {
                try {

                    JSONObject result = new JSONObject(json);
                    // getBoolean throws when "success" is missing; the catch below then leaves the
                    // views as they were.
                    boolean success = result.getBoolean("success");
                    if (success) {
                        JSONArray data = result.optJSONArray("data");
                        if (data == null || data.length() <= 0) {
                            // The no-match message and button text depend on the mode: industry
                            // and single-select offer "去选择", while multi-select job mode offers
                            // "添加" to save the keyword itself through the add-button handler in
                            // onClick.
                            if (isIndustry) {
                                noMatchText.setText("没有找到相关行业，请在类别中选择");
                                addMatchingButton.setText("去选择");
                            } else if (isSingleSelect) {
                                noMatchText.setText("没有找到相关职位，请在类别中选择");
                                addMatchingButton.setText("去选择");
                            } else {
                                addMatchingButton.setText("添加");
                                noMatchText.setText(CommonUtils.fromHtml("没有找到相关职位，将关键词<font color=#0fd5c7>\"" +
                                        searchEdit.getText().toString() + "\"</font>添加为期望职位"));
                            }
                            updateSearchVisibility(true, false);
                        } else {
                            updateSearchVisibility(false, true);
                        }

                        // A non-empty "page.station" replaces currentKeyword, so job matches are
                        // highlighted with the server's keyword instead of the typed one.
                        JSONObject pageObject = result.optJSONObject("page");
                        if (pageObject != null) {
                            String serverKeyword = pageObject.optString("station");
                            if (!TextUtils.isEmpty(serverKeyword)) {
                                currentKeyword = serverKeyword;
                            }
                        }
                        // A null array keeps the previous rows, but in that case the list has just
                        // been hidden by updateSearchVisibility(true, false).
                        matchingAdapter.setMatchingData(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * The current search text, not the flags, decides which panel shows: an empty box always shows
     * the chip area, whatever is passed in. The flags only choose between the no-match message
     * with its button and the result list.
     */
    private void updateSearchVisibility(boolean bShowEmptyView, boolean bShowList) {
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            selectedContainer.setVisibility(View.VISIBLE);
            matchingLayout.setVisibility(View.GONE);
        } else {
            selectedContainer.setVisibility(View.GONE);
            matchingLayout.setVisibility(View.VISIBLE);

            noMatchText.setVisibility(bShowEmptyView ? View.VISIBLE : View.GONE);
            addMatchingButton.setVisibility(bShowEmptyView ? View.VISIBLE : View.GONE);
            categoryMatchingList.setVisibility(bShowList ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds the chip row from selectedItems, updates the "(n/5)" counters and redraws all three
     * category lists so badges and check marks match the current picks. Single-select mode hides
     * the chips and only re-sets the title.
     */
    private void refreshSelectedViews() {
        if (isSingleSelect) {
            selectedLayout.setVisibility(View.GONE);
            selectedCountText.setVisibility(View.GONE);
            setTitleText(titleText.getText().toString());
            return;
        }
        selectedLayout.removeAllViews();
        int size = selectedItems.size();

        // Shows e.g. "(2/5)" with the count coloured; 5 is the same cap enforced when adding.
        selectedCountText.setText(CommonUtils.fromHtml("(<font color=#0FD4C6>" + size + "</font>/5)"));

        for (int i = 0; i < size; i++) {
            JSONObject item = selectedItems.get(i);
            View selectedView = inflater.inflate(R.layout.item_category_widget_selected, selectedLayout, false);
            TextView tv_name = selectedView.findViewById(R.id.tv_selected);
            tv_name.setText(item.optString("name"));
            final int index = i;
            tv_name.setOnClickListener(v -> removeSelectedAt(index,v));

            selectedLayout.addView(selectedView);
        }
        // The suffix is appended to titleText's text but only passed to setTitleText, so titleText
        // itself keeps its plain text and repeated calls do not stack suffixes.
        setTitleText(titleText.getText().toString() + "(" + size + "/5)");
        selectedScroll.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        firstAdapter.notifyDataSetChanged();
        secondAdapter.notifyDataSetChanged();
        thirdAdapter.notifyDataSetChanged();
    }

    /**
     * Counts picks whose top ancestor (isTop) or second-level ancestor equals category, for the
     * badge on a first- or second-level row. With two picks whose top_jobsort is "A" and one under
     * "B", row "A" shows 2. Picks with an empty code are skipped, and an empty category gives 0.
     */
    private int countSelectedUnder(String category, boolean isTop) {
        if (TextUtils.isEmpty(category) || selectedItems.size() == 0) {
            return 0;
        }
        int count = 0;

        for (int i = 0; i < selectedItems.size(); i++) {
            JSONObject item = selectedItems.get(i);
            String code = item.optString("code");
            if (TextUtils.isEmpty(code)) {
                continue;
            }
            String compare;
            if (isTop) {
                compare = item.optString(isIndustry ? "top_calling" : "top_jobsort");
            } else {
                compare = item.optString("sub_jobsort");
            }
            if (TextUtils.equals(compare, category)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Adapter for the first-level list, which may have the hot-job header in front of the data
     * rows; it reads firstLevelItems and opens the child panel for the tapped row.
     */
    private class FirstCategoryAdapter extends BaseRecyclerViewAdapter {


        @Override
        public int getDataCount() {
            return firstLevelItems.size();
        }

        @Override
        public void bindDataViewHolder(@NonNull DefaultViewHolder holder, int type, int position) {
            FirstCategoryHolder h = (FirstCategoryHolder) holder;
            try {
                JSONObject item = firstLevelItems.get(position);
                String code = item.optString("code");
                h.nameText.setText(item.optString("name"));
                int count = countSelectedUnder(code, true);
                if (count > 0) {
                    h.countText.setVisibility(View.VISIBLE);
                    h.countText.setText(String.valueOf(count));
                } else {
                    h.countText.setVisibility(View.GONE);
                }
                // The row at selectedFirstIndex is drawn in the accent colour; every other row
                // uses the default text colour.
                h.nameText.setTextColor(ContextCompat.getColor(CategorySelectWidgetActivity.this,
                        position == selectedFirstIndex ? R.color.color_0fd4c5 : R.color.color_333333));
                h.itemView.setOnClickListener(v -> {
                    hideKeyBoard();
                    // A new first-level row resets the second-level highlight to 0, matching the
                    // default child loaded just below.
                    if (selectedFirstIndex != position) {
                        selectedFirstIndex = position;
                        selectedSecondIndex = 0;
                        notifyDataSetChanged();
                    }
                    selectedContainer.setVisibility(View.VISIBLE);
                    childPanel.setVisibility(View.VISIBLE);
                    animateChildPanel(true);
                    // A non-empty childMap means job data: the second list gets this row's
                    // children and the first child's third level is loaded by default. For
                    // industries the raw children go straight to the third list with an empty
                    // second code.
                    if (childMap.size() > 0) {
                        JSONArray secondData = childLists.get(position);
                        JSONObject firstItem = secondData.optJSONObject(0);
                        String secondCode = firstItem.optString("code");
                        categoryTwoList.setVisibility(View.VISIBLE);
                        secondAdapter.setSecondData(secondData, code, secondCode);
                    } else {
                        JSONArray thirdData = childLists.get(position);
                        thirdAdapter.setThirdData(thirdData, code, "");
                    }
                    categoryThreeList.setVisibility(View.VISIBLE);
                });

            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }

        @Override
        protected DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup parent) {
            return new FirstCategoryHolder(inflater.inflate(R.layout.item_category_widget_first, parent, false));
        }

    }

    /**
     * Caches the name and badge views of a first-level row.
     */
    private class FirstCategoryHolder extends BaseRecyclerViewAdapter.DefaultViewHolder {

        private View itemView;
        private TextView countText, nameText;

        public FirstCategoryHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            countText = itemView.findViewById(R.id.tv_selectedNumber);
            this.itemView = itemView;
        }
    }

    /**
     * Second-level job list. parentCode records the first-level code so taps can pass it on to the
     * third list as the top ancestor.
     */
    private class SecondCategoryAdapter extends RecyclerView.Adapter<SecondCategoryHolder> {

        private JSONArray secondItems;
        private String parentCode;

        public SecondCategoryAdapter() {
            secondItems = new JSONArray();
        }

        @Override
        public int getItemCount() {
            return secondItems.length();
        }

        @NonNull
        @Override
        public SecondCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            return new SecondCategoryHolder(inflater.inflate(R.layout.item_category_widget_second, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SecondCategoryHolder h, int pos) {
            try {
                // The click handler captures this adapter position, so taps act on the row's
                // position at bind time.
                final int index = h.getAdapterPosition();
                JSONObject item = secondItems.optJSONObject(index);
                String code = item.optString("code");
                h.nameText.setText(item.optString("name"));
                int count = countSelectedUnder(code, false);
                if (count > 0) {
                    h.countText.setVisibility(View.VISIBLE);
                    h.countText.setText(String.valueOf(count));
                } else {
                    h.countText.setVisibility(View.GONE);
                }
                h.nameText.setTextColor(ContextCompat.getColor(CategorySelectWidgetActivity.this,
                        index == selectedSecondIndex ? R.color.color_0fd4c5 : R.color.color_333333));
                h.itemView.setOnClickListener(v -> {
                    hideKeyBoard();
                    // Loads this row's third level; a missing map entry gives null, which
                    // setThirdData treats as keep the current rows.
                    JSONArray thirdData = childMap.get(code);
                    thirdAdapter.setThirdData(thirdData, parentCode, code);
                    if (selectedSecondIndex != index) {
                        selectedSecondIndex = index;
                        notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }

        }

        /**
         * Replaces the rows (a null array keeps the old ones), records the parent code and loads
         * the third level for secondCode, the row that selectedSecondIndex has just been reset to
         * point at.
         */
        public void setSecondData(JSONArray items, String parentCode, String secondCode) {
            if (items != null) {
                this.secondItems = items;
            }
            this.parentCode = parentCode;
            JSONArray thirdData = childMap.get(secondCode);
            thirdAdapter.setThirdData(thirdData, parentCode, secondCode);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the name and badge views of a second-level row.
     */
    private class SecondCategoryHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView countText, nameText;

        public SecondCategoryHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            countText = itemView.findViewById(R.id.tv_selectedNumber);
            this.itemView = itemView;
        }
    }

    /**
     * Leaf list where picks are made. parentCode and secondCode are stored by setThirdData and
     * become the ancestor codes of each pick made here.
     */
    private class ThirdCategoryAdapter extends RecyclerView.Adapter<ThirdCategoryHolder> {

        private JSONArray thirdItems;
        private String parentCode, secondCode;


        public ThirdCategoryAdapter() {
            thirdItems = new JSONArray();
        }

        @Override
        public int getItemCount() {
            return thirdItems.length();
        }

        @NonNull
        @Override
        public ThirdCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            return new ThirdCategoryHolder(inflater.inflate(R.layout.item_category_widget_third, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ThirdCategoryHolder h, int pos) {
            try {
                final int index = h.getAdapterPosition();
                JSONObject item = thirdItems.optJSONObject(index);
                // Job leaves use the raw "jobsort" keys from childMap; industry leaves use
                // "code"/"name".
                String code = item.optString(isIndustry ? "code" : "jobsort");
                String name = item.optString(isIndustry ? "name" : "jobsort_name");

                // Colour and check mark are reset before being set again, because recycled holders
                // keep the state of the row they last showed.
                h.nameText.setTextColor(ContextCompat.getColor(CategorySelectWidgetActivity.this,
                        R.color.color_333333));
                h.checkIcon.setVisibility(View.GONE);
                int searchIndex = indexOfCode(code);
                if (searchIndex != -1) {
                    h.nameText.setTextColor(ContextCompat.getColor(CategorySelectWidgetActivity.this,
                            R.color.color_0fd4c5));
                    h.checkIcon.setVisibility(View.VISIBLE);
                }
                h.nameText.setText(name);
                h.itemView.setOnClickListener(v -> {
                    hideKeyBoard();
                    if (!isSingleSelect) {
                        // The visible check mark decides between removing and adding, so the tap
                        // toggles the row without calling indexOfCode again.
                        if (h.checkIcon.getVisibility() == View.VISIBLE) {
                            removeCategoryByCode(code);
                            h.nameText.setTextColor(ContextCompat.getColor(CategorySelectWidgetActivity.this,
                                    R.color.color_333333));
                            h.checkIcon.setVisibility(View.GONE);
                            refreshSelectedViews();
                        } else {
                            if (selectedItems.size() == 5) {
                                ToastUtil.showToast("最多只能选5个");
                                return;
                            }
                            // The entry gets top_jobsort = first-level code and sub_jobsort =
                            // second-level code.
                            JSONObject categoryItem = buildCategoryJson(code, name, parentCode, secondCode);
                            boolean added = addSelectedItem(categoryItem);
                            if (added) {
                                h.nameText.setTextColor(ContextCompat.getColor(CategorySelectWidgetActivity.this,
                                        R.color.color_0fd4c5));
                                h.checkIcon.setVisibility(View.VISIBLE);
                                refreshSelectedViews();
                            }
                        }
                    } else {
                        // Single-select mode submits this one pick and closes the screen.
                        selectSingleItem(code, name, parentCode, secondCode);
                    }
                });
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }

        }

        /**
         * Callers pass the second-level code as secondCode, and it is stored as sub_jobsort on
         * selection, so countSelectedUnder(code, false) can match it. Industry passes "". A null
         * list keeps the previous rows.
         */
        public void setThirdData(JSONArray items, String parentCode, String secondCode) {
            if (items != null) {
                this.thirdItems = items;
            }
            // Stored even when items is null, so later picks use the new ancestors with the old
            // rows.
            this.parentCode = parentCode;
            this.secondCode = secondCode;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the name and check-mark views of a third-level row.
     */
    private class ThirdCategoryHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView checkIcon;
        private TextView nameText;

        public ThirdCategoryHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            checkIcon = itemView.findViewById(R.id.iv_selected);
            this.itemView = itemView;
        }
    }

    /**
     * Shows server search matches; job and industry results use different keys, and a tap adds the
     * match as a pick or submits it in single-select mode.
     */
    private class MatchingAdapter extends RecyclerView.Adapter<MatchingHolder> {

        private JSONArray matchingItems = new JSONArray();

        @Override
        public int getItemCount() {
            return matchingItems.length();
        }

        @NonNull
        @Override
        public MatchingHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            return new MatchingHolder(inflater.inflate(R.layout.item_category_widget_matching, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MatchingHolder h, int pos) {
            try {
                JSONObject item = matchingItems.optJSONObject(pos);
                if (!isIndustry) {
                    String orderNum = item.optString("order_num");
                    String name = item.optString("jobsort_name");
                    String code = item.optString("jobsort");
                    String similarWord = item.optString("similar_word");
                    String topName = item.optString("top_jobsort_name");
                    String subName = item.optString("sub_jobsort_name");
                    // Builds the "top>sub" path shown under the name; with an empty sub name only
                    // the top name is shown.
                    String categoryPath = topName + (TextUtils.isEmpty(subName) ? "" : ">" + subName);
                    // An order_num of "2" shows the bare name; otherwise a non-empty similar_word
                    // is added in brackets, e.g. "Cook(Chef)".
                    if (TextUtils.equals(orderNum, "2")) {
                        h.nameText.setHighlightText(name, currentKeyword);
                    } else if (!TextUtils.isEmpty(similarWord)) {
                        h.nameText.setHighlightText(name + "(" + similarWord + ")", currentKeyword);
                    } else {
                        h.nameText.setHighlightText(name, currentKeyword);
                    }
                    h.categoryText.setText(categoryPath);
                    h.itemView.setOnClickListener(v -> {
                        try {
                            hideKeyBoard();
                            if (!isSingleSelect) {
                                if (selectedItems != null && selectedItems.size() == 5) {
                                    ToastUtil.showToast("最多只能选5个");
                                    return;
                                }
                                // A code that is already picked is ignored, so the same match
                                // cannot be added twice here; the search is still cleared below.
                                if (indexOfCode(code) == -1) {
                                    selectedItems.add(0, buildCategoryJson(code, name,
                                            item.optString("top_jobsort"), item.optString("sub_jobsort")));
                                    refreshSelectedViews();
                                }
                            } else {
                                selectSingleItem(code, name, item.optString("top_jobsort"),
                                        item.optString("sub_jobsort"));
                            }
                            // Clearing the search fires afterTextChanged and returns the user to
                            // the category view.
                            searchEdit.setText("");
                        } catch (Exception e) {
                            LogUtils.logError(e.getLocalizedMessage());
                        }
                    });
                } else {
                    String code = item.optString("code");
                    String name = item.optString("name");
                    // Industry results are highlighted with the live search text rather than
                    // currentKeyword.
                    h.nameText.setHighlightText(name, searchEdit.getText().toString());
                    h.categoryText.setText(item.optString("parent_name"));
                    h.itemView.setOnClickListener(v -> {
                        try {
                            hideKeyBoard();
                            if (!isSingleSelect) {
                                if (selectedItems != null && selectedItems.size() == 5) {
                                    ToastUtil.showToast("最多只能选5个");
                                    return;
                                }
                                if (indexOfCode(code) == -1) {
                                    // For industries the result's "parent_code" becomes the pick's
                                    // top_calling, and there is no second level.
                                    selectedItems.add(0, buildCategoryJson(code, name,
                                            item.optString("parent_code"), ""));
                                    refreshSelectedViews();
                                }
                            } else {
                                selectSingleItem(code, name, item.optString("parent_code"), "");
                            }
                            searchEdit.setText("");
                        } catch (Exception e) {
                            LogUtils.logError(e.getLocalizedMessage());
                        }
                    });
                }
            } catch (Exception e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }

        /**
         * A null array keeps the previous rows; either way the list is redrawn.
         */
        public void setMatchingData(JSONArray items) {
            if (items != null) {
                this.matchingItems = items;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the highlighted name view and the category path view of a match row.
     */
    private class MatchingHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private HighlightTextView nameText;
        private TextView categoryText;

        public MatchingHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameText = itemView.findViewById(R.id.tv_matchingName);
            categoryText = itemView.findViewById(R.id.tv_matchingCategory);
        }
    }

    /**
     * Single-select pick: builds the entry with its ancestors, replaces any earlier one, and
     * submits at once.
     */
    private void selectSingleItem(String jobCode, String jobName, String topCode, String subCode) {
        JSONObject categoryItem = buildCategoryJson(jobCode, jobName, topCode, subCode);
        setSingleResult(categoryItem);
    }
}
