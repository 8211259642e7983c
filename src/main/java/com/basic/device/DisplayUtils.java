/*
 * Converts dp to pixels with half-up rounding, using the application context when none is given,
 * and exposes that context's DisplayMetrics, which BitmapUtils uses as its default decode size.
 */
package com.basic.device;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.basic.app.AppContext;

@SuppressWarnings("all")
public class DisplayUtils {

    public static int dpToPx(float dipValue) {
        return dpToPx(AppContext.getContext(), dipValue);
    }

    public static int dpToPx(@NonNull Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }

}
