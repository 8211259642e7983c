/*
 * Presents a two-column picker. The left list holds top-level areas or metro lines, and the right
 * list holds their child entries. In area mode up to five right entries can be ticked; in
 * single-city mode one tap takes a single entry. State travels as a seven-slot string list under
 * "selectedAddressAndMetroData": left index, right index, comma-joined names, comma-joined codes,
 * type "1" area or "2" metro, city code and left name. onCreate loads raw JSON resources into
 * SparseArrays keyed by row and restores that list. Both adapters read leftData, rightData and
 * selectedItems directly.
 */
package com.app.lorrera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ToastUtil;
import com.app.lorrera.utils.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.basic.file.FileUtils;

public class HomePageSelectAddressActivity extends BaseActivity {

    private RelativeLayout titleLayout;
    private LinearLayout bottomLayout;

    /**
     * True when the stored city code is empty or starts with "03". Then both tabs, multi-select
     * and the submit bar are shown. Otherwise the title, bottom bar and divider are hidden, and
     * one right-row tap finishes at once.
     */
    private boolean isCityMode = true;
    private String cityCode="";
    /**
     * Each maps a row index to a small JSON string holding code and name. The matching children
     * array holds that row's right-hand entries, as a JSON array string under the same key.
     */
    private SparseArray<String> cityList = new SparseArray<>();
    private SparseArray<String> cityChildren = new SparseArray<>();

    private SparseArray<String> metroList = new SparseArray<>();
    private SparseArray<String> metroChildren = new SparseArray<>();

    /**
     * These point at either the city pair or the metro pair. setupData and switchTab swap them by
     * reference, so the adapters see the new data after a notify.
     */
    private SparseArray<String> leftData = new SparseArray<>();
    private SparseArray<String> rightSource = new SparseArray<>();
    /**
     * Parsed children of the highlighted left row. RightAdapter and the submit handler both read
     * it.
     */
    private JSONArray rightData = null;

    private ListView leftListView;
    private ListView rightListView;

    private TextView addressTextView;
    private TextView metroTextView;
    private ImageView addressIndicator;
    private ImageView metroIndicator;
    private View divisionLine;
    private Button submitButton;

    private LeftAdapter leftAdapter;
    private RightAdapter rightAdapter;

    /**
     * Replaced by the caller's list when one is passed. initSelectionState rebuilds it with
     * defaults when its size is not seven.
     */
    private ArrayList<String> selection = new ArrayList<String>();
    /**
     * Keys are the ticked codes. Each value is the row TextView showing that code, or null until
     * RightAdapter binds a visible row for it. The map size is the count shown on the submit
     * button.
     */
    private HashMap<String, TextView> selectedItems = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_select_address);
        // Slides in from the bottom; finish() plays the reverse pair, so every close animates
        // downward.
        overridePendingTransition(R.anim.anim_translation_y_bottom_top, R.anim.anim_alpha_from_1_to_0);
        initViews();
        initData();
    }

    private void initViews() {
        initTitleBar();

        initStatusBar(R.color.white);
        setTitleBarBackground(R.color.white);
        setTitleBarRight(true, "切换城市");

        leftListView = (ListView) findViewSafely(R.id.lv_left);
        rightListView = (ListView) findViewSafely(R.id.lv_right);

        addressTextView = (TextView) findClickableView(R.id.tv_address, true);
        metroTextView = (TextView) findClickableView(R.id.tv_metro, true);

        addressIndicator =  (ImageView) findViewSafely(R.id.iv_addressIndicator);
        metroIndicator =  (ImageView) findViewSafely(R.id.iv_metroIndicator);

        divisionLine = findViewSafely(R.id.view_divisionLine);
        submitButton = (Button) findClickableView(R.id.btn_submit, true);

        titleLayout =  (RelativeLayout) findViewSafely(R.id.rl_title);
        bottomLayout =  (LinearLayout) findViewSafely(R.id.ll_bottomButton);

        findClickableView(R.id.btn_clear, true);


        // The back button shows a close icon. onBackClick then finishes without this class calling
        // setResult.
        if(getBackButton() != null) {
            getBackButton().setImageResource(R.mipmap.screen_close_icon);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_alpha_from_0_to_1, R.anim.anim_translation_y_top_bottom);
    }

    private void initData() {
        // A list from the caller restores the earlier pick. Without one, the default list stays
        // and initSelectionState fills it.
        ArrayList<String>  passedSelection = getIntent().getStringArrayListExtra("selectedAddressAndMetroData");
        if(passedSelection != null){
            selection = passedSelection;
        }
        setupData();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        Intent intent =  new Intent(this, CityLocationActivity.class);
        intent.putExtra("intent_key_current_city_name",  UserPreferences.getHistoryLocationCityName());
        intent.putExtra("intent_key_current_city_code", UserPreferences.getHistoryLocationCityCode());
        // Request code 273 is matched in onActivityResult.
        startActivityForResult(intent, 273);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new city makes both loaded data sets stale. So the city is stored and the page closes
        // with an empty list rather than reloading. finishWithSelection clears the list because
        // name and tag are empty.
        if (requestCode == 273){
            if (resultCode == RESULT_OK && data != null){
                String name = data.getStringExtra("result_location_name");
                String code = data.getStringExtra("result_location_code");
                UserPreferences.setHistoryLocationCityName(name);
                UserPreferences.setHistoryLocationCityCode(code);

                finishWithSelection(0, "", "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_address:
                switchTab(true);
                break;
            case R.id.tv_metro:
                switchTab(false);
                break;
            case R.id.btn_clear:
                clearSelection();
                break;
            // Resolves each ticked code against rightData. Names and codes are each joined with a
            // trailing comma, and position becomes the smallest matching row index. Example: code
            // A at row 3 and code B at row 1 give position 1, with tags "A,B," or "B,A," depending
            // on HashMap order. With nothing ticked both strings stay empty, and the returned list
            // is cleared.
            case R.id.btn_submit:
                String names = "";
                String tags = "";
                int position = -1;
                for (String code : selectedItems.keySet()) {
                    String name = "";
                    int pos = -1;
                    for (int i = 0; rightData != null && i < rightData.length(); i++) {
                        JSONObject object = rightData.optJSONObject(i);
                        if (object != null && TextUtils.equals(object.optString("code"), code)) {
                            name = object.optString("name");
                            pos = i;
                            break;
                        }
                    }
                    // Keeps the lowest row index, so slot 1 later scrolls the right list to the
                    // first ticked row.
                    if (pos >= 0 && (position < 0 || position > pos)) {
                        position = pos;
                    }
                    if (!TextUtils.isEmpty(code)) {
                        tags += code + ",";
                    }
                    if (!TextUtils.isEmpty(name)) {
                        names += name + ",";
                    }
                }
                // Math.max turns -1, meaning no ticked code was found in rightData, into row 0.
                finishWithSelection(Math.max(position, 0), names, tags);
                break;
        }
    }

    /***
     *  初始化默认配置
     */
    private void setupData() {
        loadAddressData();//加载城市和地铁数据
        // Slot 4 of a restored list picks the tab. A list of four or fewer items opens on the area
        // tab.
        boolean isMetro = selection.size() > 4 ? TextUtils.equals(selection.get(4), "2") : false;
        leftData = isMetro ? metroList : cityList;
        rightSource = isMetro ? metroChildren : cityChildren;
        // This must run after leftData is assigned, since it searches leftData for the stored
        // city.
        initSelectionState();
        updateTabs(!isMetro);
        updateConfirmButton();
        refreshLists();
    }

    private void initSelectionState() {
        // Any list not exactly seven long, empty included, is replaced by defaults: left row 0,
        // right row 0, no names or codes, area type, current city code, no left name.
        if (selection.size() != 7) {
            selection.clear();
            selection.add(0, "0");
            selection.add(1, "0");
            selection.add(2, "");
            selection.add(3, "");
            selection.add(4, "1");
            selection.add(5, cityCode);
            selection.add(6, "");

            try {
                String historyCityCode = UserPreferences.getHistoryLocationCityCode();
                // For a stored code starting with "03", the left row whose code equals it becomes
                // the default left index, and its name fills slot 6. With no match, row 0 stays.
                if (!TextUtils.isEmpty(historyCityCode) && historyCityCode.startsWith("03")) {
                    int size = leftData.size();
                    for (int i = 0; i < size; i++) {
                        String entryJson = leftData.valueAt(i);
                        JSONObject object = new JSONObject(entryJson);
                        String code = object.optString("code");
                        if (TextUtils.equals(code, historyCityCode)) {
                            selection.set(0, String.valueOf(i));
                            String name = object.optString("name");
                            selection.set(6, name);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Single-city mode has no metro tab, so the type is forced back to area.
        if (!isCityMode) {
            selection.set(4, "1");
        }
    }
    /**
     * 更新确定按钮显示状态
     */
    private void updateConfirmButton() {
        try {
            // Rebuilds the ticks from slot 3. "A,B," gives keys A and B, because split drops the
            // trailing empty piece. Values stay null until RightAdapter binds those rows.
            selectedItems.clear();
            if (selection.size() > 0) {
                String codes = selection.get(3);
                if (!TextUtils.isEmpty(codes)) {
                    String[] ids = codes.split(",");
                    for (int i = 0; i < ids.length; i++) {
                        selectedItems.put(ids[i], null);
                    }
                }
            }
            submitButton.setText("确定(" + selectedItems.size() + ")");
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 滚动左侧列表至指定位置
     */
    private void scrollLeftTo(int left) {
        leftListView.setSelection(left);
    }

    /**
     * 滚动右侧列表至指定位置
     */
    private void scrollRightTo() {
        int right = Integer.valueOf(selection.get(1));
        rightListView.setSelection(right);
    }


    /**
     * 选中指定项
     */
    private void selectItem(TextView textView, int position, String tag) {
        // Mapping the tag to this label lets clearSelection find and unhighlight it later.
        selectedItems.put(tag, textView);
        setItemSelected(textView, true);
    }

    /***
     * 设置（取消）选择
     */
    private void setItemSelected(TextView textView, boolean isSelected) {
        // Null labels belong to restored codes whose rows have not been bound yet; they are
        // skipped.
        if (textView == null) {
            return;
        }
        // Selected shows the tick icon at the right end; unselected removes every compound
        // drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isSelected ? R.mipmap.search_choose_icon : 0, 0);
        textView.setTextColor(ContextCompat.getColor(this, isSelected ? R.color.base_color : R.color.color_222222));
    }


    /**
     * 选项卡显示状态切换
     */
    private void updateTabs(boolean isAddress) {
        // Single-city mode hides the title bar, bottom buttons and divider, leaving only the two
        // lists.
        if (!isCityMode) {
            bottomLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            divisionLine.setVisibility(View.GONE);
            return;
        }
        bottomLayout.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        divisionLine.setVisibility(View.VISIBLE);

        addressTextView.setTextColor(ContextCompat.getColor(this, isAddress ? R.color.base_color : R.color.color_222222));
        metroTextView.setTextColor(ContextCompat.getColor(this, isAddress ? R.color.color_222222 : R.color.base_color));

        addressIndicator.setVisibility(isAddress ? View.VISIBLE : View.INVISIBLE);
        metroIndicator.setVisibility(isAddress ? View.INVISIBLE : View.VISIBLE);

        setTitleText(isAddress ? "地区" : "地铁");
    }

    /**
     * 切换选项卡（地铁/地址）
     */
    private void switchTab(boolean isAddress) {
        updateTabs(isAddress);
        // Tapping the tab that already matches slot 4 changes only the tab styling. The ticks and
        // lists stay as they are.
        String type = selection.get(4);
        if (type.equals("1") && isAddress) {
            return;
        }
        if (type.equals("2") && !isAddress) {
            return;
        }

        // A real switch discards the earlier pick. The list is reset with the new type, and ticks
        // are cleared before the lists move to the other data pair.
        selection.clear();
        selection.add(0, "0");
        selection.add(1, "0");
        selection.add(2, "");
        selection.add(3, "");
        selection.add(4, isAddress ? "1" : "2");
        selection.add(5, cityCode);
        selection.add(6, "");

        clearSelection();
        leftData = isAddress ? cityList : metroList;
        rightSource = isAddress ? cityChildren : metroChildren;
        refreshLists();
    }

    /***
     * 清除选择
     */
    private void clearSelection() {
        // With nothing ticked this returns before touching the button, so its label keeps its last
        // text.
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        for (String key : selectedItems.keySet()) {
            TextView textView = selectedItems.get(key);
            setItemSelected(textView, false);
        }
        selectedItems.clear();
        submitButton.setText("确定(" + selectedItems.size() + ")");
    }

    /***
     *  加载地址和地铁原始数据
     */
    private void loadAddressData() {
        cityCode = UserPreferences.getHistoryLocationCityCode();
        // No code, or one starting with "03", loads the combined "all_address" and "all_metro"
        // resources. Any other code loads only a resource named "a" plus that code. Metro then
        // gets an empty id, loadRawJson returns null, and the metro arrays stay empty.
        isCityMode = TextUtils.isEmpty(cityCode) || cityCode.startsWith("03");

        String citySourceId = isCityMode ? "all_address" : ("a" + cityCode);
        String metroSourceId = isCityMode ? "all_metro" : "";

        cityList.clear();
        cityChildren.clear();
        JSONArray cityJsonArray = loadRawJson(citySourceId);
        parseData(cityJsonArray, true);

        metroList.clear();
        metroChildren.clear();
        JSONArray metroJsonArray = loadRawJson(metroSourceId);
        parseData(metroJsonArray, false);
    }

    /**
     * Looks the id up as a raw resource by name and returns its top-level "data" array. An empty
     * id returns null, and any exception from a missing resource or bad JSON is caught and also
     * ends in null.
     */
    private JSONArray loadRawJson(String sourceId) {
        try {
            if(!TextUtils.isEmpty(sourceId)){
                int fileId = getResources().getIdentifier(sourceId, "raw", getPackageName());
                String json = FileUtils.readTextStream(getResources().openRawResource(fileId));
                if (!TextUtils.isEmpty(json)) {
                    JSONObject object = new JSONObject(json);
                    return object.optJSONArray("data");
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return null;
    }

    /***
     * 解析原始数据
     * @param jsonArray
     * @param isCity
     */
    private void parseData(JSONArray jsonArray, boolean isCity) {
        // Each element of the array becomes one left row at key i, so keys run 0 to n-1. Any
        // exception ends the loop, keeping the rows parsed so far.
        try {
            SparseArray<String> parent = isCity ? cityList : metroList;
            SparseArray<String> children = isCity ? cityChildren : metroChildren;
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    String code = object.optString("code");
                    // Appending "" to opt turns a missing name into the text "null".
                    String name = object.opt("name") + "";
                    // Single quotes are accepted by org.json, so this string can be parsed back
                    // below and in the adapters.
                    String entryJson = "{\'code\':\'" + code + "\',\'name\':\'" + name + "\'}";
                    parent.put(i, entryJson);

                    JSONArray childArray = object.optJSONArray("children");
                    if (childArray.length() > 0) {
                        children.put(i, childArray.toString());
                    } else {
                        JSONArray selfChildren = new JSONArray();
                        JSONObject selfEntry = new JSONObject(entryJson);
                        selfChildren.put(selfEntry);
                        children.put(i, selfChildren.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 刷新左右列表
     */
    private void refreshLists() {
        // The left adapter is created once and reads leftData live, so swapping leftData needs
        // only a notify.
        if (leftAdapter == null) {
            leftAdapter = new LeftAdapter(this);
            leftListView.setAdapter(leftAdapter);
        }

        String item = selection.get(0);
        // An empty left index leaves both lists as they were.
        if (TextUtils.isEmpty(item)) {
            return;
        }

        int index = Integer.valueOf(item);
        leftListView.setVisibility(View.VISIBLE);
        leftAdapter.setSelectedPosition(index);

        // The scroll is posted, so it runs on a later pass of the UI thread, after this method and
        // the notify below have finished.
        leftListView.post(() -> scrollLeftTo(index));
        leftAdapter.notifyDataSetChanged();

        try {
            // rightSource shares its keys with leftData, so the left index selects that row's
            // children.
            rightData = new JSONArray(rightSource.get(index));
            if(rightAdapter == null){
                rightAdapter = new RightAdapter(this);
                rightListView.setAdapter(rightAdapter);
                rightListView.setVisibility(View.VISIBLE);
            }

            rightListView.post(() -> scrollRightTo());
            rightAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            if(rightListView != null){
                rightListView.setVisibility(View.GONE);
            }
            e.printStackTrace();
        }
    }

    /**
     * 处理左侧列表选项单击事件
     */
    private void selectLeftItem(int position) {
        // A left click drops all ticks and shows that row's children. Slot 0 is not updated here;
        // finishWithSelection reads the left index from the adapter instead.
        try {
            clearSelection();
            leftAdapter.setSelectedPosition(position);
            leftAdapter.notifyDataSetChanged();

            rightListView.setVisibility(View.VISIBLE);
            rightData = new JSONArray(rightSource.get(position));

            if (rightAdapter == null) {
                rightAdapter = new RightAdapter(this);
                rightListView.setAdapter(rightAdapter);
            }
            rightAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束页面并传递选择内容
     */
    private void finishWithSelection(int position, String name, String tag) {
        // Only a non-empty name and tag fill the slots. Otherwise the list is emptied, and the
        // caller receives that as a cleared pick under RESULT_OK.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(tag)) {
            int index = leftAdapter.getSelectedPosition();
            selection.set(0, String.valueOf(index));
            selection.set(1, String.valueOf(position));
            selection.set(2, name);
            selection.set(3, tag);
            selection.set(5, cityCode);

            try {
                // Slot 6 takes the name of the highlighted left row.
                JSONObject object = new JSONObject(leftData.get(index));
                String leftName = object.optString("name");
                selection.set(6, leftName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            selection.clear();
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("selectedAddressAndMetroData", selection);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * 左侧列表适配器
     */
    class LeftAdapter extends BaseAdapter {

        private Context context;
        /**
         * Stays -1 until refreshLists or a left click sets it, so no row is highlighted before
         * then.
         */
        private int selectedPosition = -1;

        public LeftAdapter(Context context) {
            this.context = context;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        @Override
        public int getCount() {
            return leftData.size();
        }

        @Override
        public Object getItem(int i) {
            // parseData uses contiguous keys from 0, so get(i) matches the row index.
            return leftData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewGroup) {
            try {
                LeftHolder holder = null;
                JSONObject object = new JSONObject(leftData.get(position));
                if (contentView == null) {
                    holder = new LeftHolder();
                    contentView = LayoutInflater.from(context).inflate(
                            R.layout.dialog_scroll_left_item, null);
                    holder.container = (RelativeLayout) contentView.findViewById(R.id.rl_left);
                    holder.title = (TextView) contentView.findViewById(R.id.tv_left);
                    holder.arrow = (ImageView) contentView.findViewById(R.id.iv_left);
                    contentView.setTag(holder);
                } else {
                    holder = (LeftHolder) contentView.getTag();
                }
                // Rows are recycled, so both branches set all three views; this keeps another
                // row's highlight from carrying over.
                if (selectedPosition == position) {
                    holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f8f8f8));
                    holder.title.setTextColor(ContextCompat.getColor(context, R.color.base_color));
                    holder.arrow.setImageResource(R.mipmap.arrow_right);
                } else {
                    holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    holder.title.setTextColor(ContextCompat.getColor(context, R.color.color_222222));
                    holder.arrow.setImageResource(R.mipmap.list_row_arrow);
                }
                holder.title.setText(object.optString("name"));

                // The listener is set on every bind, because a recycled view now stands for a
                // different position.
                contentView.setOnClickListener(v -> onLeftItemClick(position, v));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return contentView;
        }

        private void onLeftItemClick(int position, View v) {
            selectLeftItem(position);
        }


        class LeftHolder {
            RelativeLayout container;
            TextView title;
            ImageView arrow;
        }

    }

    /***
     * 右侧列表适配器
     */
    class RightAdapter extends BaseAdapter {

        private Context context;

        public RightAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // rightData must already be set, since refreshLists and selectLeftItem assign it
            // before attaching this adapter.
            return rightData.length();
        }

        @Override
        public Object getItem(int i) {
            try {
                return rightData.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewGroup) {
            try {
                RightHolder holder;
                if (contentView == null) {
                    holder = new RightHolder();
                    contentView = LayoutInflater.from(context).inflate(
                            R.layout.dialog_scroll_right_item, null);
                    holder.label = (TextView) contentView.findViewById(R.id.tv_right);
                    contentView.setTag(holder);
                } else {
                    holder = (RightHolder) contentView.getTag();
                }

                JSONObject object = rightData.optJSONObject(position);
                String name = object.optString("name");
                String tag = object.optString("code");
                holder.label.setTag(position);
                // Reset first, because a recycled label may still show another row's tick.
                setItemSelected(holder.label, false);
                // A ticked code gets this label stored in the map. This is how codes restored from
                // slot 3 gain a view that clearSelection can unhighlight.
                for (String id : selectedItems.keySet()) {
                    if (id.equals(tag)) {
                        selectedItems.put(id, holder.label);
                        setItemSelected(holder.label, true);
                        break;
                    }
                }
                holder.label.setText(name);
                contentView.setOnClickListener(v -> onItemClick(position, name, tag, holder, v));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return contentView;
        }

        /**
         * 处理右侧列表选项单击事件，取消或者选择
         */
        private void onItemClick(int position, String name, String tag, RightHolder holder, View v) {
            // In single-city mode one tap returns that row right away. Otherwise a tap toggles: a
            // row whose code has a stored label is unticked and removed, and a new code is added
            // unless five are already held. With five held, a sixth tap only shows the toast and
            // the count stays at 5.
            if (!isCityMode) {
                finishWithSelection(position, name, tag);
            } else {
                TextView textView = selectedItems.get(tag);
                if (textView != null) {
                    setItemSelected(textView, false);
                    selectedItems.remove(tag);
                } else {
                    if (selectedItems.size() == 5) {
                        ToastUtil.showToast("最多选择五个");
                    } else {
                        selectItem(holder.label, position, tag);
                    }
                }
                submitButton.setText("确定(" + selectedItems.size() + ")");
            }
        }

        class RightHolder {
            TextView label;
        }

    }

}
