/*
 * Shows one or more resumes as swipeable detail pages, each page a ResumeDetailFragment built from
 * one map of string fields. The static starters put a one-element list and the resume and apply
 * ids into the intent. onCreate reads these back in loadIntentData, picks the starting page, and
 * then setupViewPager installs the adapter and jumps to that page. The adapter copies the
 * activity's source and job fields into each page's map and records which fragment is visible, so
 * that back presses can be handed to it. Scrolling at the last page shows an end-of-list toast,
 * which onPause cancels.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.widget.GuideDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResumeDetailSlideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Backing list for the pager, replaced by the intent's list in loadIntentData; its size is the
     * page count.
     */
    private List<HashMap<String,String>> resumeSlideDataList = new ArrayList<>();
    /**
     * Stays false through the first scroll callback on the last page, so the toast can only appear
     * from the second such callback on.
     */
    private boolean nextToastShowed = false;

    private String resumeSource;
    private String releaseJobName;
    private String releaseJobFlag;
    private String searchResumeKeyword;
    private String releaseJobId;
    /**
     * Page shown first; it stays 0 when no entry matches the intent's ids.
     */
    private int currentIndex = 0;
    public HashMap<String,String> extraData = new HashMap<>();
    /**
     * Set by the adapter's setPrimaryItem each time the visible page settles, and null until then.
     */
    private ResumeDetailFragment currentFragment = null;

    /**
     * Collects ids appended through addResumeId, duplicates included; getResumeIds returns this
     * live list, not a copy.
     */
    private ArrayList<String> resumeIds = new ArrayList<>();

    public void addResumeId(String resumeId){
        resumeIds.add(resumeId);
    }

    public ArrayList<String> getResumeIds(){
        return resumeIds;
    }

    /**
     * Opens the slider for a single resume. Nothing starts when the activity is null, the resume
     * id is empty, or the map is null or empty. Only the list and the two ids are sent, so the
     * source and job fields read later fall back to empty strings.
     */
    public static void start(Activity activity, HashMap<String,String> resumeData, String resumeId, String applyId){
        if(activity == null){
            return;
        }

        if(TextUtils.isEmpty(resumeId)){
            return;
        }

        if(resumeData == null || resumeData.size() <= 0){
            return;
        }

        ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
        dataList.add(resumeData);

        Intent intent = new Intent(activity,ResumeDetailSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("resumeSlideDataList", dataList);
        bundle.putString("resume_id", resumeId);
        bundle.putString("apply_id", applyId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Same checks and packing as start, plus the resume source and the released job id and name. A
     * null value here also reads back as an empty string, because Bundle.getString with a default
     * returns the default for a null value.
     */
    public static void startWithExtras(Activity activity, HashMap<String,String> resumeData, String resumeId, String applyId, String resumeSource,
                                       String releaseJobId, String releaseJobName){
        if(activity == null){
            return;
        }

        if(TextUtils.isEmpty(resumeId)){
            return;
        }

        if(resumeData == null || resumeData.size() <= 0){
            return;
        }

        ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
        dataList.add(resumeData);

        Intent intent = new Intent(activity,ResumeDetailSlideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("resumeSlideDataList", dataList);
        bundle.putString("resume_id", resumeId);
        bundle.putString("apply_id", applyId);
        bundle.putString("resumeSource", resumeSource);
        bundle.putString("releaseJobName", releaseJobName);
        bundle.putString("releaseJobId", releaseJobId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private void loadIntentData(){
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // The cast relies on the extra being the ArrayList of HashMaps that the starters
                // put in.
                resumeSlideDataList = (List<HashMap<String, String>>) bundle.getSerializable("resumeSlideDataList");

                // finish() does not return from this method, so the reads below still run, and any
                // exception they throw is caught at the end.
                if(resumeSlideDataList == null || resumeSlideDataList.size() <= 0){
                    finish();
                }

                String resumeId = bundle.getString("resume_id","");
                String applyId = bundle.getString("apply_id","");

                resumeSource = bundle.getString("resumeSource","");
                releaseJobName = bundle.getString("releaseJobName","");
                releaseJobFlag = bundle.getString("releaseJobFlag","");
                searchResumeKeyword = bundle.getString("searchResumeKeyword","");
                releaseJobId = bundle.getString("releaseJobId","");

                // Start at the entry that matches both resume id and apply id
                if(!TextUtils.isEmpty(resumeId)){
                    // A null or empty apply_id in an entry is treated as "". For example, resume
                    // id R1 with an empty apply id selects the first entry whose resume_id is R1
                    // and that has no apply_id; the first full match wins.
                    for(int i=0;i<resumeSlideDataList.size();i++){
                        String resumeApplyId = resumeSlideDataList.get(i).get("apply_id");
                        if(resumeId.equals(resumeSlideDataList.get(i).get("resume_id"))){
                            if(TextUtils.isEmpty(resumeApplyId)){
                                resumeApplyId = "";
                            }

                            if(applyId.equals(resumeApplyId)){
                                currentIndex = i;
                                break;
                            }
                        }
                    }
                }

            }else{
                finish();
            }

            // The guide dialog shows only while its preference flag is unset and there are at
            // least two pages to swipe between.
            if(!AppPrefs.getResumeSlideDetailGuideFlag() && resumeSlideDataList.size() > 1){
                new GuideDialog(this,"2").show();
            }

        }catch (Exception e){
            // The exception is swallowed, so a bad extra leaves the fields at their defaults and
            // onCreate goes on to set up the pager.
            e.getLocalizedMessage();
        }
    }

    /**
     * Must run after loadIntentData, because the adapter reads resumeSlideDataList and
     * setCurrentItem uses the index chosen there.
     */
    private void setupViewPager(){
        ViewPager viewPager = (ViewPager) findView(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new ResumeDetailPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * FragmentStatePagerAdapter destroys and recreates fragments as pages leave and re-enter
     * range, so getItem can run several times for one position.
     */
    class ResumeDetailPagerAdapter extends FragmentStatePagerAdapter {

        public ResumeDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return resumeSlideDataList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The map is the same object held in the list, so these puts change the list entry
            // itself; repeated calls overwrite the same keys.
            HashMap<String,String> data = resumeSlideDataList.get(position);
            data.put("position",String.valueOf(position));
            data.put("resumeSource",resumeSource);
            data.put("releaseJobName",releaseJobName);
            data.put("releaseJobFlag",releaseJobFlag);
            data.put("searchResumeKeyword",searchResumeKeyword);
            data.put("releaseJobId",releaseJobId);

            Fragment fragment = new ResumeDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The cast holds because getItem only ever creates ResumeDetailFragment pages.
            currentFragment = (ResumeDetailFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A single page leaves nothing to swipe past, so no toast is shown.
        if(resumeSlideDataList.size() <= 1){
            return;
        }
        // position is the page at the left of the scroll, so this fires while resting on or
        // dragging from the last page; with 3 entries, that is position 2.
        if(position == resumeSlideDataList.size() - 1){
            if(nextToastShowed)
                showToast("已经没有更多简历了");
            nextToastShowed = true;
        }
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * The toast currently shown, or null once cancelToast has cleared it.
     */
    private Toast toast;

    private void showToast(String text){
        if(toast!=null){
            cancelToast();
        }else{
            toast = Toast.makeText(this,text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels any visible toast so it does not linger after the activity leaves the
        // foreground.
        cancelToast();
    }

    private void cancelToast(){
        if(toast!=null){
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Back is routed to the visible page's goBack and super is not called, so the activity does
     * not close here by itself; before any page is set, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if(currentFragment != null){
            currentFragment.goBack();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupViewPager looks up the pager view.
        setContentView(R.layout.enp_activity_resume_detail_slide);

        loadIntentData();
        setupViewPager();
    }
}
