/*
 * Asks for an interview outcome and reports it through OnResultListener, passing the dialog along
 * with the result. The fail button sends status 2 and the success button sends status 1. Neither
 * choice closes the dialog, so the listener dismisses it when done. Outside touches and the back
 * key are both ignored, so apart from the listener only the close icon dismisses.
 */
package com.app.lorrera.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.lorrera.R;

public class InterviewResultDialog extends BaseDialog implements View.OnClickListener {
    private TextView successButton, failButton;
    private OnResultListener listener;

    public InterviewResultDialog(Activity activity, OnResultListener listener) {
        super(activity, R.style.basic_Alert_Dialog);
        this.listener = listener;
    }

    private void setupButtons() {
        setFullWidth(0.7f);
        setCanceledOnTouchOutside(false);

        failButton = findViewById(R.id.tv_fail);
        successButton = findViewById(R.id.tv_success);

        findViewById(R.id.iv_close).setOnClickListener(this);
        failButton.setOnClickListener(this);
        successButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_fail:
                if (this.listener != null) {
                    // Status 2 marks failure; with no listener set, the tap does nothing.
                    listener.onResult(2, this);
                }
                break;
            case R.id.tv_success:
                if (this.listener != null) {
                    listener.onResult(1, this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_interview_set_result);
        setupButtons();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnResultListener {
        void onResult(int status, Dialog dialog);
    }
}
