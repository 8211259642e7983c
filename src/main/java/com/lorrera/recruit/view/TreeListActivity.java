/*
 * Lets the user pick a job category from a three-level tree read from a bundled raw JSON resource.
 * The resource has groups under "data", each with a "child" array of second-level rows, and each
 * row has its own "child" array of leaf labels. Groups are real ExpandableListView groups, while a
 * row's labels open inline inside that row's AutoLineFeedWidget. One open row at a time is tracked
 * through expandedChild and expandedHolder. An optional "jobSort" extra restores an earlier choice
 * by expanding its group and highlighting its label. Tapping a label returns RESULT_OK with a JSON
 * string of the group index, child index, code and name, then finishes.
 */
package com.lorrera.recruit.view;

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

import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.AutoLineFeedWidget;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TreeListActivity extends com.lorrera.recruit.view.BaseActivity {

    private ExpandableListView expandListView;
    private ExpandAdapter adapter;
    /**
     * Stays an empty array when the resource reads as empty, so the list then reports no groups.
     */
    private JSONArray categoryData = new JSONArray();
    /**
     * The earlier choice from the jobSort extra, with -1 meaning none. Any group tap clears both,
     * together with jobSortCode, so the highlight is only restored until the user starts browsing.
     */
    private int groupIndex = -1, childIndex = -1;//组别索引
    private String jobSortCode = "";
    /**
     * getChildView compares expandedChild with childPosition alone, and the group click handler
     * resets it to -1 whenever a different group opens.
     */
    private int expandedGroup = -1, expandedChild = -1;//当前展开的对象
    /**
     * The holder whose labels are currently shown. The row click handler uses it to close that row
     * before another one opens.
     */
    private ExpandAdapter.ChildHolder expandedHolder = null;//当前展开的childviewholder

    private void loadCategoryData() {
        try {

            // readStream returns an empty string on a null stream or a read failure, which skips
            // the parse below.
            String data = readStream(getResources().openRawResource(R.raw.enp_job_category_datas));
            //如果data不为空
            if (!TextUtils.isEmpty(data)) {
                categoryData = new JSONObject(data).optJSONArray("data");
            }

            getIntent().getStringExtra("whichPage");
            String jobSort = getIntent().getStringExtra("jobSort");

            if (!TextUtils.isEmpty(jobSort)) {
                // The extra must be a JSON object. A parse failure here, or a failure reading the
                // resource, lands in the catch, which finishes the screen.
                JSONObject object = new JSONObject(jobSort);
                // optInt defaults to -1, so a missing index leaves nothing to restore.
                groupIndex = object.optInt("group_index", -1);
                childIndex = object.optInt("child_index", -1);
                jobSortCode = object.optString("code");
            }

        } catch (Exception e) {
            finish();
            e.getLocalizedMessage();
        }
    }

    private void initViews() {

        //初始化titlebar
        initTitleBar("职位类别", "", true, false, "");

        expandListView = (ExpandableListView) findViewById(R.id.expadnListView);
        adapter = new ExpandAdapter();
        expandListView.setAdapter(adapter);

        //如果有已选的类别则自动展开并选中该项
        if (groupIndex >= 0 && childIndex >= 0 && !TextUtils.isEmpty(jobSortCode)) {
            expandListView.expandGroup(groupIndex);
            expandedGroup = groupIndex;
            expandedChild = childIndex;
            expandListView.setSelectedChild(expandedGroup, expandedChild, true);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    /**
     * Reads categoryData directly on every call instead of keeping a copy, so a count or view
     * always reflects the array loaded in onCreate.
     */
    class ExpandAdapter extends BaseExpandableListAdapter {

        class GroupHolder {
            public TextView titleView;
            public ImageView arrowView;
        }

        class ChildHolder {
            public TextView titleView;
            public ImageView arrowView;
            public AutoLineFeedWidget labelLayout;
        }

        @Override
        public int getGroupCount() {
            return categoryData.length();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group object must carry a "child" array, because the length is taken without a
            // null check.
            return categoryData.optJSONObject(groupPosition).optJSONArray("child").length();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categoryData.optJSONObject(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return categoryData.optJSONObject(groupPosition).optJSONArray("child").
                    optJSONObject(childPosition);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions that are only unique within one group, which is consistent
            // with hasStableIds returning false.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View view, ViewGroup viewGroup) {

            GroupHolder holder;
            View convertView = view;
            if (convertView == null) {

                holder = new GroupHolder();
                convertView = getLayoutInflater().inflate(R.layout.enp_activity_tree_list_group_layout, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_name_group);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_group);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.titleView.setText(categoryData.optJSONObject(groupPosition).optString("jobsort_name"));
            // The title colour and arrow follow isExpanded, using the same colours as
            // setHeaderExpanded for child rows.
            holder.titleView.setTextColor(Color.parseColor(isExpanded ? "#00c0c7" : "#666666"));
            holder.arrowView.setImageResource(isExpanded ? R.mipmap.enp_arrow_up_icon : R.mipmap.enp_blue_mod_btn_lowe);

            //设置group点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //重置选中项
                    childIndex = -1;
                    groupIndex = -1;
                    jobSortCode = "";

                    // Opening a different group collapses the previous one and drops its open row,
                    // so no child of the new group is drawn open because it shares a position
                    // number.
                    if (expandedGroup >= 0 && expandedGroup != groupPosition) {
                        expandListView.collapseGroup(expandedGroup);
                        expandedChild = -1;
                    } else {
                        expandedGroup = -1;
                    }

                    expandedGroup = groupPosition;
                    //展开或闭合
                    if (isExpanded) {
                        expandListView.collapseGroup(groupPosition);
                    } else {
                        expandListView.expandGroup(groupPosition);
                    }
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

            ChildHolder holder;
            final View convertView;
            if (view == null) {
                holder = new ChildHolder();
                convertView = getLayoutInflater().inflate(R.layout.enp_activity_tree_list_child_layout, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_name_child);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_child);
                holder.labelLayout = (AutoLineFeedWidget) convertView.findViewById(R.id.al_child);
                convertView.setTag(holder);
            } else {
                convertView = view;
                holder = (ChildHolder) view.getTag();
            }

            //如果当前展开的不是当前位置则收缩并删除label
            if (expandedChild != childPosition) {
                holder.labelLayout.removeAllViews();
                holder.labelLayout.setVisibility(View.GONE);
                setHeaderExpanded(holder, false);
            } else {
                // For the open row, labels are first rebuilt with the restored code if this is the
                // earlier choice. If that did not make them visible, they are added again with an
                // empty code, so none is highlighted.
                holder.labelLayout.removeAllViews();
                holder.labelLayout.setVisibility(View.GONE);
                expandChildIfSelected(holder, groupPosition, childPosition);
                if (holder.labelLayout.getVisibility() == View.GONE) {
                    expandedHolder = holder;
                    holder.labelLayout.setVisibility(View.VISIBLE);
                    addLabels(holder, categoryData.optJSONObject(groupPosition).optJSONArray("child")
                            .optJSONObject(childPosition).optJSONArray("child"), groupPosition, childPosition, "");
                    setHeaderExpanded(holder, true);
                }
            }

            // Set on every bind because recycled holders come back here too.
            holder.labelLayout.setSpacing(10, 10);
            holder.titleView.setText(categoryData.optJSONObject(groupPosition)
                    .optJSONArray("child").optJSONObject(childPosition).optString("jobsort_name"));

            // Final copy so the anonymous listener can use this row's holder.
            final ChildHolder holderCopy = holder;
            //holder必须用final修饰
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        //需要显示的标签
                        final JSONArray labels = categoryData.optJSONObject(groupPosition)
                        .optJSONArray("child").optJSONObject(childPosition).optJSONArray("child");
                        // The visibility of labelLayout is the only record of whether this row is
                        // open.
                        boolean hasExpanded = holderCopy.labelLayout.getVisibility() == View.VISIBLE;
                        setHeaderExpanded(holderCopy, !hasExpanded);

                        if (!hasExpanded) {

                            //先判断先前是否有展开,如果有展开项则先折叠
                            if (expandedChild >= 0 && expandedChild != childPosition) {
                                expandedHolder.labelLayout.removeAllViews();
                                expandedHolder.labelLayout.setVisibility(View.GONE);
                                setHeaderExpanded(expandedHolder, false);
                            } else {
                                expandedChild = -1;
                                expandedHolder = null;
                            }

                            expandedChild = childPosition;
                            expandedHolder = holderCopy;
                            holderCopy.labelLayout.setVisibility(View.VISIBLE);
                            addLabels(holderCopy, labels, groupPosition, childPosition, "");
                            // Rebinding runs getChildView again, which redraws the open row from
                            // expandedChild and closes every other visible row.
                            adapter.notifyDataSetChanged();
                        } else {
                            holderCopy.labelLayout.removeAllViews();
                            holderCopy.labelLayout.setVisibility(View.GONE);
                            expandedChild = -1;
                            expandedHolder = null;
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            // Children report as not selectable, so taps are handled only by the listeners set on
            // each row view.
            return false;
        }

        /**
         * isExpanded true draws the header as open, with the highlight colour, up arrow and "on"
         * triangle.
         */
        private void setHeaderExpanded(ChildHolder holder, boolean isExpanded) {
            holder.titleView.setTextColor(Color.parseColor((isExpanded ? "#00c0c7" : "#666666")));
            holder.arrowView.setImageResource(isExpanded ? R.mipmap.enp_arrow_up_icon : R.mipmap.enp_blue_mod_btn_lowe);
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(isExpanded ? R.mipmap.enp_triangle_right_on_con : R.mipmap.enp_triangle_right_off_con, 0, 0, 0);
        }

        /**
         * Only acts while an earlier choice is still pending, meaning childIndex and jobSortCode
         * come from the extra and no group tap has cleared them. It also needs the row to be that
         * choice and its labels to be hidden. It then passes jobSortCode so the matching label is
         * highlighted.
         */
        private void expandChildIfSelected(ChildHolder holder, int groupPosition, int childPosition) {

            try {
                if (childIndex >= 0 && !TextUtils.isEmpty(jobSortCode)
                        && childIndex == childPosition
                        && holder.labelLayout.getVisibility() == View.GONE) {

                    expandedChild = childPosition;
                    expandedHolder = holder;
                    //取出当前需要展开的labels
                    JSONArray labels = categoryData.optJSONObject(groupPosition)
                            .optJSONArray("child").optJSONObject(childPosition).optJSONArray("child");
                    expandedHolder.labelLayout.setVisibility(View.VISIBLE);
                    addLabels(expandedHolder, labels, groupPosition, childPosition, jobSortCode);
                    setHeaderExpanded(expandedHolder, true);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }

        }

        /**
         * The groupIndex and childIndex parameters hide the fields of the same names, so the label
         * taps report this row's positions, not the restored choice.
         */
        private void addLabels(ChildHolder holder, JSONArray labels, final int groupIndex, final int childIndex, String code) {

            try {
                for (int i = 0; i < labels.length(); i++) {

                    JSONObject labelObject = labels.optJSONObject(i);
                    View itemView = getLayoutInflater().inflate(R.layout.enp_dialog_search_list_more_condition_lable, null);

                    TextView labelView = (TextView) itemView.findViewById(R.id.tv_lable);

                    final String lockCode = labelObject.optString("jobsort");
                    final String name = labelObject.optString("jobsort_name");
                    labelView.setText(name);

                    String textColor = "#666666";
                    Drawable drawable;
                    //判断是否有code并且code是否跟lockCode相同
                    boolean hasLock = !TextUtils.isEmpty(code) && lockCode.equals(code);
                    if (hasLock) {
                        drawable = getResources().getDrawable(R.drawable.enp_shape_radius4_stoke_00c0c7_solid_ffffff);
                        textColor = "#00c0c7";
                    } else {
                        drawable = getResources().getDrawable(R.drawable.enp_shape_radius4_stoke_cccccc_solid_ffffff);
                    }

                    labelView.setTextColor(Color.parseColor(textColor));
                    labelView.setBackground(drawable);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // For example, group 1 and child 3 produce
                            // {'group_index':1,'child_index':3,'code':'…','name':'…'} with the
                            // label's jobsort and name. The single quotes are accepted by the
                            // lenient org.json parser.
                            String choiceJson = "{'group_index':" + groupIndex + ",'child_index':"
                                    + childIndex + ",'code':'" + lockCode + "','name':'" + name + "'}";

                            Intent intent = new Intent();
                            intent.putExtra("data", choiceJson);
                            // The result is set before finish so the caller receives it when this
                            // screen closes.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    holder.labelLayout.addView(itemView);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }

    /**
     * Sizes one buffer from available(), fills it with a single read and decodes it as UTF-8. The
     * stream is closed in finally whether or not the read succeeds.
     */
    public String readStream(InputStream inStream) {
        String result = "";
        if (inStream == null) {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }
        try {
            byte[] buffer = new byte[inStream.available()];
            inStream.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;

    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key through the same path as the title bar back button.
        onBackClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_tree_list);
        // Must run before initViews, because initViews uses the restored indexes and code to
        // expand and mark the earlier choice.
        loadCategoryData();
        initViews();
    }

}
