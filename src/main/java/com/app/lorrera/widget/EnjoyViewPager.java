package com.app.lorrera.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the chat screens' emoji panel (seeker and recruiter ChatActivity).
 */
public class EnjoyViewPager extends ViewPager {

    public EnjoyViewPager(Context context) {
        super(context);
    }

    public EnjoyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
