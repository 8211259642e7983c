/*
 * Shows a modal message dialog with either a single confirm button or a confirm and cancel pair,
 * chosen by the button mode passed to the constructor. Callers set the title, button texts and
 * callback before the dialog is first shown. The setters only store values; onCreate inflates the
 * layout and stretches the window to full screen width with a dimmed background. It then calls
 * initViews to bind views and listeners and updateViews to apply the stored texts, so values set
 * after the first show do not reach the screen. Each button click reports to the callback and then
 * dismisses.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorrera.recruit.R;

/**
 * 依赖布局文件：enp_dialog_common_dialog.xml
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private TextView titleText;
    private TextView contentText;
    private LinearLayout secondButtonLayout;
    private Button cancelButton;
    private Button singleOkButton;
    private Button okButton;
    private String okText = "";
    private String cancelText = "";
    private CharSequence content;
    private Activity activity;
    private String title;
    /**
     * Mode 1 shows only the single confirm button; every other value shows the confirm/cancel
     * pair. The constructor always overwrites this default of 2.
     */
    private int buttonMode = 2;
    private boolean dismissOnFocusLost = false;
    /**
     * A color resource id, not a color value; 0 keeps the layout's color, and only the cancel
     * button is recolored.
     */
    private int buttonTextColor;

    /**
     * A null or empty content leaves whatever text the layout already holds.
     */
    public CommonDialog(Activity activity, CharSequence content, int buttonMode) {
        super(activity, R.style.enp_Alert_Dialog);
        this.content = content;
        this.buttonMode = buttonMode;
        this.activity = activity;
    }

    /**
     * A null callback is allowed; the buttons then just dismiss the dialog.
     */
    public void setCallback(ButtonCallback callback) {
        this.callback = callback;
    }

    private ButtonCallback callback;

    /**
     * Uses the fields bound by initViews, so it must run after them; onCreate calls it once.
     */
    private void updateViews() {
        if (buttonMode == 1) {
            secondButtonLayout.setVisibility(View.GONE);
            singleOkButton.setVisibility(View.VISIBLE);
        } else {
            secondButtonLayout.setVisibility(View.VISIBLE);
            singleOkButton.setVisibility(View.GONE);
        }
        // An empty label keeps the layout's default text. The pair's confirm button always gets
        // the label, and the single button gets it only in mode 1.
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
            if (buttonMode == 1) {
                singleOkButton.setText(okText);
            }
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }

    }

    /**
     * The title is applied here rather than in updateViews; a null or empty title keeps the
     * layout's text.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_dialog_title);

        contentText = (TextView) findViewById(R.id.tv_dialog_content);
        secondButtonLayout = (LinearLayout) findViewById(R.id.ll_second_btn);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);
        singleOkButton = (Button) findViewById(R.id.btn_single_ok);
        cancelButton.setOnClickListener(this);
        singleOkButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        // The id is resolved against the activity through ContextCompat, so it must name a color
        // resource.
        if (buttonTextColor != 0) {
            cancelButton.setTextColor(ContextCompat.getColor(activity, buttonTextColor));
        }
    }

    /**
     * Null or empty values keep the layout's labels, and the texts only take effect if set before
     * onCreate runs.
     */
    public void setButtonTexts(String okText, String cancelText) {
        this.okText = okText;
        this.cancelText = cancelText;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    /**
     * The callback runs before dismiss, so it still sees the dialog as showing. Both confirm
     * buttons call onConfirm.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_ok) {
            if (callback != null) {
                callback.onConfirm();
            }
            dismiss();
        } else if (id == R.id.btn_single_ok) {
            if (callback != null) {
                callback.onConfirm();
            }
            dismiss();
        } else if (id == R.id.btn_cancel) {
            if (callback != null) {
                callback.onCancel();
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_common_dialog);
        // The metrics come from the default display, so the dialog is as wide as the screen, for
        // example 1080 px on a 1080 px wide display.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = CommonDialog.this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = metrics.widthPixels; //设置宽度
        // A dimAmount of 0.7 darkens the content behind to 70%; it takes effect only together with
        // FLAG_DIM_BEHIND.
        params.dimAmount = 0.7f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Outside taps do not close the dialog, but the back key still can, and that path calls no
        // callback method.
        setCanceledOnTouchOutside(false);
        // The order matters: updateViews reads the views that initViews binds.
        initViews();
        updateViews();
    }

    public interface ButtonCallback {
        void onCancel();

        void onConfirm();
    }

    /**
     * Closes only when the flag is set, focus is lost and the dialog is still showing, so a dialog
     * that is already dismissed is not dismissed again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (dismissOnFocusLost && !hasFocus && isShowing()) {
            dismiss();
        }
    }
}
