/*
 * Draws a horizontal, scrollable row of tab views from a TabAdapter and keeps one index,
 * currTabPosition, as the selection. setAdapter builds a holder per tab and wires each click to
 * setSelectedTab. setSelectedTab stores the index, restyles every tab through refreshTabs, scrolls
 * the tab to the centre, turns a bound ViewPager and reports a new index to the listener.
 * bindViewPager feeds page changes back into setSelectedTab. That re-entry stops because the
 * nested call finds the index already current, so it neither turns the pager again nor reports a
 * change.
 */
package com.lorrera.component.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorrera.component.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable row of tabs. The tabs come from setTabTitles, an adapter, or the ti_titles array of
 * the layout. Selecting another tab (by touch, by code or by the bound ViewPager) highlights it,
 * turns the bound ViewPager to it and tells the listener; selecting the current tab again only
 * highlights it.
 */
public class TabIndicator extends HorizontalScrollView {

    /**
     * Runs last in setSelectedTab, after the tabs are restyled and the bound pager has been
     * turned.
     */
    public interface OnTabSelectedListener {
        void onTabChanged(int index);
    }

    /**
     * Holds only the title text; setAdapter writes it into each holder's title view and
     * getTabTitles reads it back.
     */
    public static class Tab {
        private final String title;

        public Tab(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * itemView is what gets added to the row and takes the click. getTitleView must return a
     * TextView that can be styled, because setAdapter sets its text and refreshTabs sets its
     * selected state, colour and typeface.
     */
    public abstract static class TabViewHolder {
        public final View itemView;

        public TabViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public abstract TextView getTitleView();
    }

    public abstract static class TabAdapter<T extends Tab, VH extends TabViewHolder> {
        protected List<T> tabs;

        public TabAdapter(List<T> tabs) {
            this.tabs = tabs;
        }

        public T getTab(int position) {
            return tabs.get(position);
        }

        public int getCount() {
            return tabs == null ? 0 : tabs.size();
        }

        protected abstract TabViewHolder createViewHolder(Context context, ViewGroup group);

        /**
         * Called for every tab on each refresh, after the built-in selected or unselected styling,
         * so whatever a subclass sets here wins.
         */
        protected abstract void bindViewHolder(VH holder, int position, boolean selected);
    }

    /**
     * Adapter behind setTabTitles and the ti_titles attribute: plain centred TextViews styled only
     * by refreshTabs.
     */
    private static class TitleAdapter extends TabAdapter<Tab, TitleHolder> {
        TitleAdapter(List<Tab> tabs) {
            super(tabs);
        }

        @Override
        protected TabViewHolder createViewHolder(Context context, ViewGroup group) {
            TextView title = new TextView(context);
            // Converts 12dp to pixels. At a density of 3.0 this gives 36 px left and right and 18
            // px top and bottom.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            title.setPadding(padding, padding / 2, padding, padding / 2);
            title.setGravity(Gravity.CENTER);
            return new TitleHolder(title);
        }

        /**
         * Nothing to add here: the holder's only view is the title, and refreshTabs has already
         * styled it.
         */
        @Override
        protected void bindViewHolder(TitleHolder holder, int position, boolean selected) {
        }
    }

    private static class TitleHolder extends TabViewHolder {
        TitleHolder(View itemView) {
            super(itemView);
        }

        @Override
        public TextView getTitleView() {
            // The holder's view is itself the title, so this cast holds for every view made by
            // createViewHolder.
            return (TextView) itemView;
        }
    }

    private final LinearLayout tabLayout;
    /**
     * One holder per tab, in tab order; its indices are the only positions setSelectedTab accepts.
     */
    private final List<TabViewHolder> holders = new ArrayList<>();
    private TabAdapter adapter;
    private OnTabSelectedListener listener;
    private ViewPager viewPager;
    /**
     * -1 means no tab is selected, so refreshTabs styles every tab as unselected.
     */
    private int currTabPosition = -1;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        // The LinearLayout is the scroll view's single child, as HorizontalScrollView requires.
        // Its wrap_content width lets it grow wider than the screen, which is what makes the row
        // scroll.
        addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabIndicator);
        CharSequence[] titles = a.getTextArray(R.styleable.TabIndicator_ti_titles);
        a.recycle();
        if (titles != null) {
            List<String> list = new ArrayList<>();
            for (CharSequence title : titles) {
                list.add(title.toString());
            }
            setTabTitles(list);
            // The listener and the pager are still null here, so this only styles the first tab
            // and scrolls to it.
            setSelectedTab(0);
        }
    }

    public void setTabTitles(List<String> titles) {
        List<Tab> tabs = new ArrayList<>();
        for (String title : titles) {
            tabs.add(new Tab(title));
        }
        setAdapter(new TitleAdapter(tabs));
    }

    public List<String> getTabTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(adapter.getTab(i).getTitle());
        }
        return titles;
    }

    /**
     * Builds one view per tab; no tab is selected until setSelectedTab.
     */
    public void setAdapter(TabAdapter tabAdapter) {
        adapter = tabAdapter;
        // The index is reset before the new views exist, so it cannot point past the new tab
        // count. A later setSelectedTab(0) therefore counts as a change and reaches the listener.
        currTabPosition = -1;
        holders.clear();
        tabLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            TabViewHolder holder = adapter.createViewHolder(getContext(), tabLayout);
            holder.getTitleView().setText(adapter.getTab(i).getTitle());
            final int position = i;
            holder.itemView.setOnClickListener(v -> setSelectedTab(position));
            holders.add(holder);
            tabLayout.addView(holder.itemView);
        }
        refreshTabs();
    }

    @SuppressWarnings("unchecked")
    private void refreshTabs() {
        for (int i = 0; i < holders.size(); i++) {
            boolean selected = i == currTabPosition;
            TextView title = holders.get(i).getTitleView();
            title.setSelected(selected);
            title.setTextColor(selected ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            title.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            adapter.bindViewHolder(holders.get(i), i, selected);
        }
    }

    public void setSelectedTab(int index) {
        // Out-of-range indices are ignored with no callback. This includes -1 and any index given
        // before an adapter has built tabs.
        if (index < 0 || index >= holders.size()) {
            return;
        }
        boolean changed = index != currTabPosition;
        currTabPosition = index;
        refreshTabs();
        View tab = holders.get(index).itemView;
        // Posted so the tab has been laid out and has a left edge and a width. The offset centres
        // the tab: a tab at left 600 and width 200 in a view 1000 wide scrolls to 600 - (1000 -
        // 200) / 2 = 200.
        post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
        if (changed && listener != null) {
            listener.onTabChanged(index);
        }
    }

    public int getCurrTabPosition() {
        return currTabPosition;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Ties the tabs to the pages: turning a page selects its tab and selecting a tab turns to its
     * page.
     */
    public void bindViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedTab(position);
            }
        });
        // Matches the tab to the pager's page at once; if that differs from the current tab, the
        // listener is told.
        setSelectedTab(pager.getCurrentItem());
    }

    public void setupWithViewPager(ViewPager pager) {
        // Same as bindViewPager.
        bindViewPager(pager);
    }
}
