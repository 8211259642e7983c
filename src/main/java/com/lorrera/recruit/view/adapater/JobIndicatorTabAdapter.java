/*
 * Supplies the tabs of a job tab indicator, where each tab carries a title and an integer type.
 * createViewHolder inflates the tab layout, and bindViewHolder shows a hot badge, a free badge or
 * no badge according to that type. The tab list lives in the base class, and getTabs and
 * replaceTabs hand it out and overwrite it directly.
 */
package com.lorrera.recruit.view.adapater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.component.weight.TabIndicator;
import com.lorrera.recruit.R;

import java.util.List;

public class JobIndicatorTabAdapter extends TabIndicator.TabAdapter<JobIndicatorTabAdapter.JobTabItem, JobIndicatorTabAdapter.JobTabViewHolder> {

    public static class JobTabItem extends TabIndicator.Tab {
        /**
         * Defaults to 0, which bindViewHolder treats like any value other than 1 or 2, so the tab
         * gets no badge.
         */
        private int tabType = 0;

        public JobTabItem(String title, int type) {
            super(title);
            tabType = type;
        }

        public int getType() {
            return tabType;
        }
    }

    public JobIndicatorTabAdapter(List<JobTabItem> list) {
        super(list);
    }

    @Override
    protected TabIndicator.TabViewHolder createViewHolder(Context context, ViewGroup group) {
        return new JobTabViewHolder(LayoutInflater.from(context).inflate(R.layout.enp_home_job_indicator_tab, group, false));
    }

    /**
     * Returns the inherited list itself, so changes the caller makes alter the tabs this adapter
     * binds.
     */
    public List<JobTabItem> getTabs() {
        return tabs;
    }

    @Override
    protected void bindViewHolder(JobTabViewHolder vh, int position, boolean selected) {
        JobTabItem item = getTab(position);
        // Type 1 shows the "hot" badge, type 2 the "free" badge
        if (item.getType() == 1) {
            vh.freeIcon.setImageResource(R.mipmap.enp_home_hot_icon);
            vh.freeIcon.setVisibility(View.VISIBLE);
        } else if (item.getType() == 2) {
            vh.freeIcon.setImageResource(R.mipmap.enp_home_free_icon);
            vh.freeIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a tab without a badge keeps no empty space where the
            // badge would be.
            vh.freeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Empties and refills the existing list in place, so the same list object stays in use.
     * Nothing here asks the indicator to redraw.
     */
    public void replaceTabs(List<JobTabItem> list) {
        tabs.clear();
        tabs.addAll(list);
    }

    static class JobTabViewHolder extends TabIndicator.TabViewHolder {
        private TextView titleText;
        private ImageView freeIcon;

        public JobTabViewHolder(View view) {
            super(view);
            // The title id comes from the component library's resources, while the badge id comes
            // from this app's resources.
            titleText = view.findViewById(com.lorrera.component.R.id.tv_tab);
            freeIcon = view.findViewById(R.id.iv_free);
        }

        @Override
        public TextView getTitleView() {
            return titleText;
        }
    }
}
