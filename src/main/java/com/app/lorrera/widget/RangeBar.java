/*
 * A horizontal two-thumb range selector over tickCount evenly spaced positions, drawn as a grey
 * track with a coloured segment between the thumbs. createBar rebuilds the SliderScale and both
 * SliderThumb objects whenever the size or the tick count changes, and places the thumbs at
 * leftIndex and rightIndex. On touch down one thumb is pressed. It is dragged while clamped
 * between the track end and the other thumb. On up or cancel it snaps to a tick index, which is
 * stored, and the RangeChangeListener is called only if an index changed.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.app.lorrera.R;

/**
 * A track of evenly spaced ticks with two thumbs (SliderScale + SliderThumb). A thumb is dragged
 * between the track start and the other thumb; on release it snaps to the nearest tick and the
 * listener gets both tick indices.
 */
public class RangeBar extends View {

    public interface RangeChangeListener {
        void onRangeChanged(RangeBar bar, int leftPinIndex, int rightPinIndex);
    }

    /**
     * createBar converts this to pixels for the track margin and hands the unconverted value to
     * SliderScale and SliderThumb.
     */
    private static final float THUMB_RADIUS_DP = 10f;
    private static final int TRACK_COLOR = 0xffcccccc;
    private static final int RANGE_COLOR = 0xff33b5e5;

    /**
     * Kept at 2 or more, so tickX never divides by zero. After setTickCount or a release, both
     * indices lie within 0..tickCount-1.
     */
    private int tickCount = 2;
    private int leftIndex = 0;
    private int rightIndex = 1;
    private SliderScale scale;
    private SliderThumb leftThumb;
    private SliderThumb rightThumb;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RangeChangeListener listener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(TRACK_COLOR);
        trackPaint.setStrokeWidth(dp(2));
        rangePaint.setColor(RANGE_COLOR);
        rangePaint.setStrokeWidth(dp(4));
    }

    /**
     * Resets both thumbs to the ends: 21 ticks give indices 0 to 20.
     */
    public void setTickCount(int tickCount) {
        // Values below 2 become 2: setTickCount(0) gives ticks 0 and 1.
        this.tickCount = Math.max(2, tickCount);
        leftIndex = 0;
        rightIndex = this.tickCount - 1;
        // Before the first layout the width is 0, and onSizeChanged builds the bar later from the
        // indices set here.
        if (getWidth() > 0) {
            createBar(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setOnRangeBarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is whatever the parent offers. The height defaults to 48 dp unless the spec
        // fixes it or caps it lower.
        int height = resolveSize((int) dp(48), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createBar(w, h);
    }

    private void createBar(int w, int h) {
        // The track is inset by this margin on both sides. At density 3 the margin is 30 px, so a
        // 1080 px wide view gets a 1020 px track starting at x 30.
        float margin = dp(THUMB_RADIUS_DP);
        float y = h / 2f;
        scale = new SliderScale(getContext(), margin, y, w - 2 * margin, tickCount, THUMB_RADIUS_DP, dp(2), TRACK_COLOR);
        leftThumb = new SliderThumb(getContext(), y, -1, -1, THUMB_RADIUS_DP, R.drawable.cc_seek_bar_thumb, R.drawable.cc_seek_bar_thumb);
        rightThumb = new SliderThumb(getContext(), y, -1, -1, THUMB_RADIUS_DP, R.drawable.cc_seek_bar_thumb, R.drawable.cc_seek_bar_thumb);
        // The thumbs are placed from the stored indices, so a resize keeps the selection.
        leftThumb.setX(tickX(leftIndex));
        rightThumb.setX(tickX(rightIndex));
    }

    private float tickX(int index) {
        // Ticks are evenly spaced from start to end. With getStartX 30, getEndX 1050 and 21 ticks,
        // index 5 sits at 30 + 5 × 1020 / 20 = 285.
        return scale.getStartX() + index * (scale.getEndX() - scale.getStartX()) / (tickCount - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until onSizeChanged has built the scale and the thumbs.
        if (scale == null) {
            return;
        }
        float y = getHeight() / 2f;
        canvas.drawLine(scale.getStartX(), y, scale.getEndX(), y, trackPaint);
        // The coloured segment follows the thumbs' current x, so it tracks a drag before the thumb
        // snaps to a tick.
        canvas.drawLine(leftThumb.getX(), y, rightThumb.getX(), y, rangePaint);
        leftThumb.draw(canvas);
        rightThumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the parent handle the gesture. Touches before the first layout are
        // also refused, since scale is still null.
        if (!isEnabled() || scale == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The right thumb is tried first, except when both rest on the last tick, so that two thumbs on either end can still part.
                if (rightThumb.isHit(x, event.getY()) && (rightIndex < tickCount - 1 || leftIndex < rightIndex)) {
                    rightThumb.press();
                } else if (leftThumb.isHit(x, event.getY())) {
                    leftThumb.press();
                } else {
                    return false;
                }
                // Once a thumb is pressed, a scrolling parent cannot take over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (leftThumb.isPressed()) {
                    // The left thumb stays between the track start and the right thumb, and the
                    // right thumb between the left thumb and the track end, so the thumbs can meet
                    // but never cross.
                    leftThumb.setX(Math.max(scale.getStartX(), Math.min(x, rightThumb.getX())));
                } else if (rightThumb.isPressed()) {
                    rightThumb.setX(Math.min(scale.getEndX(), Math.max(x, leftThumb.getX())));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel with no thumb pressed is left unhandled.
                SliderThumb thumb = leftThumb.isPressed() ? leftThumb : rightThumb.isPressed() ? rightThumb : null;
                if (thumb == null) {
                    return false;
                }
                // The index from SliderScale is clamped to 0..tickCount-1, and the thumb is moved
                // exactly onto that tick.
                int index = Math.max(0, Math.min(tickCount - 1, scale.getIndex(thumb)));
                thumb.setX(tickX(index));
                thumb.release();
                int oldLeft = leftIndex;
                int oldRight = rightIndex;
                if (thumb == leftThumb) {
                    leftIndex = index;
                } else {
                    rightIndex = index;
                }
                invalidate();
                // The listener fires only when a release changes an index, so letting go of a
                // thumb on its old tick reports nothing.
                if (listener != null && (oldLeft != leftIndex || oldRight != rightIndex)) {
                    listener.onRangeChanged(this, leftIndex, rightIndex);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
