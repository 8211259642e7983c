/*
 * Draws a horizontal track with two draggable thumbs that pick a sub-range, smallRange to
 * bigRange, inside the bounds smallValue to bigValue, moving in units of stepValue. Values become
 * x positions through calcLowThumbX and calcHighThumbX using trackStartX and pixelsPerStep, and x
 * becomes a value through convertXToValue; measureWidth recomputes the track and both positions
 * from the measured width. A drag moves a thumb freely, commits a new value once the thumb is more
 * than two thirds of a step from its last committed position, and snaps to that value's position
 * on release. Both setValues and committed drags call notifyValueChanged, which builds the same
 * labels onDraw paints above the thumbs and passes them to the listener.
 */
package com.lorrera.component.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorrera.component.R;

import java.util.ArrayList;
import java.util.List;

public class DoubleSideSeekBar extends View {

    private Paint linePaint;

    private Paint textPaint;//文字paint

    private Paint bitmapPaint;//bitmap绘制的画笔

    private int lineHeight;//追踪线的高度

    private int lineY;//追踪线的Y坐标

    private int trackWidth;//追踪线的宽度

    private int trackStartX;//追踪线起始坐标X

    private int trackEndX;//追踪线结束坐标X

    /**
     * The starting 20 is used only until the first measure pass sets it to trackWidth / (bigValue
     * - smallValue) * stepValue.
     */
    private float pixelsPerStep;//每格步长的像素值

    private int textSize;//文字大小

    /**
     * imageWidth and imageHeight are the target thumb size that initDrawables rasterizes and
     * scales the thumb images to.
     */
    private int imageWidth;//分段点的图片宽度

    private int imageHeight;//分段点的图片高度

    private int textColor;//文本颜色

    private int topTextHeight;//文字距离追踪线的高度

    private int inColor;//追踪线的内部颜色

    private int outColor;//追踪线的外部颜色

    /**
     * Hold the final bitmap size, which layout, hit testing and drawing all use.
     */
    private int thumbWidth;//分段图片宽度

    private int thumbHeight;//分段图片高度

    //我们在这里监听滑动距离。每滑动一格步长就会检查一次是否需要更新界面
    private float lowThumbDragX;//低端图上次更新数值时的X坐标

    /**
     * Both drag anchors hold the x of the last committed value during a drag and go back to 0 on
     * release.
     */
    private float highThumbDragX;//高端图上次更新数值时的X坐标

    //是否正在拖动低端图
    private boolean draggingLow;

    //是否正在拖动高端图
    private boolean draggingHigh;

    //低端图bitmap
    private Bitmap lowImage;

    /**
     * Drawables come from XML; when one is null the bundled thumb image is decoded instead.
     */
    private Drawable lowDrawable;

    private Drawable highDrawable;

    //高端图bitmap
    private Bitmap highImage;

    //起始点X坐标
    private final int paddingLeft = dpToPx(getContext(), 0);

    //右侧间距
    private final int paddingRight = dpToPx(getContext(), 0);

    /**
     * Thumb centres; during a drag they follow the finger and can sit between step positions until
     * release.
     */
    private float lowThumbX;//当前低分段点位置X坐标

    private float highThumbX;//当前高分段点位置X坐标

    private int textBaselineY;//文字底部Y坐标

    /**
     * setValues only accepts values between smallValue and bigValue for either end.
     */
    private int bigRange;//当前最大值

    private int bigValue;//比例最大值

    private int smallRange;//当前最小值

    private int smallValue;//比例最小值

    /**
     * 步长
     */
    private int stepValue;

    /**
     * 改变通知监听类
     */
    private OnSeekBarChangeListener changeListener;

    /**
     * Turned on by setCustomizeTextList and never turned off in this class; when on, labels come
     * from textList instead of numbers.
     */
    private boolean useCustomText;

    /**
     * Indexed by a value minus smallValue, not by step count, so with smallValue 0 and stepValue 5
     * the value 10 reads entry 10.
     */
    private List<String> textList;

    private String valueUnit;//数值单位

    private String bigValueText;//最大值描述文本

    private String smallValueText;//最小值描述文本

    public DoubleSideSeekBar(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // These defaults apply until readAttributes overrides them from XML and, for the track
        // geometry, until the first measure pass.
        trackWidth = 400;
        topTextHeight = 10;
        imageWidth = dpToPx(getContext(), 20);
        imageHeight = dpToPx(getContext(), 20);
        textSize = 40;
        textColor = Color.parseColor("#4066f3");
        inColor = Color.parseColor("#4066f3");
        outColor = Color.GRAY;

        trackStartX = paddingLeft;
        trackEndX = trackWidth + paddingLeft;

        bigValue = 100;
        smallValue = 0;

        stepValue = 1;
        useCustomText = false;
        textList = new ArrayList<>();
        valueUnit = "";
        bigValueText = "";
        smallValueText = "";
        pixelsPerStep = 20;

        // Reads the attributes, prepares both thumb bitmaps and places the thumbs at the full
        // range.
        initDrawables(ctx, attrs, 0);
    }

    /**
     * 计算左边图位置X
     *
     * @return 左边图位置X
     */
    private float calcLowThumbX() {
        // Example: trackStartX 60, smallRange 30, smallValue 0, pixelsPerStep 44 and stepValue 5
        // give 60 + 30 * 44 / 5 = 324.
        return trackStartX + (smallRange - smallValue) * pixelsPerStep / stepValue;
    }

    /**
     * 转化成值
     *
     * @param x x坐标
     * @return 值
     */
    private int convertXToValue(float x) {
        // The cast applies to the step count plus 0.5, so x rounds to the nearest step before
        // scaling; with trackStartX 60, pixelsPerStep 44 and stepValue 5, x 330 gives 270 / 44 +
        // 0.5 = 6.64, truncated to 6, so value 30.
        return (int) (((x - trackStartX) / pixelsPerStep + 0.5)) * stepValue + smallValue;
    }

    /**
     * 计算右边图位置X
     *
     * @return 返回值
     */
    private float calcHighThumbX() {
        // Same mapping as calcLowThumbX but from bigRange, so value 100 in that example lands on
        // 60 + 880 = 940, the track end.
        return trackStartX + (bigRange - smallValue) * pixelsPerStep / stepValue;
    }

    private void initDrawables(Context ctx, AttributeSet attrs, int defStyle) {
        // Attributes are read first because they supply the drawables and the target image size
        // used below.
        readAttributes(ctx, attrs, defStyle);

        //初始化图片
        //init left thumb bitmap
        if (lowDrawable != null) {
            // A BitmapDrawable hands over its bitmap; any other drawable is painted into a new
            // bitmap of imageWidth by imageHeight.
            if (lowDrawable instanceof BitmapDrawable) {
                lowImage = ((BitmapDrawable) lowDrawable).getBitmap();
            } else {
                lowImage = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                lowDrawable.setBounds(0, 0, imageWidth, imageHeight);
                Canvas canvas = new Canvas(lowImage);
                lowDrawable.draw(canvas);
            }
        } else {
            lowImage = BitmapFactory.decodeResource(getResources(), R.drawable.cc_seek_bar_thumb);
        }

        //init right thumb bitmap
        if (highDrawable != null) {
            if (highDrawable instanceof BitmapDrawable) {
                highImage = ((BitmapDrawable) highDrawable).getBitmap();
            } else {
                highImage = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                highDrawable.setBounds(0, 0, imageWidth, imageHeight);
                Canvas canvas = new Canvas(highImage);
                highDrawable.draw(canvas);
            }
        } else {
            highImage = BitmapFactory.decodeResource(getResources(), R.drawable.cc_seek_bar_thumb);
        }

        // The size check looks only at the low image; when it differs from the target, both images
        // are scaled to imageWidth by imageHeight.
        thumbHeight = lowImage.getHeight();
        thumbWidth = lowImage.getWidth();
        // Each image is scaled from its own size to imageWidth by imageHeight. For example, a 60 by
        // 60 bitmap with imageWidth 40 gets a ratio of 0.667 and ends up 40 by 40.
        if (thumbWidth != imageWidth || thumbHeight != imageHeight) {
            float heightRatio = ((float) imageHeight) / thumbHeight;
            float widthRatio = ((float) imageWidth) / thumbWidth;
            Matrix matrix = new Matrix();
            matrix.postScale(widthRatio, heightRatio);
            lowImage = Bitmap.createBitmap(lowImage, 0, 0, thumbWidth, thumbHeight, matrix, true);
            Matrix highMatrix = new Matrix();
            highMatrix.postScale(((float) imageWidth) / highImage.getWidth(),
                    ((float) imageHeight) / highImage.getHeight());
            highImage = Bitmap.createBitmap(highImage, 0, 0, highImage.getWidth(), highImage.getHeight(),
                    highMatrix, true);
            thumbHeight = lowImage.getHeight();
            thumbWidth = lowImage.getWidth();
        }
        // Both thumbs start at the full range, before any measure pass has run.
        smallRange = smallValue;
        bigRange = bigValue;
        lowThumbX = calcLowThumbX();
        highThumbX = calcHighThumbX();
    }

    private int measureHeight(int heightMeasureSpec) {
        int heightSize;

        //Measure Height
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //at least one padding below the thumb Image
        int desiredHeight = thumbHeight + 10 + topTextHeight + 10 + textSize;

        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(heightSize, desiredHeight);
        } else if (heightMode == MeasureSpec.EXACTLY) {
            // With EXACTLY the larger of the given size and desiredHeight is used, so the view is
            // never measured shorter than its content.
            heightSize = Math.max(heightSize, desiredHeight);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = desiredHeight;
        }

        return heightSize;
    }

    private int measureWidth(int widthMeasureSpec) {
        int widthSize;

        //Measure Width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Room for one thumb width on each side, so thumbs centred on the track ends stay inside
        // the view.
        int desiredWidth = paddingLeft + paddingRight + thumbWidth * 2;
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.max(widthSize, desiredWidth);
        } else if (widthMode == MeasureSpec.EXACTLY) {
            widthSize = Math.max(widthSize, desiredWidth);
        }

        // Example: 1000 px wide with no padding and 60 px thumbs gives trackWidth 880, then
        // trackStartX 60 and trackEndX 940.
        trackWidth = widthSize - paddingLeft - paddingRight - thumbWidth * 2;

        // With bounds 0 to 100 and stepValue 5 that is 880 / 100 * 5 = 44 px per step.
        pixelsPerStep = trackWidth * 1f / (bigValue - smallValue) * stepValue;
        trackStartX = paddingLeft + thumbWidth;
        trackEndX = trackStartX + trackWidth;

        //初始化原始默认位置
        lowThumbX = calcLowThumbX();
        // Both thumbs are placed again from their current values, so a resize keeps them on the
        // same values.
        highThumbX = calcHighThumbX();

        return widthSize;
    }


    //计算显示文本并通知监听类回调更新
    private void notifyValueChanged() {
        // In custom mode an index outside textList yields an empty label; otherwise an end value
        // with a non-empty end text shows that text, and any other value shows the number followed
        // by valueUnit.
        String smallBottomText;
        String bigBottomText;
        if (useCustomText) {
            int smallIndex = smallRange - smallValue;
            smallBottomText = (smallIndex >= 0 && smallIndex < textList.size()) ? textList.get(smallIndex) : "";
            int bigIndex = bigRange - smallValue;
            bigBottomText = (bigIndex >= 0 && bigIndex < textList.size()) ? textList.get(bigIndex) : "";
        } else {
            smallBottomText = (smallValue == smallRange && !TextUtils.isEmpty(smallValueText))
                    ? smallValueText
                    : smallRange + valueUnit;
            bigBottomText = (bigValue == bigRange && !TextUtils.isEmpty(bigValueText))
                    ? bigValueText :
                    bigRange + valueUnit;
        }
        // Without a listener the labels are built and then dropped.
        if (changeListener != null) {
            changeListener.onRangeChanged(smallRange, smallBottomText, bigRange, bigBottomText);
        }
    }

    private void readAttributes(Context ctx, AttributeSet attrs, int defStyle) {
        TypedArray a = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.DoubleSideSeekBar, defStyle, 0);

        // Only attributes set in XML are visited, so any attribute left out keeps the value the
        // constructor assigned.
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.DoubleSideSeekBar_dss_inColor) {
                inColor = a.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_lineHeight) {
                // track height
                lineHeight = (int) a.getDimension(attr, dpToPx(getContext(), 10));
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_outColor) {
                outColor = a.getColor(attr, Color.YELLOW);
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_textColor) {
                textColor = a.getColor(attr, Color.BLUE);
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_textSize) {
                textSize = a.getDimensionPixelSize(attr,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                                getResources().getDisplayMetrics()));
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_imageLow) {
                lowDrawable = ContextCompat.getDrawable(getContext(), a.getResourceId(attr, 0));
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_imageBig) {
                highDrawable = ContextCompat.getDrawable(getContext(), a.getResourceId(attr, 0));
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_imageHeight) {
                // thumb height
                imageHeight = (int) a.getDimension(attr, dpToPx(getContext(), 20));
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_imageWidth) {
                // thumb width
                imageWidth = (int) a.getDimension(attr, dpToPx(getContext(), 20));
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_bigValue) {
                // max
                bigValue = a.getInteger(attr, 100);
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_smallValue) {
                // min
                smallValue = a.getInteger(attr, 100);
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_textList) {
                // A text list switches the view to custom labels straight away, even when the
                // array is empty.
                setCustomizeTextList(a.getTextArray(attr));
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_topTextHeight) {
                // 文字显示的高度
                topTextHeight = (int) a.getDimension(attr, dpToPx(getContext(), 5));
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_stepValue) {
                // 步长
                stepValue = a.getInteger(attr, 1);
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_valueUnit) {
                // 数值单位
                valueUnit = a.getString(attr);
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_smallValueText) {
                smallValueText = a.getString(attr);
            } else if (attr == R.styleable.DoubleSideSeekBar_dss_bigValueText) {
                bigValueText = a.getString(attr);
            }
        }
        // Recycling returns the TypedArray to the framework, so it must not be read after this.
        a.recycle();
    }

    /**
     * 重置值
     */
    public void resetValues() {
        // Going through setValues means the view redraws and the listener fires only if either end
        // actually moves.
        setValues(smallValue, bigValue);
    }

    /**
     * dp转化为px
     *
     * @param ctx 上下文
     * @param dp  长度值dp
     * @return px值
     */
    public int dpToPx(Context ctx, float dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 1.5 is 22.5 +
        // 0.5 = 23 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 获取右边的最大值 小于等于最大值
     *
     * @return 值
     */
    public int getBigRange() {
        return bigRange;
    }

    /**
     * 获取最大值
     *
     * @return 最大值
     */
    public int getBigValue() {
        return bigValue;
    }

    /**
     * 获取左边的最小值 大于等于最小值
     *
     * @return 最小值
     */
    public int getSmallRange() {
        return smallRange;
    }

    /**
     * 获取最小的最小值
     *
     * @return 最小值
     */
    public int getSmallValue() {
        return smallValue;
    }

    /**
     * 设置数值
     *
     * @param sRange 左边值
     * @param bRange 右边值
     */
    public void setValues(int sRange, int bRange) {
        //两个值都不大于最小值或都不小于最大值时重置为完整范围
        if ((sRange <= smallValue && bRange <= smallValue) || (sRange >= bigValue && bRange >= bigValue)) {
            // Example with bounds 0 and 100: setValues(-5, 0) and setValues(100, 120) both become
            // 0 and 100.
            sRange = smallValue;
            bRange = bigValue;
        }

        boolean isChanged = false;
        // Each end is checked on its own: a value outside smallValue to bigValue is ignored
        // without error, and so is one equal to the current value.
        if (sRange >= smallValue && sRange <= bigValue && sRange != smallRange) {
            //值在范围内且有变化时才更新
            smallRange = sRange;
            lowThumbX = calcLowThumbX();
            isChanged = true;
        }

        if (bRange >= smallValue && bRange <= bigValue && bRange != bigRange) {
            bigRange = bRange;
            highThumbX = calcHighThumbX();
            isChanged = true;
        }

        // Nothing is redrawn or reported unless at least one end moved.
        if (isChanged) {
            //bind数值
            invalidate();
            notifyValueChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The track centre sits 10 px plus half a thumb above the bottom, so the thumb's lower
        // edge keeps the 10 px margin that measureHeight reserves.
        lineY = getHeight() - 10 - thumbHeight / 2;
        // Labels sit topTextHeight above the thumb's top edge.
        textBaselineY = lineY - thumbHeight / 2 - topTextHeight;

        // Paints are created on the first draw and reused afterwards.
        if (linePaint == null) {
            linePaint = new Paint();
        }

        linePaint.setAntiAlias(true);
        linePaint.setColor(inColor);
        linePaint.setStrokeWidth(lineHeight);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // The inner colour runs between the thumbs; the outer colour then covers track start to
        // low thumb and high thumb to track end.
        canvas.drawLine(lowThumbX, lineY, highThumbX, lineY, linePaint);

        linePaint.setColor(outColor);
        canvas.drawLine(trackStartX, lineY, lowThumbX, lineY, linePaint);
        canvas.drawLine(highThumbX, lineY, trackEndX, lineY, linePaint);

        //画左边图片
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
        }
        // Bitmaps are centred on the thumb x and on the track line.
        canvas.drawBitmap(lowImage, lowThumbX - thumbWidth / 2, lineY - thumbHeight / 2f, bitmapPaint);

        //画右边图
        canvas.drawBitmap(highImage, highThumbX - thumbWidth / 2, lineY - thumbHeight / 2f, bitmapPaint);

        if (textPaint == null) {
            textPaint = new TextPaint();
        }

        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        // Same label rules as notifyValueChanged, but in custom mode a missing entry draws
        // nothing; each label is centred on its thumb.
        if (useCustomText) {
            int smallIndex = smallRange - smallValue;
            if (smallIndex >= 0 && smallIndex < textList.size()) {
                String text = textList.get(smallIndex);
                int textWidth = (int) textPaint.measureText(text);
                canvas.drawText(text, lowThumbX - textWidth / 2, textBaselineY, textPaint);
            }
            int bigIndex = bigRange - smallValue;
            if (bigIndex >= 0 && bigIndex < textList.size()) {
                String text = textList.get(bigIndex);
                int textWidth = (int) textPaint.measureText(text);
                canvas.drawText(text, highThumbX - textWidth / 2, textBaselineY, textPaint);
            }
        } else {
            String smallText = (smallValue == smallRange && !TextUtils.isEmpty(smallValueText))
                    ? smallValueText : smallRange + valueUnit;
            canvas.drawText(smallText, lowThumbX - textPaint.measureText(smallText) / 2, textBaselineY, textPaint);
            String bigText = (bigValue == bigRange && !TextUtils.isEmpty(bigValueText))
                    ? bigValueText : bigRange + valueUnit;
            canvas.drawText(bigText, highThumbX - textPaint.measureText(bigText) / 2, textBaselineY, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //我们在这里监听滑动距离。每滑动一个步长就会检查一次是否需要更新界面
        float x = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //判断是哪边的图点击拖动
                if (Math.abs(x - lowThumbX) < thumbWidth / 2) {
                    draggingLow = true;
                    // The anchor starts at the thumb's committed position, so a commit needs real
                    // movement away from it.
                    lowThumbDragX = lowThumbX;
                    //禁止父View事件控制
                    if (getParent() != null) {
                        // Keeps a scrolling parent from taking over the gesture while a thumb is
                        // dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (Math.abs(x - highThumbX) < thumbWidth / 2) {
                    draggingHigh = true;
                    highThumbDragX = highThumbX;
                    //禁止父View控制
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                //设置值
                if (draggingLow) {
                    //更新数值不然会回弹
                    if (x > highThumbX - pixelsPerStep * 2f / 3) {
                        //向右滑动超过边界
                        x = highThumbX - pixelsPerStep * 2f / 3;
                    } else if (x < trackStartX) {
                        //向左滑动超过边界
                        x = trackStartX;
                    }

                    // After clamping, the low thumb stays two thirds of a step short of the high
                    // thumb and never goes left of trackStartX.
                    if (lowThumbDragX != x) {
                        lowThumbX = x;

                        //只有滑动步长是设置值
                        if (Math.abs(lowThumbX - lowThumbDragX) > pixelsPerStep * 2f / 3) {
                            // Example with pixelsPerStep 44 and stepValue 5: the threshold is
                            // about 29.3 px, so a thumb committed at x 324 that reaches 355
                            // commits; (355 - 60) / 44 + 0.5 = 7.2 gives value 35, and the anchor
                            // moves to 60 + 35 * 44 / 5 = 368.
                            smallRange = convertXToValue(lowThumbX);
                            //滑动增加就设置值
                            lowThumbDragX = calcLowThumbX();

                            notifyValueChanged();
                        }
                        // The thumb is redrawn at the finger even between commits.
                        postInvalidate();
                    }
                } else if (draggingHigh) {
                    // The left clamp is applied before the right one, so when the two conflict
                    // trackEndX wins.
                    if (x < lowThumbX + pixelsPerStep * 2f / 3) {
                        //向左滑动超过边界
                        x = lowThumbX + pixelsPerStep * 2f / 3;
                    }
                    if (x > trackEndX) {
                        //向右滑动超过边界
                        x = trackEndX;
                    }


                    if (highThumbDragX != x) {
                        highThumbX = x;

                        //超过一个步长才会更新
                        if (Math.abs(highThumbX - highThumbDragX) > pixelsPerStep * 2f / 3) {
                            // Same commit rule as the low thumb, measured from the high anchor.
                            bigRange = convertXToValue(highThumbX);
                            highThumbDragX = calcHighThumbX();
                            notifyValueChanged();
                        }
                        postInvalidate();
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                //松手后自动定位到最近的位置
                if (draggingLow) {
                    // Release snaps the thumb to the last committed value, which can be one step
                    // from the position nearest the finger because a commit needs more than two
                    // thirds of a step.
                    lowThumbX = calcLowThumbX();
                    postInvalidate();
                } else if (draggingHigh) {
                    highThumbX = calcHighThumbX();
                    postInvalidate();
                }

                // Drag state is cleared only here, on ACTION_UP.
                lowThumbDragX = 0;
                highThumbDragX = 0;
                draggingLow = false;
                draggingHigh = false;
                break;
            default:
                break;
        }
        // Returning true for every event, including a down that misses both thumbs, keeps the rest
        // of the gesture coming to this view.
        return true;
    }

    /**
     * 设置自定义数值文本
     *
     * @param list CharSequence List
     */
    public void setCustomizeTextList(CharSequence[] list) {
        // Custom labels turn on even for a null or empty array, which leaves every label empty.
        useCustomText = true;
        textList.clear();
        if (list != null && list.length > 0) {
            for (CharSequence o : list) {
                // Each entry is turned into a String once, here, and kept.
                textList.add(o.toString());
            }
        }
    }

    /**
     * 设置滚动条值改变监听
     *
     * @param listener 滚动条值改变回调
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * 设置大值自定义描述文本
     *
     * @param text 描述文本
     */
    public void setBigValueText(String text) {
        // This text shows only while bigRange equals bigValue and custom labels are off; the view
        // redraws but the listener is not called.
        this.bigValueText = text;
        invalidate();
    }


    /**
     * 设置小值自定义描述文本
     *
     * @param text 描述文本
     */
    public void setSmallValueText(String text) {
        // This text shows only while smallRange equals smallValue and custom labels are off; the
        // view redraws but the listener is not called.
        this.smallValueText = text;
        invalidate();
    }

    //监听循环接口，方便在外面实现滑动后逻辑代码
    public interface OnSeekBarChangeListener {
        /**
         * Called on changes made by setValues and on drag commits, with labels built by the same
         * rules onDraw uses.
         */
        void onRangeChanged(int smallRange, String smallBottomText, int bigRange, String bigBottomText);
    }
}
