/*
 * Shows one or more job detail pages in a swipeable pager, with one JobDetailFragment for each map
 * in a list passed through the intent under "data". The static launchers build that list and add
 * "job_flag", and some also add "spread_id" and "is_recommend". A launcher either builds a single
 * map with buildJobParams or filters a list the caller passes in. readIntentData picks the
 * starting page by matching job_flag, and also spread_id when the map holds that key, and
 * initViews then opens the pager on that page. The adapter keeps the front fragment in
 * currentFragment, and the toolbar buttons pass favourite, share and report actions on to it.
 */
package com.app.lorrera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.lorrera.R;
import com.app.lorrera.utils.AppPaths;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.KeyValueCache;
import com.app.lorrera.utils.ToastUtil;
import com.basic.file.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class JobDetailSlideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ArrayList<HashMap<String, String>> jobList = new ArrayList<>();
    /**
     * Index of the page shown first, set by readIntentData; it stays 0 when no map matches the
     * requested job.
     */
    private int currentIndex = 0;
    /**
     * Set only by the adapter's setPrimaryItem, so it is null until the pager has a front page;
     * onClick checks for that before each forward.
     */
    private JobDetailFragment currentFragment;
    private ImageView collectionView;
    /**
     * The "is_recommend" extra, or "" when it is absent, read by fragments through getRecommend.
     */
    private String recommend = "";
    /**
     * False until the first onPageScrolled call, which flips it and returns without showing the
     * end-of-list toast.
     */
    private boolean skipFirstScroll = false;

    class JobDetailPagerAdapter extends FragmentStatePagerAdapter {
        public JobDetailPagerAdapter(FragmentManager fg) {
            super(fg);
        }

        @Override
        public int getCount() {
            return jobList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The second argument is true only for the final position; with three jobs, only
            // position 2 gets true.
            return JobDetailFragment.newInstance(jobList.get(position), jobList.size() - 1 == position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The cast holds because getItem only ever creates JobDetailFragment pages.
            currentFragment = (JobDetailFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Stores each argument under a fixed key, nulls included. The business card entries are merged
     * only when jobFlag is null or "", and putAll overwrites any of the six keys that they share.
     */
    public static HashMap<String, String> buildJobParams(String comeFrom, String jobFlag, String spreadId, String footFlag, String fromSchool, String pushMessageId, HashMap<String, String> businessCardParams) {
        HashMap<String, String> params = new HashMap<>();
        params.put("job_flag", jobFlag);
        params.put("spread_id", spreadId);
        params.put("foot_flag", footFlag);
        params.put("from_school", fromSchool);
        params.put("push_message_id", pushMessageId);
        params.put("comeFromThatActivity", comeFrom);
        if ((TextUtils.isEmpty(jobFlag)) && businessCardParams != null) {
            params.putAll(businessCardParams);
        }

        return params;
    }

    public static HashMap<String, String> buildJobParamsNoFoot(String comeFrom, String jobFlag, String spreadId, String fromSchool, String pushMessageId, HashMap<String, String> businessCardParams) {
        // Same as buildJobParams, with footFlag set to "".
        return buildJobParams(comeFrom, jobFlag, spreadId, "", fromSchool, pushMessageId, businessCardParams);
    }

    public static HashMap<String, String> buildJobParamsNoFootNoPush(String comeFrom, String jobFlag, String spreadId, String fromSchool, HashMap<String, String> businessCardParams) {
        // Same as buildJobParamsNoFoot, with pushMessageId set to "".
        return buildJobParamsNoFoot(comeFrom, jobFlag, spreadId, fromSchool, "", businessCardParams);
    }

    /**
     * 打开下一页
     */
    public void goNextPage() {
        // On the last page the index would equal the list size, so nothing happens.
        int currentItem = viewPager.getCurrentItem() + 1;
        if (currentItem < jobList.size()) {
            viewPager.setCurrentItem(currentItem);
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press, from the key or from iv_back, reports RESULT_OK to a caller that
        // started this screen for a result.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.iv_positionCollection:
                if (currentFragment != null) {
                    currentFragment.toggleFavourite();
                }
                break;

            case R.id.iv_positionShare:
                if (currentFragment != null) {
                    currentFragment.showShareDialog();
                }
                break;

            case R.id.iv_positionReport:
                if (currentFragment != null) {
                    currentFragment.openReport();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail_slide);
        // readIntentData must run first, because initViews reads jobList and currentIndex.
        readIntentData();
        initViews();
    }

    public static void openChatJobDetail(Object object, String jobFlag, String targetUserId, int requestCode) {
        // Returns without starting anything if any argument is missing.
        if (object == null || TextUtils.isEmpty(jobFlag) || TextUtils.isEmpty(targetUserId)) {
            return;
        }

        ArrayList<HashMap<String, String>> jobList = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("job_flag", jobFlag);
        map.put("im_targetUserId", targetUserId);
        // startSlideWithList keeps only maps that have both job_flag and im_targetUserId, so this
        // single entry passes its filter.
        map.put("chatGoJobDetail", "1");
        jobList.add(map);
        startSlideWithList(object, jobFlag, jobList, requestCode);
    }

    /**
     * Builds the page list from the caller's maps, keeping an entry only if it has both job_flag
     * and im_targetUserId. Kept maps are tagged in place with chatGoJobDetail "1". For example,
     * three maps where one lacks im_targetUserId give a two-page pager. No spread_id or
     * is_recommend is sent, so readIntentData matches on job_flag alone for maps without a
     * spread_id key.
     */
    public static void startSlideWithList(Object object, String jobFlag, ArrayList<HashMap<String, String>> jobList, int requestCode) {
        if (object == null || TextUtils.isEmpty(jobFlag) || jobList == null || jobList.size() == 0) {
            return;
        }

        ArrayList<HashMap<String, String>> mapList = new ArrayList<>();
        int size = jobList.size();
        for (int x = 0; x < size; x++) {
            HashMap<String, String> map = jobList.get(x);
            String entryJobFlag = CommonUtils.getMapValue(map, "job_flag");
            String targetUserId = CommonUtils.getMapValue(map, "im_targetUserId");
            if (!TextUtils.isEmpty(entryJobFlag) && !TextUtils.isEmpty(targetUserId)) {
                map.put("chatGoJobDetail", "1");
                mapList.add(map);
            }
        }

        // If no entry survives the filter, nothing is started.
        if (mapList.size() == 0) {
            return;
        }
        Activity activity = CommonUtils.getActivity(object);
        Intent intent = new Intent(activity, JobDetailSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", mapList);
        bundle.putString("job_flag", jobFlag);
        intent.putExtras(bundle);
        // Only 0 means a plain start; any other value, negatives included, asks for a result. If
        // object is neither a Fragment nor an Activity, nothing is started.
        if (requestCode == 0) {
            activity.startActivity(intent);
        } else {
            // Starting through the Fragment sends the result to that fragment's onActivityResult
            // rather than the host activity's.
            if (object instanceof Fragment) {
                ((Fragment) object).startActivityForResult(intent, requestCode);
            } else if (object instanceof Activity) {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * 职位详情页面
     *
     * @param comeFrom 从哪个页面来
     */
    public static void startJobDetail(final Activity activity, String comeFrom, String jobFlag) {
        // Opens a single job with no spread id, school or recommend flag, and with request code 0,
        // so no result comes back.
        startJobDetailFull(activity, comeFrom, jobFlag, "", "", "", 0);
    }

    public static void startJobDetailFromSource(Activity activity, String comeFrom, String jobFlag, String fromSchool) {
        // Request code 0, so this is a plain start.
        startJobDetailWithExtra(activity, comeFrom, jobFlag, "", fromSchool, "", "", 0);
    }

    /**
     * @param mapList 支持职位id、推广编号、部分职位结构数据
     */
    public static void startJobList(final Activity activity, String jobFlag, String spreadId, String recommend, int requestCode, ArrayList<HashMap<String, String>> mapList) {
        // Unlike startSlideWithList, the list is passed on unfiltered, and an empty list is not
        // rejected here; readIntentData finishes the screen in that case.
        if (TextUtils.isEmpty(jobFlag) || activity == null || mapList == null) {
            return;
        }

        Intent intent = new Intent(activity, JobDetailSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", mapList);
        bundle.putString("is_recommend", recommend);
        bundle.putString("job_flag", jobFlag);
        bundle.putString("spread_id", spreadId);
        intent.putExtras(bundle);
        // Zero or a negative request code means a plain start; startSlideWithList treats only 0
        // that way.
        if (requestCode <= 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startJobDetailFull(final Activity activity, String comeFrom, String jobFlag, String spreadId, String fromSchool, String recommend, int requestCode) {
        // Adds an empty pushMessageId and passes the call on.
        startJobDetailWithExtra(activity, comeFrom, jobFlag, spreadId, fromSchool, recommend, "", requestCode);
    }

    public static void startJobDetailWithExtra(final Activity activity, String comeFrom, String jobFlag, String spreadId, String fromSchool, String recommend, String pushMessageId, int requestCode) {
        // Adds an empty footFlag and passes the call on; every single-job launcher ends up in
        // startJobDetailInternal.
        startJobDetailInternal(activity, comeFrom, jobFlag, spreadId, "", fromSchool, recommend, pushMessageId, requestCode);
    }

    public static void startJobDetailInternal(final Activity activity, String comeFrom, String jobFlag, String spreadId, String footFlag, String fromSchool, String recommend, String pushMessageId, int requestCode) {
        if (TextUtils.isEmpty(jobFlag) || activity == null) {
            return;
        }

        ArrayList<HashMap<String, String>> mapList = new ArrayList<>();
        // Passing null for the business card map means nothing is merged. The map always carries a
        // spread_id key, so readIntentData matches it on both job_flag and spread_id.
        HashMap<String, String> jobParams = buildJobParams(comeFrom, jobFlag, spreadId, footFlag, fromSchool, pushMessageId, null);
        mapList.add(jobParams);
        Intent intent = new Intent(activity, JobDetailSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", mapList);
        bundle.putString("is_recommend", recommend);
        bundle.putString("job_flag", jobFlag);
        bundle.putString("spread_id", spreadId);
        intent.putExtras(bundle);
        if (requestCode <= 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Finishes the screen when there are no extras, the list is empty, or job_flag is empty.
     * Otherwise it takes the first map that matches. For example, with job_flag "A", spread_id
     * "s2" and maps {A, s1} and {A, s2}, currentIndex becomes 1. A map without a spread_id key
     * matches on job_flag alone.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            jobList = (ArrayList<HashMap<String, String>>) bundle.getSerializable("data");
            if (jobList == null || jobList.size() <= 0) {
                finish();
            }
            String jobFlag = bundle.getString("job_flag", "");
            String spreadId = bundle.getString("spread_id", "");
            recommend = bundle.getString("is_recommend", "");

            if (!TextUtils.isEmpty(jobFlag)) {
                int size = jobList.size();
                for (int x = 0; x < size; x++) {
                    HashMap<String, String> map = jobList.get(x);
                    if (map.containsKey("spread_id")) {
                        if (jobFlag.equals(map.get("job_flag")) && spreadId.equals(map.get("spread_id"))) {
                            currentIndex = x;
                            break;
                        }
                    } else {
                        if (jobFlag.equals(map.get("job_flag"))) {
                            currentIndex = x;
                            break;
                        }
                    }
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void initViews() {
        initStatusBar(R.color.white);
        findClickableView(R.id.iv_back, true);
        collectionView = (ImageView) findClickableView(R.id.iv_positionCollection, true);
        findClickableView(R.id.iv_positionReport, true);
        findClickableView(R.id.iv_positionShare, true);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        JobDetailPagerAdapter adapter = new JobDetailPagerAdapter(getSupportFragmentManager());
        // The listener is attached before the adapter and start page are set, so it also receives
        // callbacks from the initial positioning.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // This must come after setAdapter, because the pager can only move to an index its adapter
        // knows.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Saves the recent-item cache each time the screen stops; an IOException is only
            // printed.
            FileUtils.writeObject(AppPaths.recentJobIdPath, KeyValueCache.recentItems);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The first scroll callback is ignored
        if (!skipFirstScroll) {
            skipFirstScroll = true;
            return;
        }
        // The toast appears only for a multi-job list when the reported position is the last one;
        // a single job never shows it.
        if (jobList.size() > 1) {
            if (position == jobList.size() - 1) {
                ToastUtil.showToastIfChanged("左滑没有更多职位了");
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public String getRecommend() {
        return recommend;
    }

    public boolean isLastPage() {
        // A one-job list always counts as the last page, whatever the pager reports.
        if (jobList.size() == 1) {
            return true;
        }
        return viewPager.getCurrentItem() == jobList.size() - 1;
    }

    public ImageView getCollectionView() {
        return collectionView;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
