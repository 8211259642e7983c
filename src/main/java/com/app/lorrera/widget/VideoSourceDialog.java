/*
 * Shows a bottom sheet asking whether to record a new short video or pick a local one, and reports
 * the choice through an optional VideoSourceListener. onCreate inflates the layout and then
 * initViews wires the root view and both options to onClick. Every click closes the dialog, and
 * the two option clicks call the listener first if one is set.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.app.lorrera.R;

/**
 * 选择短视频方式弹窗
 */

public class VideoSourceDialog extends BaseDialog implements View.OnClickListener {

    private VideoSourceListener listener;

    public VideoSourceDialog(@NonNull Context context) {
        super(context, R.style.basic_Alert_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_short_video_style);
        initViews();
    }

    private void initViews() {
        setFullWidthWithGravity(0.7f, Gravity.BOTTOM);
        // Tapping the backdrop root view closes the dialog without calling the listener.
        findViewById(R.id.rl_rootView).setOnClickListener(this);
        findViewById(R.id.tv_takeVideo).setOnClickListener(this);
        findViewById(R.id.tv_localVideo).setOnClickListener(this);
    }

    public void setListener(VideoSourceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_rootView:
                dismiss();
                break;
            case R.id.tv_localVideo:
                if (listener != null) {
                    listener.onLocalVideo();
                }
                dismiss();
                break;
            case R.id.tv_takeVideo:
                if (listener != null) {
                    listener.onTakeVideo();
                }
                dismiss();
                break;
        }
    }

    /**
     * Set through setListener before the user taps; with none set, choosing an option only closes
     * the dialog.
     */
    public interface VideoSourceListener {
        void onTakeVideo();

        void onLocalVideo();
    }
}
