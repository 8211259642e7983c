/*
 * A translucent loading dialog that shows a spinner with an optional hint, and can later swap the
 * spinner for a success or failure icon before closing itself. showResult uses the views bound in
 * onCreate, so it needs the dialog to be shown first; after a one-second delay it can also finish
 * the host activity.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lorrera.R;

public class LoadingDialog extends BaseDialog {
    private ImageView statusIcon;
    private TextView hintText;
    private String hint = "";
    private Activity activity;
    private ProgressBar progressBar;

    public LoadingDialog(Activity context, String hint) {
        super(context, R.style.basic_Alert_Dialog);
        this.hint = hint;
        activity = context;
    }


    /**
     * The no-argument Handler binds to the calling thread's Looper, so call this on the main
     * thread. With isFinish true the activity is finished after one second; the dialog is then
     * dismissed only while the activity is not finishing.
     */
    public void showResult(String text, boolean isSuccess, final boolean isFinish) {
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        if(isSuccess){
            statusIcon.setBackgroundResource(R.mipmap.chenggonggoux1);
        }else {
            statusIcon.setBackgroundResource(R.mipmap.jiazaishibaix1);
        }
        hintText.setText(text);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinish && null != activity && !activity.isFinishing()) {
                    activity.finish();
                }
                if (null != activity && !activity.isFinishing())
                    LoadingDialog.this.dismiss();
            }
        }, 1000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_progress);
        setFullWidth(0);
        hintText = (TextView) findViewById(R.id.tv_hintMessage);
        statusIcon = findViewById(R.id.iv_loadingProgress);
        progressBar = findViewById(R.id.progressBar);
        RelativeLayout bgmLayout = findViewById(R.id.rl_bgm);
        // Alpha 110 out of 255 leaves the background partly see-through.
        bgmLayout.getBackground().setAlpha(110);
        // A null or empty hint keeps the layout's default text.
        if (!TextUtils.isEmpty(hint)) {
            hintText.setText(hint);
        }
    }
}
