/*
 * Paints a translucent dark mask over the view, leaving a clear square in the middle with a white
 * border, for choosing the part of an image to crop. onMeasure stores the size the parent offers.
 * onDraw derives the square from that size and publishes it through getCutRect, which returns null
 * until the first draw.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 头像裁剪组件类
 */
public class CutHeadImageView extends ViewGroup {
    /**
     * Set in onDraw one pixel inside the square's edges; callers read it through getCutRect.
     */
    private Rect cutRect; //裁剪矩阵区域
    private int viewWidth;
    private int viewHeight;

    public CutHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; the frame and cutRect come from onDraw.
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public Rect getCutRect() {
        return cutRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The side margins are one eighth of the width, and the square's side is the width that
        // remains, centered vertically. A view 800 x 1200 gives margins of 100, a side of 600 and
        // marginTop 300.
        int cutWidth = viewWidth / 8;
        int cutHeight = viewWidth - cutWidth * 2;
        int marginTop = (viewHeight - cutHeight) / 2;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Alpha 80 out of 255 keeps the image behind the four panels visible.
        paint.setAlpha(80);

        canvas.drawRect(0, 0, cutWidth, viewHeight, paint); //左侧幕布
        canvas.drawRect(viewWidth - cutWidth, 0, viewWidth, viewHeight, paint);    //右侧幕布
        canvas.drawRect(cutWidth, 0, viewWidth - cutWidth, marginTop, paint); //上侧幕布
        canvas.drawRect(cutWidth, marginTop + cutHeight, viewWidth - cutWidth, viewHeight, paint);   //下侧幕布
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        //左上右下

        cutRect = new Rect(cutWidth + 1, marginTop + 1, viewWidth - cutWidth - 1, viewHeight - marginTop - 1);//裁剪矩阵区域
        canvas.drawRect(cutRect, paint);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this.viewWidth = width;
        this.viewHeight = height;
        setMeasuredDimension(width, height);
    }
}
