package com.app.lorrera.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.lorrera.R;

/**
 * How to label HRs so that the chat search finds them by label (ChatSearchActivity "about labels").
 */
public class SearchLabelSettingGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_text);
        initTitleBar();
        setTitleText("如何设置标签");
        ((TextView) findViewSafely(R.id.tv_guideText)).setText(R.string.seekerchat_label_guide);
    }
}
