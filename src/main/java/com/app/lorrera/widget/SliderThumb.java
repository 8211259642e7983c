/*
 * Draws one slider thumb on a canvas at a fixed vertical position and a movable horizontal
 * position, either as a bitmap or as a filled circle. The constructor decides the mode: any colour
 * or radius other than -1 selects circle drawing with paints, otherwise the decoded images are
 * drawn. The owning view moves the thumb with setX, hit-tests touches with isHit, and switches
 * between the normal and pressed look with press and release before calling draw.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * 滑块控制键-图片
 */
public class SliderThumb {
    /**
     * Horizontal centre of the thumb in canvas coordinates; it starts at half the normal bitmap's
     * width.
     */
    private float currentX; // 滑块水平位置
    private final float positionY; // 滑块垂直位置
    private final float bitmapCenterX;
    private final float bitmapCenterY;
    /**
     * Half the size of the pressed bitmap, which may differ from the normal one, so each state is
     * centred with its own offsets.
     */
    private final float pressedBitmapCenterX;
    private final float pressedBitmapCenterY;
    /**
     * Stored in pixels after dp conversion; used only when drawing circles.
     */
    private float radius; // 滑块半径
    /**
     * Half the width of a square hit area, in pixels, at least 24 dp.
     */
    private final float hitRadius; // 点中滑块的判定范围半径
    private boolean pressed = false; // 滑块是否被按下
    private Bitmap normalBitmap; // 未按下时显示的图片
    private Bitmap pressedBitmap; // 被按下时显示的图片
    private int normalColor; // 未按下时的颜色
    private int pressedColor; // 被按下时的颜色

    private Paint normalPaint;
    private Paint pressedPaint;

    private boolean useBitmap;

    /**
     * radius is in dp. normalColor, pressedColor and radius use -1 to mean "not given". Both
     * bitmaps are decoded even in circle mode, because their sizes set the start position.
     */
    public SliderThumb(Context context, float positionY, int normalColor, int pressedColor, float radius, int normalId, int pressedId) {
        Resources resources = context.getResources();
        Bitmap normal = BitmapFactory.decodeResource(resources, normalId);
        Bitmap pressedSource = BitmapFactory.decodeResource(resources, pressedId);
        // Width is halved and height kept; for example, a 120x60 image becomes 60x60.
        this.normalBitmap = scaleBitmap(normal, normal.getWidth() / 2, normal.getHeight());
        // When pressedId does not decode, the normal bitmap is used for the pressed state as well.
        this.pressedBitmap = pressedSource == null ? this.normalBitmap : scaleBitmap(pressedSource, pressedSource.getWidth() / 2, pressedSource.getHeight());

        // Any one value other than -1 switches to circle drawing; each missing value then falls
        // back to its own default.
        if (radius != -1 || normalColor != -1 || pressedColor != -1) {// 采用颜色绘制
            useBitmap = false;
            if (radius == -1) {
                // A default radius of 14 dp, converted to pixels with the screen density.
                this.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, resources.getDisplayMetrics());
            } else {
                this.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, resources.getDisplayMetrics());
            }

            // 设置颜色
            if (normalColor == -1) {
                this.normalColor = 0xff33b5e5;
            } else {
                this.normalColor = normalColor;
            }
            if (pressedColor == -1) {
                this.pressedColor = 0xff33b5e5;
            } else {
                this.pressedColor = pressedColor;
            }
            normalPaint = new Paint();
            normalPaint.setColor(this.normalColor);
            normalPaint.setAntiAlias(true);
            pressedPaint = new Paint();
            pressedPaint.setColor(this.pressedColor);
            pressedPaint.setAntiAlias(true);

        } else {
            useBitmap = true;
        }

        this.bitmapCenterX = (this.normalBitmap.getWidth()) / 2f;
        this.bitmapCenterY = this.normalBitmap.getHeight() / 2f;

        this.pressedBitmapCenterX = (this.pressedBitmap.getWidth()) / 2f;
        this.pressedBitmapCenterY = this.pressedBitmap.getHeight() / 2f;

        // Uses the raw dp radius argument, so a -1 default gives 24 dp, and a radius of 30 gives
        // 30 dp. The cast to int drops any fraction.
        this.hitRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) Math.max(24, radius), resources.getDisplayMetrics());
        // The thumb starts so that its left edge sits at x = 0.
        this.currentX = bitmapCenterX;
        this.positionY = positionY;
    }

    /**
     * Scales through a Matrix with separate x and y factors; for example, 120x60 to 60x60 uses
     * factors 0.5 and 1.0. The last argument true turns on filtering for smoother results.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int oldWidth;
        int oldHeight;
        oldWidth = bitmap.getWidth();
        oldHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float widthFactor = (float) newWidth / (float) oldWidth;
        float heightFactor = (float) newHeight / (float) oldHeight;
        matrix.postScale(widthFactor, heightFactor);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
        return scaledBitmap;
    }

    /**
     * Bitmaps are drawn with their top-left corner moved back by the centre offsets, so (currentX,
     * positionY) is always the visual centre in both modes.
     */
    public void draw(Canvas canvas) {
        if (useBitmap) {
            Bitmap bitmap = pressed ? pressedBitmap : normalBitmap;

            if (pressed) {
                float y = positionY - pressedBitmapCenterY;
                canvas.drawBitmap(bitmap, currentX - pressedBitmapCenterX, y, null);
            } else {
                float y = positionY - bitmapCenterY;
                canvas.drawBitmap(bitmap, currentX - bitmapCenterX, y, null);
            }
        } else {
            // 不使用图片时绘制为圆形
            if (this.pressed) {
                canvas.drawCircle(currentX, positionY, radius, pressedPaint);
            } else {
                canvas.drawCircle(currentX, positionY, radius, normalPaint);
            }
        }
    }

    public float getBitmapCenterX() {
        return bitmapCenterX;
    }

    public float getX() {
        return currentX;
    }

    /**
     * 判断指定坐标是否在滑块的判定范围内
     */
    public boolean isHit(float x, float y) {
        // The hit test uses a square rather than a circle: both the x and the y distance must be
        // within hitRadius.
        return (Math.abs(x - currentX) <= hitRadius) && (Math.abs(y - positionY) <= hitRadius);
    }

    public boolean isPressed() {
        return pressed;
    }

    /**
     * Changes only the state; the caller must redraw to show the pressed look.
     */
    public void press() {
        pressed = true;
    }

    public void release() {
        pressed = false;
    }

    /**
     * Takes a centre x in pixels with no clamping; keeping it inside the track is up to the
     * caller.
     */
    public void setX(float x) {
        currentX = x;
    }
}
