/*
 * A LinearSnapHelper whose snapping can be switched off through the public disableSnap flag.
 */
package com.lorrera.recruit.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CardLinearSnapHelper extends LinearSnapHelper {
    public boolean disableSnap = false;

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // A zero distance on both axes leaves the view where scrolling stopped; otherwise the
        // standard centering distance applies.
        return disableSnap
                ? new int[]{0, 0}
                : super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }
}
