/*
 * Shows a list of code items in one of three modes taken from the intent params: single pick,
 * single pick across nested levels, or multi-pick with a strip of up to five selected chips.
 * initData reads the params and either fetches one level through loadData or shows the passed-in
 * array directly. populateItems then builds one row per item and wires its click. The selection
 * lives in the static selectedData array, and each entry carries its row index and parentCode so a
 * chip can find its icon again. A row with is_child 1 opens another instance for that code, and
 * that instance's result is passed straight back up.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.JsonUtils;
import com.app.lorrera.utils.LogUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCodeMultiSelectActivity extends BaseActivity {
    /**
     * Static, but initData sets it to null and then re-parses it from the selectData param, so
     * each new instance replaces what an earlier one held.
     */
    public static JSONArray selectedData;
    private ScrollView scrollView;
    private LinearLayout itemContainer;
    private AutoLineFeedWidget selectedLayout;
    /**
     * Keyed by row position and filled by populateItems. The check-all loop in updateCheckIcons
     * reads keys 0 to size-1, so positions must run contiguously from 0. Tag "1" means ticked and
     * "0" means unticked.
     */
    private HashMap<Integer, ImageView> checkIcons = new HashMap<>();
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Compared against "multiSelection", "singleSelected" and "singleSelectedMultilevel". Any
     * other value loads no rows.
     */
    public String selectMode = "";
    private String apiName = "", parentCode = "", parentName = "";
    /**
     * Set when row 0 is a check-all row that is already selected. It is never reset, so every
     * later row in populateItems is drawn ticked.
     */
    boolean allSelected = false;
    /**
     * Set only in multiSelection. addSelection and toggleSelection read the "all" flag of its row
     * 0.
     */
    private JSONArray childData = null;

    /**
     * Returns true only in multiSelection, for a non-branch row whose non-empty code already
     * appears in selectedData. It also rewrites that entry's index and parentCode to this level's
     * values, so the entry's chip later clears the right icon.
     */
    private boolean markSelectedItem(boolean isChildStr, String code, int position) {
        if (selectMode.equals("multiSelection")) {
            if (!isChildStr && selectedData != null && selectedData.length() > 0 && !TextUtils.isEmpty(code)) {
                for (int i = 0; i < selectedData.length(); i++) {
                    JSONObject item = selectedData.optJSONObject(i);
                    if (item.optString("code").equals(code)) {
                        try {
                            item.put("index", position);
                            item.put("parentCode", parentCode);
                        } catch (JSONException e) {
                            LogUtils.logError(e.getLocalizedMessage());
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * With checkAll, every icon gets the ticked or unticked drawable and tag. Otherwise only the
     * icon at position changes, so position must be a key that populateItems stored.
     */
    private void updateCheckIcons(boolean checkAll, boolean selected, int position) {
        if (checkAll) {
            for (int i = 0; i < checkIcons.size(); i++) {
                checkIcons.get(i).setBackground(getResources().getDrawable((selected ? R.mipmap.dianjixiaoguo : R.mipmap.fuxuan01)));
                checkIcons.get(i).setTag(selected ? "1" : "0");
            }
        } else {
            checkIcons.get(position).setBackground(getResources().getDrawable((!selected ? R.mipmap.fuxuan01 : R.mipmap.dianjixiaoguo)));
            checkIcons.get(position).setTag((!selected ? "0" : "1"));
        }
    }

    private void populateItems(JSONArray data) {
        if (data == null || data.length() == 0) {
            return;
        }
        if (selectMode.equals("multiSelection")) {
            // Kept so the check-all logic can look at row 0 of this level.
            childData = data;
        }
        itemContainer.setVisibility(View.VISIBLE);
        for (int i = 0; i < data.length(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_code_multi_select, itemContainer, false);
            TextView tvName = view.findViewById(R.id.tv_value);
            ImageView checkIcon = view.findViewById(R.id.iv_selected);
            checkIcon.setTag("0");
            JSONObject item = data.optJSONObject(i);
            try {
                // Each item is stamped with its own position and this level's parentCode before it
                // can enter selectedData. removeChildSelections and the chip clicks rely on these
                // two fields.
                item.put("index", i);
                item.put("parentCode", parentCode);
            } catch (JSONException e) {
                LogUtils.logError(e.getLocalizedMessage());
            }
            String name = item.optString("name");
            String code = item.optString("code");
            boolean isChild = item.optString("is_child").equals("1");
            // Only the first row can act as check-all, and only when its "all" field is 1.
            boolean isCheckAll = (i == 0) && item.optInt("all") == 1;
            boolean isSelected = markSelectedItem(isChild, code, i);
            // Example: row 0 has all 1 and its code is in selectedData, so allSelected becomes
            // true. Rows 1..n then show ticked even though their codes are not in selectedData.
            if (isCheckAll && isSelected) allSelected = true;
            if (allSelected || isSelected) {
                checkIcon.setBackground(getResources().getDrawable(R.mipmap.dianjixiaoguo));
                checkIcon.setTag("1");
            }
            // Icons are hidden in the single modes and on branch rows, because those rows navigate
            // or return instead of toggling.
            checkIcon.setVisibility(selectMode.equals("multiSelection") && !isChild ? View.VISIBLE : View.GONE);
            tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, (isChild ? R.mipmap.list_row_arrow : 0), 0);
            tvName.setText(name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isChild) {
                        params.put("parentcode", code);
                        // The shown path grows with depth: parentName "A" and name "B" give "A-B".
                        params.put("name", TextUtils.isEmpty(parentName) ? name : parentName + "-" + name);
                        // The current selection travels as JSON so the child instance can rebuild
                        // it.
                        params.put("selectData", selectedData == null ? "" : selectedData.toString());
                        // 513 is 0x201, the request code that onActivityResult checks.
                        CommonUtils.startActivityForResult(CommonCodeMultiSelectActivity.this, CommonCodeMultiSelectActivity.class, params, 513);
                    } else {
                        if (selectMode.equals("singleSelected") || selectMode.equals("singleSelectedMultilevel")) {
                            Intent intent = new Intent();
                            intent.putExtra("name", TextUtils.isEmpty(parentName) ? name : parentName + "-" + name);
                            intent.putExtra("code", code);
                            intent.putExtra("titleName", params.get("titleName"));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            boolean hasSelected = CommonUtils.getViewTag(checkIcon).equals("1");
                            // The strip holds one chip per selected entry. At five chips a new
                            // tick is refused, but ticked rows can still be unticked.
                            boolean limit = selectedLayout.getChildCount() == 5;
                            if (!hasSelected) {
                                if (!limit) {
                                    // The index field equals i, as stamped above.
                                    addSelection(isCheckAll, item, item.optInt("index"));
                                } else {
                                    showLimitToast(true);
                                }
                            } else {
                                toggleSelection(isCheckAll, code, item.optInt("index"));
                            }
                        }
                    }
                }
            });
            checkIcons.put(i, checkIcon);
            itemContainer.addView(view);
        }
        showLoadingState(2);
    }

    /**
     * Rebuilds the chip strip from scratch out of selectedData each time. When the selection is
     * empty it only hides the strip.
     */
    private void refreshSelectedList() {
        if (!selectMode.equals("multiSelection")) return;
        if (selectedData == null || selectedData.length() == 0) {
            selectedLayout.setVisibility(View.GONE);
            return;
        }
        selectedLayout.removeAllViews();
        selectedLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < selectedData.length(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_code_multi_selected, null);
            Button btnDel = view.findViewById(R.id.btn_del);
            JSONObject item = selectedData.optJSONObject(i);
            btnDel.setText(item.optString("name"));
            // Captured per chip so that chip's click removes exactly its own code.
            String code = item.optString("code");
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSelectedByCode(code);
                    // Only chips from the level on screen touch the icons. An entry with index 0
                    // and all == 1 clears every icon, because it is the check-all row.
                    if (item.optString("parentCode").equals(parentCode)) {
                        updateCheckIcons(item.optInt("index") == 0 && item.optInt("all") == 1, false, item.optInt("index"));
                    }
                }
            });
            selectedLayout.addView(view);
        }
    }

    /**
     * A check-all row first drops every entry from this level (same parentCode) and then ticks all
     * icons, so one entry stands for the whole level. Example: with X and Y from this level and Z
     * from another level selected, ticking check-all leaves Z plus the check-all item.
     */
    private void addSelection(boolean isCheckAll, JSONObject item, int position) {
        if (item == null) return;
        if (selectedData == null) selectedData = new JSONArray();
        if (isCheckAll && childData != null) {
            removeChildSelections();
            selectedData.put(item);
            updateCheckIcons(true, true, 0);
        } else {
            selectedData.put(item);
            updateCheckIcons(false, true, position);
        }
        // The strip is redrawn after every add so the chip count matches the limit check.
        refreshSelectedList();
    }

    private void toggleSelection(boolean isCheckAll, String code, int position) {
        // While a check-all row 0 is ticked, other rows cannot be unticked one by one. Unticking
        // the check-all row clears every icon but removes only its code.
        if (position != 0 && childData != null && childData.optJSONObject(0).optInt("all") == 1
                && CommonUtils.getViewTag(checkIcons.get(0)).equals("1")) return;
        removeSelectedByCode(code);
        updateCheckIcons(isCheckAll, false, position);
    }

    /**
     * Keeps only the entries whose parentCode differs from this level's, and builds them into a
     * new array that replaces the static one.
     */
    private void removeChildSelections() {
        if (selectedData == null || selectedData.length() == 0) return;
        JSONArray temp = new JSONArray();
        for (int i = 0; i < selectedData.length(); i++) {
            JSONObject item = selectedData.optJSONObject(i);
            if (!item.optString("parentCode").equals(parentCode)) {
                temp.put(item);
            }
        }
        selectedData = temp;
    }

    private void removeSelectedByCode(String code) {
        if (selectedData == null || selectedData.length() == 0) return;
        // The helper's result is assigned back to selectedData, and the strip is then rebuilt from
        // it.
        selectedData = JsonUtils.removeWhereFieldEquals(selectedData, "code", code);
        refreshSelectedList();
    }

    /**
     * Must run after initViews, since populateItems and refreshSelectedList use the views. The
     * mode and parentCode must be read before loadData builds its URL.
     */
    private void initData() {
        // Clears any selection left by an earlier instance before reading this one's params.
        selectedData = null;
        params = CommonUtils.getIntentParams(this);
        if (params == null || params.size() == 0) {
            finish();
        } else {
            selectMode = CommonUtils.getMapValue(params, "widgetSelectedKey");
            apiName = params.get("apiName");
            parentCode = params.get("parentcode");
            parentName = params.get("name");
            String dataJson = CommonUtils.getMapValue(params, "selectData");
            if (!TextUtils.isEmpty(dataJson)) {
                try {
                    selectedData = new JSONArray(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        setTitleText(params.get("titleName"));
        setTitleBarRight(selectMode.equals("multiSelection"), "保存");
        if (selectMode.equals("multiSelection") || selectMode.equals("singleSelectedMultilevel")) {
            loadData();
        } else if (selectMode.equals("singleSelected")) {
            // In singleSelected mode the selectData param is itself the list of rows to show, and
            // nothing is fetched.
            populateItems(selectedData);
        }
        refreshSelectedList();
    }

    /**
     * overflow true picks the too-many message and false picks the none-selected message. Only the
     * three listed apiName values have a text; any other shows nothing.
     */
    private void showLimitToast(boolean overflow) {
        if (!TextUtils.isEmpty(apiName) || selectMode.equals("multiSelection")) {
            if (apiName.equals("get_expect_area")) {
                ToastUtil.showToast(overflow ? "工作地点最多选择五条" : "至少选择一条工作地点");
            } else if (apiName.equals("get_callings")) {
                ToastUtil.showToast(overflow ? "所属行业最多选择五条" : "至少选择一条所属行业");
            } else if (apiName.equals("get_jobsorts")) {
                ToastUtil.showToast(overflow ? "职位类别最多选择五条" : "至少选择一条职位类别");
            }
        }
    }

    @Override public void onBackClick() { super.onBackClick(); finish(); }

    /**
     * The save button acts only in multiSelection. It returns the whole selection as JSON under
     * selectData, or shows the at-least-one message when nothing is selected.
     */
    @Override public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        if (selectMode.equals("multiSelection")) {
            if (selectedData != null && selectedData.length() > 0) {
                Intent intent = new Intent();
                intent.putExtra("selectData", selectedData.toString());
                setResult(RESULT_OK, intent); finish();
            } else {
                showLimitToast(false);
            }
        }
    }

    @Override
    public void setLoadingState(int state, String failText) {
        super.setLoadingState(state, failText);
        // Only state 2 (loaded) shows the list. State 1 (loading) and state 3 (failure) hide it.
        scrollView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0x201 equals the 513 used when opening a child level. The child's result is forwarded
        // unchanged and this level closes, so a pick at any depth reaches the first caller. Other
        // results are ignored.
        if (requestCode == 0x201 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data); finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_multi_select);
        initViews(); initData();
    }

    @Override protected void onPause() { super.onPause(); }
    /**
     * Redraws the chips when the user comes back to this screen.
     */
    @Override protected void onRestart() { refreshSelectedList(); super.onRestart(); }

    public void initViews() {
        initTitleBar(); initLoadingViews(); initLoadingFailViews();
        scrollView = (ScrollView) findViewSafely(R.id.scrollview);
        itemContainer = (LinearLayout) findViewSafely(R.id.ll_addDataLayout);
        selectedLayout = (AutoLineFeedWidget) findViewSafely(R.id.addOrDelSelectDataLayout);
        selectedLayout.removeAllViews(); itemContainer.removeAllViews();
    }

    public void loadData() {
        setLoadingState(1, "加载中...");
        // Builds the URL as apiName followed by &parentcode= and this level's code.
        String url = apiName + "&parentcode=" + parentCode;
        NetWorkRequest.request(this, url, null, new StringCallback() {
            @Override public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // getBoolean throws when success is missing, which falls into the catch and
                    // shows the failure text.
                    if (json.getBoolean("success")) {
                        showLoadingState(2);
                        populateItems(json.optJSONArray("data"));
                    } else {
                        setLoadingState(3, json.getString("msg"));
                    }
                } catch (Exception e) {
                    setLoadingState(3, "对不起，没找到您要的信息！");
                    e.getLocalizedMessage();
                }
            }
        });
    }
}
