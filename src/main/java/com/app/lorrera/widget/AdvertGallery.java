/*
 * Shows a looping image banner built from a JSON array, with a row of dot indicators and timed
 * auto-advance. initGallery must run first: it keeps the activity and dot container, turns each
 * JSON item into an ImageView, installs an adapter that wraps positions by modulo, jumps to a
 * middle position, draws the dots and starts the timer. The timer thread posts to a Handler, which
 * steps one item right on the handler's thread. A touch stops the timer, and release or cancel
 * restarts it. Selection moves the focused dot, and a click either opens login or routes the
 * selected item's JSON.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.lorrera.R;
import com.app.lorrera.activity.LoginActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.ImageLoader;
import com.app.lorrera.utils.SchemeRouter;
import com.app.lorrera.utils.UserPreferences;
import com.basic.tools.basic.BasicActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自动轮播图显示控件
 */
public class AdvertGallery extends Gallery implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener {
    /**
     * Real image index, the selected position modulo the image count; onItemClick reads it to pick
     * the JSON item.
     */
    private int currentIndex;//图片游标
    /**
     * Index of the dot now drawn as focused; refreshDot resets it to 0 to match its first dot.
     */
    private int previousIndex;//前一个
    /**
     * Parallel to jsonItems: imageViews.get(i) shows jsonItems.get(i), since loadImages fills both
     * in the same order.
     */
    private List<ImageView> imageViews = new ArrayList<>();//图片集合
    private List<JSONObject> jsonItems = new ArrayList<>();//数据数组
    private BasicActivity activity;
    /**
     * Milliseconds; startAutoScroll does nothing when this is zero or less.
     */
    private int interval = 3 * 1000;//播放间隔
    /**
     * Null while not scrolling; startAutoScroll only creates a timer when this is null, so
     * repeated calls do not stack timers.
     */
    private Timer timer;//定时任务
    private LinearLayout dotContainer;
    private int resourceFocused = R.drawable.dot_focused, resourceNormal = R.drawable.dot_normal;
    private int dotHeight = CommonUtils.dp2px(3), dotSize = CommonUtils.dp2px(15), dotMargin = CommonUtils.dp2px(5);
    /**
     * Corner radius; loadImages reads it, so it must be set before initGallery to take effect.
     */
    private int corner = 0;

    private LinearLayout.LayoutParams layoutParams(boolean isFocused) {
        // The focused dot is dotSize wide and dotHeight tall; normal dots are dotHeight square, so
        // selection shows as a wider bar.
        LinearLayout.LayoutParams params = isFocused ? new LinearLayout.LayoutParams(dotSize, dotHeight) : new LinearLayout.LayoutParams(dotHeight, dotHeight);
        // The top margin is a raw 8 pixels, not converted from dp like the other sizes.
        params.setMargins(dotMargin, 8, dotMargin, 0);
        return params;
    }

    /**
     * Timer tasks run on a background thread, so they only send messages here and the step itself
     * runs on the looper this Handler was created on.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            AdvertGallery.this.onScroll(null, null, 1, 0);
            // A right D-pad press makes Gallery move the selection to the next item with its
            // animation; no KeyEvent is passed.
            AdvertGallery.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            return false;
        }
    });

    public AdvertGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With fewer than two images the count is the real size, so a single image does not loop. With
     * two or more the count is Integer.MAX_VALUE and getView maps by modulo: with 3 images,
     * position 7 shows image 1. getView hands back the same ImageView objects each time and
     * ignores convertView.
     */
    class AdvertGalleryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (imageViews.size() < 2) {
                return imageViews.size();
            } else {
                return Integer.MAX_VALUE;
            }

        }

        @Override
        public Object getItem(int position) {
            return imageViews.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return imageViews.get(position % imageViews.size());
        }
    }

    /**
     * 加载图片
     *
     * @param jsonArray 图片数据数组
     */
    private void loadImages(JSONArray jsonArray) {
        // A null or empty array leaves the earlier images and items as they were; otherwise both
        // lists are cleared and rebuilt.
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                imageViews.clear();
                jsonItems.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    // optString gives an empty string when the item has no picture key.
                    String imgPath = itemObject.optString("picture");
                    jsonItems.add(itemObject);
                    ImageView imageView = new ImageView(activity);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // A local placeholder is shown at once, until the loader puts in the image.
                    imageView.setImageResource(R.mipmap.find_test);
                    imageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    // Above zero, images load through the resizing call with the corner value;
                    // otherwise through the plain call.
                    if (corner > 0) {
                        ImageLoader.getInstance().loadGlideResized(activity, imgPath, imageView, R.mipmap.yunyingjiazaishibaix2, corner);
                    } else {
                        ImageLoader.getInstance().loadGlide(activity, imgPath, imageView, R.mipmap.yunyingjiazaishibaix2);
                    }
                    // The tag holds the item's index in the list.
                    imageView.setTag(i);
                    imageViews.add(imageView);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void refreshDot() {
        dotContainer.removeAllViews();
        // With one image or none, no dots are added and the container's height is set to 0.
        if ((imageViews.size() <= 1)) {//如果只有一张图片或没有图片，处理方法
            dotContainer.getLayoutParams().height = 0;
        } else {
            for (int i = 0; i < imageViews.size(); i++) {
                View imageView = new View(activity);
                // Only the first dot starts focused, matching previousIndex = 0 below and the
                // first selection.
                imageView.setLayoutParams(layoutParams(i == 0));
                imageView.setBackgroundResource(i == 0 ? resourceFocused : resourceNormal);
                dotContainer.addView(imageView);
            }
        }
        previousIndex = 0;
    }

    /**
     * 初始化图片控件
     *
     * @param activity     上下文
     * @param dotContainer 点布局
     * @param jsonArray    JSON数据
     */
    public void initGallery(BasicActivity activity, LinearLayout dotContainer, JSONArray jsonArray) {
        // The activity must be stored before loadImages, which creates the ImageViews with it, and
        // the container before refreshDot.
        this.activity = activity;
        this.dotContainer = dotContainer;
        loadImages(jsonArray);
        setAdapter(new AdvertGalleryAdapter());
        setOnItemClickListener(this);
        setOnTouchListener(this);
        setOnItemSelectedListener(this);
        setSoundEffectsEnabled(false);
        setAnimationDuration(700);
        setUnselectedAlpha(1.0f);
        setSpacing(0);
        if (!imageViews.isEmpty()) {
            // Rounds the midpoint down to a multiple of the image count so the start shows image
            // 0. With 2 images: 2147483647 / 2 = 1073741823, then 1073741823 / 2 * 2 = 1073741822.
            // With one image the count is 1 and this gives 0.
            setSelection(getCount() / 2 / imageViews.size() * imageViews.size());//初使值滚至中间位置，使之向两边都可以滚动
        }
        setFocusableInTouchMode(true);
        refreshDot();
        startAutoScroll();
    }

    /**
     * 开始自动轮播
     */
    public void startAutoScroll() {
        // All three conditions are needed: no running timer, at least two images and a positive
        // interval.
        if (timer == null && imageViews.size() > 1 && interval > 0) {
            timer = new Timer();
            // The first tick comes one interval after start, then one every interval.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendMessage(handler.obtainMessage(1));
                }
            }, interval, interval);
        }
    }

    /**
     * 停止自动轮播
     */
    public void stopAutoScroll() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so it is dropped, and the next start
            // creates a new one.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Replaces Gallery's free fling with a single step. A swipe right of more than 50 px goes to
     * the previous item; any other fling goes to the next. Returns true to consume the event.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int keyCode;
        if (isSwipeRight(e1, e2)) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(keyCode, null);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no stored user id the click opens login instead of routing the item.
        if (TextUtils.isEmpty(UserPreferences.getUserId())) {
            LoginActivity.launch(activity);
        } else {
            SchemeRouter.getInstance().dispatch(activity, jsonItems.get(currentIndex), true);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Turns the virtual adapter position into a real index, e.g. position 1073741825 with 2
        // images gives 1.
        currentIndex = (position % imageViews.size());
        try {
            if (dotContainer != null) {
                // Dots only exist for two or more images, so there is nothing to move otherwise.
                if (imageViews.size() > 1) {
                    dotContainer.getChildAt(previousIndex).setLayoutParams(layoutParams(false));
                    dotContainer.getChildAt(previousIndex).setBackgroundResource(resourceNormal);
                    dotContainer.getChildAt(currentIndex).setLayoutParams(layoutParams(true));
                    dotContainer.getChildAt(currentIndex).setBackgroundResource(resourceFocused);
                    // Remembered so the next selection can put this dot back to normal.
                    previousIndex = currentIndex;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The handler calls this directly with null events before each key step.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Release or cancel restarts auto-scroll, and any other action, such as down or move,
        // stops it. Both comparisons are always evaluated, since the operator is the
        // non-short-circuit |.
        if (MotionEvent.ACTION_UP == event.getAction() | MotionEvent.ACTION_CANCEL == event.getAction())
            startAutoScroll();
        else
            stopAutoScroll();
        // Returning false leaves the event to the gallery's own touch handling.
        return false;
    }


    /**
     * Right only when the finger ends more than 50 px right of where it started: a start at x 100
     * and an end at x 160 gives true, but an end at x 140 gives false.
     */
    private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
        return (e2.getX() > e1.getX() + 50);
    }

    /**
     * 设置圆角
     *
     * @param corner 圆角大小
     */
    public void setCornerRadius(int corner) {
        // Only affects images loaded later, so call before initGallery.
        this.corner = corner;
    }
}
