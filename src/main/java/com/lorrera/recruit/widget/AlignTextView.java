/*
 * Draws its text one character at a time, spread evenly across a fixed width equal to the measured
 * width of baseTextLength copies of a placeholder character, so labels of different lengths line
 * up at both ends. The constructor reads the text and that length from XML attributes, then
 * initMetrics derives the width and font metrics that onMeasure and onDraw both rely on. setText
 * swaps the text and redraws without remeasuring.
 */
package com.lorrera.recruit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;

@SuppressLint("AppCompatCustomView")
public class AlignTextView extends TextView {
    private int baseTextLength = 0;
    private String placeholder = "";
    private int textWidth;
    private String text;
    private float textSize;
    private Paint paint;
    private Paint.FontMetricsInt fontMetrics;

    public AlignTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    private void initMetrics() {
        textSize = getTextSize();
        paint = getPaint();
        paint.setColor(getTextColors().getDefaultColor());
        fontMetrics = paint.getFontMetricsInt();

        for (int i = 0; i < baseTextLength; i++) {
            placeholder = placeholder + "啊";
        }

        textWidth = (int) paint.measureText(placeholder);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect bounds = new Rect(0, 0, textWidth, getHeight());
        // Centres the text vertically: with height 40, top -30 and bottom 8, baseline is (40 - 8 +
        // 30) / 2 = 31.
        int baseline = (bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top) / 2;
        char[] charArray = (text == null ? "" : text).toCharArray();

        // Leftover width is split among the gaps, treating each character as textSize wide:
        // textWidth 160, three characters and textSize 40 give (160 - 120) / 2 = 20, placing them
        // at x 0, 60 and 120.
        int interval = (int) ((textWidth - charArray.length * textSize) / (charArray.length - 1));
        for (int i = 0; i < charArray.length; i++) {
            canvas.drawText(String.valueOf(charArray[i]), i * (textSize + interval), baseline, paint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = fontMetrics.bottom - fontMetrics.top;
        // Ignores the parent's specs: width is the placeholder width and height spans the font's
        // top-to-bottom extent.
        setMeasuredDimension(View.MeasureSpec.getSize(textWidth), View.MeasureSpec.getSize(height));
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.enp_AlignTextView);
        text = typedArray.getString(R.styleable.enp_AlignTextView_enp_textString);
        baseTextLength = typedArray.getInt(R.styleable.enp_AlignTextView_enp_baseTextLength, 0);
        // Must run after the super constructor has applied text size and colour, and before any
        // measure or draw reads fontMetrics.
        initMetrics();
        typedArray.recycle();
    }
}
