/*
 * Runs a four-page onboarding ViewPager with a row of four indicator dots. onCreate sets the
 * layout first, so that initPages can find the dots and pager in it. initPages inflates every page
 * once into the pages list, and the adapter adds and removes those same View instances as the user
 * swipes. Selecting a page repaints the dots. The button on the last page clears the account
 * token, records that the guide was seen, and launches login.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.LoginStarter;
import com.lorrera.recruit.utils.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * App引导界面
 */

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {


    private ViewPager pager;
    /**
     * The list index equals the pager position, and the adapter hands out these same instances
     * instead of inflating new ones.
     */
    private List<View> pages = new ArrayList<>();      // 缓存的 View
    private LinearLayout indicatorLayout;           // 儲存小圓點的容器
    private View circleFirst, circleSecond, circleThird, circleFourth;  //小圓點

    // 点击事件
    private void finishGuide() {
        // Stores an empty token and sets the guide flag before login is launched.
        AppPrefs.setAccountToken("");
        AppPrefs.setGuideFlag(true);
        LoginStarter.launchLogin(this, true);
    }

    // 将要显示的page缓存在pages列表中
    private void initPages() {

        LayoutInflater inflater = LayoutInflater.from(this);
        pages.add(inflater.inflate(R.layout.enp_activity_guide_first_page, null));
        pages.add(inflater.inflate(R.layout.enp_activity_guide_second_page, null));
        pages.add(inflater.inflate(R.layout.enp_activity_guide_three_page, null));
        pages.add(inflater.inflate(R.layout.enp_activity_guide_four_page, null));

        // The dots belong to the activity layout, not to a page, so setContentView must run before
        // this lookup.
        circleFirst = findViewById(R.id.view_circle_first);
        circleSecond = findViewById(R.id.view_circle_second);
        circleThird = findViewById(R.id.view_circle_three);
        circleFourth = findViewById(R.id.view_circle_four);

        indicatorLayout = (LinearLayout) findViewById(R.id.ll_circle);

        pager = (ViewPager) findView(R.id.viewPager);
        pager.setAdapter(new GuidePagerAdapter());

        pager.addOnPageChangeListener(this);

        // The finish button is looked up inside the last page's own view, because that page is not
        // part of the activity layout.
        View btn = pages.get(pages.size() - 1).findViewById(R.id.btn_goMainActivity);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_guide);
        initPages();
    }

    // ViewPager -> Adapter
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page View itself as the key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // 更新指示器
    private void updateIndicator(int index) {

        // Index 3 is the last of the four pages, where the indicator row is hidden. The dots only
        // change when a page is selected, so the first page keeps the drawables set in the layout.
        indicatorLayout.setVisibility(index == 3 ? View.GONE : View.VISIBLE);

        // Each call gives the select drawable to exactly one dot, the one at index, and the
        // default drawable to the other three.
        circleFirst.setBackground(getResources().getDrawable(index == 0 ? R.drawable.enp_shape_guide_circle_select : R.drawable.enp_shape_guide_circle_default));
        circleSecond.setBackground(getResources().getDrawable(index == 1 ? R.drawable.enp_shape_guide_circle_select : R.drawable.enp_shape_guide_circle_default));
        circleThird.setBackground(getResources().getDrawable(index == 2 ? R.drawable.enp_shape_guide_circle_select : R.drawable.enp_shape_guide_circle_default));
        circleFourth.setBackground(getResources().getDrawable(index == 3 ? R.drawable.enp_shape_guide_circle_select : R.drawable.enp_shape_guide_circle_default));
    }
}
