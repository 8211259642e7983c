/*
 * Shows paged adapter content in a bottom sheet with a close button and a dot indicator. The start
 * page can be set before or after the dialog is created. Before onCreate it is only stored in
 * currentPage and applied at the end of onCreate. After onCreate the pager jumps to it directly.
 * Page-selection callbacks keep currentPage and the selected dot in step with swipes.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ErrorChecker;

/**
 * 底部弹出框（带有viewPager)
 */
public class ViewPagerBottomSheetDialog extends BaseBottomSheetDialog {

    /**
     * 弹出框的适配器
     */
    private PagerAdapter adapter;
    /**
     * Kept to measure the screen height when the sheet is sized in onCreate.
     */
    private Activity activity;
    /**
     * 关闭按钮
     */
    private ImageView closeButton;
    private ViewPager viewPager;
    /**
     * 显示分页的小圆点
     */
    private OvalPointLayout pointLayout;
    /**
     * 当前页面
     */
    private int currentPage = 0;

    /**
     * The adapter must be non-null, because setCurrentPage and onCreate both read its count.
     */
    public ViewPagerBottomSheetDialog(@NonNull Activity context, PagerAdapter adapter) {
        super(context);
        this.activity = context;
        this.adapter = adapter;
    }



    private void onCloseClick(View view){
        dismiss();
    }

    public void setCurrentPage(int position){
        ErrorChecker.checkCondition(position >= adapter.getCount(),"设置页面位置不能大于总页面数量");
        // Out-of-range positions leave currentPage unchanged. Before onCreate the pager field is
        // still null, so only the stored value changes.
        if(position < adapter.getCount()) {
            currentPage = position;
            if(viewPager != null) viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_sheet_dialog_pager);
        // Example: a 2000px screen with 200dp equal to 400px gives a 1600px sheet.
        int sheetHeight = CommonUtils.getScreenHeight(activity) - CommonUtils.dp2px(200);
        setSheetHeight(sheetHeight);
        closeButton = findViewById(R.id.iv_closeDialog);
        viewPager = findViewById(R.id.vp_manager);
        pointLayout = findViewById(R.id.opl_point);
        // The dot count is taken from the adapter once, at creation.
        pointLayout.setTotalPointNumber(adapter.getCount());
        closeButton.setOnClickListener(this::onCloseClick);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update currentPage as well as the dots, so a later setCurrentPage
                // compares against the real page.
                currentPage = position;
                pointLayout.setSelectPoint(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // The stored page is applied only when the adapter has pages, so an empty adapter skips
        // the jump.
        if(adapter.getCount() > 0){
            viewPager.setCurrentItem(currentPage);
        }
    }
}
