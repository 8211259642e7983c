package com.app.lorrera.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.widget.AutoLineFeedWidget;

/**
 * The grey labels of a job row: area, degree and work years (or whatever three texts are given).
 */
public class AddressUtils {

    /**
     * Rebuilds the labels from scratch, since the widget may come from a recycled row. Empty texts
     * get no label; the widget is hidden when none is left.
     */
    public static void setLabels(Activity activity, AutoLineFeedWidget labelWidget, String area, String degree, String workYear) {
        labelWidget.removeAllViews();
        for (String text : new String[]{area, degree, workYear}) {
            if (!TextUtils.isEmpty(text)) {
                TextView label = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_address_edu_label, labelWidget, false);
                label.setText(text);
                labelWidget.addView(label);
            }
        }
        labelWidget.setVisibility(labelWidget.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
