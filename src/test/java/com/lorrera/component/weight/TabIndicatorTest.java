/*
 * Checks the tab indicator's selection rules and its two-way link with a ViewPager. Titles become
 * clickable tab views in the indicator's first child. The selected-tab listener fires only when
 * the position actually changes, whether the change comes from a call, a tab click or the pager.
 */
package com.lorrera.component.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabIndicatorTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static ViewGroup tabRow(TabIndicator indicator) {
        // The tabs sit in the indicator's first child, one child per title, in order.
        return (ViewGroup) indicator.getChildAt(0);
    }

    @Test
    public void listenerHearsOnlyChangesAndNewTitlesStartUnselected() {
        TabIndicator indicator = new TabIndicator(activity);
        List<Integer> changes = new ArrayList<>();
        indicator.setOnTabSelectedListener(changes::add);
        indicator.setTabTitles(Arrays.asList("全部", "新招呼", "沟通中"));
        assertEquals(Arrays.asList("全部", "新招呼", "沟通中"), indicator.getTabTitles());

        indicator.setSelectedTab(0);
        // Selecting the current tab again is not a change, so the listener hears 0 only once.
        indicator.setSelectedTab(0);
        tabRow(indicator).getChildAt(2).performClick();
        // 5 is past the last of three tabs, so the call is ignored and nothing is reported.
        indicator.setSelectedTab(5);
        assertEquals(Arrays.asList(0, 2), changes);
        assertEquals(2, indicator.getCurrTabPosition());
        assertTrue(tabRow(indicator).getChildAt(2).isSelected());

        // a new title list starts over, so selecting the first tab is a change again
        indicator.setTabTitles(Arrays.asList("推荐", "最新"));
        indicator.setSelectedTab(0);
        assertEquals(Arrays.asList(0, 2, 0), changes);
    }

    @Test
    public void tabsAndPagesFollowEachOther() {
        ViewPager pager = new ViewPager(activity);
        // A two-page adapter: instantiateItem adds its page to the container and isViewFromObject
        // matches by identity, as PagerAdapter requires.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
        });
        TabIndicator indicator = new TabIndicator(activity);
        indicator.setTabTitles(Arrays.asList("企业探秘", "企业库"));
        indicator.setupWithViewPager(pager);
        List<Integer> changes = new ArrayList<>();
        // The listener is set after setupWithViewPager, so only the changes below are recorded.
        indicator.setOnTabSelectedListener(changes::add);

        tabRow(indicator).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, indicator.getCurrTabPosition());
        assertEquals(Arrays.asList(1, 0), changes);
    }
}
