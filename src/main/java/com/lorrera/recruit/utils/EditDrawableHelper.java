/*
 * Makes one compound drawable of an EditText clickable and swaps the right-hand close icon in and
 * out as text is edited. A touch listener checks, on finger-up, whether the touch fell on the
 * chosen drawable's edge with a 20 px margin, and reports a hit to the listener. A text watcher
 * resets the drawables after each edit, so the close icon is present only while the field is
 * non-empty. The touch check reads whatever drawables the watcher last set.
 */
package com.lorrera.recruit.utils;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lorrera.recruit.R;

public class EditDrawableHelper {

    // 定义一个自定义接口
    public interface OnDrawableClickListener {
        /**
         * Called from inside the touch listener, only when the up event lands within the
         * drawable's area plus the margin.
         */
        void onDrawableClick(View v, Drawable drawable, int position);
    }

    /**
     * 给EditText的drawable set点击事件
     *
     * @param editText                    输入框
     * @param position                    drawable角标 0:left, 1:top, 2:right, 3:bottom
     * @param listener 点击时触发事件
     */
    public static void bindDrawableClick(final EditText editText,
                                        final int position,
                                        final OnDrawableClickListener listener) {
        // Uses the app's search icon as the left drawable, so that icon stays on the left as text
        // is edited.
        bindDrawableClick(editText, position, listener, R.mipmap.enp_home_search_icon);
    }

    /**
     * Same, with leftIcon (0 for none) as the left drawable that stays while the text changes.
     */
    public static void bindDrawableClick(final EditText editText,
                                        final int position,
                                        final OnDrawableClickListener listener,
                                        final int leftIcon) {
        // setOnTouchListener replaces any touch listener already set on this EditText. Returning
        // true consumes the up event so the EditText does not also handle it. Returning false lets
        // normal focus and cursor handling go on.
        editText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                //drawable的角标 0:left, 1:top, 2:right, 3:bottom
                Drawable drawable = editText.getCompoundDrawables()[position];
                // With no drawable on that side there is nothing to click; for example, after an
                // edit leaves the field empty, the right side has none.
                if (drawable == null) return false;

                switch (position) {
                    case 0: {
                        // 如果按下的位置，在drawableLeft的区域之内
                        if (event.getX() <= (drawable.getBounds().width() + 20))
                            listener.onDrawableClick(v, drawable, position);
                        else
                            return false;
                        return true;//触摸区域留20px容差
                    }
                    case 1: {
                        if (event.getY() <= (drawable.getBounds().height() + 20))
                            listener.onDrawableClick(v, drawable, position);
                        else
                            return false;
                        return true;
                    }
                    // Example: a 600 px wide field with a 48 px close icon accepts taps at x >=
                    // 600 - 48 - 20 = 532.
                    case 2: {
                        // 如果按下的位置，在drawableRight的区域之内
                        if (event.getX() >= (editText.getWidth() - drawable.getBounds().width() - 20))
                            listener.onDrawableClick(v, drawable, position);
                        else
                            return false;
                        return true;
                    }
                    case 3: {
                        if (event.getY() >= (editText.getHeight() - drawable.getBounds().height() - 20))
                            listener.onDrawableClick(v, drawable, position);
                        break;
                    }
                    default:
                        return false;
                }
            }
            return false;
        });

        //通过输入框有无变化来改变图标
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches pass leftIcon, so the left drawable stays. A resource id of 0
                // clears that side, which is how the close icon is removed once the text becomes
                // empty.
                if (s.length() > 0) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, R.mipmap.enp_search_icon_close, 0);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, 0, 0);
                }
            }
        });

    }
}
