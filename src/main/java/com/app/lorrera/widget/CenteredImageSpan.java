/*
 * Image span that centers its drawable vertically on the text line. getSize reshapes the line's
 * font metrics around the drawable's height, and draw shifts the drawable to the middle of the
 * line box it is given.
 */
package com.app.lorrera.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class CenteredImageSpan extends ImageSpan {


    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // Centers the drawable's height in the line box. With top 0, bottom 60 and a drawable 40
        // high, transY = (60 - 0 - 40) / 2 + 0 = 10. The bounds are taken to start at 0, so
        // bounds.bottom serves as the height.
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        // fm is null when the caller only needs the width.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            int centerY = drHeight / 2;
            int fontCenterY = fontHeight / 4;
            //图片的中心与文字的中心进行对齐
            int top = centerY + fontCenterY;
            fm.ascent = -top;
            fm.top = -top;
            fm.bottom = centerY - fontCenterY;
            fm.descent = centerY - fontCenterY;
        }

        // The span's advance width is the drawable's right bound.
        return rect.right;
    }
}
