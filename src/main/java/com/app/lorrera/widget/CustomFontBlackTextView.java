package com.app.lorrera.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * An AppCompatTextView with only the layout-inflation constructor and no added behaviour.
 */
public class CustomFontBlackTextView extends AppCompatTextView{
    public CustomFontBlackTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
