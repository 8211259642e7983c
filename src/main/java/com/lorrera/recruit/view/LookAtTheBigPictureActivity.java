/*
 * Full-screen pager for browsing a list of images. start or startSingle packs the small and big
 * URL lists and a start index into the Intent, and onCreate reads them back and builds one page
 * per small URL. Each page is a LookAtTheBigPictureFragment given its small URL and the big URL at
 * the same position, and a text indicator shows the one-based current page over the total.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrera.recruit.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 点击大图进入的页面
 */
public class LookAtTheBigPictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ShowBigImageViewPager viewPager;
    private int currentIndex = 0;
    private TextView indicatorView;

    /**
     * Both lists are replaced by the Intent extras; the small list sets the page count, while the
     * big list may be empty or shorter.
     */
    private List<String> bigImageUrls = new ArrayList<String>();
    private List<String> smallImageUrls = new ArrayList<String>();


    @SuppressWarnings("unchecked")
    private void readIntentExtras() {
        getIntent().getStringExtra("whichPage");
        bigImageUrls = (List<String>) getIntent().getSerializableExtra("bigImageListData");
        smallImageUrls = (List<String>) getIntent().getSerializableExtra("smallImageListData");
        // Falls back to the first page when the extra is absent.
        currentIndex = getIntent().getIntExtra("currentImageIndex", 0);
    }

    /**
     * Opens the viewer at currIndex; smList decides how many pages there are, and bgList supplies
     * the optional higher-resolution URL for each page by index.
     */
    public static void start(Activity activity, int currIndex, List<String> smList, List<String> bgList) {
        // Nothing starts when there is no activity or no small image, since a pager with zero
        // pages would have nothing to show.
        if (activity != null && smList != null && smList.size() != 0) {
            String currActivityName = activity.getLocalClassName();
            String whichPage = "";
            if (currActivityName.startsWith("view.")) {
                // Keeps the text after the last dot, so a local class name
                // "view.home.MainActivity" gives "MainActivity"; names not under "view." are
                // passed unchanged.
                whichPage = currActivityName.substring(currActivityName.lastIndexOf(".") + 1, currActivityName.length());
            } else {
                whichPage = currActivityName;
            }
            Intent intent = new Intent(activity, LookAtTheBigPictureActivity.class);
            intent.putExtra("whichPage", whichPage);
            intent.putExtra("currentImageIndex", currIndex);
            intent.putExtra("smallImageListData", (Serializable) smList);
            // A null big list becomes an empty one, so every page shows only its small image.
            intent.putExtra("bigImageListData", (Serializable) (bgList == null ? new ArrayList<String>() : bgList));
            activity.startActivity(intent);
        }
    }

    /**
     * Opens a one-page viewer; an empty big URL leaves the big list empty.
     */
    public static void startSingle(Activity activity, String small, String big) {
        if (TextUtils.isEmpty(small)) return;
        List<String> bList = new ArrayList<>();
        List<String> sList = new ArrayList<>();
        if (!TextUtils.isEmpty(small)) {
            sList.add(small);
        }
        if (!TextUtils.isEmpty(big)) {
            bList.add(big);
        }
        start(activity, 0, sList, bList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_show_big_image);
        // Must run before the adapter is set, because getCount reads smallImageUrls.
        readIntentExtras();
        viewPager = (ShowBigImageViewPager) findView(R.id.viewpager);
        indicatorView = (TextView) findView(R.id.tv_indicator);
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        // The listener is registered before setCurrentItem, so a non-zero start index reaches
        // onPageSelected and updates the indicator.
        viewPager.setOnPageChangeListener(this);

        String indicatorText = getString(R.string.enp_viewpager_indicator, 1, viewPager.getAdapter().getCount());
        indicatorView.setText(indicatorText);
        viewPager.setCurrentItem(currentIndex);

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so the third of five pages formats the indicator with 3 and 5.
        String indicatorText = getString(R.string.enp_viewpager_indicator, position + 1, viewPager.getAdapter().getCount());
        indicatorView.setText(indicatorText);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    /**
     * Builds page fragments on demand from the URL lists; off-screen fragments can be destroyed
     * and later rebuilt through getItem.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return smallImageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {

            String bigUrl = "";
            String smallUrl = "";
            try {
                smallUrl = smallImageUrls.get(position);
                // If the big list is shorter than the small list, get throws and is caught,
                // leaving bigUrl empty; with 3 small and 2 big URLs, page index 2 shows only its
                // small image.
                if (bigImageUrls != null && bigImageUrls.size() > 0) {
                    bigUrl = bigImageUrls.get(position);
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            return LookAtTheBigPictureFragment.newInstance(smallUrl, bigUrl);
        }
    }
}
