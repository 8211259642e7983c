/*
 * Keeps one Matrix as the image transform and applies it through the MATRIX scale type. The scale
 * detector multiplies the matrix around the pinch focus, and one-finger moves translate it by the
 * distance since the last event. lastX and lastY are reset on finger down and on pointer up, so
 * the image does not jump when the drag reference changes.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that the user drags with one finger and zooms with two, used to place a picture
 * under the crop frame of EditPicturesActivity.
 */
public class DragImageView extends AppCompatImageView {
    private Activity mActivity;
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with this scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each factor is relative to the previous scale event, so the scales compound: 1.1
                // followed by 1.1 gives 1.21 in total.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    public void setmActivity(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is fed in first, so isInProgress is up to date for the move check below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // No drag happens while a pinch is running or two fingers are down. The last
                // position still updates, so the first one-finger move afterwards only moves by a
                // small step.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(imageMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the other one becomes the reference: if index 0
                // lifted, index 1 is used, otherwise index 0.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
        }
        // Returning true claims the gesture, so the later move events keep arriving here.
        return true;
    }
}
