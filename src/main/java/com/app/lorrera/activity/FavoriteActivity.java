/*
 * A two-tab favorites screen: a ViewPager holds AttentionEnterpriseFragment and
 * MyCollectionJobFragment. The TabIndicator follows the pager and also switches it when a tab is
 * selected. Back is first offered to the visible fragment if it implements
 * ShieldCompanyIndustryActivity.BackPressHandler. The activity closes only when that handler is
 * absent or returns false.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.FragmentViewPagerAdapter;
import com.lorrera.component.weight.TabIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 */
public class FavoriteActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabIndicator tabIndicator;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_favorite);
        this.initStatusBar(R.color.white);
        viewPager = (ViewPager) this.findViewSafely(R.id.viewpager);
        tabIndicator = (TabIndicator) this.findViewSafely(R.id.ti_shieldPage);
        this.findClickableView(R.id.iv_back, true);
        fragments.clear();
        fragments.add(new AttentionEnterpriseFragment());
        fragments.add(new MyCollectionJobFragment());
        viewPager.setAdapter(new FragmentViewPagerAdapter(fragments, getSupportFragmentManager()));
        tabIndicator.setOnTabSelectedListener(index -> {
            //监听选择
            switchTab(index);
        });
        tabIndicator.bindViewPager(viewPager);
    }

    /**
     * 切换到指定的TAB
     */
    private void switchTab(int index) {
        this.viewPager.setCurrentItem(index);
    }

    @Override
    public void onBackPressed() {
        // The pager position indexes fragments directly, because the adapter was built from the
        // same list.
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (!(fragment instanceof ShieldCompanyIndustryActivity.BackPressHandler) || !((ShieldCompanyIndustryActivity.BackPressHandler) fragment).handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int resId = view.getId();
        if (resId == R.id.iv_back) {
            // The toolbar back button goes through onBackPressed, so it gets the same
            // fragment-first handling.
            onBackPressed();
        }
    }
}
