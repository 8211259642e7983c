/*
 * A text span that draws a fixed replacement string at half the paint's current text size, raised
 * above the baseline. It reports a width measured at that same half size, so layout reserves
 * exactly the space the drawn text takes.
 */
package com.app.lorrera.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

public class HalfSizeSpan extends ReplacementSpan {

    private String text;

    /**
     *
     * @param text 显示的文字
     */
    public HalfSizeSpan(String text) {
        this.text = text;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, @NonNull Paint paint) {
        paint.setTextSize(paint.getTextSize() / 2);
        // The paint is left at half size after drawing. Adding the negative ascent lifts the text
        // so its baseline sits at the top of the normal glyphs.
        canvas.drawText(this.text, x, y + paint.ascent(), paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        float size = paint.getTextSize();
        paint.setTextSize(size / 2);
        int width = (int) (paint.measureText(this.text));
        paint.setTextSize(size);
        return width;
    }
}
