/*
 * Shows the job-category table as a two-level expandable list, draws the third level as wrapping
 * labels inside the open second-level row, and hands back the label the user taps. onCreate reads
 * the raw table and any preselected position or code, then builds the list and expands the
 * preselected group. The adapter reads categoryData on every bind. Rows share the open-state
 * fields (expandedGroupIndex, expandedChildIndex, expandedChildHolder) so that a group-header tap
 * collapses any other open group. The preselection fields are consulted while binding until the
 * user taps a group header. A label tap either opens the job list or returns the choice as the
 * activity result, and then finishes.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.codetable.CodeTableManager;
import com.app.lorrera.widget.AutoLineFeedWidget;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择意向职位的树状列表界面
 */

public class TreeListActivity extends BaseActivity {
    private ExpandableListView listView;
    private JSONArray categoryData = new JSONArray();
    private TreeAdapter treeAdapter;
    /**
     * Preselected first- and second-level indices from the intent, or -1 when absent.
     * parseIntentData may derive them from selectedCode, and any group-header tap clears them
     * together with selectedCode.
     */
    private int groupIndex = -1, childIndex = -1;
    /**
     * Code of the preselected third-level entry; while this is non-empty, the label with the same
     * jobsort is drawn highlighted.
     */
    private String selectedCode = "";
    /**
     * Open group and open second-level row as the user sees them, where -1 means none. Every child
     * bind compares expandedChildIndex with childPosition.
     */
    private int expandedGroupIndex = -1, expandedChildIndex = -1;
    /**
     * Holder currently showing the open row's labels, kept so that opening another row can empty
     * and collapse it directly.
     */
    private ChildViewHolder expandedChildHolder = null;
    /**
     * Simple class name of the caller, taken from the comeFromThatActivity extra. It decides
     * whether a label tap opens the job list or returns a result.
     */
    private String sourceActivity = "";

    /**
     * 每个一级职位分类对应一个图标，按一级分类的索引取用
     */
    private int[] groupIconResIds = {
            R.mipmap.position_sale_icon,
            R.mipmap.position_administration_icon,
            R.mipmap.position_workery_icon,
            R.mipmap.position_internet_icon,
            R.mipmap.position_communication_icon,
            R.mipmap.position_car_icon,
            R.mipmap.position_property_icon,
            R.mipmap.position_finance_icon,
            R.mipmap.position_advertisement_icon,
            R.mipmap.position_store_icon,
            R.mipmap.position_medical_icon,
            R.mipmap.position_education_icon,
            R.mipmap.position_energyr_icon,
            R.mipmap.position_driver_icon,
            R.mipmap.position_other_icon,
    };

    private void initTreeViews() {
        // 初始title部分
        initTitleBar();
        listView = (ExpandableListView) findViewById(R.id.expadnListView);
        treeAdapter = new TreeAdapter();
        listView.setAdapter(treeAdapter);

        // 有传入的选中职位时，展开到对应的位置
        if (groupIndex >= 0 && childIndex >= 0 && !TextUtils.isEmpty(selectedCode)) {
            // Relies on parseIntentData having filled the indices. Setting expandedChildIndex to
            // childIndex makes the first bind of that row go through expandChildIfSelected, which
            // shows its labels with the code highlighted. setSelectedChild then scrolls the row
            // into view.
            listView.expandGroup(groupIndex);
            expandedGroupIndex = groupIndex;
            expandedChildIndex = childIndex;
            listView.setSelectedChild(expandedGroupIndex, expandedChildIndex, true);
        }
        setTitleText("选择意向职位");
    }

    private void closeActivity() {
        finish();
    }

    /**
     * 解析跳转时传递过来的数据
     */
    private void parseIntentData() {
        // Any exception in here, including a malformed table or extra, closes the screen.
        try {
            // 加载本地String格式的JSON数据
            String jsonString = CodeTableManager.getInstance().loadTable(this,
                    R.raw.job_category_datas);
            // An empty table string leaves categoryData as the empty array from its declaration,
            // so the list shows no groups.
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                categoryData = jsonObject.optJSONArray("data");
            }
            // 解析跳转传递过来的数据
            sourceActivity = getIntent().getStringExtra("comeFromThatActivity");
            // Expected as a JSON object with group_index, child_index and code, the same keys a
            // label tap writes. Missing indices fall back to -1.
            String jobCategoryData = getIntent().getStringExtra("selectedJobCategoryData");
            if (!TextUtils.isEmpty(jobCategoryData)) {
                JSONObject jsonObject = new JSONObject(jobCategoryData);
                groupIndex = jsonObject.optInt("group_index", -1);
                childIndex = jsonObject.optInt("child_index", -1);
                selectedCode = jsonObject.optString("code");
            }

            // Without that object, a bare code may arrive through selectedJobCategoryIdData
            // instead.
            if (TextUtils.isEmpty(selectedCode))
                selectedCode = getIntent().getStringExtra("selectedJobCategoryIdData");

            // 只有职位编码时，按编码查找其所在的一级、二级标签索引
            if (!TextUtils.isEmpty(selectedCode) && (groupIndex == -1 || childIndex == -1)) {
                // The first two characters of the code pick candidate second-level rows by jobsort
                // prefix, and each candidate's children are then matched on the full code. For
                // example, code 0312 gives prefix 03; a second-level row with jobsort 0300 is
                // scanned, and a child with jobsort 0312 yields groupIndex i and childIndex j. A
                // code shorter than two characters throws here, and the catch closes the screen.
                String jobSort = selectedCode.substring(0, 2);
                if (categoryData != null) {
                    for (int i = 0; i < categoryData.length(); i++) {
                        JSONArray secondLevel = categoryData.optJSONObject(i).optJSONArray("child");
                        for (int j = 0; j < secondLevel.length(); j++) {
                            JSONObject jsonObject = secondLevel.optJSONObject(j);
                            if (jsonObject.optString("jobsort").startsWith(jobSort)) {
                                JSONArray childJsonArray = jsonObject.optJSONArray("child");
                                for (int k = 0; k < childJsonArray.length(); k++) {
                                    if (childJsonArray.optJSONObject(k).optString("jobsort").equals(selectedCode)) {
                                        groupIndex = i;
                                        childIndex = j;
                                        // Stops at the first match. With no match the indices stay
                                        // -1, so initTreeViews expands nothing.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            finish();
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        closeActivity();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_list);
        // The layout must be set before initTreeViews looks up the list, and parsing must come
        // first because initTreeViews reads the indices it fills.
        parseIntentData();
        initTreeViews();
    }

    /**
     * groupView的控件类
     */
    class GroupViewHolder {
        public TextView nameText;
        public ImageView arrowIcon;
    }

    /**
     * childView的控件类
     */
    class ChildViewHolder {
        public TextView nameText;
        public ImageView arrowIcon;
        public AutoLineFeedWidget childContainer;
    }

    /**
     * 展开树状的Adapter
     */
    class TreeAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() { // 获取一级标签总数
            return categoryData.length();
        }

        @Override
        public int getChildrenCount(int groupPosition) { // 获取一级标签下二级标签的总数
            // Each group object is expected to carry a child array, whose length is the number of
            // second-level rows.
            return categoryData.optJSONObject(groupPosition).optJSONArray("child").length();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categoryData.optJSONObject(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return categoryData.optJSONObject(groupPosition)
                    .optJSONArray("child")
                    .optJSONObject(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Ids are plain positions and hasStableIds reports false, so the list does not use ids to
         * match rows across data changes.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child taps are not handled by the list here; each child row handles them through its
            // own click listener set in getChildView.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // 获取groupView的控件工具类
            final GroupViewHolder holder;
            // A recycled view carries its holder as a tag, so findViewById runs only when a row
            // view is first inflated.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.activity_tree_list_group_layout, null);
                holder.nameText = convertView.findViewById(R.id.tv_name_group);
                holder.arrowIcon = convertView.findViewById(R.id.iv_group);
                // 将控件工具类，与该view设置一个tag，便于复用时获取到
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // 为布局中的各控件设置数据
            holder.nameText.setText(categoryData.optJSONObject(groupPosition).optString("jobsort_name"));
            // Open groups use base_color with an up arrow; closed ones use color_222222 with a
            // down arrow.
            holder.nameText.setTextColor(ContextCompat.getColor(TreeListActivity.this,
                    isExpanded ? R.color.base_color : R.color.color_222222));
            holder.arrowIcon.setImageResource(isExpanded ? R.mipmap.arrow_up_icon
                    : R.mipmap.arrow_down_icon);
            // The icon is picked by group position, so the table must not have more groups than
            // the fifteen entries in groupIconResIds.
            holder.nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(groupIconResIds[groupPosition],
                    0, 0, 0); // 保证图标资源的长度跟一级标签的长度一致

            // 点击时的监听事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any header tap drops the intent preselection, so later binds no longer
                    // reopen or highlight it.
                    childIndex = -1;
                    groupIndex = -1;
                    selectedCode = "";
                    // 这里的逻辑，就是只能同时展开一个group，当点击到同时，判定是否有展开的group-childView；
                    // 所以，需要判定是否展开，判定前记录当前的groupPosition；点击完成，重新赋值 expandedGroupIndex = groupPosition;
                    if (expandedGroupIndex >= 0 && expandedGroupIndex != groupPosition) {
                        // Another group was open: it is collapsed and its open row is forgotten,
                        // so only the tapped group can stay expanded.
                        listView.collapseGroup(expandedGroupIndex);
                        expandedChildIndex = -1;
                    } else {
                        expandedGroupIndex = -1;
                    }
                    expandedGroupIndex = groupPosition;
                    // isExpanded is the state captured at bind time. Each expand or collapse
                    // rebinds the header, so it matches the screen when the header is tapped.
                    if (isExpanded) // 当前group已经展开时，收起该group
                        listView.collapseGroup(groupPosition);
                    else // 展开该group
                        listView.expandGroup(groupPosition);
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            final ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.activity_tree_list_child_layout, null);
                holder.nameText = convertView.findViewById(R.id.tv_name_child);
                holder.arrowIcon = convertView.findViewById(R.id.iv_child);
                holder.childContainer = convertView.findViewById(R.id.al_child);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // 不是当前展开的二级标签时收起；否则按选中的数据展开其三级标签
            if (expandedChildIndex != childPosition) {
                // A recycled view may still hold another row's labels, so any row that is not the
                // open one is emptied and drawn closed.
                holder.childContainer.removeAllViews();
                holder.childContainer.setVisibility(View.GONE);
                setArrowState(holder, false);
            } else {
                // Handles the intent preselection first. When it opens this row, it also records
                // the holder and makes the container visible, so the block below is skipped and
                // labels are not added twice.
                expandChildIfSelected(holder, groupPosition, childPosition);
                // A recycled view bound to the open row is shown open again.
                if (holder.childContainer.getVisibility() == View.GONE || expandedChildHolder != holder) {
                    expandedChildHolder = holder;
                    holder.childContainer.removeAllViews();
                    holder.childContainer.setVisibility(View.VISIBLE);
                    addChildLabels(holder, categoryData.optJSONObject(groupPosition)
                            .optJSONArray("child")
                            .optJSONObject(childPosition)
                            .optJSONArray("child"), groupPosition, childPosition, selectedCode);
                    setArrowState(holder, true);
                }
            }

            holder.childContainer.setSpacing(10, 10);// 显示用的view和view之间设置间距
            holder.nameText.setText(categoryData.optJSONObject(groupPosition)
                    .optJSONArray("child")
                    .optJSONObject(childPosition)
                    .optString("jobsort_name"));

            // 二级标签点击时的监听事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONArray array = categoryData.optJSONObject(groupPosition)
                                .optJSONArray("child")
                                .optJSONObject(childPosition)
                                .optJSONArray("child");

                        // 判定二级标签是否展开
                        boolean isExpanded = holder.childContainer.getVisibility() == View.VISIBLE;
                        // 二级标签的 向上和向右箭头是否切换
                        setArrowState(holder, !isExpanded);
                        // This holder's container visibility is the open state that the tap
                        // toggles.
                        if (!isExpanded) {
                            // 如果有其他二级标签展开，则将该二级标签隐藏
                            if (expandedChildIndex >= 0 && expandedChildIndex != childPosition) {
                                // Only a different holder is collapsed. If the old open row's view
                                // has been recycled into this one, it is the same holder and gets
                                // filled again below.
                                if (expandedChildHolder != holder) {
                                    expandedChildHolder.childContainer.removeAllViews();
                                    expandedChildHolder.childContainer.setVisibility(View.GONE);
                                    setArrowState(expandedChildHolder, false);
                                }
                            } else {
                                expandedChildIndex = -1;
                                expandedChildHolder = null;
                            }
                            // 将展开的二级标签 记录下来
                            expandedChildIndex = childPosition;
                            expandedChildHolder = holder;
                            expandedChildHolder.childContainer.setVisibility(View.VISIBLE);
                            // Labels are added with an empty code, so none is highlighted after a
                            // manual open.
                            addChildLabels(expandedChildHolder, array, groupPosition, childPosition, "");
                            // Rebinding every row collapses any other visible row whose index
                            // differs. This row is left as it is, because it is now the recorded,
                            // visible open holder.
                            treeAdapter.notifyDataSetChanged();
                        } else { // 二级标签折叠，不用向 expandedChildIndex和expandedChildHolder 记录
                            holder.childContainer.removeAllViews();
                            holder.childContainer.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }
            });
            return convertView;
        }

        /**
         * 切换二级标签的 向上和向右箭头的显示
         *
         * @param holder   二级标签中的view控件集合
         * @param expanded 是否展开二级标签
         */
        private void setArrowState(ChildViewHolder holder, boolean expanded) {
            // Open rows get the accent color #0ddfce, an up arrow and the on triangle; closed rows
            // get #222222, a down arrow and the off triangle.
            holder.nameText.setTextColor(Color.parseColor(expanded ? "#0ddfce" : "#222222"));
            holder.arrowIcon.setImageResource(expanded ? R.mipmap.arrow_up_icon
                    : R.mipmap.arrow_down_icon);
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(expanded
                            ? R.mipmap.triangle_right_on_con : R.mipmap.triangle_right_off_con,
                    0, 0, 0);
        }

        /**
         * 当前二级标签为选中项且尚未展开时，展开并显示其三级标签
         *
         * @param holder         二级标签的view控件集合
         * @param groupPosition  一级标签索引
         * @param childPosition  二级标签索引
         */
        private void expandChildIfSelected(ChildViewHolder holder, int groupPosition, int childPosition) {
            try {
                // 当有选择的二级标签或三级标签，先将该二级标签展开
                if (childIndex >= 0 && !TextUtils.isEmpty(selectedCode)) {
                    // Acts only on the preselected row and only while its container is still
                    // hidden, so later binds of the already open view change nothing.
                    if (childIndex == childPosition && holder.childContainer.getVisibility() == View.GONE) {
                        expandedChildIndex = childPosition;
                        expandedChildHolder = holder;
                        JSONArray array = categoryData.optJSONObject(groupPosition)
                                .optJSONArray("child")
                                .optJSONObject(childPosition)
                                .optJSONArray("child");

                        expandedChildHolder.childContainer.setVisibility(View.VISIBLE);
                        addChildLabels(expandedChildHolder, array, groupPosition, childPosition, selectedCode);
                        setArrowState(expandedChildHolder, true);
                    }
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }

        /**
         * 在AutoLineFeedWidget中动态添加三级标签的view
         *
         * @param holder         二级标签的view控件集合
         * @param selectedCode   选中的三级标签的值
         * @param childPosition  二级标签索引
         * @param groupPosition  一级标签索引
         * @param array  当前二级标签对应的三级标签列表数组
         */
        private void addChildLabels(ChildViewHolder holder, JSONArray array, int groupPosition, int childPosition, String selectedCode) {
            try {
                // Appends one label per third-level entry to whatever the container already holds;
                // nothing here removes existing views.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    // 动态加载一个Text标签布局
                    final View labelLayout = getLayoutInflater().inflate(
                            R.layout.dialog_search_list_more_condition_lable, null);
                    TextView labelText = labelLayout.findViewById(R.id.tv_lable);
                    final String jobsort = object.optString("jobsort");
                    final String jobsortName = object.optString("jobsort_name");
                    labelText.setText(jobsortName);

                    // An empty selectedCode never highlights, so only an exact jobsort match gets
                    // the selected background and accent text color.
                    boolean isSelected = !TextUtils.isEmpty(selectedCode) && jobsort.equals(selectedCode);
                    String colorString = isSelected ? "#0ddfce" : "#222222";
                    Drawable drawable = isSelected ? getResources().getDrawable(R.drawable.common_label_selected_style) :
                            getResources().getDrawable(R.drawable.common_label_default_style);
                    labelText.setTextColor(Color.parseColor(colorString));
                    labelText.setBackground(drawable);

                    labelLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Built with single-quoted keys and values, which the lenient
                                // org.json parser accepts. group_index, child_index and code are
                                // the keys parseIntentData reads from selectedJobCategoryData.
                                String jobSortString = "{'group_index':" + groupPosition + "," +
                                        "'child_index':" + childPosition + "," +
                                        "'code':'" + jobsort + "'," +
                                        "'name':'" + jobsortName + "'}";
                                // When the caller was HomePageFragment, the choice opens
                                // JobListActivity with both the object string and the bare code.
                                // Any other caller gets the object string back as a RESULT_OK
                                // result. Both paths finish this screen.
                                if (HomePageFragment.class.getSimpleName().equals(sourceActivity)) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("jobSortObject", jobSortString);
                                    map.put("jobsort", jobsort);
                                    // 跳转到有搜索条件的职位列表
                                    CommonUtils.startActivity(TreeListActivity.this, JobListActivity.class, map);
                                    finish();
                                } else {
                                    Intent result = new Intent();
                                    result.putExtra("jobSortObject", jobSortString);
                                    TreeListActivity.this.setResult(RESULT_OK, result);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                            }
                        }
                    });
                    holder.childContainer.addView(labelLayout);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }
}
