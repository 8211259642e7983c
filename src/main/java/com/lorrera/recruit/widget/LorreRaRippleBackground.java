/*
 * Draws circles centred in this RelativeLayout, each growing from its base size to scale times
 * larger while fading to transparent, repeating forever. init reads the styling from XML
 * attributes, adds rippleNum circle children that share one paint and one set of layout params,
 * and builds a single AnimatorSet whose per-circle animators are staggered by duration /
 * rippleNum. startRipple and stopRipple switch child visibility and the animation together,
 * guarded by isRippling so a repeated call does nothing.
 */
package com.lorrera.recruit.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.lorrera.recruit.R;

import java.util.ArrayList;

public class LorreRaRippleBackground extends RelativeLayout {
    private int color;
    private float strokeWidth;
    private float radius;
    private int duration;
    private int delay;
    private float scale;
    private int type;
    private boolean isRippling = false;
    private Paint paint;
    private AnimatorSet animatorSet;
    private ArrayList<Animator> animators;
    private LayoutParams rippleParams;
    private ArrayList<RippleCircle> rippleCircles = new ArrayList<>();
    private int rippleNum;

    public LorreRaRippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        //获取这个属性的值
        if (isInEditMode()) {
            return;
        }
        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }
        // Missing attributes fall back to the base color resource, a 2dp stroke, a 30dp radius,
        // 3000 ms, 6 circles, scale 6 and type 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.enp_LorreRaRippleBackground);
        color = typedArray.getColor(R.styleable.enp_LorreRaRippleBackground_enp_rb_color, getResources().getColor(R.color.enp_base_color));
        strokeWidth = typedArray.getDimension(R.styleable.enp_LorreRaRippleBackground_enp_rb_strokeWidth, getResources().getDimension(R.dimen.dimen_2dp));
        radius = typedArray.getDimension(R.styleable.enp_LorreRaRippleBackground_enp_rb_radius, getResources().getDimension(R.dimen.dimen_30dp));
        duration = typedArray.getInt(R.styleable.enp_LorreRaRippleBackground_enp_rb_duration, 3000);
        rippleNum = typedArray.getInt(R.styleable.enp_LorreRaRippleBackground_enp_rb_rippleAmount, 6);
        scale = typedArray.getFloat(R.styleable.enp_LorreRaRippleBackground_enp_rb_scale, 6.0f);
        type = typedArray.getInt(R.styleable.enp_LorreRaRippleBackground_enp_rb_type, 0);
        typedArray.recycle();
        // Integer division: the defaults give 3000 / 6 = 500 ms between circles; a rippleAmount of
        // 0 throws ArithmeticException here.
        delay = duration / rippleNum;
        //初始化画笔
        paint = new Paint();
        paint.setAntiAlias(true);//设置抗锯齿
        // Type 0 draws filled discs and zeroes the stroke width, so neither the child size nor the
        // drawn radius leaves room for a stroke; any other type draws rings.
        if (type == 0) {//画笔类型
            strokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(color);//画笔颜色
        //创建关联的视图
        rippleParams = new LayoutParams((int) (2 * (radius + strokeWidth)), (int) (2 * (radius + strokeWidth)));
        rippleParams.addRule(CENTER_IN_PARENT, TRUE);
        //创建AnimatorSet，动画同时播放
        animatorSet = new AnimatorSet();
        // A duration set on the AnimatorSet is applied to every child animator, so all circles
        // share this period.
        animatorSet.setDuration(duration);//动画的时长
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());//插值器
        //动画集合
        animators = new ArrayList<>();
        //创建动画类型

        for (int i = 0; i < rippleNum; i++) {

            RippleCircle rippleView = new RippleCircle(getContext());
            addView(rippleView, rippleParams);
            rippleCircles.add(rippleView);

            // The three animators of circle i share a start delay of i * delay, so with the
            // defaults circle 3 starts 1500 ms after startRipple; with INFINITE and RESTART each
            // then loops on its own schedule.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, scale);
            scaleX.setRepeatCount(ObjectAnimator.INFINITE);
            scaleX.setRepeatMode(ObjectAnimator.RESTART);
            scaleX.setStartDelay(i * delay);
            animators.add(scaleX);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, scale);
            scaleY.setRepeatCount(ObjectAnimator.INFINITE);
            scaleY.setRepeatMode(ObjectAnimator.RESTART);
            scaleY.setStartDelay(i * delay);
            animators.add(scaleY);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alpha.setRepeatCount(ObjectAnimator.INFINITE);
            alpha.setRepeatMode(ObjectAnimator.RESTART);
            alpha.setStartDelay(i * delay);
            animators.add(alpha);
        }
        // All 3 * rippleNum animators start at once; the stagger comes only from their start
        // delays.
        animatorSet.playTogether(animators);
    }

    public boolean isRippling() {
        return isRippling;
    }

    public void startRipple() {
        if (!isRippling()) {
            for (RippleCircle rippleView : rippleCircles) {
                // Circles are created INVISIBLE, so they stay hidden until the first start.
                rippleView.setVisibility(VISIBLE);
            }
            animatorSet.start();
            isRippling = true;
        }
    }

    public void stopRipple() {
        if (isRippling()) {
            for (RippleCircle rippleView : rippleCircles) {
                rippleView.setVisibility(GONE);
            }
            animatorSet.end();
            isRippling = false;
        }
    }

    private class RippleCircle extends View {

        public RippleCircle(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Uses the view's real size, which the layout params set to radius + strokeWidth;
            // subtracting strokeWidth keeps a stroked ring inside the bounds.
            int radius = Math.min(getWidth(), getHeight()) / 2;
            canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
        }
    }
}
