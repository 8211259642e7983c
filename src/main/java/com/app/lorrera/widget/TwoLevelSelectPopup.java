/*
 * Full-screen popup for picking one item from a two-level list read from a JSON raw resource. The
 * left list holds the top-level entries and the right list holds the children of the tapped one.
 * The constructor loads the file into two SparseArrays keyed by left index, each value a JSON
 * string, and then builds the views. An optional "nearby" entry with distance choices takes index
 * 0. The choice is kept in selectedList as [left index, right index, name, code], which restores
 * the highlight and is passed to SelectionListener on each right-side tap.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.basic.file.FileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 二级选择弹窗：从raw资源读取json，左边一级菜单，右边二级菜单
 */
public class TwoLevelSelectPopup extends PopupWindow {

    /**
     * Renders leftItems, parsing each JSON string for its name. The row at selectedIndex is
     * highlighted with a grey background, base-colour text and a different arrow, and tapping any
     * row calls onLeftSelected.
     */
    class LeftListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return leftItems.size();
        }

        @Override
        public Object getItem(int position) {
            return leftItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private Context context;
        /**
         * -1 means no left row is selected, so no row is highlighted.
         */
        private int selectedIndex = -1;

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public LeftListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            try {
                LeftItemHolder holder;// 声明Holder对象
                JSONObject dataJson = new JSONObject(leftItems.get(position));
                // Holder pattern: a new row is inflated and its views are cached in the tag, while
                // a recycled row reuses the cached views. For this reason, colour and icon are set
                // on both branches below.
                if (convertView == null) {
                    holder = new LeftItemHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.dialog_scroll_left_item, null);
                    holder.rl_left = (RelativeLayout) convertView.findViewById(R.id.rl_left);
                    holder.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
                    holder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);

                    convertView.setTag(holder);
                } else {
                    holder = (LeftItemHolder) convertView.getTag();
                }

                if (selectedIndex == position) {
                    holder.rl_left.setBackgroundColor(Color.parseColor("#f8f8f8"));
                    holder.tv_left.setTextColor(ContextCompat.getColor(activity, R.color.base_color));
                    holder.iv_left.setImageResource(R.mipmap.arrow_right);
                } else {
                    holder.rl_left.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.tv_left.setTextColor(Color.parseColor("#222222"));
                    holder.iv_left.setImageResource(R.mipmap.list_row_arrow);
                }
                holder.tv_left.setText(dataJson.optString("name"));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onLeftSelected(position);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class LeftItemHolder {
            RelativeLayout rl_left;
            TextView tv_left;
            ImageView iv_left;
        }

    }

    /**
     * Renders rightData, the children array of the left entry currently shown. onLeftSelected and
     * refreshViews swap rightData before calling notifyDataSetChanged.
     */
    class RightListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rightData.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return rightData.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private Context context;

        public RightListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                RightItemHolder holder;// 声明Holder对象
                final JSONObject dataJson = rightData.optJSONObject(position);
                if (convertView == null) {
                    holder = new RightItemHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.dialog_scroll_right_item, null);
                    holder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
                    convertView.setTag(holder);
                } else {
                    holder = (RightItemHolder) convertView.getTag();
                }

                // The mark is cleared first because rows are recycled. It is then set only when
                // selectedList names this left index and this right position, so ["2","4",...]
                // marks row 4 only while left row 2 is selected.
                setItemChecked(holder.tv_right, false);
                if (selectedList.size() > 0) {
                    if (leftAdapter.getSelectedIndex() == Integer.valueOf(selectedList.get(0)).intValue() &&
                            Integer.valueOf(selectedList.get(1)).intValue() == position) {
                        setItemChecked(holder.tv_right, true);
                    }
                }
                String name = dataJson.optString("name");
                String code = dataJson.optString("code");
                holder.tv_right.setText(name);

                final String na = name;
                final String co = code;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Overwrites selectedList in place. This may be the list object the caller
                        // passed in, so the caller sees the new choice too. The popup is not
                        // dismissed here.
                        selectedList.clear();
                        selectedList.add(String.valueOf(leftAdapter.getSelectedIndex()));
                        selectedList.add(String.valueOf(position));
                        selectedList.add(String.valueOf(na));
                        selectedList.add(String.valueOf(co));
                        if (selectionListener != null) {
                            selectionListener.onSelected(selectedList);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class RightItemHolder {
            TextView tv_right;
        }

    }

    /**
     * Parsed children of the selected left row; it stays null until a left row is tapped or a
     * choice is restored.
     */
    private JSONArray rightData = null;
    //标记是否要附加上“附近”选项
    private boolean isAddNearby = false;
    /**
     * Both maps are keyed by left position: leftItems holds each entry's {code, name} JSON, and
     * rightItems holds the JSON array of its children.
     */
    private SparseArray<String> leftItems = new SparseArray<String>();
    private SparseArray<String> rightItems = new SparseArray<String>();
    private LeftListAdapter leftAdapter;
    private RightListAdapter rightAdapter;
    //选中项：左边索引、右边索引、名称、code
    private List<String> selectedList = new ArrayList<>();
    //要对应默认选中的项目的code
    private String defaultKey = "";
    //content view
    private View contentView;
    private Activity activity;
    private ListView leftListView, rightListView;
    private SelectionListener selectionListener;
    //raw资源文件名
    private String fileName;

    //“附近”对应的距离选项
    private String[] distanceDict_key = {"", "s1", "s3", "s5", "s10"};
    /**
     * Must stay the same length as distanceDict_key, because buildDistance pairs the two arrays by
     * index.
     */
    private String[] distanceDict_value = {"不限", "1公里以内", "3公里以内", "5公里以内", "10公里以内"};

    /**
     * Loading must come before initView, because refreshViews reads the maps and the selection
     * that loadFromRaw restores. A null selectedList keeps the default empty list.
     */
    public TwoLevelSelectPopup(Activity activity, String fileName, List<String> selectedList, String defaultKey) {
        this.activity = activity;
        this.fileName = fileName;
        if (selectedList != null) {
            this.selectedList = selectedList;
        }
        this.defaultKey = defaultKey;

        loadFromRaw();
        initView();
    }

    /**
     * isAddNearby is set before loading so that fillLists can see it.
     */
    public TwoLevelSelectPopup(Activity activity, String fileName, List<String> selectedList, String defaultKey, boolean isAddNearby) {
        this.activity = activity;
        this.fileName = fileName;
        if (selectedList != null) {
            this.selectedList = selectedList;
        }
        this.defaultKey = defaultKey;
        this.isAddNearby = isAddNearby;
        loadFromRaw();
        initView();
    }

    /**
     * Builds one {code, name} object per distance pair. It returns null if building throws, and
     * fillLists then falls back to the nearby entry itself.
     */
    private JSONArray buildDistance() {
        try {
            JSONArray distances = new JSONArray();
            for (int i = 0; i < distanceDict_key.length; i++) {
                JSONObject distance = new JSONObject();
                distance.put("code", distanceDict_key[i]);
                distance.put("name", distanceDict_value[i]);
                distances.put(distance);
            }
            return distances;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return null;
    }

    private void fillLists(JSONArray carousel) throws Exception {
        // An empty array adds nothing and skips restoreSelection. A null array throws, and the
        // exception is caught in loadFromRaw.
        if (carousel.length() <= 0) {
            return;
        }
        if (isAddNearby) {
            // The nearby entry takes index 0, so each entry from the file is stored at i + 1, and
            // the indices in selectedList include this offset.
            leftItems.put(0, "{'code':'0000x','name':'附近'}");

            JSONArray distances = buildDistance();
            if (distances != null) {
                rightItems.put(0, distances.toString());
            } else {
                rightItems.put(0, "{'code':'0000x','name':'附近'}");
            }
        }

        for (int i = 0; i < carousel.length(); i++) {

            JSONObject data = carousel.optJSONObject(i);
            // Built with JSONObject so that quotes in the values are escaped when these strings
            // are read back.
            String info = new JSONObject().put("code", data.optString("code")).put("name", data.opt("name")).toString();

            leftItems.put(isAddNearby ? i + 1 : i, info);

            // An entry without children gets a one-item child list holding itself, so every left
            // entry has at least one right item. For example, {code:"A", name:"X"} with no
            // children yields [{code:"A", name:"X"}].
            JSONArray children = data.optJSONArray("children");
            if (children != null && children.length() > 0) {
                rightItems.put(isAddNearby ? i + 1 : i, children.toString());
            } else {
                JSONArray right = new JSONArray();
                right.put(0, new JSONObject(info));
                rightItems.put(isAddNearby ? i + 1 : i, right.toString());
            }
        }

        // Runs after both maps are filled, so the default code is searched across every child
        // list.
        restoreSelection();
    }

    /**
     * Highlights the tapped left row, shows the right list and loads that row's children. The
     * right adapter is created on first use.
     */
    private void onLeftSelected(final int position) {
        try {
            leftAdapter.setSelectedIndex(position);
            leftAdapter.notifyDataSetChanged();
            rightListView.setVisibility(View.VISIBLE);
            rightData = new JSONArray(rightItems.get(position));
            if (rightAdapter == null) {
                rightAdapter = new RightListAdapter(activity);
                rightListView.setAdapter(rightAdapter);
            }
            rightAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadFromRaw() {
        String info;
        try {
            if (!TextUtils.isEmpty(fileName)) {
                // Resolves the raw id from the file name at runtime. Any failure, such as an
                // unknown name or bad JSON, is caught here and leaves the lists empty.
                int rawId = activity.getResources().getIdentifier(fileName, "raw", activity.getPackageName());
                InputStream is = activity.getResources().openRawResource(rawId);
                info = FileUtils.readTextStream(is);
                if (!TextUtils.isEmpty(info)) {
                    leftItems.clear();
                    rightItems.clear();
                    // Expects a top-level object whose data field is an array of entries with
                    // code, name and optional children.
                    JSONArray data = new JSONObject(info).optJSONArray("data");
                    fillLists(data);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Ensures the left adapter exists, then either restores a stored choice or shows only the left
     * list with no row selected.
     */
    private void refreshViews() {
        if (leftAdapter == null) {
            leftAdapter = new LeftListAdapter(activity);
            leftListView.setAdapter(leftAdapter);
        }
        //有已选中的项时恢复左右两边的选中状态
        if (selectedList.size() > 0 && !TextUtils.isEmpty(selectedList.get(2))) {
            try {
                rightListView.setVisibility(View.VISIBLE);
                leftAdapter.setSelectedIndex(Integer.valueOf(selectedList.get(0)).intValue());

                // setSelection is posted so that it runs after the current work on the UI thread,
                // when the list has its adapter rows.
                leftListView.post(new Runnable() {
                    @Override
                    public void run() {
                        leftListView.requestFocusFromTouch();
                        leftListView.setSelection(Integer.valueOf(selectedList.get(0)));
                    }
                });

                // selectedList[0] is the left index into rightItems. Any parse or lookup exception
                // in this block is caught and the restore stops there.
                rightData = new JSONArray(rightItems.get(Integer.valueOf(selectedList.get(0)).intValue()));
                if (rightAdapter == null) {
                    rightAdapter = new RightListAdapter(activity);
                    rightListView.setAdapter(rightAdapter);
                }
                rightListView.post(new Runnable() {
                    @Override
                    public void run() {
                        rightListView.requestFocusFromTouch();
                        rightListView.setSelection(Integer.valueOf(selectedList.get(1)));
                    }
                });
                rightAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        } else {
            // With no stored choice, only the left list is visible, scrolled to the top with no
            // row highlighted.
            leftListView.setVisibility(View.VISIBLE);
            rightListView.setVisibility(View.INVISIBLE);
            leftListView.post(new Runnable() {
                @Override
                public void run() {
                    leftListView.requestFocusFromTouch();
                    leftListView.setSelection(0);
                }
            });
            leftAdapter.setSelectedIndex(-1);
            leftAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        contentView = layoutInflater.inflate(R.layout.dialog_left_and_right_scroll, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fully transparent, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        leftListView = (ListView) contentView.findViewById(R.id.lv_left);
        rightListView = (ListView) contentView.findViewById(R.id.lv_right);
        refreshViews();
    }

    private void restoreSelection() {
        // Runs only when a default code was given, and a match overwrites any selectedList that
        // was passed in.
        if (TextUtils.isEmpty(defaultKey)) {
            return;

        }
        // Scans the child lists in left-index order and takes the first matching code. For
        // example, defaultKey "B" found at left 2, child 1, named "Y", gives ["2","1","Y","B"].
        // defaultKey is then cleared, so any later call returns at once.
        for (int i = 0; i < rightItems.size(); i++) {
            try {
                JSONArray rightArray = new JSONArray(rightItems.get(i));
                for (int j = 0; j < rightArray.length(); j++) {
                    if (rightArray.optJSONObject(j).optString("code").equals(defaultKey)) {
                        String name = rightArray.optJSONObject(j).optString("name");
                        selectedList.clear();
                        selectedList.add(String.valueOf(i));
                        selectedList.add(String.valueOf(j));
                        selectedList.add(String.valueOf(name));
                        selectedList.add(String.valueOf(defaultKey));
                        defaultKey = "";
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An icon id of 0 removes the right-hand check icon. Checked rows get the icon and base-colour
     * text.
     */
    private void setItemChecked(TextView textView, boolean isChecked) {
        if (textView == null) {
            return;
        }
        int focusIcon = isChecked ? R.mipmap.search_choose_icon : 0;
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, focusIcon, 0);

        int textColor = isChecked ? R.color.base_color : R.color.color_222222;
        textView.setTextColor(ContextCompat.getColor(activity, textColor));
    }

    public static interface SelectionListener {
        void onSelected(List<String> selectedList);
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;

    }


    @Override
    public void showAsDropDown(View anchor) {
        // On Android 7.0 and later, the height is set explicitly from the anchor's bottom to the
        // screen bottom. The navigation bar height is added when the visible frame's bottom
        // differs from the display height. Example: screen 2000, anchor bottom 300, bar 120 gives
        // 1820.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int visibleBottom = rect.bottom;
            int navigationHeight = CommonUtils.getNavigationBarHeight(activity);
            int screenH = CommonUtils.getDisplayMetrics(activity).heightPixels;
            boolean hasNavigation = false;// 是否有导航栏
            if (visibleBottom != screenH) {
                hasNavigation = true;
            }
            Rect anchorRect = new Rect();
            anchor.getGlobalVisibleRect(anchorRect);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;// 屏幕的高度
            int popupHeight = screenHeight - anchorRect.bottom + (hasNavigation ? navigationHeight : 0);
            this.setHeight(popupHeight);
        }
        super.showAsDropDown(anchor);
    }

    /**
     * Replaces the selection by reference and ignores null. The views are not refreshed here, so
     * the change shows when rows are next drawn.
     */
    public void setSelectedList(List<String> selectedList) {
        if (selectedList != null) {
            this.selectedList = selectedList;
        }
    }
}
