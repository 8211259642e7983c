/*
 * Draws a circular progress indicator. It shows a filled background disc, a ring around it from 12
 * o'clock that grows clockwise with progress / maxProgress, and the percentage as centered text.
 * Paints, sizes and the text height are set once at construction; onDraw recomputes the center
 * from the current size each time. setProgress stores the value and calls postInvalidate, which
 * requests a redraw and can be called from a background thread.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.lorrera.R;
import com.app.lorrera.utils.CommonUtils;

public class UpdateAppProgress extends View {
    private int centerX;
    private int centerY;
    private float textWidth;
    private float textHeight;
    private float radius = CommonUtils.dp2px(80.0F);
    private float strokeWidth = CommonUtils.dp2px(8.0F);
    /**
     * A stroke is centered on its path, so adding half the stroke makes the ring start at the
     * disc's edge. With 80 dp and 8 dp, arcRadius is 84 dp and the ring covers 80–88 dp.
     */
    private float arcRadius = radius + strokeWidth / 2;
    private int progress;
    private int maxProgress = 100;
    private Paint bgPaint;
    private Paint progressPaint;
    private Paint textPaint;

    public UpdateAppProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(getResources().getColor(R.color.color_333333));
        bgPaint.setStyle(Paint.Style.FILL);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(getResources().getColor(R.color.base_color));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);//消除锯齿
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setARGB(255, 255, 255, 255);
        // Text size is a third of the disc radius, so 80 dp gives about 26.7 dp.
        textPaint.setTextSize(radius / 3);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Full line height from ascent to descent, rounded up; used below to place the baseline.
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        canvas.drawCircle(centerX, centerY, radius, bgPaint);
        // At 0 or below, only the background disc is drawn, with no ring or text.
        if (progress > 0) {
            RectF oval = new RectF();
            oval.left = centerX - arcRadius;
            oval.top = centerY - arcRadius;
            oval.right = centerX - arcRadius + arcRadius * 2;
            oval.bottom = centerY - arcRadius + arcRadius * 2;
            // Example: progress 25 of 100 gives 0.25 × 360 = 90 degrees; a start of -90 puts the
            // arc's beginning at the top.
            float sweepAngle = (float) progress / maxProgress * 360;
            canvas.drawArc(oval, -90, sweepAngle, false, progressPaint);
            String strProgress = progress + "%";
            textWidth = textPaint.measureText(strProgress, 0, strProgress.length());
            // The text is centered horizontally by half its width, and its baseline is a quarter
            // line-height below center so the digits sit roughly in the middle.
            canvas.drawText(strProgress, centerX - textWidth / 2, centerY + textHeight / 4, textPaint);
        }
    }

    /**
     * The value is not clamped; the view draws whatever it is given, relative to maxProgress.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
