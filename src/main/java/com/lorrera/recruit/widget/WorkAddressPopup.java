/*
 * Lets the user pick up to five areas from a three-level area tree: top-level entries become tabs,
 * a tab's child array fills the left list, and a left item's child array fills the right list,
 * where picks are toggled. The tree comes from a cache file or the get_all_area request and is
 * installed by setAreaData. Selection is kept in two places that must agree: the "is_select" flag
 * on each shown JSONObject, and the fields selectedProvince, selectedCity and selectedItems. Saved
 * choices are restored by restoreSelection, which selects the tab and posts the left-list step,
 * which in turn posts the right-list step, so each runs after work already queued.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.basic.file.FileUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.component.weight.TabIndicator;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.FilePaths;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.ToastUtils;
import com.lorrera.recruit.view.adapater.JSONQuickAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期望工作地址选择弹窗
 */
public class WorkAddressPopup extends BaseSelectPopup<JSONObject> {

    private RecyclerView leftRecycler;
    private RecyclerView rightRecycler;
    private TabIndicator tabIndicator;

    /**
     * The top-level area array, null until setAreaData; selectProvince and findAreaPath read it
     * without a null check and are reached only once it is set.
     */
    private JSONArray areaData;
    private AreaAdapter leftAdapter;
    private AreaAdapter rightAdapter;

    /**
     * Index of the tab whose children fill the left list, -1 before any tab is chosen.
     */
    private int selectedProvince = -1;
    /**
     * Index of the left item whose children fill the right list, -1 when none is open.
     */
    private int selectedCity = -1;
    /**
     * Each pick as (left index, right index); Pair compares by value, so contains and remove match
     * freshly built pairs.
     */
    private List<Pair<Integer, Integer>> selectedItems = new ArrayList<>();
    /**
     * Holds exp_areas codes when onBindData runs before the area data has loaded. setAreaData
     * replays them once the tree is available.
     */
    private String pendingExpAreas;

    public WorkAddressPopup(Activity activity, @Nullable JSONObject jsonData) {
        super(activity, jsonData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.enp_popup_window_work_address;
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        leftRecycler = view.findViewById(R.id.rv_left);
        rightRecycler = view.findViewById(R.id.rv_right);
        tabIndicator = view.findViewById(R.id.ti_title);

        leftRecycler.setLayoutManager(new LinearLayoutManager(activity));
        rightRecycler.setLayoutManager(new LinearLayoutManager(activity));
        // Style 1 marks the left list's selected item with a background color, style 2 marks
        // right-list picks with a check icon.
        leftAdapter = new AreaAdapter(activity, 1);
        rightAdapter = new AreaAdapter(activity, 2);
        leftRecycler.setAdapter(leftAdapter);
        rightRecycler.setAdapter(rightAdapter);

        tabIndicator.setOnTabSelectedListener(this::postSelectProvince);
        leftAdapter.setOnItemClickListener(this::onLeftItemClick);
        rightAdapter.setOnItemClickListener(this::onRightItemClick);

        // Loaded last, since setAreaData fills tabIndicator, which must already be found.
        loadAreaData();
    }

    /**
     * Clears the on-screen marks and picks. With org.json, putting null removes the key, so
     * exp_areas and exp_name stay as empty strings and not_empty as false.
     */
    @Override
    protected void onClear(@Nullable JSONObject jsonData) {
        // Only marks and picks are reset; the chosen tab and the lists' contents stay as they are.
        clearSelections();
        if (jsonData != null) {
            try {
                jsonData.put("exp_areas", "");
                jsonData.put("exp_name", "");
                jsonData.put("not_empty", false);
                jsonData.put("work_address_data", null);
                jsonData.put("address_index", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every pick belongs to selectedProvince. For example, province 2 with picks [(0,3),(0,5)]
     * gives two address_index entries, {2,0,3} and {2,0,5}. The array values are stored as JSON
     * strings, which onBindData parses back.
     */
    @Override
    protected JSONObject onConfirm(@Nullable JSONObject jsonData) {
        if (jsonData == null) {
            jsonData = new JSONObject();
        }
        try {
            StringBuilder expAreas = new StringBuilder();
            StringBuilder expNames = new StringBuilder();
            JSONArray indexArray = new JSONArray();
            JSONArray workAddressData = new JSONArray();

            // Without area data or a chosen tab nothing is collected, so the strings come out
            // empty and both arrays as "[]".
            if (areaData != null && selectedProvince >= 0 && selectedProvince < areaData.length()) {
                JSONArray provinceArr = getChildArray(areaData, selectedProvince);
                if (provinceArr != null) {
                    for (Pair<Integer, Integer> item : selectedItems) {
                        JSONArray cityArr = getChildArray(provinceArr, item.first);
                        // Picks whose indices fall outside the current tree are skipped.
                        if (cityArr != null && item.second >= 0 && item.second < cityArr.length()) {
                            JSONObject cityObj = cityArr.optJSONObject(item.second);
                            if (cityObj != null) {
                                expAreas.append(cityObj.optString("code")).append(",");
                                expNames.append(cityObj.optString("name")).append(",");
                                workAddressData.put(cityObj);
                                JSONObject posObj = new JSONObject();
                                posObj.put("first_index", selectedProvince);
                                posObj.put("second_index", item.first);
                                posObj.put("three_index", item.second);
                                indexArray.put(posObj);
                            }
                        }
                    }
                }
            }

            // Drops the trailing comma, so "a,b," becomes "a,b".
            if (expAreas.length() > 0) {
                expAreas.deleteCharAt(expAreas.length() - 1);
            }
            if (expNames.length() > 0) {
                expNames.deleteCharAt(expNames.length() - 1);
            }

            jsonData.put("exp_areas", expAreas.toString());
            jsonData.put("exp_name", expNames.toString());
            jsonData.put("work_address_data", workAddressData.toString());
            jsonData.put("address_index", indexArray.toString());
            jsonData.put("not_empty", selectedItems.size() > 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * The stored positions in address_index take priority once the area data exists. Otherwise the
     * codes in exp_areas are searched in the tree. That search waits in pendingExpAreas until the
     * area data exists.
     */
    @Override
    protected void onBindData(@NonNull JSONObject jsonData) {
        String addressIndex = jsonData.optString("address_index");
        JSONArray addressArr = null;
        if (!TextUtils.isEmpty(addressIndex)) {
            try {
                addressArr = new JSONArray(addressIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An address_index that fails to parse is logged and handled as if absent, falling back to
        // exp_areas.
        if (addressArr != null && addressArr.length() > 0 && areaData != null) {
            restoreSelection(addressArr);
        } else {
            String expAreas = jsonData.optString("exp_areas");
            if (!TextUtils.isEmpty(expAreas)) {
                if (areaData == null) {
                    pendingExpAreas = expAreas;
                } else {
                    restoreSelectionFromCodes(expAreas);
                }
            }
        }
    }

    /**
     * The cached area data is shown first. Its "time" is in seconds, and a cache more than 86400 s
     * old also triggers a refresh request. An empty or unreadable cache goes straight to the
     * network. Cached text that is not valid JSON also goes to the network.
     */
    private void loadAreaData() {
        String cached = null;
        try {
            cached = FileUtils.readText(FilePaths.searchHopeWorkAddressFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(cached)) {
            requestAreaData();
        } else {
            try {
                JSONObject jo = new JSONObject(cached);
                // The cached tree is shown before the age check, so a stale cache still fills the
                // lists while the refresh is pending.
                parseAreaResponse(jo);
                long time = jo.optLong("time");
                // For example, time 100000 with the clock at 200000 s is 100000 s old, above
                // 86400, so a refresh is requested; a cache without time reads as 0 and is always
                // refreshed.
                if (System.currentTimeMillis() / 1000 - time > 24 * 60 * 60) {
                    requestAreaData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                requestAreaData();
            }
        }
    }

    private void requestAreaData() {
        // The response text is handed to onAreaResponse.
        NetWorkRequestUtils.request(activity, "get_all_area", null, s -> onAreaResponse(s));
    }

    private void parseAreaResponse(JSONObject jo) {
        // Responses without success true, or without a data object, leave the current tree
        // unchanged.
        if (jo != null && jo.optBoolean("success")) {
            JSONObject data = jo.optJSONObject("data");
            if (data != null) {
                setAreaData(data.optJSONArray("area_data"));
            }
        }
    }

    /**
     * A null array is ignored and any earlier tree stays. Otherwise the tree is replaced, one tab
     * title is added per object entry, and the first tab is selected.
     */
    private void setAreaData(JSONArray data) {
        if (data == null) {
            return;
        }
        areaData = data;
        List<String> tabTitle = new ArrayList<>(data.length());
        for (int i = 0; i < data.length(); i++) {
            JSONObject jo = data.optJSONObject(i);
            if (jo != null) {
                tabTitle.add(jo.optString("name"));
            }
        }
        tabIndicator.setTabTitles(tabTitle);
        if (tabTitle.size() > 0) {
            tabIndicator.setSelectedTab(0);
        }
        // Codes bound before the tree existed are restored now that findAreaPath can search it.
        if (!TextUtils.isEmpty(pendingExpAreas)) {
            restoreSelectionFromCodes(pendingExpAreas);
        }
    }

    /**
     * Only a response with success true is parsed and written to the cache, so a failed or
     * malformed reply leaves both the cache file and the shown tree untouched; the stored text is
     * the full response, whose time field loadAreaData later reads.
     */
    private void onAreaResponse(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if (jo.optBoolean("success")) {
                parseAreaResponse(jo);
                try {
                    FileUtils.writeText(FilePaths.searchHopeWorkAddressFile, response);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the open left item again does nothing.
     */
    private void onLeftItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (selectedCity == position) {
            return;
        }

        // The previous left item is unmarked first; with selectedCity at -1 this does nothing.
        toggleLeftItem(selectedCity);
        // toggleLeftItem returns true when the tapped item became marked. clearSelections runs
        // before selectedCity is assigned, since it unmarks the item at selectedCity and would
        // otherwise unmark the new one; switching left item therefore drops all picks.
        if (toggleLeftItem(position)) {
            clearSelections();
            selectedCity = position;
            JSONObject cityObj = leftAdapter.getData().get(position);
            JSONArray areaArr = cityObj.optJSONArray("child");
            rightAdapter.setJsonData(areaArr);
        } else {
            selectedCity = -1;
            rightAdapter.clearData();
        }
    }

    private void onRightItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }

        JSONObject cityObj = rightAdapter.getData().get(position);
        // The current "is_select" flag decides the direction; new picks are checked against the
        // five-pick limit.
        if (TextUtils.equals(cityObj.optString("is_select"), "1")) {
            toggleThirdItem(position, false, true);
        } else {
            toggleThirdItem(position, true, true);
        }
        adapter.notifyItemChanged(position);
    }

    private void selectProvince(int position) {
        // Out-of-range tabs are ignored. A valid tab drops all picks, loads its children into the
        // left list and empties the right list.
        if (position >= 0 && position < areaData.length()) {
            clearSelections();
            selectedProvince = position;
            JSONObject data = areaData.optJSONObject(position);
            if (data != null) {
                JSONArray provinceArr = data.optJSONArray("child");
                leftAdapter.setJsonData(provinceArr);
                rightAdapter.clearData();
            }
        }
    }

    private void postSelectProvince(int position) {
        tabIndicator.post(() -> selectProvince(position));
    }

    private void scrollToSelected(JSONArray jsonArray) {
        // At most the first five entries are applied, the same as the pick limit, with the limit
        // check off so no toast appears. Each three_index is marked under the current
        // selectedCity. The list scrolls to index - 4, so index 7 scrolls to 3 and index 2 to 0;
        // the last entry's scroll wins.
        for (int i = 0; i < jsonArray.length() && i < 5; i++) {
            JSONObject jo = jsonArray.optJSONObject(i);
            if (jo != null) {
                int index = jo.optInt("three_index");
                toggleThirdItem(index, true, false);
                rightRecycler.scrollToPosition((index > 4) ? (index - 4) : 0);
            }
        }
    }

    /**
     * A selectedIndex outside the left list does nothing. The right-side restore is posted so it
     * runs after the right adapter has its data.
     */
    private void scrollToSecondLevel(int selectedIndex, JSONArray jsonArray) {
        if (selectedIndex < 0 || selectedIndex >= leftAdapter.getItemCount()) {
            return;
        }
        setItemSelected(leftAdapter, selectedIndex, true);
        leftRecycler.scrollToPosition(selectedIndex > 4 ? selectedIndex - 4 : 0);

        // Set before the right picks are replayed, because toggleThirdItem pairs each pick with
        // selectedCity.
        selectedCity = selectedIndex;
        JSONArray cityArr = leftAdapter.getData().get(selectedIndex).optJSONArray("child");
        rightAdapter.setJsonData(cityArr);
        rightRecycler.post(() -> scrollToSelected(jsonArray));
    }

    /**
     * Null for an index outside the array, a non-object entry or a missing child array; callers
     * skip on null.
     */
    private JSONArray getChildArray(JSONArray jsonArray, int index) {
        if (index >= 0 && index < jsonArray.length()) {
            JSONObject jo = jsonArray.optJSONObject(index);
            if (jo != null) {
                return jo.optJSONArray("child");
            }
        }
        return null;
    }

    private void restoreSelectionFromCodes(String areasString) {
        if (TextUtils.isEmpty(areasString)) {
            return;
        }

        JSONArray addressIndexArr = new JSONArray();
        // Codes are split on commas; those not found in the tree are dropped and the rest keep
        // their order, so the first found code decides the tab and left item.
        String[] areas = areasString.split(",");
        for (String area : areas) {
            JSONObject indexObj = findAreaPath(area);
            if (indexObj != null) {
                addressIndexArr.put(indexObj);
            }
        }
        restoreSelection(addressIndexArr);
    }

    /**
     * Searches all three levels and returns the first match. The result has the same shape as the
     * entries onConfirm writes to address_index.
     */
    private JSONObject findAreaPath(String areaCode) {
        try {
            for (int i = 0; i < areaData.length(); i++) {
                JSONArray level1Arr = getChildArray(areaData, i);
                if (level1Arr != null) {
                    for (int j = 0; j < level1Arr.length(); j++) {
                        JSONArray level2Arr = getChildArray(level1Arr, j);
                        if (level2Arr != null) {
                            for (int k = 0; k < level2Arr.length(); k++) {
                                JSONObject aJo = level2Arr.optJSONObject(k);
                                // Codes match only by exact string equality.
                                if (aJo != null && aJo.optString("code").equals(areaCode)) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("first_index", i);
                                    obj.put("second_index", j);
                                    obj.put("three_index", k);
                                    return obj;
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void restoreSelection(JSONArray addressIndexArr) {
        if (addressIndexArr == null || addressIndexArr.length() <= 0) {
            return;
        }
        // Only the first entry chooses the tab and the left item; the three_index values of all
        // entries are then applied under that left item.
        JSONObject indexObj = addressIndexArr.optJSONObject(0);
        if (indexObj != null) {
            int selectedIndex = indexObj.optInt("first_index", -1);
            // The tab index is checked against the tab titles, not against areaData.
            if (selectedIndex >= 0 && selectedIndex < tabIndicator.getTabTitles().size()) {
                tabIndicator.setSelectedTab(selectedIndex);
            }

            final int secondIndex = indexObj.optInt("second_index", -1);
            // Posted so it runs after work already queued on the main thread, instead of inside
            // this call.
            leftRecycler.post(() -> scrollToSecondLevel(secondIndex, addressIndexArr));
        }
    }

    private void clearSelections() {
        // Each pick unmarks its left item and its right item, then the open left item is unmarked
        // and selectedCity reset to -1; the lists keep their data.
        if (selectedItems != null && selectedItems.size() > 0) {
            for (Pair<Integer, Integer> pair : selectedItems) {
                setItemSelected(leftAdapter, pair.first, false);
                setItemSelected(rightAdapter, pair.second, false);
            }
            selectedItems.clear();
        }
        if (selectedCity >= 0) {
            setItemSelected(leftAdapter, selectedCity, false);
        }
        selectedCity = -1;
    }

    private boolean toggleLeftItem(int index) {
        // Returns true only when the item flips from unmarked to marked; an index outside the list
        // changes nothing and returns false.
        boolean isSelect = false;
        try {
            if (index >= 0 && index < leftAdapter.getItemCount()) {
                JSONObject cityObj = leftAdapter.getData().get(index);
                if (TextUtils.equals(cityObj.optString("is_select"), "1")) {
                    cityObj.put("is_select", "0");
                } else {
                    cityObj.put("is_select", "1");
                    isSelect = true;
                }
                leftAdapter.notifyItemChanged(index);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSelect;
    }

    private void toggleThirdItem(int index, boolean isSelect, boolean needLimit) {
        // The limit only blocks new selections: with five picks a sixth tap shows a toast and
        // changes nothing, while deselecting always goes through. Restores pass needLimit false.
        if (needLimit && isSelect && selectedItems.size() >= 5) {
            ToastUtils.showToast("最多只能选择5个");
            return;
        }

        setItemSelected(rightAdapter, index, isSelect);
        if (isSelect) {
            Pair<Integer, Integer> item = new Pair<>(selectedCity, index);
            // contains keeps a pick from being listed twice when the same item is marked again.
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        } else {
            selectedItems.remove(new Pair<>(selectedCity, index));
        }
    }

    private void setItemSelected(AreaAdapter adapter, int position, boolean isSelect) {
        try {
            // Positions outside the adapter are ignored, so callers may pass -1.
            if (position >= 0 && position < adapter.getItemCount()) {
                JSONObject jo = adapter.getData().get(position);
                jo.put("is_select", isSelect ? "1" : "0");
                adapter.notifyItemChanged(position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders an area name and its "is_select" flag for either list.
     */
    private static class AreaAdapter extends JSONQuickAdapter<BaseViewHolder> {

        private Context context;
        private int style;

        public AreaAdapter(Context context, int style) {
            super(R.layout.enp_item_one_text_view_bg_white);
            this.context = context;
            this.style = style;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, JSONObject jo) {
            TextView textView = holder.getView(R.id.tv_text);
            textView.setText(jo.optString("name"));
            // Both branches set every property they touch, since RecyclerView reuses rows for
            // other items; the background is only changed in style 1.
            if (TextUtils.equals(jo.optString("is_select"), "1")) {
                textView.setTextColor(ContextCompat.getColor(context, R.color.enp_color_base_blue));
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, style == 1 ? 0 : R.mipmap.enp_search_choose_icon, 0);
                if (style == 1) {
                    textView.setBackgroundColor(ContextCompat.getColor(context, R.color.enp_color_base_background));
                }
            } else {
                textView.setTextColor(ContextCompat.getColor(context, R.color.enp_color_base_font));
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (style == 1) {
                    textView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }
            }
        }
    }
}
