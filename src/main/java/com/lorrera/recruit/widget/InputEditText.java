/*
 * Extends EditText with a back-key listener that runs before the input method, a listener told the
 * view's height after each layout pass, and a paste step that rebuilds the whole text through
 * EmojiManager. The span size passed to EmojiManager is half of AppUtils.dip2px of the current
 * text size, recomputed in the constructor and in setTextSize.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.lorrera.recruit.utils.AppUtils;

public class InputEditText extends EditText {

    private OnBackPressedListener backPressedListener;
    private OnHeightChangedListener heightChangedListener = null;
    /**
     * Used only until the constructor replaces it with a value based on the text size from the XML
     * attributes.
     */
    private int pasteSpanSize = AppUtils.dip2px(15f) / 2;

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        pasteSpanSize = AppUtils.dip2px(getTextSize()) / 2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = super.onKeyDown(keyCode, event);
        return isDown;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the back key's down event reaches the listener; a true result consumes it before
        // the input method sees it, while up events and false results go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (backPressedListener != null && backPressedListener.onBackPressed()) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (heightChangedListener != null) {
            // Runs after every layout pass, changed or not, so the listener can receive the same
            // height many times.
            heightChangedListener.onHeightChanged(bottom - top);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Super runs first so the pasted text is already in the field; the whole text is then
        // replaced and the cursor moved to the end, wherever the paste landed.
        boolean consume = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste:
                SpannableString spannable = EmojiManager.getInstance().toEmojiSpannable(getContext(), getText().toString(), pasteSpanSize);
                setText(spannable);
                setSelection(spannable.length());
                break;
        }
        return consume;
    }

    public void setInputEditTextListener(OnHeightChangedListener heightChangedListener) {
        this.heightChangedListener = heightChangedListener;
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        backPressedListener = listener;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        pasteSpanSize = AppUtils.dip2px(getTextSize()) / 2;
    }

    public interface OnHeightChangedListener {
        /**
         * 视图高度改变回调
         *
         * @param rootViewVisibleHeight 视图高度
         */
        void onHeightChanged(int rootViewVisibleHeight);
    }

    public interface OnBackPressedListener{
        /**
         * 返回按钮按下回调
         * @return true - 消费掉此事件，false - 让系统处理事件
         */
        boolean onBackPressed();
    }
}
