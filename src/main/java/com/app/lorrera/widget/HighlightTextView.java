/*
 * Text view that marks every occurrence of a search keyword in its text, either with a background
 * color or, when that option is off, with a text color. setHighlightText builds a SpannableString
 * through highlight and shows it. The colors and the mode come from the view's attributes in the
 * constructor.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.app.lorrera.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 搜索的时候高亮的文本框
 */
public class HighlightTextView extends AppCompatTextView {
    private boolean useBackground = true;
    @ColorInt
    private int backgroundColor;
    @ColorInt
    private int foregroundColor;

    public HighlightTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These resource colors are overwritten just below by the attribute values, whose defaults
        // are the same two colors.
        backgroundColor = getResources().getColor(R.color.color_e3f1ff);
        foregroundColor = getResources().getColor(R.color.base_color);

        // Attributes are read by index: 0 is the background color, 1 the foreground color, and 2
        // whether to use the background (default true).
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HighlightTextView);
        foregroundColor = ta.getColor(1, ContextCompat.getColor(context, R.color.base_color));
        backgroundColor = ta.getColor(0, ContextCompat.getColor(context, R.color.color_e3f1ff));
        useBackground = ta.getBoolean(2, true);
        ta.recycle();
    }


    private SpannableString highlight(CharSequence text, String target) {
        SpannableString spannableString = new SpannableString(text);
        try {
            // Pattern.quote makes the keyword match literally, so characters such as '.' or '(' in
            // a search term are not regex syntax. Matching is case-sensitive and finds
            // non-overlapping occurrences; for example, "aa" in "aaa" marks only the first two
            // characters.
            Pattern pattern = Pattern.compile(Pattern.quote(target));
            final Matcher matcher = pattern.matcher(new SpannableString(text));
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                if (useBackground) {
                    spannableString.setSpan(new BackgroundColorSpan(backgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }

        return spannableString;
    }

    public void setHighlightText(CharSequence text, String keyword) {
        // With no text or no keyword, the text is set without spans.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            super.setText(text, BufferType.NORMAL);
        } else {
            super.setText(highlight(text, keyword), BufferType.NORMAL);
        }
    }
}
