/*
 * Builds an anti-aliased Paint whose stroke width and color come from the constructor, with the
 * width converted from dp to pixels.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

public class StrokeHelper {

    private final float strokeWidth;
    private final Paint paint;

    /**
     * @param context     上下文
     * @param dpTextSize  未使用
     * @param dpTextWidth 描边的宽度，使用dp
     * @param strokeColor 描边的颜色，即文本的颜色
     */
    public StrokeHelper(Context context, float dpTextSize, float dpTextWidth, int strokeColor) {
        int unit = TypedValue.COMPLEX_UNIT_DIP;
        // The conversion uses the display density, so 2 dp on a density-3 screen gives 6 px.
        this.strokeWidth = TypedValue.applyDimension(unit, dpTextWidth, context.getResources().getDisplayMetrics());
        this.paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }

}
