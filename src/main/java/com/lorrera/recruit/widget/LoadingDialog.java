/*
 * A loading dialog with no background dimming that plays the frame animation set as the loading
 * image's background and shows an optional message. Touching outside does not cancel it, and on
 * dismiss it finishes the owning activity if dismissOnFinish is true.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

public class LoadingDialog extends Dialog implements DialogInterface.OnDismissListener {

    private String message;
    private Activity activity;
    private boolean dismissOnFinish;
    private TextView messageView;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;

    public LoadingDialog(Activity activity, String message) {
        super(activity, R.style.enp_loading_Dialog);
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0x101: {
                        LoadingDialog.this.dismiss();
                        break;
                    }
                }
            }
        };
        this.message = message;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_loading);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A dim amount of 0 leaves the content behind the dialog undimmed.
        lp.dimAmount = 0f;
        dialogWindow.setAttributes(lp);


        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);

        // Views are looked up before applyMessage, which uses them.
        initViews();
        applyMessage();
    }

    /**
     * An empty message keeps the layout's own text. The container's background alpha is set to 200
     * of 255 before the animation starts.
     */
    private void applyMessage() {
        if (!TextUtils.isEmpty(message))
            messageView.setText(message);
        loadingLayout.getBackground().setAlpha(200);
        setAnimating(true);
    }

    private void initViews() {
        messageView = (TextView) this.findViewById(R.id.tv_content);
        loadingLayout = (RelativeLayout) this.findViewById(R.id.rl_loading);
        loadingImage = (ImageView) this.findViewById(R.id.iv_loading_anima);
    }

    private void setAnimating(boolean isAnimating) {
        // The cast requires the image background to be an AnimationDrawable; stopping swaps in a
        // still image as the background.
        AnimationDrawable drawable = (AnimationDrawable) loadingImage.getBackground();
        if (isAnimating) {
            drawable.start();
        } else {
            drawable.stop();
            loadingImage.clearAnimation();
            loadingImage.setBackground(activity.getResources().getDrawable(R.mipmap.enp_pop_icon_backsuccess2));
        }
    }

    /**
     * messageView exists only after onCreate, so calls must come after show(); empty text is
     * ignored and the old message stays.
     */
    public void updateMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
            messageView.setText(message);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // dismissOnFinish is false unless set, so by default dismissing leaves the activity
        // running.
        if (dismissOnFinish) {
            activity.finish();
        }
    }
}
