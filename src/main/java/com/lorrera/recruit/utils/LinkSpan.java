/*
 * Shows text in a TextView built from three parts, with the middle part drawn as a colored,
 * non-underlined, clickable link. Clicks on that part pass the link text to an optional callback.
 * applyLinkSpan resolves the color resource, connects a LinkSpan's listener to the callback, and
 * turns on LinkMovementMethod so touches reach onClick.
 */
package com.lorrera.recruit.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lorrera.recruit.R;
import com.lorrera.recruit.support.AppContextHolder;

public class LinkSpan extends ClickableSpan {

    public interface LinkClickListener {
        void onLinkClicked();
    }

    public interface LinkTextCallback {
        void onLinkClick(String linkText);
    }

    /**
     * Null until setClickListener is called; onClick does nothing in that case.
     */
    private LinkClickListener clickListener;

    /**
     * Holds a resolved color value, not a resource id; applyLinkSpan converts the id first.
     */
    private int linkColor;

    public void setClickListener(LinkClickListener listener) {
        this.clickListener = listener;
    }

    public LinkSpan(int linkColor) {
        super();

        this.linkColor = linkColor;
    }

    public static void applyLinkSpan(TextView textView, String prevTxt, String linkTxt, String nextTxt, @ColorRes int linkColor, @Nullable LinkTextCallback callback) {

        SpannableStringBuilder span = new SpannableStringBuilder(prevTxt);
        span.append(linkTxt);
        span.append(nextTxt);

        // Starts right after prevTxt, so the span lands on the appended link even if prevTxt contains linkTxt.
        // For example, prev "ab" and link "b" put the span at index 2.
        int start = prevTxt.length();

        int linkColorValue = ContextCompat.getColor(AppContextHolder.getContext(), linkColor);
        LinkSpan linkSpan = new LinkSpan(linkColorValue);
        linkSpan.setClickListener(() -> {
            if (callback != null) callback.onLinkClick(linkTxt);
        });

        // INCLUSIVE_EXCLUSIVE lets text inserted at the link's start join the span, while text
        // inserted at its end does not.
        span.setSpan(linkSpan, start, start + linkTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Without this movement method the TextView does not route touches to
        // ClickableSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(span);
    }

    public static void applyDefaultLinkSpan(TextView textView, String prevTxt, String linkTxt, String nextTxt, @Nullable LinkTextCallback callback){
        applyLinkSpan(textView, prevTxt, linkTxt, nextTxt, R.color.enp_base_color, callback);
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null)
            clickListener.onLinkClicked();
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(linkColor);
        // Turns off the underline that ClickableSpan draws by default.
        textPaint.setUnderlineText(false);
    }
}
