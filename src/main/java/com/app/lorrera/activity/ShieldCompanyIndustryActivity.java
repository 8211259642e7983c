/*
 * Hosts two pages, ShieldCompanyFragment and ShieldIndustryFragment, in a ViewPager tied to a
 * TabIndicator, and opens on the page chosen by an intent extra. Each back press, from the system
 * or the back icon, goes first to the visible page if it implements BackPressHandler, and the
 * activity closes only when that page does not consume it.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.FragmentViewPagerAdapter;
import com.lorrera.component.weight.TabIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * description：屏蔽相关列表页
 */
public class ShieldCompanyIndustryActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabIndicator tabIndicator;
    /**
     * The index in this list equals the ViewPager position (0 company, 1 industry), which
     * onBackPressed relies on to find the visible page.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * 选择某一页
     */
    private void selectPage(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = fragments.get(viewPager.getCurrentItem());
        boolean canExit = true;
        if (currentFragment instanceof BackPressHandler) {
            BackPressHandler backPressHandler = (BackPressHandler) currentFragment;
            // handleBackPress returns true when the page consumed the press, so canExit becomes
            // false and the activity stays open.
            canExit = !backPressHandler.handleBackPress();
        }
        if (canExit) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shield_company_industry);
        initStatusBar(R.color.white);
        viewPager = (ViewPager) findViewSafely(R.id.viewpager);
        tabIndicator = (TabIndicator) findViewSafely(R.id.ti_shieldPage);
        findClickableView(R.id.iv_back, true);
        // Cleared first so the list holds exactly the two pages, in tab order, before the adapter
        // reads it.
        fragments.clear();
        fragments.add(new ShieldCompanyFragment());
        fragments.add(new ShieldIndustryFragment());
        viewPager.setAdapter(new FragmentViewPagerAdapter(fragments, getSupportFragmentManager()));
        tabIndicator.setOnTabSelectedListener(position -> {
            selectPage(position);
        });
        tabIndicator.bindViewPager(viewPager);

        String tabType = getIntent().getStringExtra("intent_request_page");
        // Only the exact value "page_shield_company" opens page 0; any other value, including a
        // missing extra (null), opens page 1.
        if (TextUtils.equals(tabType, "page_shield_company")) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Implemented by a page that wants to intercept back presses; return true to keep the activity
     * open.
     */
    public interface BackPressHandler {
        boolean handleBackPress();
    }
}
