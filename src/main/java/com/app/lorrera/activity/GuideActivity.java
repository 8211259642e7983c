/*
 * Shows a looping, auto-advancing pager of three guide pages with a dot indicator, and lets the
 * user enter either the recruiter side or the job-seeker side of the app. The adapter reports an
 * effectively endless count and maps each position onto six inflated views by modulo. Paging
 * starts far from position 0 so the user can swipe both ways. A handler advances one page every
 * two seconds, and each page change restarts that timer and updates the dots. Choosing a role
 * stores the guide flag and the app mode before opening the matching login or main screen.
 */
package com.app.lorrera.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;
import com.basic.appswitch.AppSwitchHelper;
import com.lorrera.recruit.utils.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private View firstPoint, secondPoint, thirdPoint;

    /**
     * Holds each guide layout twice, six views in all, so the current page and its two neighbours
     * map to different view instances.
     */
    private List<View> pageViews = new ArrayList<View>();
    private ViewPageAdapter pageAdapter = null;
    private ViewPager viewPager;

    private int[] guidePageLayouts = new int[]{
            R.layout.activity_guide_item1,
            R.layout.activity_guide_item2,
            R.layout.activity_guide_item3
    };

    private Handler autoScrollHandler = new Handler();

    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Moves one page forward; the next post is scheduled from onPageSelected, not here.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initStatusBar(R.color.white);
        initViews();
        initPages();
    }

    private void initViews() {
        findClickableView(R.id.btn_boss, true);
        findClickableView(R.id.btn_jobSeeker, true);

        firstPoint = findViewSafely(R.id.view_pagePoint1);
        secondPoint = findViewSafely(R.id.view_pagePoint2);
        thirdPoint = findViewSafely(R.id.view_pagePoint3);

        viewPager = (ViewPager) findViewSafely(R.id.viewPager);
        pageAdapter = new ViewPageAdapter();
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    private void initPages() {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < guidePageLayouts.length * 2; i++) {
            pageViews.add(inflater.inflate(guidePageLayouts[i % guidePageLayouts.length], null));
        }
        pageAdapter.notifyDataSetChanged();
        // Starts at 300, far from 0. Both 300 % 6 and 300 % 3 are 0, so the first layout and the
        // first dot show.
        viewPager.setCurrentItem(guidePageLayouts.length * 100);
        autoScrollHandler.postDelayed(autoScrollTask, 2000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_boss:
                UserPreferences.setGuideFlag(true);
                AppSwitchHelper.getInstance().setCompanyAppRunning(true);
                // The recruiter login starts with no stored account token.
                AppPrefs.setAccountToken("");
                CommonUtils.startActivity(this, com.lorrera.recruit.view.LoginActivity.class);
                finish();
                break;
            case R.id.btn_jobSeeker:
                UserPreferences.setGuideFlag(true);
                AppSwitchHelper.getInstance().setCompanyAppRunning(false);
                // Without a user id the login screen opens with a flag and this screen stays in
                // the back stack. Otherwise the main screen opens and this one finishes.
                boolean needFinish = true;
                if (TextUtils.isEmpty(UserPreferences.getUserId())) {
                    needFinish = false;
                    LoginActivity.launchWithFlag(this, true);
                } else {
                    CommonUtils.startActivity(this, MainActivity.class);
                }
                if (needFinish) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // the back key is swallowed on the guide screen
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes any pending scroll so the task does not touch the pager after the activity is
        // gone.
        autoScrollHandler.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The dot index is the position modulo three, so position 304 lights the second dot.
        switch (position % guidePageLayouts.length) {
            case 0:
                firstPoint.setBackgroundResource(R.drawable.guide_page_selected_point);
                secondPoint.setBackgroundResource(R.drawable.guide_page_unselected_point);
                thirdPoint.setBackgroundResource(R.drawable.guide_page_unselected_point);
                break;
            case 1:
                firstPoint.setBackgroundResource(R.drawable.guide_page_unselected_point);
                secondPoint.setBackgroundResource(R.drawable.guide_page_selected_point);
                thirdPoint.setBackgroundResource(R.drawable.guide_page_unselected_point);
                break;
            case 2:
                firstPoint.setBackgroundResource(R.drawable.guide_page_unselected_point);
                secondPoint.setBackgroundResource(R.drawable.guide_page_unselected_point);
                thirdPoint.setBackgroundResource(R.drawable.guide_page_selected_point);
                break;
            default:
                break;
        }
        // Restarting the delay here means a manual swipe also resets the two-second wait.
        autoScrollHandler.removeCallbacks(autoScrollTask);
        autoScrollHandler.postDelayed(autoScrollTask, 2000);
    }

    public class ViewPageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position modulo six picks the view, so 301 gives the second view, which shows the
            // second layout.
            View view = pageViews.get(position % pageViews.size());
            // A view still attached to another parent is detached first, since Android lets a view
            // have only one parent.
            if (view.getParent() == null) {
                container.addView(view);
            } else if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view);
            }

            return view;
        }

        @Override
        public int getCount() {
            // The count is effectively endless, so swiping never reaches an end in practice.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
