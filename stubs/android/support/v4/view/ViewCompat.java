/*
 * Stand-in for the old support library's android.support.v4.view.ViewCompat, which the served
 * com.daimajia.swipelayout 1.2.0 is built against: the two members SwipeLayout calls, handed on
 * to androidx's ViewCompat.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static int getLayoutDirection(View view) {
        return androidx.core.view.ViewCompat.getLayoutDirection(view);
    }

    public static void postInvalidateOnAnimation(View view) {
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(view);
    }
}
