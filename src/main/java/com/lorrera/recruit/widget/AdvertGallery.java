/*
 * Runs a self-advancing Gallery banner. start fills the picture list, builds the dot row, installs
 * an adapter and posts the turn runnable, and each turn moves the selection one step and reposts
 * itself. Selection changes repaint the dots and taps are reported, both by reducing the adapter
 * position modulo the picture count.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Advert banner of the recruiter side: pictures from URLs that turn by themselves every interval,
 * with one dot per picture showing the current one, and a tap reported by picture index.
 */
public class AdvertGallery extends Gallery implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    public interface MyOnItemClickListener {
        void onItemClick(int position);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> pictures = new ArrayList<>();
    private LinearLayout dots;
    private int focusedDot;
    private int normalDot;
    private int interval;
    private MyOnItemClickListener itemClickListener;

    /**
     * Reposts itself only while there are at least two pictures; otherwise the cycle stops until
     * start is called again.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (pictures.size() > 1) {
                // With the endless count the position only grows, so position 7 over 3 pictures
                // shows picture 1 and the banner wraps.
                setSelection(getSelectedItemPosition() + 1, true);
                handler.postDelayed(this, interval);
            }
        }
    };

    public AdvertGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemSelectedListener(this);
        setOnItemClickListener(this);
    }

    /**
     * May be called again: the list, dots and adapter are replaced, and removing the pending turn
     * before posting keeps only one cycle running. interval is in milliseconds.
     */
    public void start(final Activity activity, List<String> urls, int interval, LinearLayout dots, int focusedDot, int normalDot) {
        pictures.clear();
        pictures.addAll(urls);
        this.interval = interval;
        this.dots = dots;
        this.focusedDot = focusedDot;
        this.normalDot = normalDot;
        dots.removeAllViews();
        for (int i = 0; i < pictures.size(); i++) {
            ImageView dot = new ImageView(activity);
            dot.setPadding(AppUtils.dip2px(3), 0, AppUtils.dip2px(3), 0);
            dot.setImageResource(i == 0 ? focusedDot : normalDot);
            dots.addView(dot);
        }
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Endless when there is more than one picture, so turning never runs out.
                return pictures.size() > 1 ? Integer.MAX_VALUE : pictures.size();
            }

            @Override
            public Object getItem(int position) {
                // Maps a virtual position to a real picture; for example, position 5 with 2
                // pictures gives the second URL.
                return pictures.get(position % pictures.size());
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled ImageView the Gallery passes in, so the endless list needs
                // only a few views.
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
                image.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayWithFlag(activity, (String) getItem(position), image, 0, true);
                return image;
            }
        });
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, interval);
    }

    public void setMyOnItemClickListener(MyOnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Dot i is focused when it equals position modulo the count, so position 9 with 4 pictures
        // lights dot 1. dots is null until start runs.
        for (int i = 0; dots != null && i < dots.getChildCount(); i++) {
            ((ImageView) dots.getChildAt(i)).setImageResource(i == position % pictures.size() ? focusedDot : normalDot);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 10 with 3 pictures is reported as 1; the empty check keeps the modulo from
        // dividing by zero.
        if (itemClickListener != null && !pictures.isEmpty()) {
            itemClickListener.onItemClick(position % pictures.size());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending turn so the cycle stops once the banner leaves the window.
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
