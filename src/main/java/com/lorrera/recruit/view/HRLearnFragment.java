/*
 * Shows a study screen with two tabs over a NoScrollViewPager that holds StudyActFragment and
 * StudyClassFragment. Tapping a tab calls selectTab, which moves the pager; a page change from the
 * pager calls selectTab back, so the tab styling and the page stay in step. The start center
 * button opens a drop-down menu popup. Each of its four entries opens an X5WebViewActivity with
 * UrlConfig.buildH5Url() plus a path suffix, then closes the menu. The root view is inflated once
 * and reused whenever the view is recreated.
 */
package com.lorrera.recruit.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.widget.NoScrollViewPager;

public class HRLearnFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private View rootView;

    private TextView studyActTab;
    private TextView studyClassTab;
    private TextView startCenterButton;
    private NoScrollViewPager pager;
    private PopupWindow menuPopup;

    /**
     * Puts the indicator drawable under the selected tab and colors it blue. The call from
     * onPageSelected does not loop, because ViewPager reports a page selection only when the item
     * actually changes.
     */
    private void selectTab(int tabPosition) {

        int normalColor = getResources().getColor(R.color.enp_color_base_font);
        int selectedColor = getResources().getColor(R.color.enp_color_base_blue);

        Context context = getContext();
        // With no context, the tab drawables are skipped, but the text colors and the pager
        // position are still updated.
        if (context != null) {
            studyActTab.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, tabPosition == 0 ? ContextCompat.getDrawable(context, R.mipmap.enp_activity_piece_icon) : null);
            studyClassTab.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, tabPosition == 1 ? ContextCompat.getDrawable(context, R.mipmap.enp_activity_piece_icon) : null);
        }

        studyActTab.setTextColor(tabPosition == 0 ? selectedColor : normalColor);
        studyClassTab.setTextColor(tabPosition == 1 ? selectedColor : normalColor);

        pager.setCurrentItem(tabPosition);
    }

    private void dismissPopup() {
        // The popup may never have been built, and dismissing only applies when it is currently
        // showing.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    private void initViews() {

        studyActTab = rootView.findViewById(R.id.tv_studyAct);
        studyClassTab = rootView.findViewById(R.id.tv_studyClass);
        startCenterButton = rootView.findViewById(R.id.tv_startCenter);
        pager = rootView.findViewById(R.id.viewPager);

        studyActTab.setOnClickListener(this);
        studyClassTab.setOnClickListener(this);
        startCenterButton.setOnClickListener(this);

        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than to the activity.
        StudyPagerAdapter studyPagerAdapter = new StudyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(studyPagerAdapter);

        pager.addOnPageChangeListener(this);
    }

    private void showPopup() {

        // The popup is built once on the first tap and then reused for every later tap.
        if (menuPopup == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {

                menuPopup = new PopupWindow(activity);
                View view = LayoutInflater.from(activity).inflate(R.layout.enp_popup_window_study_center, null);
                menuPopup.setContentView(view);

                // Together with the background drawable set below, this lets a touch outside the
                // popup close it.
                menuPopup.setOutsideTouchable(true);
                menuPopup.setAnimationStyle(R.style.enp_Alert_Dialog);
                menuPopup.setBackgroundDrawable(ContextCompat.getDrawable(activity,R.mipmap.enp_study_core_backgound));
                menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                // Taps on the menu entries are handled by this fragment's onClick, like the tab
                // taps.
                view.findViewById(R.id.tv_hrLearnClass).setOnClickListener(this);
                view.findViewById(R.id.tv_hrLearnAction).setOnClickListener(this);
                view.findViewById(R.id.tv_classRecord).setOnClickListener(this);
                view.findViewById(R.id.tv_hrAccountManage).setOnClickListener(this);
            }
        }
        // The menu drops down from just below the start center button.
        menuPopup.showAsDropDown(startCenterButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View view) {

        int vId = view.getId();
        if (vId == R.id.tv_studyAct) {
            selectTab(0);
        } else if (vId == R.id.tv_studyClass) {
            selectTab(1);
        } else if (vId == R.id.tv_startCenter) {
            showPopup();
        } else if (vId == R.id.tv_hrLearnClass) {            // 我的课程
            // The menu is dismissed only after the web page activity has been started.
            AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", UrlConfig.buildH5Url()+  "get_my_buy_course");
            dismissPopup();
        } else if (vId == R.id.tv_hrLearnAction) {          // 我的活动
            AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", UrlConfig.buildH5Url()+ "get_my_attend_activity");
            dismissPopup();
        } else if (vId == R.id.tv_classRecord) {            // 学习记录
            AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", UrlConfig.buildH5Url()+ "coursor_coursestudylist");
            dismissPopup();
        } else if (vId == R.id.tv_hrAccountManage) {        // 我的账号管理
            AppUtils.startActivityWithExtra(getActivity(), X5WebViewActivity.class, "url", UrlConfig.buildH5Url()+ "hrinfo");
            dismissPopup();
        }
        // The base class handling runs after this fragment's own branches, for every tapped view.
        super.onClick(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Passing the container with false only uses it for layout params, so the root is not
            // attached to it yet.
            rootView = inflater.inflate(R.layout.enp_fragment_study, container, false);
            initViews();
        }
        // A reused root may still be attached to its old container, and Android rejects adding a
        // view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is closed before its reference is dropped, so it is not left showing after the
        // fragment is gone.
        dismissPopup();
        menuPopup = null;
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initListeners() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    private class StudyPagerAdapter extends FragmentStatePagerAdapter {

        public StudyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages, matching tab positions 0 and 1 in selectTab.
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup vg, int pos) {
            return super.instantiateItem(vg, pos);
        }

        @Override
        public void destroyItem(ViewGroup vg, int pos, Object obj) {
            super.destroyItem(vg, pos, obj);
        }

        @Override
        public Fragment getItem(int i) {
            // Creates a new page fragment each time the adapter asks for one; any position other
            // than 0 gets the class fragment.
            if (i == 0)
                return new StudyActFragment();
            else return new StudyClassFragment();
        }
    }
}
