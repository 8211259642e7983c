/*
 * Bottom sheet that lists hot job categories, each with a wrapping row of selectable labels, and
 * reports selection changes to a HotJobSelectSwapper supplied by the caller. The swapper holds the
 * selection. On every show the rows are rebuilt from the JSON array, each label's starting state
 * comes from swapper.indexOf, and clicks call add or remove on the swapper. Each label also keeps
 * its selected state in its view tag as "1" or "0", which onLabelClick reads to choose between
 * removing and adding.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ErrorChecker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门职位选择弹窗样式
 */
public class HotJobSelectDialog extends BaseBottomSheetDialog {

    /**
     * Caller-supplied store of the selection; the dialog keeps no list of its own.
     */
    private HotJobSelectSwapper swapper;
    private JSONArray hotJobArray;

    public HotJobSelectDialog(@NonNull Context context, @NonNull JSONArray jsonArray, @NonNull HotJobSelectSwapper swapper) {
        super(context);
        ErrorChecker.checkNull(jsonArray, "HotJobArray不能为空");
        ErrorChecker.checkNull(swapper, "hotJobSelectSwapper不能为空");
        this.hotJobArray = jsonArray;
        this.swapper = swapper;
    }

    /**
     * 为父布局填充子标签数据
     *
     * @param alLayout    填充父布局对象
     * @param childlabels 子标签数据集合
     */
    private void addChildLabels(AutoLineFeedWidget alLayout, JSONArray childlabels) {
        // Each child is expected to carry "jobsort" as its id and "jobsort_name" as its label; a
        // null or empty array adds no labels.
        if (childlabels != null && childlabels.length() > 0) {
            for (int i = 0; i < childlabels.length(); i++) {
                JSONObject childDetail = childlabels.optJSONObject(i);
                String jobSort = childDetail.optString("jobsort");

                View childLabelLayout = getLayoutInflater().inflate(R.layout.item_hot_job_label, alLayout, false);
                TextView tvLabel = childLabelLayout.findViewById(R.id.tv_companyLabel);
                tvLabel.setText(childDetail.optString("jobsort_name"));

                // A label starts selected when the swapper already holds its id.
                setLabelSelected(tvLabel, swapper.indexOf(jobSort) != -1);

                tvLabel.setOnClickListener(v -> onLabelClick(tvLabel, jobSort, childDetail, v));
                alLayout.addView(childLabelLayout);
            }
        }
    }

    /**
     * 职位标签点击
     *
     * @param targetView 点击的标签项
     * @param jobSort    标签id
     * @param labelItem  当前标签
     * @param v          点击的子标签控件
     */
    private void onLabelClick(TextView targetView, String jobSort, JSONObject labelItem, View v) {
        // The tag written by setLabelSelected is the source of the current state, so the two
        // methods must agree on the "1" and "0" values.
        boolean isSelected = TextUtils.equals(CommonUtils.getViewTag(targetView), "1");
        if (isSelected) {
            //取消选择
            swapper.remove(jobSort);
            setLabelSelected(targetView, false);
        } else {
            // The label turns selected only when the swapper accepts the item; on false it keeps
            // the unselected style.
            if (swapper.add(labelItem)) {
                //设置当前选中标签为选中样式
                setLabelSelected(targetView, true);
            }
        }
    }


    /**
     * 关闭按钮点击
     *
     * @param v 关闭按钮
     */
    private void onCloseClick(View v) {
        dismiss();

    }

    /**
     * 设置标签选中样式
     *
     * @param labelView 标签控件
     * @param isSelect  是否选择
     */
    private void setLabelSelected(TextView labelView, boolean isSelect) {
        if (labelView != null) {
            //设置当前选择标签样式
            labelView.setTextColor(ContextCompat.getColor(getContext(), (isSelect ? R.color.base_color : R.color.color_333333)));
            labelView.setBackgroundResource(isSelect ? R.drawable.common_label_selected_style : R.drawable.common_label_default_style);
            labelView.setTag(isSelect ? "1" : "0");
        }
    }

    private LinearLayout jobContainer;

    /**
     * 填充热门职位子项数据
     */
    private void populateItems() {
        // The container is cleared before filling, so repeated shows do not stack duplicate rows,
        // and each label picks up the swapper's current state.
        jobContainer = findViewById(R.id.ll_itemLayout);
        jobContainer.removeAllViews();
        for (int i = 0; i < hotJobArray.length(); i++) {
            JSONObject jobItem = hotJobArray.optJSONObject(i);
            View jobItemView = getLayoutInflater().inflate(R.layout.item_hot_job_select, jobContainer, false);
            TextView tvName = jobItemView.findViewById(R.id.tv_itemName);
            tvName.setText(jobItem.optString("jobsort_name"));
            AutoLineFeedWidget alLayout = jobItemView.findViewById(R.id.al_content);
            alLayout.setSpacing(10, 10);
            //填充子标签数据
            addChildLabels(alLayout, jobItem.optJSONArray("child"));
            jobContainer.addView(jobItemView);
        }
    }


    /**
     * 热门职位选择回调
     */
    public interface HotJobSelectSwapper {

        /**
         * Returns -1 when the id is not selected; addChildLabels treats any other value as
         * selected.
         */
        int indexOf(String jobSort);

        /**
         * Returns whether the item was taken; the dialog marks the label selected only on true.
         */
        boolean add(JSONObject object);

        void remove(String jobSort);
    }

    /**
     * Stretches the window to the full screen width, lets it wrap its content vertically, and dims
     * what lies behind it by dimAmount (0 to 1).
     */
    protected void applyWindowStyle(float dimAmount) {
        //获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = screenWidth;
        lp.dimAmount = dimAmount;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hot_job_select);
        applyWindowStyle(0.7f);
        // The sheet height is set to 70% of the screen height; a 1600-pixel screen gives 1120.
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        setSheetHeight((int) (screenHeight * 0.7));
        bottomSheetView.setBackgroundResource(R.drawable.shape_bottom_sheet_corner15);
        ImageView ivCloseDialog = findViewById(R.id.iv_closeDialog);
        if (ivCloseDialog != null) {
            ivCloseDialog.setOnClickListener(v -> onCloseClick(v));
        }
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so the layout holding ll_itemLayout exists
        // before populateItems looks it up.
        super.show();
        populateItems();
    }
}
