/*
 * Loads two JSON arrays from raw resources, area at index 0 and metro at index 1. The left list
 * shows the first level of the active tab, and the right list shows the children of the tapped
 * left entry. A tap on the right list fills the five-value selection list, closes the popup and
 * notifies the listener. showTab sets tab, showRight records leftIndex, and onRightSelected reads
 * both, so it depends on showRight having run for the current tab. The selection list is kept as
 * the same object it was given and refilled in place.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.basic.file.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 区域 / 地铁 两种地址筛选：左边一级（区县或线路），右边二级（街道或站点）。
 * 选中结果：左边索引、右边索引、名称、code、类型（"1" 区域，"2" 地铁）。
 */
public class AddressFilterPopupWindow extends PopupWindow {

    /**
     * Both callbacks have empty defaults and get the same list one after the other, so an
     * implementer may override either one.
     */
    public interface AddressFilterListener {
        default void onAddressSelected(List<String> addressInfo) {
        }

        default void onSelected(List<String> selectedData) {
        }
    }

    private final Activity activity;
    /**
     * Neither slot is ever null, because loadRaw falls back to an empty array.
     */
    private final JSONArray[] tabData = new JSONArray[2];
    private int tab = 0;
    /**
     * -1 means no left entry is chosen; optJSONObject(-1) returns null, so the right list stays
     * hidden.
     */
    private int leftIndex = -1;
    private List<String> selectedList = new ArrayList<>();
    private AddressFilterListener listener;
    private TextView areaTab, metroTab;
    private ListView leftListView, rightListView;

    public AddressFilterPopupWindow(Activity activity, String areaFile, String metroFile, String areaCode,
                                    String metroCode, String leftIndex, String rightIndex, List<String> selectedList) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_address_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        tabData[0] = loadRaw(areaFile);
        tabData[1] = loadRaw(metroFile);
        if (selectedList != null) {
            this.selectedList = selectedList;
        }
        View contentView = getContentView();
        areaTab = contentView.findViewById(R.id.tv_area);
        metroTab = contentView.findViewById(R.id.tv_metro);
        leftListView = contentView.findViewById(R.id.lv_left);
        rightListView = contentView.findViewById(R.id.lv_right);
        areaTab.setOnClickListener(v -> showTab(0, -1));
        metroTab.setOnClickListener(v -> showTab(1, -1));
        leftListView.setOnItemClickListener((parent, view, position, id) -> showRight(position));
        rightListView.setOnItemClickListener((parent, view, position, id) -> onRightSelected(position));
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // Builds the selection from the separate arguments only when no full five-value list was
        // given and there is a left index and at least one code. A metro code wins over an area
        // code. For example, leftIndex "3", areaCode "a1" and an empty metroCode give ["3",
        // rightIndex, "", "a1", "1"], with the name slot left empty.
        if (this.selectedList.size() < 5 && !TextUtils.isEmpty(leftIndex) && !TextUtils.isEmpty(metroCode + areaCode)) {
            this.selectedList.clear();
            this.selectedList.add(leftIndex);
            this.selectedList.add(rightIndex);
            this.selectedList.add("");
            this.selectedList.add(TextUtils.isEmpty(metroCode) ? areaCode : metroCode);
            this.selectedList.add(TextUtils.isEmpty(metroCode) ? "1" : "2");
        }
        restoreSelection();
    }

    private JSONArray loadRaw(String fileName) {
        try {
            // getIdentifier returns 0 when no raw resource has that name. That case, a parse
            // failure and a missing "data" array all give an empty array, so the tab shows no
            // rows.
            int rawId = activity.getResources().getIdentifier(fileName, "raw", activity.getPackageName());
            if (rawId != 0) {
                InputStream is = activity.getResources().openRawResource(rawId);
                JSONArray data = new JSONObject(FileUtils.readTextStream(is)).optJSONArray("data");
                if (data != null) {
                    return data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    public void setAddressFilterListener(AddressFilterListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list object and reopens its tab and left entry; the right row is not
     * marked again.
     */
    public void setSelectedAddress(List<String> selected) {
        if (selected != null) {
            selectedList = selected;
        }
        restoreSelection();
    }

    public void updateSelected(List<String> selected) {
        setSelectedAddress(selected);
    }

    private void restoreSelection() {
        if (selectedList.size() >= 5) {
            // Slot 4 holds the type: "2" opens the metro tab and any other value opens the area
            // tab. A slot 0 that is not a number becomes -1, which leaves the right list hidden.
            showTab("2".equals(selectedList.get(4)) ? 1 : 0, parseIndex(selectedList.get(0)));
        } else {
            showTab(0, -1);
        }
    }

    private int parseIndex(String index) {
        try {
            return Integer.parseInt(index);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void showTab(int tab, int left) {
        this.tab = tab;
        int selectedColor = ContextCompat.getColor(activity, R.color.base_color);
        areaTab.setTextColor(tab == 0 ? selectedColor : Color.parseColor("#222222"));
        metroTab.setTextColor(tab == 1 ? selectedColor : Color.parseColor("#222222"));
        leftListView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names(tabData[tab])));
        showRight(left);
    }

    private void showRight(int left) {
        leftIndex = left;
        JSONObject parent = tabData[tab].optJSONObject(left);
        if (parent == null) {
            rightListView.setAdapter(null);
            rightListView.setVisibility(View.INVISIBLE);
            return;
        }
        leftListView.setItemChecked(left, true);
        rightListView.setVisibility(View.VISIBLE);
        rightListView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names(children(parent))));
    }

    private JSONArray children(JSONObject parent) {
        // A parent with no children lists itself as its only child, so a district or line without
        // sub-items can still be chosen, and its own name and code fill the selection.
        JSONArray children = parent.optJSONArray("children");
        if (children == null || children.length() == 0) {
            children = new JSONArray().put(parent);
        }
        return children;
    }

    private List<String> names(JSONArray array) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.optJSONObject(i).optString("name"));
        }
        return names;
    }

    private void onRightSelected(int position) {
        // Looks the item up again through children so the position matches the rows showRight
        // displayed.
        JSONObject item = children(tabData[tab].optJSONObject(leftIndex)).optJSONObject(position);
        // Filled in place, so a list the caller handed in changes too. For example, area tab, left
        // 2 and right 0 give ["2", "0", name, code, "1"].
        selectedList.clear();
        selectedList.add(String.valueOf(leftIndex));
        selectedList.add(String.valueOf(position));
        selectedList.add(item.optString("name"));
        selectedList.add(item.optString("code"));
        selectedList.add(tab == 0 ? "1" : "2");
        // The popup is closed before the listener runs, so the listener sees it already dismissed.
        dismiss();
        if (listener != null) {
            listener.onAddressSelected(selectedList);
            listener.onSelected(selectedList);
        }
    }
}
