/*
 * Draws its text with the characters spread evenly over a fixed width: the width of charCount
 * repeats of one wide character in the view's paint. The constructor reads the text and count from
 * the view's styled attributes, then initMetrics caches the paint, font metrics and target width
 * that onMeasure and onDraw use.
 */
package com.app.lorrera.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.app.lorrera.R;

/**
 * 将文字平均分布在一定的宽度内
 */
@SuppressLint("AppCompatCustomView")
public class AlignTextView extends TextView {
    private String text;
    private Paint paint;
    private Paint.FontMetricsInt fontMetrics;
    private float textSize;
    private int charCount = 0;
    private int targetWidth;
    private String spacerText = "";

    public AlignTextView(Context context, AttributeSet attr){
        this(context,attr,0);
    }

    public AlignTextView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.AlignTextView);
        // Styleable index 1 is the text to draw and index 0 is the character count, which defaults
        // to 0.
        text = ta.getString(1);
        charCount = ta.getInt(0, 0);
        initMetrics();
        ta.recycle();
    }

    private void initMetrics() {
        textSize = this.getTextSize();
        paint = this.getPaint();
        paint.setColor(this.getTextColors().getDefaultColor());
        fontMetrics = paint.getFontMetricsInt();
        // Builds the measuring string from charCount copies of one character; a count of 0 gives
        // an empty string and a width of 0.
        for (int i = 0; i < charCount; i++){
            spacerText = spacerText + "啊";
        }
        targetWidth = (int)paint.measureText(spacerText);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String str = text == null ? "" : text;
        int clientWidth = targetWidth;
        Rect clientRect = new Rect(0, 0, clientWidth, this.getHeight());

        int baseX = 0;
        // The baseline that centres the font's top-to-bottom box vertically in the view's height.
        int baseY = (clientRect.bottom + clientRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        char[] chars = str.toCharArray();
        // The gap between characters is the leftover width split over the n - 1 gaps. With width
        // 60, textSize 15 and 2 characters, the gap is 30, so the characters are drawn at x 0 and
        // 45.
        int spacerTem = (int)((clientWidth - (chars.length * textSize)) / (chars.length - 1));
        for (int i = 0; i < chars.length; i++){
            canvas.drawText(String.valueOf(chars[i]), baseX + i * (textSize + spacerTem) , baseY, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs: width is the cached target width and height is one line of
        // the font.
        int adjustHeight = fontMetrics.bottom - fontMetrics.top;
        setMeasuredDimension(MeasureSpec.getSize(targetWidth), MeasureSpec.getSize(adjustHeight));
    }

    /**
     * 设置文字
     * @param text  文字内容
     */
    public void setText(String text) {
        // Only replaces the drawn text and redraws; the size stays as measured.
        this.text = text;
        this.invalidate();
    }
}
