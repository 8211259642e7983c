/*
 * Shows a drop-down list of recruiter accounts built from a JSON array, with a check icon on each
 * entry whose "is_select" is "1". setItems stores the array and the id mode, then rebuilds the
 * rows. Tapping a row reports an id and a name to the listener and closes the popup. Tapping the
 * dimmed background also closes it. Every close path goes through the overridden dismiss, which
 * also calls the listener's own dismiss callback.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功 能：可以选择的招聘官筛选框列表
 */
public class AccountPopup extends PopupWindow {

    /**
     * 招聘官列表
     */
    private JSONArray items;
    /**
     * 使用招聘官id
     */
    private boolean useAccountId;

    private Activity activity;
    /**
     * Receives both the selected row and every close of the popup; may be null, in which case rows
     * still close the popup.
     */
    private PositionSelectListener listener;
    private LinearLayout itemContainer;

    /**
     * The view is inflated here, so itemContainer exists before any setItems call reaches
     * renderItems.
     */
    public AccountPopup(Activity activity, PositionSelectListener listener) {
        super();
        this.activity = activity;
        this.listener = listener;
        initView();
    }

    /**
     * Rebuilds all rows from scratch on each call; a null or empty array leaves the list empty. In
     * id mode a row shows only the name; otherwise it appends the number, so name "Li" with number
     * "3" shows "Li(3)".
     */
    private void renderItems() {
        itemContainer.removeAllViews();
        if (items != null) {
            for (int i = 0; i < items.length(); ++i) {
                View itemView = LayoutInflater.from(activity).inflate(R.layout.enp_item_position_managment_condition, itemContainer, false);
                TextView conditionName = (TextView) itemView.findViewById(R.id.tv_name);
                JSONObject current = items.optJSONObject(i);
                String name = current.optString("account_user_name");
                if (useAccountId) {
                    conditionName.setText(name);
                } else {
                    conditionName.setText(name + "(" + current.optString("number") + ")");
                }
                conditionName.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.equals(current.optString("is_select"), "1") ? R.mipmap.enp_search_choose_icon : 0, 0);
                // The lambda keeps this row's own JSON object and name, so each row reports its
                // own entry even though the loop variable changes.
                itemView.setOnClickListener(v -> onItemClicked(current, name, v));
                itemContainer.addView(itemView);
            }
        }
    }

    private void initView() {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.enp_popup_position_managment_condition, null);
        setContentView(rootView);
        setOutsideTouchable(false);
        setFocusable(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        itemContainer = (LinearLayout) rootView.findViewById(R.id.ll_addItem);
        // Alpha 110 of 255 makes the backdrop partly transparent; the layout root must define a
        // background, or getBackground returns null here.
        rootView.getBackground().setAlpha(110);
        // Taps that land on the root outside a row close the popup without a selection.
        rootView.setOnClickListener(view -> onRootClicked(view));
    }

    /**
     * In id mode the "account_id" field is reported, otherwise "id"; a missing field yields an
     * empty string from optString. The popup closes even when no listener is set.
     */
    private void onItemClicked(JSONObject current, String name, View v) {
        if (listener != null) {
            if (useAccountId) {
                listener.onItemSelected(current.optString("account_id"), name);
            } else {
                listener.onItemSelected(current.optString("id"), name);
            }
        }
        dismiss();
    }

    private void onRootClicked(View view) {
        dismiss();
    }

    /**
     * 设置对应列表
     *
     * @param items        招聘官列表
     * @param useAccountId 使用招聘官id
     */
    public void setItems(boolean useAccountId, JSONArray items) {
        // Both fields are set before renderItems because it reads useAccountId to choose the label
        // format.
        this.items = items;
        this.useAccountId = useAccountId;
        renderItems();
    }

    /**
     * Routing the listener call through dismiss means row taps, background taps and external
     * dismiss calls all notify it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.dismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and above the height is set so the popup reaches the screen bottom; e.g.
        // screen 1920, anchor bottom 400 and a shown 120 px navigation bar give 1920 - 400 + 120 =
        // 1640.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int visibleBottom = rect.bottom;

            int navHeight = AppUtils.getNavigationBarHeight(activity);
            // 虚拟按键是否开启
            boolean navShow = visibleBottom != AppUtils.getDisplayMetrics(activity).heightPixels;

            Rect anchorRect = new Rect();
            anchor.getGlobalVisibleRect(anchorRect);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - anchorRect.bottom + (navShow ? navHeight : 0));
        }
        super.showAsDropDown(anchor);
    }

    public interface PositionSelectListener {
        /**
         * 选择招聘官
         *
         * @param id   招聘官id
         * @param name 招聘官名字
         */
        void onItemSelected(String id, String name);

        /**
         * 关闭对话框
         */
        void dismiss();
    }
}
