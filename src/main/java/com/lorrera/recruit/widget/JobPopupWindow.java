/*
 * Drop-down that lists job names from a JSON array and reports the tapped job's id and name.
 * JobSelectListener.show is called in the constructor, and JobSelectListener.dismiss on every
 * dismiss. Selecting an item or tapping the container dismisses the popup. On Android 7.0 and
 * later, showAsDropDown stretches the popup to the bottom of the screen.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 职位选择弹窗
 */
public class JobPopupWindow extends PopupWindow {
    private JSONArray items;
    public JobSelectListener listener;

    public JobPopupWindow(Activity activity, JSONArray items, JobSelectListener listener) {
        if(listener != null){
            // Called before any check, so show is reported even when there are no items.
            listener.show();
        }
        this.listener = listener;
        // With no items, the constructor returns without setting a content view; the listener is
        // already stored, so the later dismiss is still reported.
        if (items == null || items.length() < 1) {
            return;
        }
        this.items = items;

        View popView = LayoutInflater.from(activity).inflate(R.layout.enp_popup_who_look_me, null);
        this.listener = listener;

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);

        //设置mPopupWindow进出动画
        setAnimationStyle(R.style.enp_Alert_Dialog);
        RelativeLayout container = popView.findViewById(R.id.rl_container);
        container.setOnClickListener(this::onContainerClick);
        LinearLayout itemLayout = popView.findViewById(R.id.ll_selectItemLayout);
        itemLayout.removeAllViews();
        // Item text gets 15dp of horizontal padding and 10dp of vertical padding.
        int hp = AppUtils.dip2px(15);
        int vp = AppUtils.dip2px(10);
        for (int i = 0; i < this.items.length(); i++) {
            JSONObject item = this.items.optJSONObject(i);
            TextView tv = new TextView(activity);
            tv.setTextSize(16);
            tv.setTextColor(Color.WHITE);
            // A missing select_job_name key shows an empty label.
            tv.setText(item.optString("select_job_name", ""));
            tv.setPaddingRelative(hp, vp, hp, vp);
            tv.setGravity(Gravity.CENTER);
            // Each item's lambda captures its own JSONObject and TextView.
            tv.setOnClickListener(v -> onItemClick(listener, item, tv, v));
            itemLayout.addView(tv);
        }
        update();
    }

    private void onContainerClick(View v) {
        dismiss();
    }

    private void onItemClick(JobSelectListener listener, JSONObject item, TextView tv, View v) {
        if (listener != null) {
            // A missing select_job_id key reports an empty id. The name comes from the label text.
            listener.onSelected(item.optString("select_job_id", ""), tv.getText().toString());
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismiss path, including item selection and container taps.
        if(listener != null){
            listener.dismiss();
        }
    }

    /**
     * Android 7.0 及以上将高度设为锚点下方的剩余屏幕高度
     **/
    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Example: a 2000 px screen and an anchor bottom at 400 px give a 1600 px height.
            // Below Android 7.0 the height stays WRAP_CONTENT.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    public interface JobSelectListener {
        /**
         * 选中
         *
         * @param id   职位Id
         * @param name 职位名称
         */
        void onSelected(String id, String name);

        /**
         * 显示
         */
        void show();



        /**
         * 消失
         */
        void dismiss();

    }
}
