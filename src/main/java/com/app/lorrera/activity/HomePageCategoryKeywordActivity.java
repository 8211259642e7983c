/*
 * Lets the user pick up to five keywords per position category and returns them to the caller.
 * readArguments restores earlier choices from a map of category code to JSON-array string and
 * reads the category list. It then draws the category tabs and requests the active category's tags
 * from "get_jobsort_station_tag". The reply is drawn as groups of fixed-width tags, each restored
 * to its saved selection. selectedKeywords is the state that survives tab switches, while
 * selectedViews and countViews only track what is on screen. The OK button returns the non-empty
 * lists in the same map format under the same extra key.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageCategoryKeywordActivity extends BaseActivity {
    /**
     * Count badge of each category tab, keyed by category code. It is rebuilt by renderCategories.
     */
    HashMap<String, TextView> countViews = new HashMap<>();
    private LinearLayout industryContainer;
    private LinearLayout categoryContainer;
    private HorizontalScrollView categoryScroll;
    private ScrollView contentScroll;
    private LinearLayout bottomArea;
    private View categoryDivider;
    private View bottomDivider;

    private LayoutInflater inflater;
    /**
     * Chosen keyword names per category code. This is the state submitted on OK and restored when
     * tags are redrawn.
     */
    private HashMap<String, List<String>> selectedKeywords = new HashMap<>();
    /**
     * Labels currently drawn as selected, grouped by key. It is emptied whenever a new tag set is
     * drawn.
     */
    private HashMap<String, List<TextView>> selectedViews = new HashMap<>();

    private int itemMargin = CommonUtils.dp2px(12);
    /**
     * Width of one tag, computed in initViews so that three tags fit in a row.
     */
    private int itemWidth = 0;

    /**
     * Code of the active tab. It is the key for keyword toggles and the jobsort_ids of the tag
     * request.
     */
    private String selectedCode = "";
    private JSONArray categoryArray = null;

    /**
     * Rebuilds all tabs from categoryArray. The active tab shows its marker, larger text and a 4dp
     * badge offset, while the others get 1dp. Each badge shows the count of that tab's saved
     * keywords and is hidden at zero. With no categories, the whole strip and its divider are
     * hidden.
     */
    private void renderCategories() {
        categoryContainer.removeAllViews();
        if (categoryArray == null || categoryArray.length() <= 0) {
            categoryScroll.setVisibility(View.GONE);
            categoryDivider.setVisibility(View.GONE);
            return;
        }

        countViews.clear();
        for (int i = 0; i < categoryArray.length(); i++) {
            JSONObject jsonObject = categoryArray.optJSONObject(i);
            View view = inflater.inflate(R.layout.item_position_category_keyword_condition_label, categoryContainer, false);
            TextView name = view.findViewById(R.id.tv_label);
            TextView count = view.findViewById(R.id.tv_selectedNumber);
            View piece = view.findViewById(R.id.view_piece);
            String labelName = jsonObject.optString("name");
            String labelCode = jsonObject.optString("code");

            name.setText(labelName);
            // If no code is selected yet, the first tab becomes active.
            if (TextUtils.isEmpty(selectedCode) && i == 0)
                selectedCode = labelCode;

            count.setVisibility(View.GONE);
            boolean isSelected = TextUtils.equals(labelCode, selectedCode);
            piece.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            setLabelStyle(name, !isSelected);
            if (selectedKeywords.get(labelCode) != null) {
                int selectedCount = selectedKeywords.get(labelCode).size();
                count.setText(String.valueOf(selectedCount));
                count.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
            }
            setCountMargin(count, isSelected ? 4 : 1);
            countViews.put(labelCode, count);
            view.setOnClickListener(v -> onCategoryClick(labelCode, v));
            categoryContainer.addView(view);
        }

        categoryScroll.setVisibility(categoryContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        categoryDivider.setVisibility(categoryContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Resets every label in selectedViews to unselected, empties every saved keyword list while
     * keeping its key, and blanks every badge. The lists are cleared in place, so later toggles
     * keep working on the same list objects.
     */
    private void clearSelection() {
        for (String key : selectedViews.keySet()) {
            List<TextView> labels = selectedViews.get(key);
            for (TextView label : labels) {
                setLabelSelected(label, false);
            }
            labels.clear();
        }
        for (String key : selectedKeywords.keySet()) {
            selectedKeywords.get(key).clear();
        }

        for (String key : countViews.keySet()) {
            countViews.get(key).setText("");
            countViews.get(key).setVisibility(View.GONE);
        }
    }

    /**
     * Encodes each non-empty keyword list as a JSON array string keyed by category code.
     * Categories with nothing chosen are left out, so clearing and then pressing OK returns an
     * empty map. The extra name matches the one readArguments reads, so a result can be passed
     * back in unchanged.
     */
    private void submitResult() {
        HashMap<String, String> results = new HashMap<>();
        for (String key : selectedKeywords.keySet()) {
            List<String> labels = selectedKeywords.get(key);
            if (labels != null && labels.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < labels.size(); i++) {
                    array.put(labels.get(i));
                }
                results.put(key, array.toString());
            }
        }

        Intent intent = new Intent();
        intent.putExtra("selectedPositionCategoryKeywordData", results);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void readArguments() {
        Intent intent = getIntent();
        HashMap<String, String> selectedCategoryKeywords = (HashMap<String, String>) intent.getSerializableExtra("selectedPositionCategoryKeywordData");
        if (selectedCategoryKeywords != null && selectedCategoryKeywords.size() > 0) {
            Set<String> keySet = selectedCategoryKeywords.keySet();
            for (String key : keySet) {
                String keywordJson = selectedCategoryKeywords.get(key);
                // An entry whose JSON fails to parse is logged and skipped, and the other entries
                // are kept.
                if (!TextUtils.isEmpty(keywordJson)) {
                    try {
                        JSONArray keywordArray = new JSONArray(keywordJson);
                        List<String> keywords = new ArrayList<>();
                        for (int i = 0; i < keywordArray.length(); i++) {
                            keywords.add(keywordArray.optString(i));
                        }
                        selectedKeywords.put(key, keywords);
                    } catch (Exception e) {
                        LogUtils.logError(e.getLocalizedMessage());
                    }
                }
            }
        }

        try {
            String categoryJson = intent.getStringExtra("selectedPositionCategoryData");
            if (!TextUtils.isEmpty(categoryJson)) {
                // If parsing throws, categoryArray stays null, and renderCategories then hides the
                // tab strip.
                categoryArray = new JSONArray(categoryJson);
                if (categoryArray != null && categoryArray.length() > 0)
                    selectedCode = categoryArray.optJSONObject(0).optString("code");
            }

        } catch (Exception e) {
            LogUtils.logError(e.getLocalizedMessage());
        }

        // Drawing and loading follow parsing, so the tabs show the restored counts and the tag
        // request uses the chosen code.
        renderCategories();
        loadStationTags();
    }

    /**
     * Called for each drawn tag: it marks the tag selected if its name is saved for the active
     * category. On first use it creates the active category's empty list, which onKeywordClick
     * later expects to find.
     */
    private void restoreSelection(String name, TextView label) {
        List<String> keywords = selectedKeywords.get(selectedCode);
        if (keywords == null) {
            selectedKeywords.put(selectedCode, new ArrayList<>());
            return;
        }
        if (keywords.contains(name)) {
            updateSelection(label, true, name);
        }
    }

    private void initViews() {
        initStatusBar(R.color.white);
        initLoadingViews();
        initLoadingFailViews();
        initTitleBar();
        setTitleText("关键词");
        setTitleBarBackground(R.color.white);

        inflater = LayoutInflater.from(this);
        industryContainer = (LinearLayout) findViewSafely(R.id.ll_items);
        categoryScroll = (HorizontalScrollView) findViewSafely(R.id.hsv_positionCategory);
        contentScroll = (ScrollView) findViewSafely(R.id.scrollview);
        bottomArea = (LinearLayout) findViewSafely(R.id.ll_bottomButtonArea);
        categoryContainer = (LinearLayout) findViewSafely(R.id.ll_addSelectedPosition);
        categoryDivider = findViewSafely(R.id.view_CategoryDivisionLine);
        bottomDivider = findViewSafely(R.id.view_bottomDivisionLine);

        findClickableView(R.id.btn_clear, true);
        findClickableView(R.id.btn_ok, true);

        if (getBackButton() != null) {
            getBackButton().setImageResource(R.mipmap.screen_close_icon);
        }

        // Three tags fit per row after 12dp and 20dp are taken from both sides. For example, at
        // density 3 on a 1080px screen, (1080 - 72 - 120) / 3 = 296px.
        itemWidth = (CommonUtils.getScreenWidth(this) - itemMargin * 2 - CommonUtils.dp2px(20) * 2) / 3;
    }

    /**
     * Only the first element of data is used, and its station_category groups become the tag
     * sections. A missing field or a malformed reply lands in the catch and shows the failure
     * state.
     */
    private void onStationTagsResponse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getBoolean("success")) {
                renderIndustries(jsonObject.optJSONArray("data").optJSONObject(0).optJSONArray("station_category"));
                showLoadingState(2);
            } else {
                setLoadingState(3, jsonObject.getString("msg"));
            }
        } catch (Exception e) {
            setLoadingState(3, "对不起，没找到您要的信息！");
            e.printStackTrace();
        }
    }

    /**
     * Toggles one tag within the active category, reading its current state from the "1"/"0" view
     * tag set by setLabelSelected. A sixth selection is refused with a toast, but deselecting is
     * not blocked by the limit. The tab badge then shows the list size, for example 2 after a
     * second keyword is added, and is hidden at 0.
     */
    private void onKeywordClick(TextView label, String name, View v) {
        List<String> keywords = selectedKeywords.get(selectedCode);
        // If the list is missing, it is created and this click is dropped. restoreSelection
        // creates the list when tags are drawn.
        if (keywords == null) {
            selectedKeywords.put(selectedCode, new ArrayList<>());
            return;
        }
        boolean isSelected = TextUtils.equals("1", CommonUtils.getViewTag(label));
        if (keywords.size() == 5 && !isSelected) {
            ToastUtil.showToast("最多选择5个");
            return;
        }
        if (isSelected) {
            keywords.remove(name);
            updateSelection(label, false, selectedCode);
        } else {
            keywords.add(name);
            updateSelection(label, true, selectedCode);
        }
        TextView count = countViews.get(selectedCode);
        if (count != null) {
            count.setText(String.valueOf(keywords.size()));
            count.setVisibility(keywords.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Selecting the active tab again does nothing. Otherwise the tabs are redrawn to move the
     * marker and the new category's tags are fetched. The previous tab's saved keywords stay in
     * selectedKeywords.
     */
    private void onCategoryClick(String categoryCode, View v) {
        if (TextUtils.equals(categoryCode, selectedCode))
            return;
        selectedCode = categoryCode;
        renderCategories();
        loadStationTags();
    }

    private void loadStationTags() {
        // Loading state 1 hides the content and the bottom buttons until the reply arrives.
        setLoadingState(1, "加载中...");
        Map<String, String> options = new HashMap<>();
        options.put("jobsort_ids", selectedCode);
        NetWorkRequest.request(this, "get_jobsort_station_tag", options, this::onStationTagsResponse);
    }

    /**
     * Replaces a group's tags with one fixed-width label per name. Each label is first reset to
     * unselected, then reselected if its name is saved. A null tag array leaves the container
     * untouched.
     */
    private void fillTags(AutoLineFeedWidget container, JSONArray tags) {
        try {
            if (inflater == null || tags == null)
                return;
            container.removeAllViews();

            for (int j = 0; j < tags.length(); j++) {
                View view = inflater.inflate(R.layout.dialog_search_list_more_condition_lable, container, false);
                TextView label = view.findViewById(R.id.tv_lable);
                label.setPadding(0, CommonUtils.dp2px(8), 0, CommonUtils.dp2px(8));
                ViewGroup.LayoutParams params = label.getLayoutParams();
                params.width = itemWidth;
                label.setLayoutParams(params);

                String name = tags.optString(j);
                label.setText(name);
                label.setBackgroundResource(R.drawable.common_label_default_style);
                label.setPadding(CommonUtils.dp2px(8), CommonUtils.dp2px(8), CommonUtils.dp2px(8), CommonUtils.dp2px(8));
                setLabelSelected(label, false);
                restoreSelection(name, label);
                view.setOnClickListener(v -> onKeywordClick(label, name, v));
                container.addView(view);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Draws one titled section per station category and fills its tags. selectedViews is emptied
     * first because the labels it held are being discarded.
     */
    private void renderIndustries(JSONArray industries) {
        industryContainer.removeAllViews();
        selectedViews.clear();
        for (int i = 0; i < industries.length(); i++) {
            JSONObject jsonObject = industries.optJSONObject(i);
            View view = inflater.inflate(R.layout.pop_search_company_industry_item, industryContainer, false);
            TextView industry = view.findViewById(R.id.tv_itemName);
            AutoLineFeedWidget tagContainer = view.findViewById(R.id.al_content);
            tagContainer.setSpacing(12, 12);
            industry.setText(jsonObject.optString("station_category_name"));
            JSONArray jobTags = jsonObject.optJSONArray("station_category_tag");

            fillTags(tagContainer, jobTags);
            industryContainer.addView(view);
        }

    }

    /**
     * The "1"/"0" view tag is the selection flag that onKeywordClick reads back, and the text
     * color and background follow it.
     */
    private void setLabelSelected(TextView label, boolean selected) {
        if (label == null)
            return;
        String mark = selected ? "1" : "0";
        Drawable bg = selected ? getResources().getDrawable(R.drawable.common_label_selected_style) : getResources().getDrawable(R.drawable.common_label_default_style);
        label.setTag(mark);
        label.setTextColor(ContextCompat.getColor(this, selected ? R.color.base_color : R.color.color_333333));
        label.setBackground(bg);
    }

    /**
     * Keeps selectedViews in step with a label's look, so that clearSelection can find the
     * selected labels.
     */
    private void updateSelection(TextView label, boolean selected, String code) {
        setLabelSelected(label, selected);
        List<TextView> selectedTextViews = selectedViews.get(code);
        if (selectedTextViews == null) {
            selectedTextViews = new ArrayList<>();
            selectedViews.put(code, selectedTextViews);
        }
        if (selected)
            selectedTextViews.add(label);
        else {
            selectedTextViews.remove(label);
        }
    }

    /**
     * Tab title style: size 18 with the base color when active, and size 15 in grey otherwise.
     */
    private void setLabelStyle(TextView label, boolean unselected) {
        float textSize = unselected ? 15F : 18F;
        int color = ContextCompat.getColor(this, unselected ? R.color.color_666666 : R.color.base_color);
        label.setTextSize(textSize);
        label.setTextColor(color);
    }

    /**
     * Treats the badge's layout params as RelativeLayout params and sets a 6dp start margin plus
     * the given top margin in dp.
     */
    private void setCountMargin(TextView count, int top) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) count.getLayoutParams();
        params.setMargins(CommonUtils.dp2px(6), CommonUtils.dp2px(top), 0, 0);
        count.setLayoutParams(params);
    }

    @Override
    public void onLoadingFailClick() {
        // Retry reloads the tags for the current tab.
        super.onLoadingFailClick();
        loadStationTags();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void finish() {
        // Plays exit animations that pair with the entry animations set in onCreate.
        super.finish();
        overridePendingTransition(R.anim.anim_alpha_from_0_to_1, R.anim.anim_translation_y_top_bottom);
    }

    @Override
    public void setLoadingState(int type, String msg) {
        // The content, bottom divider and buttons are visible only in state 2, the state set after
        // tags load.
        super.setLoadingState(type, msg);
        contentScroll.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        bottomDivider.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        bottomArea.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_clear) {
            clearSelection();
            return;
        }
        if (id == R.id.btn_ok) {
            submitResult();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs first, so itemWidth and the containers exist before readArguments draws
        // the tabs and requests the tags.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_page_category_keyword);
        overridePendingTransition(R.anim.anim_translation_y_bottom_top, R.anim.anim_alpha_from_1_to_0);
        initViews();
        readArguments();
    }
}
