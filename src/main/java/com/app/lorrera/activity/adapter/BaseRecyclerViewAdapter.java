/*
 * Base RecyclerView adapter that lays rows out as an optional header row at position 0, data rows
 * from a subclass interleaved with custom rows, and an optional footer row last. Each custom row
 * stores its adapter position when added, and getItemCount, getItemViewType and getDataPosition
 * use those positions to tell custom rows from data rows and to map an adapter position back to a
 * data index. View type 1 marks the header, 3 the footer, 0 a data row and any other number a
 * custom row built from its own layout. Subclasses supply getDataCount, createDefaultViewHolder
 * and bindDataViewHolder.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lorrera.R;
import com.app.lorrera.utils.ErrorChecker;
import com.app.lorrera.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/** 给RecyclerView 带有Header 和 Footer 的适配器 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** 是否有尾部View */
    private boolean hasFooter = true;
    /**
     * Captured from the parent in onCreateViewHolder, so it stays null until the first row is
     * created.
     */
    private RecyclerView recyclerView;
    /** 头列表 */
    private List<View> headerViews = new ArrayList<View>();
    /** 类型集合 */
    private List<CustomViewType> customViewTypes = new ArrayList<CustomViewType>();

    /**
     * 创建默认数据条目的容器(由子类实现)
     *
     * @param viewGroup 父布局
     * @return
     */
    protected abstract DefaultViewHolder createDefaultViewHolder(@NonNull ViewGroup viewGroup);

    /** 默认数据条目的容器 */
    public static class DefaultViewHolder extends RecyclerView.ViewHolder {
        public DefaultViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** 自定义条目类型 */
    public static class CustomViewType<T> {
        public int type;
        public T data;
        public int layoutRes;
        /**
         * Adapter position, set by insertCustomViewType; dataPosition is the data index this row
         * is placed before.
         */
        public int position;
        public int dataPosition;

        public CustomViewType(int dataPosition, int type, T object, @LayoutRes int layoutRes) {
            this.dataPosition = dataPosition;
            this.type = type;
            this.data = object;
            this.layoutRes = layoutRes;
        }

        @Override
        public String toString() {
            return "CustomViewType{" +
                    "type=" + type +
                    ", object=" + data +
                    ", holderLayoutRes=" + layoutRes +
                    ", position=" + position +
                    ", dataPosition=" + dataPosition +
                    '}';
        }
    }

    /**
     * The new row's position is the header row, plus every existing custom row placed before an
     * earlier data index, plus its own data index; rows at the same or a later data index move
     * down one. With a header and a custom row at data index 2 (position 3), adding one at data
     * index 1 gives 1 + 0 + 1 = 2 and moves the old row to 4. The header counts only if one exists
     * at this call.
     */
    private void insertCustomViewType(CustomViewType customViewType) {
        //计算新条目的位置，并后移之后的自定义条目
        int dataPosition = customViewType.dataPosition;

        int newPosition = 0;
        if (hasHeader()) newPosition++;
        for (int i = 0; i < customViewTypes.size(); i++) {
            CustomViewType item = customViewTypes.get(i);
            if (item.dataPosition < dataPosition) {
                newPosition++;
            } else {
                item.position++;
            }
        }
        newPosition += customViewType.dataPosition;

        customViewType.position = newPosition;

        customViewTypes.add(customViewType);
    }
    /**
     * 获取填充器
     *
     * @param context 载体
     * @return
     */
    private LayoutInflater getInflater(Context context) {
        if (context != null) {
            return LayoutInflater.from(context);
        }
        return null;
    }

    /**
     * 统计插入位置在数据范围内的自定义条目数量
     */
    private int countCustomViewsBeforeData() {
        int count = 0;
        for (CustomViewType customViewType : customViewTypes) {
            // A custom row whose data index is at or past the data count, such as one placed
            // before index 5 with 5 items, is left out of the total.
            if (customViewType.dataPosition < getDataCount()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 添加一个自定义条目
     *
     * @param layoutRes 条目的布局
     * @param dataPosition 插入到该数据下标之前
     * @param type 条目类型
     * @param object 绑定的对象
     * @param <T>
     */

    public <T> void addCustomViewType(int layoutRes, int dataPosition, int type, T object) {
        // Null objects are ignored and a zero layoutRes is reported to ErrorChecker. Adding at the
        // same data index as an existing row puts the new one before it. Nothing is notified, so
        // callers refresh afterwards.
        if (object == null) return;
        ErrorChecker.checkCondition(layoutRes == 0, "layoutId 不能为0");
        CustomViewType customViewType = new CustomViewType<>(dataPosition, type, object, layoutRes);
        insertCustomViewType(customViewType);
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout headerLayout;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            this.headerLayout = itemView.findViewById(R.id.ll_header);
        }
    }
    /**
     * 获取 数据的 总数
     *
     * @return 适配器数据总数
     */
    public abstract int getDataCount();

    /**
     * 添加一个头布局
     *
     * @param view 需要添加进去的头层次
     */

    public void addHeaderView(View view) {
        // All header views share the one row at position 0, so the header adds a single row
        // however many views it holds: only the first view inserts it, a later one rebinds it.
        headerViews.add(view);
        if (headerViews.size() > 1) notifyDataSetChanged(); else notifyItemInserted(0);
    }

    /**
     * Nothing is notified here, so a refresh should follow.
     */
    public void clearCustomViewTypes() {
        customViewTypes.clear();
    }

    /**
     * 是否有头View
     *
     * @return
     */
    private boolean hasHeader() {
        return headerViews.size() > 0;
    }

    /**
     * 加载更多的尾布局容器
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout footerLayout;
        public ProgressBar progressBar;
        public TextView hintText;

        private LoadMoreViewHolder(View itemView) {
            super(itemView);
            footerLayout = (LinearLayout) itemView.findViewById(R.id.ll_footerLoadMore);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_footerProgressBar);
            hintText = (TextView) itemView.findViewById(R.id.tv_footerHint);
        }
    }

    /**
     * 自定义View 的容器
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View itemView, CustomViewType customViewType) {
            super(itemView);
        }
    }

    protected CustomViewHolder createCustomViewHolder(View view, CustomViewType customViewType) {
        return new CustomViewHolder(view, customViewType);
    }

    /**
     * 查找指定 类型集合
     *
     * @param position 指定位置
     * @return
     */

    protected CustomViewType findCustomViewType(int position) {
        // Linear search by stored position; returns null for header, footer and data rows.
        for (CustomViewType customViewType : customViewTypes) {
            if (customViewType.position == position) return customViewType;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Data rows plus one row for all header views, one for the footer, and each custom row
        // inside the data range; 10 items with a header, a footer and two in-range custom rows
        // give 14.
        int headerCount = (hasHeader() ? 1 : 0);
        int footerCount = (hasFooter ? 1 : 0);
        return getDataCount() + headerCount + footerCount + countCustomViewsBeforeData();
    }

    /**
     * 获得类型项
     *
     * @param position 下标
     * @return 1为头部，3为尾部，0为默认数据，其余为自定义类型
     */
    @Override
    public int getItemViewType(int position) {
        // Header and footer checks come first, so custom types must not reuse 0, 1 or 3 or their
        // rows would be taken for built-in ones.
        if (hasHeader() && position == 0) {
            return 1;
        }
        if (hasFooter && position == getItemCount() - 1) {
            return 3;
        }
        CustomViewType customViewType = findCustomViewType(position);
        if (customViewType != null) {
            return customViewType.type;
        }
        return 0;//返回的是默认值
    }

    /**
     * 获取Recyclerview
     *
     * @return
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 获得条目位置对应的数据下标，自定义条目的位置返回-1
     *
     * @param dataPosition 条目所在的位置
     * @return
     */
    public int getDataPosition(int dataPosition) {
        // Subtracts the header row and every custom row before the given position; with a header
        // and one custom row at position 2, position 3 maps to data index 3 - 2 = 1 and position 2
        // returns -1. A negative result, as for the header row itself, is clamped to 0.
        int position = 0;
        if (hasHeader()) position += 1;
        for (int i = 0; i < customViewTypes.size(); i++) {
            CustomViewType customViewType = customViewTypes.get(i);
            if (customViewType.position < dataPosition) {
                //position 在数据下标之前
                position++; //所以数据的 所在 的下标需要加 1
            } else if (customViewType.position == dataPosition) {
                //当前位置是 自定义控件的 位置
                return -1;
            }
        }
        //返回当前位置减去额外的位置
        position = dataPosition - position;
        return position >= 0 ? position : 0;
    }

    /**
     * 刷新布局 重新获得 数据
     */
    public void refreshData(boolean moveIndexTop) {
        // Scrolling needs the RecyclerView captured in onCreateViewHolder, so it is skipped until
        // a row has been created.
        if (moveIndexTop && getRecyclerView() != null) getRecyclerView().scrollToPosition(0);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's current adapter position rather than the passed position.
        int adapterPosition = holder.getAdapterPosition();
        switch ((getItemViewType(adapterPosition))) {
            case 1://如果是头部返回
                //绑定头部数据
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The header row holds a 1px invisible spacer followed by the header views. It is
                // rebuilt only when that count is off, which includes the first bind after
                // onCreateViewHolder added the views without the spacer. Each header view is first
                // taken out of the row that holds it, which may be another header holder's.
                if (headerViewHolder.headerLayout.getChildCount() != headerViews.size() + 1) {
                    headerViewHolder.headerLayout.removeAllViews();
                    View view = new View(recyclerView.getContext());
                    //第一个添加一个空格
                    headerViewHolder.headerLayout.addView(view);
                    // addView gave the spacer default LinearLayout params, so its height can be
                    // set to 1px after adding.
                    view.getLayoutParams().height = 1;
                    view.setVisibility(View.INVISIBLE);
                    //添加头布局
                    for (View headerView : headerViews) {
                        if (headerView.getParent() != null) ((ViewGroup) headerView.getParent()).removeView(headerView);
                        headerViewHolder.headerLayout.addView(headerView);
                    }
                }
                break;
            case 0:
                // 正常数据绑定
                int dataPosition = getDataPosition(adapterPosition); //获取数据的 的 下标
                // Only in-range data indexes reach the subclass; -1 from a custom position or an
                // index past getDataCount is skipped.
                if (dataPosition >= 0 && dataPosition < getDataCount()) {
                    bindDataViewHolder((DefaultViewHolder) holder, adapterPosition, dataPosition);
                }
                break;
            case 3://footer
                break;
            default://其他类型
                CustomViewType customViewType = findCustomViewType(adapterPosition);
                if (customViewType != null) {
                    bindCustomViewHolder((CustomViewHolder) holder, customViewType, adapterPosition);
                }
                break;
        }

    }

    public abstract void bindDataViewHolder(@NonNull DefaultViewHolder holder, int position, int dataPosition);


    /**
     * Does nothing by default; subclasses override it to fill custom rows.
     */
    public void bindCustomViewHolder(@NonNull CustomViewHolder holder, @NonNull CustomViewType customViewType, int position) {
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every row is created with the same parent, so the cast records the RecyclerView the
        // adapter is attached to.
        recyclerView = (RecyclerView) viewGroup;
        LayoutInflater layoutInflater = getInflater(recyclerView.getContext());
        //底部显示
        if (viewType == 3) {

            LoadMoreViewHolder loadMoreViewHolder = new LoadMoreViewHolder(layoutInflater.inflate(R.layout.item_up_pull_refresh_footer, viewGroup, false));
            // An XRecyclerView takes the footer holder for its load-more display; any other
            // RecyclerView keeps the footer row but hides its content.
            if (recyclerView instanceof XRecyclerView) {
                ((XRecyclerView) recyclerView).setLoadMoreViewHolder(loadMoreViewHolder);
            } else {
                loadMoreViewHolder.footerLayout.setVisibility(View.GONE);
            }
            return loadMoreViewHolder;
        } else if (viewType == 1) {
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(layoutInflater.inflate(R.layout.item_job_list_header, viewGroup, false));
            // Header views are moved out of any earlier parent before being added, since a view
            // can have only one parent.
            for (View headerView : headerViews) {
                if (headerView.getParent() != null) ((ViewGroup) headerView.getParent()).removeView(headerView);
                headerViewHolder.headerLayout.addView(headerView);
            }
            return headerViewHolder;
        } else if (viewType == 0) {
            return createDefaultViewHolder(viewGroup);
        } else {
            CustomViewType customViewType = null;
            // Keeps the last entry with a matching type, so custom rows that share a type should
            // share a layout.
            for (int i = 0; i < customViewTypes.size(); i++) {
                CustomViewType item = customViewTypes.get(i);
                if (item.type == viewType) {
                    customViewType = customViewTypes.get(i);
                }
            }
            if (customViewType != null && customViewType.layoutRes != 0) {
                View view = layoutInflater.inflate(customViewType.layoutRes, viewGroup, false);
                return createCustomViewHolder(view, customViewType);
            } else {
                //解析异常显示默认的布局
                return createDefaultViewHolder(viewGroup);
            }
        }
    }

    /**
     * 设置是否有尾部
     *
     * @param hasFooter
     */
    public void setFooterEnabled(boolean hasFooter) {
        // Changes what getItemCount and getItemViewType return without notifying, so a refresh
        // such as refreshData should follow.
        this.hasFooter = hasFooter;
    }
}
