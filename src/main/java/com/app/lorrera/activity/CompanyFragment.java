/*
 * Hosts the company tab page: a ViewPager with one or two child fragments, depending on the static
 * famousCompany flag when the view is first built. The view is inflated once and reused, and it is
 * detached from any old parent on each onCreateView. A search box opens a search screen, and its
 * result passes a keyword and city to the library fragment and restyles the box. Back presses go
 * to the current page when that page listens for them.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.lorrera.R;
import com.app.lorrera.activity.adapter.FragmentViewPagerAdapter;
import com.lorrera.component.weight.TabIndicator;

import java.util.ArrayList;
import java.util.List;

public class CompanyFragment extends BaseFragment implements MainActivity.BackPressListener {

    private TabIndicator tabIndicator;
    private ViewPager viewPager;
    private View cachedView;
    private TextView searchCompany;
    private List<Fragment> fragments = new ArrayList<>();
    private SearchCompanyFragment searchCompanyFragment;
    /**
     * Read only when the view is first built, so changing it later does not change the tabs of an
     * existing view. true gives two tabs with the library at position 1; false gives the library
     * alone at position 0.
     */
    public static boolean famousCompany = true;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The pager and fragments are built once per fragment instance, then reused.
        if (cachedView == null) {
            cachedView = inflater.inflate(R.layout.fragment_company, container, false);
            initViews();
        }
        // A reused view can still be attached to the old container. Adding a view that has a
        // parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) cachedView.getParent();
        if (parent != null) {
            parent.removeView(cachedView);
        }
        return cachedView;
    }

    private void initViews() {
        tabIndicator = (TabIndicator) findViewOf(cachedView,R.id.ti_companyPage);
        viewPager = (ViewPager) findViewOf(cachedView,R.id.viewpager);
        //找到搜索框的id
        searchCompany = (TextView) findClickableViewOf(cachedView,R.id.tv_companySearch,true);

        searchCompanyFragment = SearchCompanyFragment.newInstanceWithTitle(false);
        List<String> tabs = new ArrayList<>();
        // Cleared so the fragment list and tab titles stay in step.
        fragments.clear();

        if (famousCompany) {
            tabs.add("企业探秘");
            fragments.add(new FamousEnterpriseFragment());
        }
        // The library fragment is always last, matching the tab title added next.
        fragments.add(searchCompanyFragment);
        tabs.add("企业库");

        viewPager.setAdapter(new FragmentViewPagerAdapter(fragments, getChildFragmentManager()));
        tabIndicator.setTabTitles(tabs);
        tabIndicator.setSelectedTab(0);
        tabIndicator.setOnTabSelectedListener(this::selectTab);
        tabIndicator.setupWithViewPager(viewPager);

        if (famousCompany){
            searchCompany.setVisibility(View.GONE);
        }else {
            searchCompany.setVisibility(View.VISIBLE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if (famousCompany){
                    // With two tabs the library sits at position 1, so the box shows only there.
                    // With one tab it always shows.
                    searchCompany.setVisibility(position==1?View.VISIBLE:View.GONE);
                }else {
                    searchCompany.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBarWithDarkFont(R.color.base_color,false);
    }

    @Override
    public void onBackPressed() {
        // The pager index maps straight into fragments, because the adapter was given this same
        // list.
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment instanceof MainActivity.BackPressListener) ((MainActivity.BackPressListener) fragment).onBackPressed();
    }

    private void selectTab(int i) {
        viewPager.setCurrentItem(i);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tv_companySearch) {
            Intent intent = new Intent(getActivity(), HomePageSearchActivity.class);//企业搜索页
            intent.putExtra("keywords", searchCompany.getText().toString());
            intent.putExtra("comeFromThatActivity", SearchCompanyFragment.class.getSimpleName());
            // 0x101 is the request code matched in onActivityResult.
            startActivityForResult(intent, 0x101);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x101 && resultCode == Activity.RESULT_OK) {
            // The search screen returns its results in the "keyword" and "search_city" extras.
            String searchKeywords = data.getStringExtra("keyword");
            String searchCity = data.getStringExtra("search_city");
            searchCompany.setText(searchKeywords);
            searchCompanyFragment.applyKeywordSearch(searchKeywords, searchCity);

            // A non-empty keyword gets the tinted background, a blue icon and right padding equal
            // to the left padding. An empty one restores the plain look with zero right padding.
            if (!TextUtils.isEmpty(searchKeywords)) {
                searchCompany.setBackgroundResource(R.drawable.shape_solid_d8fff8_corners14);
                searchCompany.setPadding(searchCompany.getPaddingLeft(), searchCompany.getPaddingTop(), searchCompany.getPaddingLeft(), searchCompany.getPaddingBottom());
                searchCompany.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.home_search_icon_blue, 0, 0, 0);
            } else {
                searchCompany.setBackground(null);
                searchCompany.setPadding(searchCompany.getPaddingLeft(), searchCompany.getPaddingTop(), 0, searchCompany.getPaddingBottom());
                searchCompany.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.message_search_icon, 0, 0, 0);
            }
        }
    }
}
