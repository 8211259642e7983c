/*
 * Builds GradientDrawable backgrounds with the app context: a fill color, corner radii given in
 * dp, and an optional stroke. The color arguments are resource ids that ContextCompat resolves
 * into colors.
 */
package com.app.lorrera.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.app.lorrera.net.AppContextHolder;

public class ShapeDrawables {

    public static Drawable createRoundedDrawable(
            int colorRes,
            int roundAngle
    ) {
        // A stroke width and stroke color of 0 mean no stroke is drawn.
        return createShapeDrawable(colorRes, 0, 0, roundAngle);
    }

    public static Drawable createShapeDrawable(
            int colorRes,
            int strokeColorRes,
            int strokeWidth,
            int corners
    ) {
        Context context = AppContextHolder.getContext();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, colorRes));

        // A stroke is added only when both the width and the color id are non-zero.
        if (0 != strokeWidth && 0 != strokeColorRes) {
            drawable.setStroke(
                    CommonUtils.dp2px(strokeWidth),
                    ContextCompat.getColor(context, strokeColorRes)
            );
        }

        // Corners are given in dp: 8 becomes CommonUtils.dp2px(8) pixels.
        drawable.setCornerRadius(CommonUtils.dp2px(corners));
        return drawable;
    }
}
