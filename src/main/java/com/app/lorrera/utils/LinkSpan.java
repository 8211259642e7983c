/*
 * Builds spanned text for a TextView. It handles clickable coloured link spans, an image drawn in
 * place of a placeholder string, and truncation to a line count that ends in "..." plus a
 * clickable label. Each static helper builds a SpannableStringBuilder, attaches LinkSpan or
 * ImageSpan ranges, and then calls tv.setText. Clicks reach a span only after LinkMovementMethod
 * is installed on the view. Each span forwards its click to the LinkClickListener passed in,
 * handing back the text of the clicked link.
 */
package com.app.lorrera.utils;

import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.app.lorrera.R;
import com.app.lorrera.net.AppContextHolder;

import java.util.List;

/**
 * 设置文本内特定字符的超链接。 提供方法设置具有特定字符宽度的图片
 */
public class LinkSpan extends ClickableSpan {
    private final static String TAG = LinkSpan.class.getSimpleName();

    public interface SpanClickListener {
        void onSpanClick();
    }

    public interface LinkClickListener {
        void onLinkClick(String linktext);
    }

    /**
     * The colour is a resolved ARGB int, not a resource id. The static helpers resolve resource
     * ids through AppContextHolder before constructing a span.
     */
    private int color;
    private boolean underlined = false;
    private SpanClickListener listener;

    /**
     * 设置超链接字体颜色
     * @param color
     */
    public LinkSpan(@ColorInt int color) {
        this(color, false);
    }

    /**
     * @param color
     * @param underlined 是否加下划线
     */
    public LinkSpan(@ColorInt int color, boolean underlined) {
        this.color = color;
        this.underlined = underlined;
    }

    /**
     * @param listener 点击监听
     */
    public void setListener(SpanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onSpanClick();
        }
    }

    /**
     * Replaces the default link look with this span's own colour and underline setting.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(underlined);
    }

    /**
     * 在文本末尾添加一个占位符，并替换为图片（基线对齐）
     */
    public static void appendImagePlaceholder(TextView tv, String content, int image) {
        // A space and the marker "&#;" are appended to the content, and only the marker is
        // replaced. The space therefore stays as a gap before the image.
        replacePlaceholderWithImage(tv, content + " &#;", "&#;", image, ImageSpan.ALIGN_BASELINE);
    }

    /**
     * 将原字符串的占位符的位置替换为DrawableSpan
     *
     * @param align       {@link ImageSpan#ALIGN_BOTTOM} or {@link ImageSpan#ALIGN_BASELINE}
     */
    public static void replacePlaceholderWithImage(TextView tv, String text, String placeholder, int image, int align) {
        replacePlaceholderWithImageSized(tv, text, placeholder, image, CommonUtils.dp2px(5.0F), align);
    }

    /**
     * 将原字符串的占位符的位置替换为DrawableSpan
     *
     * @param marginLeft   image与前面文字的间距，单位为px
     * @param align        {@link ImageSpan#ALIGN_BOTTOM} or {@link ImageSpan#ALIGN_BASELINE}
     */
    public static void replacePlaceholderWithImageSized(TextView tv, String text, String placeholder, int image, int marginLeft, int align) {
        replacePlaceholderWithImageBounds(tv, text, placeholder, image, -1, -1, marginLeft, align);
    }

    /**
     * 将原字符串的占位符的位置替换为DrawableSpan
     *
     * @param width      图标宽度，单位px，-1为原始宽度
     * @param height     图标高度，单位px，-1为原始高度
     * @param marginLeft 图标左边距，单位px
     * @param align      {@link ImageSpan#ALIGN_BOTTOM} or {@link ImageSpan#ALIGN_BASELINE}
     */
    public static void replacePlaceholderWithImageBounds(TextView tv, String text, String placeholder, int image, @IntRange(from = -1, to = Integer.MAX_VALUE) int width, @IntRange(from = -1, to = Integer.MAX_VALUE) int height, @IntRange(from = 0, to = Integer.MAX_VALUE) int marginLeft, int align) {
        // Only the first occurrence of the placeholder is replaced. If it is missing, the plain
        // text is shown unchanged.
        int start = text.indexOf(placeholder);

        if (start < 0) {
            Log.w(TAG, "没有找到占位符");
            tv.setText(text);
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Drawable drawable = ContextCompat.getDrawable(tv.getContext(), image);

        if (drawable != null) {
            // marginLeft shifts both edges to the right, so the gap is drawn inside the image
            // bounds. Example: a 40px-wide drawable with marginLeft 10 and width -1 gets bounds 10
            // to 50. If the drawable cannot be loaded, the placeholder text is shown as is.
            drawable.setBounds(marginLeft, 0, (width == -1 ? drawable.getIntrinsicWidth() : width) + marginLeft, height == -1 ? drawable.getIntrinsicHeight() : height);
            builder.setSpan(new ImageSpan(drawable, align), start, start + placeholder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tv.setText(builder);
    }

    /**
     * @param tv        文字字段宽度应当确定，即非wrap_content
     * @param text      要设置的文字
     * @param maxline   最大行数
     * @param size      超链接内容
     * @param color     超链接颜色
     * @param listener  超链接点击回调
     */
    public static void ellipsizeWithLink(TextView tv, CharSequence text, int maxline, final String size, @ColorRes int color, LinkClickListener listener) {
        // Truncates only when the text exceeds maxline, because fill is false.
        ellipsizeToLines(tv, text, maxline, size, color, false, listener);
    }

    /**
     * 超出最大行数时在末行用省略号和超链接截断文字，fill为true时行数不足也在末行添加
     */
    public static void ellipsizeToLines(TextView tv, CharSequence text, int maxline, final String size, @ColorRes int color, boolean fill, LinkClickListener listener) {
        // Nothing is set when the view or the text is missing. An empty link label shows the full
        // text with no truncation.
        if (tv == null || TextUtils.isEmpty(text)) {
            return;
        }

        if (TextUtils.isEmpty(size)) {
            tv.setText(text);
            return;
        }

        // The usable line width excludes compound padding, so the view must already be measured
        // for this to be meaningful.
        int viewWidth = tv.getWidth() - tv.getCompoundPaddingLeft() - tv.getCompoundPaddingRight();

        Layout layout = tv.getLayout();

        // The existing layout is reused only when it already holds this text. Otherwise the text
        // is set first so that the line positions below describe it.
        if (!layout.getText().equals(text)) {
            tv.setText(text);
            layout = tv.getLayout();
        }

        int line = layout.getLineCount();

        // With fill set, text that fits is still rewritten so the label lands at the end of its
        // own last line.
        if (line <= maxline) {
            if (!fill) {
                return;
            }
            maxline = line;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Works on the last allowed line. Its start and end offsets come from the layout that
        // wrapped the full text.
        line = maxline - 1;
        int begin = layout.getLineStart(line);
        int end = layout.getLineEnd(line);
        TextPaint textPaint = tv.getPaint();
        final String ellipsize = "..." + size;
        float rightWidth = textPaint.measureText(ellipsize);
        // breakText measured backwards counts how many characters at the end of the line fit in
        // the width of "..." plus the label. Moving end back by that count makes a first guess at
        // where the cut should go.
        end = end - textPaint.breakText(text, begin, end, false, rightWidth, null);
        // From here on, rightWidth is the horizontal room left for text before the "..." and
        // label.
        rightWidth = viewWidth - rightWidth;

        // Moves the cut forward one character at a time while that character's right edge, from
        // its layout x position plus its own width, stays inside the room left. It stops at the
        // first character that would cross it.
        for (int i = end; i < text.length(); i++) {
            if (layout.getPrimaryHorizontal(i - 1) + textPaint.measureText(text.subSequence(i - 1, i).toString()) < rightWidth) {
                end++;
            } else {
                break;
            }
        }

        // Keeps text up to but excluding the character at end - 1, then appends "..." and the
        // label. Only the label part becomes the link.
        builder.append(text.subSequence(0, end - 1));
        builder.append(ellipsize);
        LinkSpan span = new LinkSpan(ContextCompat.getColor(AppContextHolder.getContext(), color));
        span.setListener(() -> {
            if (listener != null) {
                // The listener receives the whole "..." plus label string, not the label alone.
                listener.onLinkClick(ellipsize);
            }
        });
        // The link range is the last size.length() characters of the builder, which is exactly the
        // appended label.
        builder.setSpan(span, builder.length() - size.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(builder);
    }

    /**
     * 设置超链接
     *
     * @param tv         设置超链接的TextView
     * @param prefix     不可点击的文字
     * @param needlink   可以点击的文字
     * @param suffix    不可点击的文字
     * @param listener   点击回调
     * @param colorId    超链接颜色id
     */
    public static void setClickableText(TextView tv, String prefix, String needlink, String suffix, @ColorRes int colorId, @Nullable LinkClickListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder(prefix);
        builder.append(needlink);
        builder.append(suffix);
        // The link starts right after the prefix, or at 0 when the prefix is empty.
        int start = 0;
        if (TextUtils.isEmpty(prefix)){
            start=0;
        }else {
            start = prefix.length();
        }
        LinkSpan linkSpan = new LinkSpan(ContextCompat.getColor(AppContextHolder.getContext(), colorId));
        linkSpan.setListener(() -> {
            if (listener != null) {
                listener.onLinkClick(needlink);
            }
        });
        builder.setSpan(linkSpan, start, start + needlink.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without a listener, no movement method is installed, so the span is coloured but does
        // not receive clicks.
        if (listener != null) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        tv.setText(builder);
    }


    /**
     * Same as setClickableText, using the R.color.base_color resource.
     */
    public static void setClickableTextDefaultColor(TextView tv, String prefix, String needlink, String suffix, @Nullable LinkClickListener listener) {
        setClickableText(tv, prefix, needlink, suffix, R.color.base_color, listener);
    }


    /**
     * 设置超链接
     *
     * @param tv         设置超链接的TextView
     * @param prefix     不可点击的文字
     * @param needlink   可以点击的文字集合
     * @param suffix    不可点击的文字
     * @param listener   点击回调
     */
    public static void setClickableItems(TextView tv, String prefix,    List<String> needlink , String suffix, @Nullable LinkClickListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder(prefix);
        // The items are joined with a full-width comma "，" between them and no leading or trailing
        // separator.
        for (int i =0; i<needlink.size(); i++){
            if (i==0){
                builder.append(needlink.get(i));
            }else {
                builder.append("，").append(needlink.get(i));
            }
        }
        builder.append(suffix);
        String content=builder.toString();
        int from = prefix.length();
        for (int i =0; i<needlink.size(); i++){
            String item=needlink.get(i);
            // Each search starts where the previous item ended, so repeated or overlapping item
            // strings map to successive occurrences. Example: prefix "A:" and items "x", "y" give
            // "A:x，y". "x" is found at 2, from becomes 3, and "y" is found at 4.
            int index =content.indexOf(needlink.get(i),from);
            from = index + item.length();
            LinkSpan linkSpan = new LinkSpan(ContextCompat.getColor(AppContextHolder.getContext(), R.color.base_color));
            linkSpan.setListener(() -> {
                if (listener != null) {
                    listener.onLinkClick(item);
                }
            });
            builder.setSpan(linkSpan, index, index + item.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(builder);
    }

}
