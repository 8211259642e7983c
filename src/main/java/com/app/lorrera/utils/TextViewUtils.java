/*
 * Sets a TextView's text and shows it only when the text is non-empty, hiding it otherwise.
 */
package com.app.lorrera.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class TextViewUtils {
    /**
     * 设置tv的显示文字及显示隐藏效果
     *
     * @param tv       目标TextView
     * @param text 文本内容
     */
    public static void setTextOrHide(TextView tv, CharSequence text) {
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        tv.setText(text);
    }
}
