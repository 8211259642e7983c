/*
 * Shows two actions, collect and recommend, over a full-size mask. Choosing either one notifies
 * the listener and then closes the popup, while tapping the mask closes it with no callback.
 * showAsDropDown is overridden so that on Android N and later the popup height is trimmed to the
 * space below the anchor.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorrera.recruit.R;

public class RecommendResumePopup extends PopupWindow {

    public interface RecommendListener {
        void onCollect();
        void onRecommend();


    }


    public RecommendListener listener;

    public RecommendResumePopup(Activity activity) {

        View contentView = LayoutInflater.from(activity)
                .inflate(R.layout.enp_popup_collection_recommend_resume, null);

        setContentView(contentView);

        // 全屏遮罩
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setFocusable(true);

        setOutsideTouchable(true);
        update();
        setAnimationStyle(R.style.enp_Alert_Dialog);


        contentView.findViewById(R.id.tv_CollectionResume)
                .setOnClickListener(v -> {
                    if (listener != null) listener.onCollect();
                    dismiss();
                });

        // Taps on the two action views are consumed by their own listeners, so this fires only for
        // the surrounding mask area.
        contentView.setOnClickListener(v->{
            dismiss();
        });

        contentView.findViewById(R.id.tv_recommendResume)
                .setOnClickListener(v -> {
                    if (listener != null) listener.onRecommend();
                    dismiss();
                });
    }

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Example: a 2000px-tall display with the anchor's visible bottom at 300px gives a
            // height of 1700, so the mask fills the screen below the anchor. Below N, the
            // MATCH_PARENT height set in the constructor is kept.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }


}
