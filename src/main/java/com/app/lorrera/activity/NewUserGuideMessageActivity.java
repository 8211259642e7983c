package com.app.lorrera.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.lorrera.R;

/**
 * The new-user guide that the assistant's welcome message (url type -1) links to.
 */
public class NewUserGuideMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_text);
        initTitleBar();
        setTitleText("新手指引");
        ((TextView) findViewSafely(R.id.tv_guideText)).setText(R.string.seekerchat_new_user_guide);
    }
}
