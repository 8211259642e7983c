/*
 * Modal dialog that asks for a success or failure result and reports the choice through
 * ResultChoiceListener. A choice does not close the dialog itself; the listener gets the dialog so
 * it can dismiss it. The close icon is the only way the dialog closes itself, because outside
 * touches and the back key are ignored.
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

/**
 * 入职管理对话框-成功-失败
 */
public class ResultChoiceDialog extends BaseDialog implements View.OnClickListener {
    private ResultChoiceListener listener;
    private TextView failText;
    private TextView successText;

    /**
     * result is 1 for success and 2 for failure; dialog is this instance, for the listener to
     * dismiss.
     */
    public interface ResultChoiceListener {
        void onChoice(int result, Dialog dialog);
    }

    /**
     * A null listener is allowed; the choice buttons then do nothing.
     */
    public ResultChoiceDialog(Activity context, ResultChoiceListener listener) {
        super(context, R.style.basic_Alert_Dialog);
        this.listener = listener;
    }

    private void initViews() {
        setFullWidth(0.7f);
        // Together with the back-key override below, this means the dialog closes only through the
        // close icon or a listener that dismisses it.
        setCanceledOnTouchOutside(false);
        failText = findViewById(R.id.tv_fail);
        successText = findViewById(R.id.tv_success);

        findViewById(R.id.iv_close).setOnClickListener(this);
        failText.setOnClickListener(this);
        successText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_fail:
                if (null != listener) {
                    // The dialog stays open after this call unless the listener dismisses it.
                    listener.onChoice(2, this);
                }
                break;
            case R.id.tv_success:
                if (null != listener) {
                    listener.onChoice(1, this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_join_interview_);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Consumes the back key so the dialog cannot be closed without a choice or the close icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
