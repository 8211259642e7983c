/*
 * Draws one line of text followed by a row of drawable images on a single canvas, and shortens the
 * text with "..." when text and images together are wider than the view. setContent stores the
 * image resource ids and the text, then asks for a new layout and draw. onMeasure sets the height
 * to the taller of the first image and the text line. onDraw reads the current width, drawLayout
 * picks a truncation rule, and drawContent paints the text and places each image after it.
 * Truncation overwrites the text field, so after a draw getText returns the shortened string.
 */
package com.app.lorrera.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.app.lorrera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文混排类
 */
public class CustomTextImageMix extends View {
    private String text;
    private Paint paint;
    private int textColor;
    private int textSize;
    private int imageSpacing;
    private int textImageSpacing;
    /**
     * Number of characters kept before "..." when the images leave too little room for
     * truncateText; read from the attributes with a default of 3.
     */
    private int maxTextLength = 0;
    private String fontStyle;
    /**
     * Height in pixels of the first image only, set in setContent; the baseline choice in
     * drawContent and the measured height both compare against it. It keeps its last value when
     * setContent receives no images.
     */
    private int imageHeight = 0;
    private int viewWidth = 0;
    /**
     * Width budget that drawLayout hands to truncateText, which then takes a further textSize off
     * it as a margin.
     */
    private float remainingWidth = 0;
    private List<Integer> imageResIds = new ArrayList<>();
    /**
     * Metrics for the text size read in the constructor; they are taken once, so later paint
     * changes do not update them.
     */
    private Paint.FontMetricsInt fontMetrics;

    public CustomTextImageMix(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    @SuppressLint("ResourceAsColor")
    public CustomTextImageMix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by position in the styleable array, so the indices below must follow
        // the attribute order declared for Custom_textImage.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Custom_textImage,
                defStyle, 0);
        text = typedArray.getString(2);  //获取文本
        textSize = (int) typedArray.getDimension(6, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));   //获取字体大小,默认14sp
        textColor = typedArray.getColor(3, Color.BLACK);   //获取字体颜色,默认black
        imageSpacing = (int) typedArray.getDimension(0, 0); //图片间距
        textImageSpacing = (int) typedArray.getDimension(5, 0); //文本与图片之间的间距
        maxTextLength = typedArray.getInteger(1, 3); //最大字符长度
        fontStyle = typedArray.getString(7);  //获取字体样式
        typedArray.getInteger(4, 0);  //排列方向属性，读取后未使用
        paint = new Paint();
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        if (!TextUtils.isEmpty(fontStyle) && fontStyle.equals("bold")) {
            paint.setFakeBoldText(true);  //粗体
        }
        fontMetrics = paint.getFontMetricsInt(); // 字体的高度，上下左右的边界

        typedArray.recycle();
    }


    //设置文字颜色
    public void setTextColor(int color) {
        // Only the paint changes; the textColor field keeps the attribute value.
        paint.setColor(color);
        invalidate();
    }

    //绘制文字和图片
    private void drawContent(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        Rect rect = new Rect();
        boolean isShowText = false;
        if (!TextUtils.isEmpty(text)) {
            isShowText = true;
            paint.getTextBounds(text, 0, text.length(), rect);
            // When the first image is taller than the text size, the baseline is placed so the
            // ascent-to-descent box is centered in the image height. For example, image 60, ascent
            // -28 and descent 8 give (60 - 36) / 2 + 28 = 40.
            if (imageHeight > textSize) {
                canvas.drawText(text, rect.left, (imageHeight - (paint.descent() - paint.ascent())) / 2 - paint.ascent(), paint);
            } else {
                // Otherwise the baseline sits at -top, so the tallest glyph starts at y = 0.
                canvas.drawText(text, rect.left, -fontMetrics.top, paint);
            }
        }
        // Running x position: it starts at the text width (0 with no text) and becomes the left
        // edge of each image in turn.
        float width = Math.abs(rect.left) + Math.abs(rect.right);
        float width1 = 0;
        for (int i = 0; i < imageResIds.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResIds.get(i));
            // The first image follows the text plus textImageSpacing; each later image moves right
            // by imageSpacing plus the previous image's width held in width1. With text 100,
            // textImageSpacing 8, imageSpacing 5 and images 40 and 30 wide, the images land at x =
            // 108 and 153.
            if (i == 0) {
                width1 = bitmap.getWidth();
                width += (isShowText ? textImageSpacing : 0);
            } else {
                width += imageSpacing + width1;
                width1 = bitmap.getWidth();
            }

            // An image is drawn only when its left edge lies within viewWidth, so its right part
            // may still be clipped.
            if (width <= viewWidth) {

                float height = 0;
                // Images are top-aligned when the first image is taller than the text. Otherwise
                // each is centered on the text line's midpoint, (-top + bottom) / 2, less half its
                // own height, taken as an absolute value.
                if (imageHeight > textSize) {
                    height = 0;
                } else {
                    Paint.FontMetricsInt fontMetrics = this.fontMetrics; // 字体的高度，上下左右的边界
                    //转换为int类型
                    int ascent = -fontMetrics.top;
                    int descent = fontMetrics.bottom;
                    int center = (ascent + descent) / 2;
                    height = Math.abs(center - (bitmap.getHeight() / 2));
                }
                canvas.drawBitmap(bitmap, width, height, paint);
            }
        }
    }

    //处理图片+文字的情况
    private void drawLayout(Canvas canvas) {
        // Text only: the full view width is the budget for truncateText.
        if (!TextUtils.isEmpty(text) && imageResIds.size() == 0) {
            remainingWidth = viewWidth;
            truncateText();
            drawContent(canvas);

        } else if (TextUtils.isEmpty(text) && imageResIds.size() > 0) {
            drawContent(canvas);
        } else {
            // Both text and images are present here, since onDraw has already returned when both
            // are empty. If text, images and one textSize of slack fit, the text is drawn
            // unchanged.
            float allImageWidth = getAllImageWidth();
            float allTextWidth = paint.measureText(text);
            if ((allTextWidth + textSize + allImageWidth) <= viewWidth) {
                drawContent(canvas);
            } else {
                // Otherwise the space left after the images decides. If it cannot hold even the
                // short form (first maxTextLength characters plus "..."), that short form is used
                // even if it overflows; else truncateText fits as much as it can. For example,
                // viewWidth 300 with images 200 wide gives remainingWidth 100.
                float minTextWidth = getMinTextWidth();
                remainingWidth = viewWidth - allImageWidth;
                if (remainingWidth <= 0 || remainingWidth < minTextWidth) {
                    text = text.length() > maxTextLength ? text.substring(0, maxTextLength) + "..." : text;
                    drawContent(canvas);
                } else {
                    truncateText();
                    drawContent(canvas);
                }
            }
        }
    }

    //获取图片高度
    private int getImageHeight(int resId) {
        // Only the bounds are decoded, so no pixel data is allocated; any exception yields 0. The
        // same holds for getImageWidth.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resId, options);
            return options.outHeight;
        } catch (Exception e) {
            e.getLocalizedMessage();
            return 0;
        }
    }

    //获取图片宽度
    private int getImageWidth(int resId) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resId, options);
            return options.outWidth;
        } catch (Exception e) {
            e.getLocalizedMessage();
            return 0;
        }

    }

    //重置文字，为其加上省略号...
    private void truncateText() {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (remainingWidth <= 0) {
            return;
        }
        float allTextWidth = paint.measureText(text);

        // Reserves textSize pixels of margin. breakText then counts, from the start, how many
        // characters fit in the rest minus the width of "...". For example, 270 left after the
        // margin and an ellipsis 20 wide leave 250 pixels for characters.
        remainingWidth -= textSize;

        if (allTextWidth > remainingWidth) {
            int maxTextIndex = paint.breakText(text, true, remainingWidth - getEllipsisWidth(), null);
            text = text.substring(0, maxTextIndex) + "...";
        }
    }

    /**
     * Total span of the images as drawContent lays them out: the sum of their widths, plus
     * textImageSpacing once when there is text, plus imageSpacing between each pair. Widths 40 and
     * 30 with spacings 8 and 5 give 83.
     */
    private int getAllImageWidth() {
        if (imageResIds.size() <= 0) {
            return 0;
        }
        boolean isShowText = false;
        if (!TextUtils.isEmpty(text)) {
            isShowText = true;
        }
        int width = 0;
        for (int i = 0; i < imageResIds.size(); i++) {
            if (i == 0) {
                width += getImageWidth(imageResIds.get(i));
                width += (isShowText ? textImageSpacing : 0);
            } else {
                width += getImageWidth(imageResIds.get(i));
                width += imageSpacing;
            }
        }
        return width;
    }

    private float getEllipsisWidth() {
        return paint.measureText("...");
    }

    /**
     * Width of the shortest form drawLayout accepts: the text itself when it has at most
     * maxTextLength characters, else its first maxTextLength characters plus "...".
     */
    private float getMinTextWidth() {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        float allTextWidth = 0;
        if (text.length() <= maxTextLength) {
            allTextWidth = paint.measureText(text);
        } else {
            String temp = text.substring(0, maxTextLength) + "...";
            allTextWidth = paint.measureText(temp);
        }
        return allTextWidth;
    }

    public void setContent(List<Integer> resIdList, String _text) {
        // The image list is replaced on every call, so setText, which passes null, removes all
        // images.
        imageResIds.clear();
        if (resIdList != null && resIdList.size() > 0) {
            imageResIds.addAll(resIdList);
            imageHeight = getImageHeight(imageResIds.get(0));
        }
        // An empty _text leaves the previous text in place, which is how setImageIndexList keeps
        // it. Non-empty text has every space removed, not only those at the ends.
        if (!TextUtils.isEmpty(_text)) {
            text = _text.trim().replace(" ", "");
        }
        // requestLayout is needed because the measured height depends on imageHeight.
        requestLayout();
        invalidate();
    }

    public String getText() {
        return TextUtils.isEmpty(text) ? "" : text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(text) && imageResIds.size() == 0) {
            return;
        }
        // The width is refreshed on each draw because drawLayout's fitting rules compare against
        // it.
        viewWidth = getWidth();
        drawLayout(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The width is whatever the parent spec offers. The height ignores heightMeasureSpec and
        // is the larger of the first image's height and the text's top-to-bottom extent.
        Paint.FontMetricsInt fontMetrics = this.fontMetrics; // 字体的高度，上下左右的边界
        //转换为int类型
        int ascent = -fontMetrics.top;
        int descent = fontMetrics.bottom;
        //        计算控件中文字展示的高度
        int textHeight = descent + ascent;
        //        获得宽，用于测量文字
        int width = MeasureSpec.getSize(widthMeasureSpec);
        //        获取文字，图片的最大高度
        int maxHeight = Math.max(imageHeight, textHeight);
        //        计算出控件高度
        int height = MeasureSpec.getSize(maxHeight);
        //        存储宽高
        this.setMeasuredDimension(width, height);
    }

    public void setImageIndexList(List<Integer> resIdList) {
        setContent(resIdList, "");
    }

    public void setText(String _text) {
        setContent(null, _text);
    }

}
