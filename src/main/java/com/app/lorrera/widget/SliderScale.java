/*
 * Geometry for a slider track that snaps to marks. It splits the track from startX to startX +
 * width into equal steps, maps a SliderThumb's x position to the nearest step index, and maps that
 * index back to the step's x.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

public class SliderScale {
    private final float trackY;//刻度尺的Y坐标
    private final float startX;
    private final float endX;
    private float stepSize;//每个单元之间的距离
    private final float thumbRadius;
    private int segmentCount;
    private final Paint paint;


    /**
     * @param startX       横坐标起点
     * @param trackY       竖坐标
     * @param width        总宽度
     * @param segmentCount 总共分多少格
     */
    public SliderScale(Context context, float startX, float trackY, float width, int segmentCount,
                       float thumbRadiusDP, float trackStrokeWidth, int trackColor) {
        this.startX = startX;
        this.endX = startX + width;
        this.trackY = trackY;
        // The stored value counts the gaps between marks, one fewer than the number passed in. For
        // example, 4 marks give 3 gaps, and a width of 300 then gives a stepSize of 100.
        this.segmentCount = segmentCount - 1;
        this.stepSize = width / this.segmentCount;
        //将dp单位转换为px单位
        this.thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thumbRadiusDP, context.getResources().getDisplayMetrics());
        //初始化一个刷子，用画直线
        this.paint = new Paint();
        //配色
        paint.setColor(trackColor);
        //线的粗细
        paint.setStrokeWidth(trackStrokeWidth);
        //抗锯齿
        paint.setAntiAlias(true);
    }


    /**
     * 获取直线的起点
     */
    float getStartX() {
        return startX;
    }

    /**
     * 获取直线的终点
     */
    float getEndX() {
        return endX;
    }

    /**
     * 返回THUMB 的 X 坐标
     */
    float getX(SliderThumb thumbButton) {
        int index = getIndex(thumbButton);
        // Snaps the thumb to a mark: index 2 with stepSize 100 returns startX + 200.
        return startX + index * stepSize;
    }

    /**
     * 返回 THUMB 在间距中对应的索引
     */
    int getIndex(SliderThumb thumbButton) {
        float offsetX = thumbButton.getX() - startX;//THUMB 相对于起点的坐标
        // Adds half a step before dividing, which rounds to the nearest mark: stepSize 100 and
        // offset 160 give (160 + 50) / 100 = 2.1, so index 2. The int cast truncates toward zero,
        // so positions just left of startX also give index 0.
        return (int) ((offsetX + (stepSize / 2)) / stepSize);
    }

}
